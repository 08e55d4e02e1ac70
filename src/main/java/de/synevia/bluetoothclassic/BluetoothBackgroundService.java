package de.synevia.bluetoothclassic;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * Background service that keeps the Bluetooth link to the MMI; the application binds it at start
 * and reaches it through the binder.
 */
public class BluetoothBackgroundService extends Service {

    private final IBinder mBinder = new BTCommunicationBinder();

    /**
     * Hands the service itself to the bound client.
     */
    public class BTCommunicationBinder extends Binder {
        public BluetoothBackgroundService getService() {
            return BluetoothBackgroundService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
}
