/*
 * Uploads a saved tour to a local PortalStandIn server and checks both what the server receives
 * and how the app reacts to its answers. Setup starts the server with one account and writes its
 * URL into the preferences before the app starts. Each test may then store a login, start the app
 * with one tour in the database, and open that tour from the history list. Menu entry 5 starts the
 * upload, which either asks for the login in a two-field dialog or uses the stored one, and each
 * result is read from the latest toast.
 */
package de.synevia.z15connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import de.synevia.gpx.simple.GPXReader;
import de.synevia.stubs.PortalStandIn;
import de.synevia.z15connect.fragments.DriveFragmentC;
import de.synevia.z15connect.tour.Tour;
import de.synevia.z15connect.tour.TourDatabaseHelper;
import de.synevia.z15connect.tour.TourTrackPoint;

@RunWith(RobolectricTestRunner.class)
public class UploadTest {

    private PortalStandIn portal;
    private Z15ConnectMainActivity activity;
    private long tourId;

    @Before
    public void startPortal() throws Exception {
        // The server holds exactly one account. Its URL is stored before AppHost starts, so the
        // app reads that address from its preferences.
        portal = new PortalStandIn(0, Collections.singletonMap("anna", "secret"));
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(app.getString(R.string.pref_key_filename), Context.MODE_PRIVATE).edit()
                .putString(app.getString(R.string.pref_key_portal_url), portal.url()).commit();
    }

    @After
    public void stop() {
        AppHost.stop();
        portal.stop();
    }

    /**
     * Storing both values before the app starts lets the upload go ahead without the login dialog,
     * as the later tests rely on.
     */
    private void storeLogin(String user, String password) {
        Context app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(app.getString(R.string.pref_key_filename), Context.MODE_PRIVATE).edit()
                .putString(app.getString(R.string.pref_key_user_name), user)
                .putString(app.getString(R.string.pref_key_pwd), password).commit();
    }

    /**
     * Starts the app with one saved tour and opens it from the history.
     */
    private void startWithSelectedTour() {
        activity = AppHost.start();
        TourDatabaseHelper db = TourDatabaseHelper.getInstance(activity);
        Tour tour = new Tour();
        // This start time becomes the first CSV field, which is checked after the upload.
        tour.setTourId(db.insertNewTrack("upload", 1712345678000L));
        tour.setTourDist(2500);
        tour.setTourTime(600000);
        tour.setMaxSpeed(7.5);
        // Level 2 support and tour mode at 100 % fill two of the CSV's share columns.
        tour.setSupLevel2Percentage(100);
        tour.setDriveModeTOURPercentage(100);
        db.updateTrackParameters(tour);
        tourId = tour.getTourId();
        // Three track points, 0.001° apart heading north, at 120 m altitude and one second apart,
        // with MMI speeds 20, 21 and 22.
        for (int i = 0; i < 3; i++) {
            Location l = new Location("gps");
            l.setLatitude(50 + i * 0.001);
            l.setLongitude(8);
            l.setAltitude(120);
            l.setTime(1712345678000L + i * 1000);
            TourTrackPoint p = new TourTrackPoint();
            p.setLocation(l);
            p.setMmiSpeed(20 + i);
            // No heart rate for the last point.
            p.setCurrentHR(i < 2 ? 110 + i : -9999);
            db.insertNewTourTrackPoint(tourId, p);
        }
        // Menu entry 1 opens history screen C, and clicking its first row selects the only saved
        // tour.
        AppHost.menu(1);
        ListView list = DriveFragmentC.getInstance().getView().findViewById(R.id.tourListView);
        shadowOf(list).performItemClick(0);
        AppHost.idle();
    }

    private void uploadAndWaitFor(String toast) throws InterruptedException {
        // Earlier toasts are cleared, so the text left by a previous upload cannot end the wait
        // early.
        ShadowToast.reset();
        AppHost.menu(5);
        waitForToast(toast);
    }

    private void waitForToast(String toast) throws InterruptedException {
        // Polls up to 100 times, 30 ms apart (about 3 s), idling each time so the upload's result
        // reaches the main thread. If the text never appears, the assert fails and shows the last
        // toast seen.
        for (int i = 0; i < 100 && !toast.equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(30);
            AppHost.idle();
        }
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    /**
     * Collects every EditText under the view, depth-first in child order, so the dialog's user
     * field comes before its password field.
     */
    private static List<EditText> fields(View view, List<EditText> found) {
        if (view instanceof EditText) found.add((EditText) view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) fields(((ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }

    private AlertDialog loginDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The login dialog must hold exactly two text fields: user and password.
        assertEquals(2, fields(dialog.getWindow().getDecorView(), new ArrayList<>()).size());
        return (AlertDialog) dialog;
    }

    @Test
    public void firstUploadAsksForTheLoginAndSendsTheTour() throws Exception {
        startWithSelectedTour();
        AppHost.menu(5);
        AlertDialog login = loginDialog();
        List<EditText> fields = fields(login.getWindow().getDecorView(), new ArrayList<>());
        fields.get(0).setText("anna");
        fields.get(1).setText("secret");
        login.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitForToast("Upload succeeded");

        assertEquals(1, portal.uploads().size());
        PortalStandIn.Upload upload = portal.uploads().get(0);
        assertEquals("anna", upload.user);
        Tour saved = TourDatabaseHelper.getInstance(activity).getCompleteTourFromDB(tourId);
        // The CSV must be the header line followed by the tour's own CSV row, read back from the
        // database after the upload.
        assertEquals("start_time_ms;end_time_ms;distance;duration_ms;altitude;speed_average;speed_maximum;"
                + "support_level_0;support_level_1;support_level_2;support_level_3;support_level_4;support_level_5;"
                + "recuperation_level_1;recuperation_level_2;mode_boost;mode_tour;mode_eco;hr_average;hr_maximum;"
                + "kcal;hrzone_0;hrzone_1;hrzone_2;hrzone_3;hrzone_4\n" + saved.toCSVString(), upload.dataCsv);
        // The data row starts with the tour's start time in milliseconds.
        assertTrue(upload.dataCsv.split("\n")[1].startsWith("1712345678000;"));

        // The received GPX is written to a file, so the app's own GPXReader can parse it back.
        File gpx = new File(activity.getFilesDir(), "received.gpx");
        Files.write(gpx.toPath(), upload.trackGpx.getBytes(StandardCharsets.UTF_8));
        ArrayList<Location> track = GPXReader.readTrackFromFile(gpx);
        assertEquals(3, track.size());
        assertEquals(50.002, track.get(2).getLatitude(), 1e-6);
        // Every point has its MMI speed; the heart rate only where there is one.
        assertEquals(3, upload.trackGpx.split("<mmi_speed>").length - 1);
        assertTrue(upload.trackGpx.contains("<mmi_speed>22</mmi_speed>"));
        // Splitting on a tag gives one more piece than the number of times it occurs. Only the two
        // points with a rate carry one, and the point stored with -9999 carries none.
        assertEquals(2, upload.trackGpx.split("<heart_rate>").length - 1);
        assertFalse(upload.trackGpx.contains("-9999</heart_rate>"));

        // The zip, CSV and GPX files built for the upload must not remain in created_files
        // afterwards.
        File dir = new File(activity.getExternalFilesDir(null), "created_files");
        for (String name : new String[]{"upload.zip", "data.csv", "track.gpx"}) {
            assertFalse(name, new File(dir, name).exists());
        }
    }

    @Test
    public void wrongPasswordIsRefusedAndTheLoginAskedAgain() throws Exception {
        storeLogin("anna", "wrong");
        startWithSelectedTour();
        // The refusal shows as a toast, the server stores nothing, and the login dialog is opened
        // again.
        uploadAndWaitFor("WRONG USER CREDENTIALS");
        assertTrue(portal.uploads().isEmpty());
        loginDialog();
    }

    @Test
    public void theSameTourTwiceAlreadyExists() throws Exception {
        storeLogin("anna", "secret");
        startWithSelectedTour();
        uploadAndWaitFor("Upload succeeded");
        // The second upload of the same tour is refused, and the server still holds only the first
        // one.
        uploadAndWaitFor("ALREADY EXISTS");
        assertEquals(1, portal.uploads().size());
    }
}
