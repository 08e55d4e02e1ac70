/*
 * Exercises TourDatabaseHelper under Robolectric. Tours are stored with insertNewTrack followed by
 * updateTrackParameters, and track points with insertNewTourTrackPoint. They are read back through
 * the list query, the single-tour query and the complete-tour query. The test also covers
 * TourManager's overall figures across the stored tours, the placeholder values of a track saved
 * without statistics, and deleting one track together with its points. AppHost.stop is called
 * before the helper is fetched and again after each test.
 */
package de.synevia.z15connect.tour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.location.Location;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import de.synevia.z15connect.AppHost;

@RunWith(RobolectricTestRunner.class)
public class TourDatabaseTest {

    private Context context;
    private TourDatabaseHelper db;

    @Before
    public void open() {
        AppHost.stop();
        context = RuntimeEnvironment.getApplication();
        db = TourDatabaseHelper.getInstance(context);
    }

    @After
    public void close() {
        AppHost.stop();
    }

    /**
     * Every field set from i differs between points: position, altitude, speed, both timestamps,
     * state of charge, support level and heart rate. A swapped column or point order therefore
     * shows up. Support, speed, drive mode, set point and HR mode are the same for all points.
     */
    private static TourTrackPoint point(int i) {
        Location l = new Location("gps");
        l.setLatitude(50.0 + i * 0.001);
        l.setLongitude(8.0 + i * 0.002);
        l.setAltitude(100 + i);
        l.setSpeed(5.5f + i);
        l.setTime(1700000000000L + i * 1000);
        TourTrackPoint p = new TourTrackPoint();
        p.setLocation(l);
        p.setMmiSoc(80 - i);
        p.setMmiSupportLevel(i);
        p.setMmiSupport(150);
        p.setMmiSpeed(20);
        p.setPhoneTimeStamp(1700000000500L + i);
        p.setMmiDriveMode(1);
        p.setCurrentHR(120 + i);
        p.setMmiHRSetPoint(130);
        p.setMmiHRMode(2);
        return p;
    }

    /**
     * insertNewTrack creates the row and returns its id. updateTrackParameters then stores the
     * statistics under the id carried in tour. Only the level 0 and level 1 percentages vary
     * between tours, and distance is always 3600. Rek1 and Rek2 are set to 0 because -9999 there
     * makes hasValidStatisticPercentages false, as trackWithoutSavedValuesHasNoValidPercentages
     * shows.
     */
    private long saveTour(long start, long time, int level0, int level1) {
        long id = db.insertNewTrack("track" + start, start);
        Tour tour = new Tour();
        tour.setTourId(id);
        tour.setTourDist(3600);
        tour.setTourTime(time);
        tour.setAscAltMeters(42);
        tour.setMaxSpeed(9.5);
        tour.setSpentCalories(250.75);
        tour.setRek2Percentage(0);
        tour.setRek1Percentage(0);
        tour.setSupLevel0Percentage(level0);
        tour.setSupLevel1Percentage(level1);
        tour.setDriveModeBOOSTPercentage(10);
        tour.setDriveModeTOURPercentage(60);
        tour.setDriveModeECOPercentage(30);
        tour.setHRAvg(125.5);
        tour.setHRMax(171);
        tour.setMmiFullChargeCapa(11000);
        tour.setHrZone2Percentage(70);
        tour.setHrZone3Percentage(30);
        db.updateTrackParameters(tour);
        return id;
    }

    @Test
    public void savedTourComesBackWithEveryValueAndItsPoints() {
        long older = saveTour(1000, 1800500, 50, 50);
        long id = saveTour(2000, 1800500, 40, 60);
        for (int i = 0; i < 3; i++) {
            db.insertNewTourTrackPoint(id, point(i));
        }

        ArrayList<Tour> tours = db.getAllToursFromDBWithoutLocations();
        assertEquals(2, tours.size());
        // The list comes back newest start first: the tour started at 2000 precedes the one
        // started at 1000.
        Tour t = tours.get(0);
        assertEquals(id, t.getTourId());
        assertEquals(older, tours.get(1).getTourId());
        assertEquals(2000, t.getStartTime());
        // A tour read from the database has state 3. TourTest shows that in state 3 getTourTime
        // returns the stored time rather than computing it from the clock.
        assertEquals(3, t.getTourState());
        assertEquals(1800500, t.getTourTime());
        assertEquals(3600, t.getTourDist(), 0);
        // Distance over whole seconds.
        assertEquals(2.0, t.getAvgSpeed(), 0);
        assertEquals(42, t.getAscAltMeters());
        assertEquals(9.5, t.getMaxSpeed(), 0);
        // 250.75 is compared only as whole calories. toCSVString in TourTest likewise writes 250.7
        // as 250.
        assertEquals(250, (int) t.getSpentCalories());
        assertEquals(40, t.getSupLevel0Percentage());
        assertEquals(60, t.getSupLevel1Percentage());
        assertEquals(0, t.getSupLevel5Percentage());
        assertEquals(60, t.getDriveModeTOURPercentage());
        assertEquals(30, t.getDriveModeECOPercentage());
        assertEquals(125.5, t.getHRAvg(), 0);
        assertEquals(171, t.getHRMax());
        assertEquals(11000, t.getMmiFullChargeCapa());
        assertEquals(70, t.getHrZone2Percentage());
        assertEquals(30, t.getHrZone3Percentage());
        assertTrue(t.hasValidStatisticPercentages());
        // The list query loads no track points and leaves the list null, while
        // getCompleteTourFromDB below fills it.
        assertNull(t.getTrackpoints());

        Tour complete = db.getCompleteTourFromDB(id);
        // The points come back in insertion order and are compared field by field with freshly
        // built points.
        assertEquals(3, complete.getTrackpoints().size());
        for (int i = 0; i < 3; i++) {
            TourTrackPoint p = complete.getTrackpoints().get(i), q = point(i);
            assertEquals(q.getLocation().getLatitude(), p.getLocation().getLatitude(), 1e-9);
            assertEquals(q.getLocation().getLongitude(), p.getLocation().getLongitude(), 1e-9);
            assertEquals(q.getLocation().getAltitude(), p.getLocation().getAltitude(), 1e-9);
            assertEquals(q.getLocation().getSpeed(), p.getLocation().getSpeed(), 1e-6);
            assertEquals(q.getLocation().getTime(), p.getLocation().getTime());
            assertEquals(q.getMmiSoc(), p.getMmiSoc());
            assertEquals(q.getMmiSupportLevel(), p.getMmiSupportLevel());
            assertEquals(150, p.getMmiSupport());
            assertEquals(q.getPhoneTimeStamp(), p.getPhoneTimeStamp());
            assertEquals(1, p.getMmiDriveMode());
            assertEquals(q.getCurrentHR(), p.getCurrentHR());
            assertEquals(130, p.getMmiHRSetPoint());
            assertEquals(2, p.getMmiHRMode());
        }

        // Equal times: 45 % and 55 % for levels 0 and 1, BOOST 10, TOUR 60, ECO 30.
        TourManager manager = TourManager.getInstance(context);
        // Both tours ran 1800500 ms, so they weigh equally: (50 + 40) / 2 = 45 and (50 + 60) / 2 =
        // 55. The overall distance is 3600 + 3600.
        assertEquals(45, manager.getOverallPercentageSup0());
        assertEquals(55, manager.getOverallPercentageSup1());
        assertEquals(7200, manager.getOverallDistance(), 0);
    }

    @Test
    public void overallPercentagesAreRoundedToAHundred() {
        saveTour(1000, 1000000, 50, 50);
        saveTour(2000, 1000000, 51, 49);
        // 50.5 and 49.5 round to 51 and 50; the largest takes the difference.
        TourManager manager = TourManager.getInstance(context);
        // 51 + 50 = 101, so one point is taken from the larger value, 51, leaving 50 and 50.
        assertEquals(50, manager.getOverallPercentageSup0());
        assertEquals(50, manager.getOverallPercentageSup1());
    }

    @Test
    public void trackWithoutSavedValuesHasNoValidPercentages() {
        // Without updateTrackParameters the stored statistics stay at the -9999 placeholder, so
        // the percentages count as invalid.
        long id = db.insertNewTrack("new", 5000);
        Tour t = db.getTourWithoutLocationsFromDB(id);
        assertEquals(-9999, t.getRek2Percentage());
        assertFalse(t.hasValidStatisticPercentages());
    }

    @Test
    public void deleteRemovesTheTrackAndItsPoints() {
        long keep = saveTour(1000, 60000, 50, 50);
        long id = saveTour(2000, 60000, 50, 50);
        db.insertNewTourTrackPoint(id, point(0));
        db.insertNewTourTrackPoint(keep, point(1));

        // Only rows of id are removed: that tour reads back as null and its points as an empty
        // list, while the kept tour and its single point remain.
        db.delAllEntriesByTrackID(id);

        assertNull(db.getTourWithoutLocationsFromDB(id));
        assertEquals(0, db.getTrackPoints(id).size());
        assertEquals(1, db.getTrackPoints(keep).size());
        assertEquals(1, db.getAllToursFromDBWithoutLocations().size());
    }
}
