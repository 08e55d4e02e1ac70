/*
 * Records tours through the main activity by feeding simulated GPS fixes to the location manager.
 * The tests then check the values on drive screen A, the tour saved in the database, manual
 * pauses, auto-pause and the switch to miles. Setup grants fine location and stores a 60 kg weight
 * before AppHost starts the activity, so both are in place when the app reads them. The fix helper
 * moves the latitude north on each call, and the sleep helper lets wall-clock time pass for the
 * updates that count tour time, averages and calories. Tour states are read from the tour manager:
 * the assertions pin 0 as no tour, 1 as running, 2 as paused and 4 as auto-paused.
 */
package de.synevia.z15connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import de.synevia.z15connect.fragments.DriveFragmentA;
import de.synevia.z15connect.tour.Tour;
import de.synevia.z15connect.tour.TourDatabaseHelper;
import de.synevia.z15connect.tour.TourManager;

@RunWith(RobolectricTestRunner.class)
public class TourRecordingTest {

    private Z15ConnectMainActivity activity;
    private LocationManager locationManager;
    private TourManager tourManager;
    /**
     * Latitude of the last fix. Each fix adds to it, so the fixes in one test form a line heading
     * north along longitude 8.
     */
    private double lat = 50.0;

    @Before
    public void start() {
        Context app = RuntimeEnvironment.getApplication();
        // Granted before the activity starts, so the app finds the permission already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // A light rider: 60 kg.
        app.getSharedPreferences(app.getString(R.string.pref_key_filename), Context.MODE_PRIVATE).edit()
                .putInt(app.getString(R.string.pref_key_userWeight), 60).commit();
        activity = AppHost.start();
        locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        tourManager = TourManager.getInstance(activity);
    }

    @After
    public void stop() {
        AppHost.stop();
    }

    /**
     * A GPS fix the given metres further north; the clock moves on a second first, as the
     * location manager delivers at most one fix a second to the tour.
     */
    private void fix(double metres, float speed) {
        // The main looper's clock moves on first, so this fix lies a full second after the
        // previous one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Converts metres to degrees of latitude; for example, 50 m adds 50 / 111195 ≈ 0.00045°.
        lat += metres / 111195.0;
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(8.0);
        l.setAltitude(100);
        l.setSpeed(speed);
        l.setAccuracy(5);
        // Wall time and elapsed realtime are both read after the clock move, so the fix carries
        // the current simulated time.
        l.setTime(System.currentTimeMillis());
        l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locationManager).simulateLocation(l);
        AppHost.idle();
    }

    /**
     * Reads a text view on drive screen A, which shows the running tour or, when none runs, the
     * last saved one.
     */
    private String a(int id) {
        return ((TextView) DriveFragmentA.getInstance().getView().findViewById(id)).getText().toString();
    }

    private void tourButton() {
        activity.findViewById(R.id.ivTourControl).performClick();
        AppHost.idle();
    }

    /**
     * Clicks an item in the dialog the tour button opens while a tour runs; the tests use item 0
     * to stop and save and item 1 to pause.
     */
    private void chooseInTourDialog(int item) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(dialog).clickOnItem(item);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private void answer(int button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        AppHost.idle();
    }

    /**
     * Real time passes here, which the tour-time checks and the 5 s update below rely on; the idle
     * then runs whatever has become due.
     */
    private void sleep(long millis) throws InterruptedException {
        Thread.sleep(millis);
        AppHost.idle();
    }

    @Test
    public void tourFromButtonToSavedLastTour() throws Exception {
        tourButton();
        // With no tour running, one press starts a tour at once, with no dialog.
        assertEquals(1, tourManager.getCurrentTourState());
        for (int i = 0; i < 4; i++) fix(50, 6f);
        sleep(1200);
        // 6 m/s × 3.6 = 21.6 km/h, shown as "21" and ",6". The first fix is only the reference, so
        // the three later points span 100 m, shown as ",1".
        assertEquals("21", a(R.id.tvSpeedLargeDigits));
        assertEquals(",6", a(R.id.tvSpeedSmallDigits));
        assertEquals(",1", a(R.id.tvDistSmallDigits));
        String time = a(R.id.tvTimeSmallDigits);
        assertNotEquals(":00", time);
        // That makes ten fixes in all. The nine points after the reference span 400 m, shown as
        // ",4".
        for (int i = 0; i < 6; i++) fix(50, 6f);
        sleep(1200);
        assertEquals(",4", a(R.id.tvDistSmallDigits));
        assertNotEquals(time, a(R.id.tvTimeSmallDigits));
        // Average speed and calories are worked out every 5 s.
        sleep(3500);
        Tour tour = tourManager.getCurrentTour();
        assertTrue(tour.getSpentCalories() > 0);

        tourButton();
        // Item 0 stops the tour and saves it.
        chooseInTourDialog(0);
        assertNull(tourManager.getCurrentTour());
        assertEquals(0, tourManager.getCurrentTourState());
        assertTrue(tourManager.lastTourAvailable());
        Tour saved = TourDatabaseHelper.getInstance(activity).getCompleteTourFromDB(tourManager.getLastTourId());
        // The first fix is the reference: nine points, 400 m.
        assertEquals(400, saved.getTourDist(), 2);
        assertEquals(9, saved.getTrackpoints().size());
        assertTrue(saved.getSpentCalories() > 0);
        String name = TourDatabaseHelper.getInstance(activity).getTrackNames()[0];
        // The saved track's name starts with the tour's start day in year-month-day form, followed
        // by a dash.
        assertTrue(name, name.startsWith(new java.text.SimpleDateFormat("yyyy-MM-dd-").format(new java.util.Date(saved.getStartTime()))));
        // A shows the last tour.
        assertEquals(",4", a(R.id.tvDistSmallDigits));
        assertEquals(",6", a(R.id.tvMaxSpeedSmallDigits));

        // A fix still queued when the tour stopped changes nothing.
        Location late = new Location(LocationManager.GPS_PROVIDER);
        late.setSpeed(9f);
        // A fix with no position is passed straight to the manager after the stop, and it must not
        // bring a current tour back.
        tourManager.onLocationChanged(late);
        assertNull(tourManager.getCurrentTour());
    }

    @Test
    public void pauseFreezesTheTimeAndAutoPauseFollowsThePreference() throws Exception {
        tourButton();
        fix(10, 6f);
        tourButton();
        // Item 1 pauses the running tour.
        chooseInTourDialog(1);
        assertEquals(2, tourManager.getCurrentTourState());
        long paused = tourManager.getCurrentTour().getTourTime();
        sleep(600);
        // Tour time stays frozen even though 600 ms of real time pass during the pause.
        assertEquals(paused, tourManager.getCurrentTour().getTourTime());
        // Pressing the button while paused resumes the tour without a dialog.
        tourButton();
        assertEquals(1, tourManager.getCurrentTourState());
        sleep(300);
        long resumed = tourManager.getCurrentTour().getTourTime();
        // The 600 ms of the pause do not count.
        assertTrue(resumed >= paused + 200 && resumed < paused + 850);

        // Auto-pause off: standing still changes nothing.
        fix(1, 0f);
        // Auto-pause starts off, so 3.5 s at 0 m/s leave the tour running.
        sleep(3500);
        assertEquals(1, tourManager.getCurrentTourState());

        // On through the settings screen's toggle.
        AppHost.menu(2);
        View toggle = activity.findViewById(R.id.autoPauseToggle);
        // The toggle's inner layout is what takes the click, not the toggle view itself.
        toggle.findViewById(R.id.layout).performClick();
        AppHost.idle();
        fix(1, 0f);
        sleep(3500);
        // With auto-pause on, a fix at 0 m/s followed by 3.5 s without movement moves the tour to
        // state 4.
        assertEquals(4, tourManager.getCurrentTourState());
        long autoPaused = tourManager.getCurrentTour().getTourTime();
        // Three fixes at 4 m/s, one second apart, end the auto-pause, and the tour is running
        // again within the next 2.5 s.
        fix(10, 4f);
        fix(10, 4f);
        fix(10, 4f);
        sleep(2500);
        assertEquals(1, tourManager.getCurrentTourState());
        // The auto-pause of over 2 s does not count.
        assertTrue(tourManager.getCurrentTour().getTourTime() < autoPaused + 1800);
    }

    @Test
    public void locationOffAsksBeforeStarting() {
        // With location switched off, the tour button asks first. The negative answer leaves no
        // tour, and the positive answer starts one.
        shadowOf(locationManager).setLocationEnabled(false);
        tourButton();
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(0, tourManager.getCurrentTourState());
        tourButton();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, tourManager.getCurrentTourState());
    }

    @Test
    public void totalModeAndMilesShowTheTotalsOfTheSavedTours() {
        TourDatabaseHelper db = TourDatabaseHelper.getInstance(activity);
        // Two saved tours, each 8046.72 m (5 mi) in 1 800 000 ms (30 min), with a top speed of 10
        // m/s.
        for (long start : new long[]{1000, 2000}) {
            Tour t = new Tour();
            t.setTourId(db.insertNewTrack("t" + start, start));
            t.setTourDist(8046.72);
            t.setTourTime(1800000);
            t.setMaxSpeed(10);
            db.updateTrackParameters(t);
        }
        // Reloads the saved tours, so the totals include the two just inserted.
        tourManager.loadAllSavedToursFromDB();
        // Tapping the distance-mode area switches screen A from the last tour to the totals of all
        // tours.
        activity.findViewById(R.id.containerModeDist).performClick();
        AppHost.idle();
        assertEquals("All tours", a(R.id.tvModeDist));
        // 16.09 km in 1 h: 16,0 km, 01:00 h, max 36 km/h, average 16 km/h.
        assertEquals("16", a(R.id.tvDistLargeDigits));
        assertEquals(",0", a(R.id.tvDistSmallDigits));
        assertEquals("01:00", a(R.id.tvTimeLargeDigits));
        assertEquals("36", a(R.id.tvMaxSpeedLargeDigits));
        assertEquals("16", a(R.id.tvAvgSpeedLargeDigits));

        AppHost.menu(2);
        // Picks miles on the settings screen. The application reports the new unit straight after
        // the click, with no idle in between.
        activity.findViewById(R.id.unitMi).performClick();
        assertEquals(Z15ConnectApplication.UNIT_MI, Z15ConnectApplication.getApplication().getActiveUnit());
        AppHost.menu(0);
        assertEquals("mi", a(R.id.tvDistUnit));
        assertEquals("mph", a(R.id.tvSpeedUnit));
        // 16 093.44 m is 10 mi, and 36 km/h is about 22.4 mph, shown as "22". Covering 10 mi in 1
        // h gives an average of 10 mph.
        assertEquals("10", a(R.id.tvDistLargeDigits));
        assertEquals("22", a(R.id.tvMaxSpeedLargeDigits));
        assertEquals("10", a(R.id.tvAvgSpeedLargeDigits));
    }
}
