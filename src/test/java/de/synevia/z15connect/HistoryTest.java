/*
 * Tests the tour history screen, reached through menu entry 1, and the tour detail it opens: the
 * list, deleting, GPX export and the map. Before each test the app starts fresh and two tours with
 * track points are written straight into TourDatabaseHelper, with the newer one marked as the last
 * tour. The manager then loads all saved tours and the history opens. Points of each saved tour
 * lie 0.001° and 1 s apart. The detail and map fragments are found by their tags "5" and "6".
 */
package de.synevia.z15connect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.atomic.AtomicReference;

import de.synevia.gpx.simple.GPXReader;
import de.synevia.z15connect.fragments.DriveFragmentC;
import de.synevia.z15connect.fragments.TourDetailFragment;
import de.synevia.z15connect.tour.GPXExportTask;
import de.synevia.z15connect.tour.Tour;
import de.synevia.z15connect.tour.TourDatabaseHelper;
import de.synevia.z15connect.tour.TourManager;
import de.synevia.z15connect.tour.TourTrackPoint;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    /**
     * These are tour start times in epoch milliseconds. NEWER is later, so its tour is listed
     * first.
     */
    private static final long OLDER = 1700000000000L, NEWER = 1710000000000L;

    private Z15ConnectMainActivity activity;
    private TourDatabaseHelper db;
    private long olderId, newerId;

    @Before
    public void start() {
        activity = AppHost.start();
        db = TourDatabaseHelper.getInstance(activity);
        // The older tour covers 3000 m in 600 000 ms with 3 points; the newer one 12345 m in 3 725
        // 000 ms with 8 points.
        olderId = save(OLDER, 3000, 600000, 3);
        newerId = save(NEWER, 12345, 3725000, 8);
        // Marks the newer tour as the last tour; deleting it later must clear that.
        TourManager.getInstance(activity).setLastTourId(newerId);
        // Loading after both saves puts both tours into the manager's list and overall distance.
        TourManager.getInstance(activity).loadAllSavedToursFromDB();
        // Entry 1 of the side menu opens the history in DriveFragmentC.
        AppHost.menu(1);
    }

    @After
    public void stop() {
        AppHost.stop();
    }

    private long save(long start, double dist, long time, int points) {
        Tour t = new Tour();
        // insertNewTrack returns the new row id, which becomes the tour id that the track points
        // are stored under.
        t.setTourId(db.insertNewTrack("t" + start, start));
        t.setTourDist(dist);
        t.setTourTime(time);
        t.setMaxSpeed(8);
        // Writes the distance and time into the row created above.
        db.updateTrackParameters(t);
        for (int i = 0; i < points; i++) {
            Location l = new Location("gps");
            l.setLatitude(50 + i * 0.001);
            l.setLongitude(8 + i * 0.001);
            l.setAltitude(100 + i);
            // Points are one second apart from the tour start, 0.001° further in latitude and
            // longitude and 1 m higher each.
            l.setTime(start + i * 1000);
            TourTrackPoint p = new TourTrackPoint();
            p.setLocation(l);
            db.insertNewTourTrackPoint(t.getTourId(), p);
        }
        return t.getTourId();
    }

    private ListView list() {
        return DriveFragmentC.getInstance().getView().findViewById(R.id.tourListView);
    }

    private String row(int position) {
        ListView list = list();
        // Builds the row view for position from the adapter. Its newlines become spaces, so a row
        // reads "12 ,3 km ..." and ends with a space.
        View row = list.getAdapter().getView(position, null, list);
        return AppHost.visibleTexts(row).replace('\n', ' ');
    }

    private void open(int position) {
        shadowOf(list()).performItemClick(position);
        AppHost.idle();
    }

    private TourDetailFragment detailFragment() {
        // The detail fragment is looked up by its tag "5".
        return (TourDetailFragment) activity.getSupportFragmentManager().findFragmentByTag("5");
    }

    private View detail(int id) {
        return detailFragment().getView().findViewById(id);
    }

    @Test
    public void historyListsToursNewestFirstAndOpensTheDetail() {
        assertEquals(2, list().getAdapter().getCount());
        String date = new SimpleDateFormat("dd.MM.yyyy").format(new Date(NEWER));
        // 12.3 km in 3725 s: 11.9 km/h.
        assertEquals(date + " 12 ,3 km 01:02 :05 h 11 ,9 km/h ", row(0));
        // 3 km in 10 minutes is 18.0 km/h. This row is checked by its prefix only.
        assertTrue(row(1), row(1).startsWith(new SimpleDateFormat("dd.MM.yyyy").format(new Date(OLDER)) + " 3 ,0 km 00:10 :00 h 18 ,0 km/h"));

        open(0);
        assertTrue(detailFragment().isVisible());
        assertEquals(date, ((TextView) detail(R.id.tvTourDate)).getText().toString());
        String texts = AppHost.visibleTexts(detailFragment().getView());
        // The detail puts the integer part, the decimals and the unit in separate views, so they
        // come out on separate lines; the time splits into hours:minutes, seconds and h the same
        // way.
        assertTrue(texts, texts.contains("12\n,3\nkm\n"));
        assertTrue(texts, texts.contains("01:02\n:05\nh\n"));
        // The detail's tour holds all 8 saved points.
        assertEquals(8, detailFragment().getTour().getTrackpoints().size());
    }

    @Test
    public void deleteAsksAndYesRemovesTheTour() {
        open(0);
        detail(R.id.tvDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        AppHost.idle();
        // After No, the tour is still stored.
        assertNotNull(db.getTourWithoutLocationsFromDB(newerId));

        detail(R.id.tvDelete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
        // After Yes, both the track row and all its points are gone.
        assertEquals(null, db.getTourWithoutLocationsFromDB(newerId));
        assertEquals(0, db.getTrackPoints(newerId).size());
        // Back in the history, which lists the other tour only.
        assertTrue(DriveFragmentC.getInstance().isVisible());
        assertEquals(1, list().getAdapter().getCount());
        TourManager manager = TourManager.getInstance(activity);
        // The deleted tour was the last tour, so no last tour remains.
        assertFalse(manager.lastTourAvailable());
        // The overall distance drops to the older tour's 3000.
        assertEquals(3000, manager.getOverallDistance(), 0);
    }

    @Test
    public void exportWritesTheTourAsGpxAndSharesIt() throws Exception {
        open(0);
        detail(R.id.tvExport).performClick();
        // Advances the main looper clock by 1 s so tasks due within it run. The loop then waits up
        // to 50 × 50 ms for the background export to start the share chooser.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        for (int i = 0; i < 50 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            Thread.sleep(50);
            AppHost.idle();
        }
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Sharing goes through a chooser that wraps a send intent; its stream is a content URI
        // under the app's FileProvider authority.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        assertEquals("de.synevia.fileprovider.z15connect", uri.getAuthority());

        // The first path segment names the gpxExport folder in the cache dir and the last segment
        // the file name, so the test can rebuild the path and read the file back.
        assertEquals("gpxExport", uri.getPathSegments().get(0));
        File gpx = new File(new File(activity.getCacheDir(), "gpxExport"), uri.getLastPathSegment());
        ArrayList<Location> track = GPXReader.readTrackFromFile(gpx);
        ArrayList<TourTrackPoint> points = db.getTrackPoints(newerId);
        // Every stored point appears in the GPX track, in the same order and with the same
        // latitude, longitude and time.
        assertEquals(points.size(), track.size());
        for (int i = 0; i < track.size(); i++) {
            assertEquals(points.get(i).getLocation().getLatitude(), track.get(i).getLatitude(), 1e-6);
            assertEquals(points.get(i).getLocation().getLongitude(), track.get(i).getLongitude(), 1e-6);
            assertEquals(points.get(i).getLocation().getTime(), track.get(i).getTime());
        }
    }

    @Test
    public void exportOfATourWithoutPointsFails() throws Exception {
        open(0);
        GPXExportTask task = new GPXExportTask(activity, detailFragment());
        // getTourWithoutLocationsFromDB gives a tour with no points, and its export ends in the
        // failure toast.
        task.execute(db.getTourWithoutLocationsFromDB(newerId));
        task.get();
        AppHost.idle();
        assertEquals("GPX export failed", ShadowToast.getTextOfLatestToast());

        // So does one whose file cannot be written: a file stands where its folder goes.
        assertTrue(new File(activity.getCacheDir(), "gpxExport").createNewFile());
        // This task gets the complete tour, but cannot create its gpxExport folder.
        task = new GPXExportTask(activity, detailFragment());
        task.execute(db.getCompleteTourFromDB(newerId));
        task.get();
        AppHost.idle();
        // Two toasts, one for each failed export, and no chooser was started.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void mapShowsTheTrimmedTrackAndLeavesTheTourAlone() {
        open(0);
        Tour tour = detailFragment().getTour();
        for (int shown = 0; shown < 2; shown++) {
            // The map link opens fragment "6". The loop runs twice to show that a second opening
            // draws the same track and that back returns to the detail each time.
            detail(R.id.mapLink).performClick();
            AppHost.idle();
            assertTrue(activity.getSupportFragmentManager().findFragmentByTag("6").isVisible());
            MapView mapView = activity.getSupportFragmentManager().findFragmentByTag("6").getView().findViewById(R.id.mapView);
            AtomicReference<GoogleMap> map = new AtomicReference<>();
            // The getMapAsync callback stores the map in the reference, and the idle lets that
            // callback run.
            mapView.getMapAsync(map::set);
            AppHost.idle();

            assertEquals(1, map.get().getPolylines().size());
            PolylineOptions line = map.get().getPolylines().get(0);
            // The first two of eight points are left out.
            assertEquals(6, line.getPoints().size());
            // Point i of the line is track point i + 2, because the first two points are trimmed.
            for (int i = 0; i < 6; i++) {
                LatLng p = line.getPoints().get(i);
                assertEquals(tour.getTrackpoints().get(i + 2).getLocation().getLatitude(), p.latitude, 1e-9);
            }
            // The two markers sit on the first and last drawn points, track points 2 and 7.
            assertEquals(2, map.get().getMarkers().size());
            assertEquals(tour.getTrackpoints().get(2).getLocation().getLatitude(),
                    map.get().getMarkers().get(0).getPosition().latitude, 1e-9);
            assertEquals(tour.getTrackpoints().get(7).getLocation().getLatitude(),
                    map.get().getMarkers().get(1).getPosition().latitude, 1e-9);
            // Trimming affects only what is drawn; the tour still holds all 8 points.
            assertEquals(8, tour.getTrackpoints().size());

            activity.onBackPressed();
            AppHost.idle();
            assertTrue(detailFragment().isVisible());
        }
        // A second back leaves the detail and returns to the history list.
        activity.onBackPressed();
        AppHost.idle();
        assertTrue(DriveFragmentC.getInstance().isVisible());
    }
}
