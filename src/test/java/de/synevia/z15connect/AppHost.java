/*
 * Drives Z15ConnectMainActivity through one static Robolectric ActivityController and clears the
 * app's static state between runs. start resets first, builds and sets up the activity, then
 * drains the main looper. recreate and menu act on the same controller, so start must come before
 * them. stop ends any current tour, stops communication, tears down the activity and resets again.
 * reset uses reflection to null the static mInstance field of each listed class and two statics of
 * the main activity, so no object survives in these fields from one test to the next. visibleTexts
 * walks the view tree so tests can read the screen as text.
 */
package de.synevia.z15connect;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

import de.synevia.z15connect.fragments.DriveFragmentA;
import de.synevia.z15connect.fragments.DriveFragmentB;
import de.synevia.z15connect.fragments.DriveFragmentC;
import de.synevia.z15connect.fragments.StartTrainingFragment;
import de.synevia.z15connect.fragments.TourDetailFragment;
import de.synevia.z15connect.fragments.TourMapFragment;
import de.synevia.z15connect.fragments.TrainingFragmentA;
import de.synevia.z15connect.helpers.DataLogger;
import de.synevia.z15connect.mmi.MMIData;
import de.synevia.z15connect.mmi.bluetooth.Z15CommunicationThread;
import de.synevia.z15connect.sport.Athlete;
import de.synevia.z15connect.sport.Pulsomat;
import de.synevia.z15connect.tour.TourDatabaseHelper;
import de.synevia.z15connect.tour.TourManager;

/**
 * Launches the main activity as the host would (TestZ15ConnectApplication has bound the service),
 * and afterwards ends it and forgets the app's singletons, so every run starts fresh.
 */
public final class AppHost {

    /**
     * Every class listed must declare a static field named exactly mInstance. reset and get look
     * it up by that name and throw IllegalStateException if a class lacks it, which makes start or
     * stop fail.
     */
    private static final Class<?>[] SINGLETONS = {TourManager.class, TourDatabaseHelper.class, DriveFragmentA.class,
            DriveFragmentB.class, DriveFragmentC.class, TourDetailFragment.class, TourMapFragment.class,
            TrainingFragmentA.class, StartTrainingFragment.class, MMIData.class, Athlete.class, Pulsomat.class,
            DataLogger.class, Z15CommunicationThread.class};

    /**
     * This controller is null before the first start and again after stop, so recreate or menu
     * called at those times would throw NullPointerException.
     */
    private static ActivityController<Z15ConnectMainActivity> controller;

    public static Z15ConnectMainActivity start() {
        // Resetting before the build also clears leftovers from a test that failed before its stop
        // ran.
        reset();
        controller = Robolectric.buildActivity(Z15ConnectMainActivity.class).setup();
        // setup runs the create, start and resume steps. Idling afterwards runs the tasks they
        // posted to the main looper before the test inspects the screen.
        idle();
        return controller.get();
    }

    /**
     * Recreates the main activity as the system does on a configuration change.
     */
    public static Z15ConnectMainActivity recreate() {
        // The controller swaps in a new activity instance, so get returns the new one; references
        // kept from before now point at the destroyed activity.
        controller.recreate();
        idle();
        return controller.get();
    }

    public static void stop() {
        // The manager is read from its mInstance field rather than through
        // TourManager.getInstance, so a run that never built a manager finds null here and skips
        // the tour step.
        TourManager tourManager = (TourManager) get(TourManager.class);
        if (tourManager != null && tourManager.getCurrentTour() != null) {
            // The tour is stopped before the activity is torn down, while the manager and its tour
            // still exist.
            tourManager.stopTour(false);
        }
        // This is called whether or not a link was made, ahead of the activity teardown.
        Z15CommunicationThread.stopCommunication();
        if (controller != null) {
            // pause, stop and destroy run in the order the system uses when an activity finishes.
            controller.pause().stop().destroy();
            controller = null;
        }
        // The reset runs after the teardown, so an instance created while the activity was going
        // down is dropped too.
        reset();
    }

    /**
     * Bluetooth on, with the permissions that scanning and connecting need granted.
     */
    public static BluetoothAdapter enableBluetooth() {
        // The permissions are granted on the application, so every activity of the app sees them,
        // including ones started later.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // The shadow reports the adapter as enabled only after setEnabled(true). Tests keep the
        // returned adapter to add bonded and remote devices.
        shadowOf(adapter).setEnabled(true);
        return adapter;
    }

    /**
     * Picks the side-menu entry at position.
     */
    public static void menu(int position) {
        // Positions count from 0. performItemClick calls the list's item click listener as a tap
        // would, and the idle that follows runs whatever the click posted.
        shadowOf((ListView) controller.get().findViewById(R.id.left_drawer)).performItemClick(position);
        idle();
    }

    public static void idle() {
        // Runs the tasks already due on the main looper, including ones posted from other threads
        // before this call; tasks posted later wait for the next idle.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The texts of the visible views below root, one a line.
     */
    public static String visibleTexts(View root) {
        StringBuilder texts = new StringBuilder();
        collect(root, texts);
        return texts.toString();
    }

    private static void collect(View view, StringBuilder texts) {
        // An invisible or gone view hides its whole subtree, so the walk stops here and reads none
        // of its children.
        if (view.getVisibility() != View.VISIBLE) return;
        // Empty texts are skipped, so blank labels add no empty lines. Each text ends with a
        // newline: labels "12", ",3" and "km" give "12\n,3\nkm\n".
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            // Children are visited depth first in index order, so the lines follow the order of
            // the children in the layout, not their position on screen.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static Object get(Class<?> type) {
        try {
            // A null instance is passed to get, so this works only because mInstance is static.
            Field field = type.getDeclaredField("mInstance");
            field.setAccessible(true);
            return field.get(null);
        } catch (ReflectiveOperationException e) {
            // Wrapping the error in an unchecked exception keeps callers free of throws clauses
            // and still fails the test.
            throw new IllegalStateException(e);
        }
    }

    private static void reset() {
        for (Class<?> type : SINGLETONS) {
            try {
                Field field = type.getDeclaredField("mInstance");
                field.setAccessible(true);
                field.set(null, null);
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        // This static flag outlives each activity; without clearing it, a link made in one test
        // would still show as connected in the next.
        Z15ConnectMainActivity.isBTConnected = false;
        try {
            // mHeartRateSensor is a private static, so it is cleared by reflection like the
            // singletons.
            Field sensor = Z15ConnectMainActivity.class.getDeclaredField("mHeartRateSensor");
            sensor.setAccessible(true);
            sensor.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
