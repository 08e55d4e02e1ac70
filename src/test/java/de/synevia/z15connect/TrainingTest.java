/*
 * Runs a heart-rate training end to end. The side menu opens the training start screen, the BLE
 * search activity finds the belt, the belt is connected, and the training then runs as a tour that
 * the tour manager marks as training. HeartRateBeltStandIn answers the scan, the connection and
 * the heart-rate notifications, while ride feeds GPS fixes one second apart so the training builds
 * up time and distance. The tests check the live values and zone shares on training screen A and
 * the figures saved with the tour. They also check that stopping asks for confirmation and then
 * disconnects the belt.
 */
package de.synevia.z15connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import de.synevia.stubs.HeartRateBeltStandIn;
import de.synevia.z15connect.fragments.StartTrainingFragment;
import de.synevia.z15connect.fragments.TrainingFragmentA;
import de.synevia.z15connect.helpers.HorizontalPercentageStatsElement;
import de.synevia.z15connect.mmi.bluetooth.LeSearchActivity;
import de.synevia.z15connect.tour.Tour;
import de.synevia.z15connect.tour.TourDatabaseHelper;
import de.synevia.z15connect.tour.TourManager;

@RunWith(RobolectricTestRunner.class)
public class TrainingTest {

    private Z15ConnectMainActivity activity;
    private BluetoothDevice beltDevice;
    private HeartRateBeltStandIn belt;
    private TourManager tourManager;

    @Before
    public void start() {
        // Bluetooth is switched on and the belt device named before AppHost starts the app, so
        // both already exist when the app comes up.
        BluetoothAdapter adapter = AppHost.enableBluetooth();
        beltDevice = adapter.getRemoteDevice("C0:11:22:33:44:55");
        shadowOf(beltDevice).setName("HRM belt");
        belt = new HeartRateBeltStandIn(beltDevice);
        activity = AppHost.start();
        tourManager = TourManager.getInstance(activity);
    }

    @After
    public void stop() {
        AppHost.stop();
    }

    private View startScreen(int id) {
        return StartTrainingFragment.getInstance().getView().findViewById(id);
    }

    private String training(int id) {
        return ((TextView) TrainingFragmentA.getInstance().getView().findViewById(id)).getText().toString();
    }

    /**
     * Side menu Training, connect the belt that the scan finds, and start the training.
     */
    private void connectBeltAndStart() {
        AppHost.menu(4);
        assertTrue(StartTrainingFragment.getInstance().isVisible());
        // The connect button starts the search activity for a result. The shadow keeps its intent,
        // so the test can build that activity itself and later hand its result back.
        startScreen(R.id.tvConnectHRM).performClick();
        Intent search = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertTrue(search.getStringArrayListExtra(LeSearchActivity.EXTRA_UUID_FILTERS).contains("0000180d-0000-1000-8000-00805f9b34fb"));

        LeSearchActivity le = Robolectric.buildActivity(LeSearchActivity.class, search).setup().get();
        // The belt advertises twice, yet the list must show one entry, so the same device is
        // listed only once.
        belt.advertise();
        belt.advertise();
        AppHost.idle();
        ListView found = le.findViewById(R.id.listViewNewDevices);
        assertEquals(1, found.getAdapter().getCount());
        // The row is built straight from the adapter and its connect button clicked, which must
        // end the search with RESULT_OK.
        found.getAdapter().getView(0, null, found).findViewById(R.id.btnConnect).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(le).getResultCode());
        // The search's result intent is handed to the main activity by hand, together with the
        // request intent it answers.
        shadowOf(activity).receiveResult(search, Activity.RESULT_OK, shadowOf(le).getResultIntent());
        AppHost.idle();
        // The connection completes only once HeartRateBeltStandIn accepts it, and the idle
        // afterwards runs the resulting callbacks.
        belt.acceptConnection();
        AppHost.idle();
        assertTrue(Z15ConnectMainActivity.getHeartRateSensor().isConnected());
        assertEquals(beltDevice, Z15ConnectMainActivity.getHeartRateSensor().getBluetoothDevice());

        // Starting shows training screen A with a running tour flagged as training.
        startScreen(R.id.tvStartTraining).performClick();
        AppHost.idle();
        assertTrue(TrainingFragmentA.getInstance().isVisible());
        assertEquals(1, tourManager.getCurrentTourState());
        assertTrue(tourManager.getCurrentTour().isTraining());
    }

    /**
     * For each second, the looper clock moves one second and a fix 0.0001° further north at 5 m/s
     * is sent. Then a real second of sleep passes and the looper idles, so the fixes are a second
     * apart on both clocks.
     */
    private void ride(int seconds) throws InterruptedException {
        LocationManager locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        for (int i = 0; i < seconds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Location l = new Location(LocationManager.GPS_PROVIDER);
            l.setLatitude(50 + i * 0.0001);
            l.setLongitude(8);
            l.setSpeed(5);
            l.setTime(System.currentTimeMillis());
            l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            shadowOf(locationManager).simulateLocation(l);
            Thread.sleep(1000);
            AppHost.idle();
        }
    }

    private void stopTrainingAnswer(int button) {
        TrainingFragmentA.getInstance().getView().findViewById(R.id.tvStopTraining).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        AppHost.idle();
    }

    @Test
    public void trainingShowsHeartRateZonesAndCalories() throws Exception {
        connectBeltAndStart();
        // 120 bpm are sent for the first three seconds of riding and 150 for the next four. The
        // maximum is therefore 150, and the average must lie strictly between the two rates.
        belt.notifyHeartRate(120, false);
        AppHost.idle();
        assertEquals("120", training(R.id.tvCurrentHR));
        ride(3);
        belt.notifyHeartRate(150, true);
        AppHost.idle();
        assertEquals("150", training(R.id.tvCurrentHR));
        ride(4);

        assertEquals("150", training(R.id.tvHRMaxValue));
        int average = Integer.parseInt(training(R.id.tvHRAvgValue).trim());
        assertTrue(average > 120 && average < 150);
        assertNotEquals(" 0 ", training(R.id.tvKCal));
        // The five zone elements show whole percentages followed by " %", and these must add up to
        // exactly 100.
        int sum = 0;
        for (int id : new int[]{R.id.hrZoneStatElement0, R.id.hrZoneStatElement1, R.id.hrZoneStatElement2,
                R.id.hrZoneStatElement3, R.id.hrZoneStatElement4}) {
            View zone = TrainingFragmentA.getInstance().getView().findViewById(id);
            sum += Integer.parseInt(((TextView) zone.findViewById(R.id.lblValue)).getText().toString().replace(" %", ""));
        }
        assertEquals(100, sum);

        stopTrainingAnswer(DialogInterface.BUTTON_POSITIVE);
        // The tour is read back without its locations, since only its stored figures are checked.
        Tour saved = TourDatabaseHelper.getInstance(activity).getTourWithoutLocationsFromDB(tourManager.getLastTourId());
        assertEquals(150, saved.getHRMax());
        // The time spent at the two rates shows as positive shares in zones 1 and 2.
        assertTrue(saved.getHrZone1Percentage() > 0 && saved.getHrZone2Percentage() > 0);
        assertTrue(saved.getSpentCalories() > 0);
    }

    @Test
    public void stopTrainingAsksFirst() {
        connectBeltAndStart();
        // The negative answer leaves the training running on screen A.
        stopTrainingAnswer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(1, tourManager.getCurrentTourState());
        assertTrue(TrainingFragmentA.getInstance().isVisible());

        // Confirming stores the training as the last tour, disconnects the belt and returns to the
        // start screen.
        stopTrainingAnswer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(0, tourManager.getCurrentTourState());
        assertTrue(tourManager.lastTourAvailable());
        assertFalse(Z15ConnectMainActivity.getHeartRateSensor().isConnected());
        assertTrue(StartTrainingFragment.getInstance().isVisible());
    }
}
