package de.synevia.z15connect;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import de.synevia.bluetoothclassic.BluetoothBackgroundService;

/**
 * Robolectric takes this in place of the app's application (its "Test" name prefix) and plays the
 * host's part that Robolectric leaves out: it creates the Bluetooth service and answers the real
 * application's bindService with its binder.
 */
public class TestZ15ConnectApplication extends Z15ConnectApplication {

    @Override
    public void onCreate() {
        ServiceController<BluetoothBackgroundService> service = Robolectric.buildService(BluetoothBackgroundService.class);
        // Registered before super.onCreate, where the application binds the service; registered
        // later, bindService would find no binder.
        shadowOf(this).setComponentNameAndServiceForBindService(
                new ComponentName(this, BluetoothBackgroundService.class), service.get().onBind(null));
        super.onCreate();
        service.create();
    }
}
