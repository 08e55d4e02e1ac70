/*
 * Tests Tour on its own, without the database. It covers how getTourTime follows the tour state,
 * start time, pause start and cumulative pause, and how addLocation builds up distance and ascent.
 * It also covers how counters become support-level, Rek, drive-mode and heart-rate-zone
 * percentages, and the column order of toCSVString. Robolectric supplies the
 * android.location.Location objects that the track points hold.
 */
package de.synevia.z15connect.tour;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.location.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TourTest {

    /**
     * All points share longitude 8.0, so the distance runs along a meridian and depends only on
     * the latitude steps.
     */
    private static TourTrackPoint point(double lat, double alt) {
        Location l = new Location("gps");
        l.setLatitude(lat);
        l.setLongitude(8.0);
        l.setAltitude(alt);
        TourTrackPoint p = new TourTrackPoint();
        p.setLocation(l);
        return p;
    }

    @Test
    public void tourTimeRunsWhileRunningAndStandsWhilePaused() {
        long now = System.currentTimeMillis();
        Tour tour = new Tour();
        tour.setTourStartTime(now - 60000);
        tour.setCumPauseTime(10000);
        tour.setTourState(1);
        // State 1 computes from the clock: 60000 ms since start minus 10000 ms of pause is 50000,
        // with one second allowed because the clock is read again.
        assertEquals(50000, tour.getTourTime(), 1000);

        tour.setPauseStartTime(now - 20000);
        tour.setTourState(2);
        // In states 2 and 4 the time stops at the pause start: (60000 - 20000) - 10000 = 30000
        // exactly, with no clock reading involved.
        assertEquals(30000, tour.getTourTime());
        tour.setTourState(4);
        assertEquals(30000, tour.getTourTime());

        // Resumed: the 20 s of the pause count as pause.
        tour.setCumPauseTime(30000);
        tour.setTourState(1);
        // 60000 - 30000 = 30000 again, now counted from the clock while running.
        assertEquals(30000, tour.getTourTime(), 1000);

        Tour loaded = new Tour();
        loaded.setTourTime(123456);
        loaded.setTourState(3);
        // In state 3 the value set with setTourTime is returned unchanged.
        assertEquals(123456, loaded.getTourTime());
    }

    @Test
    public void distanceAndAscentAddUpFromThePoints() {
        Tour tour = new Tour();
        assertNull(tour.getTrackpoints());
        tour.addLocation(point(50.000, 100));
        tour.addLocation(point(50.001, 110.5));
        tour.addLocation(point(50.002, 104));
        tour.addLocation(point(50.003, 108));
        assertEquals(4, tour.getTrackpoints().size());
        // Three steps of 0.001 degrees of latitude, about 111.2 m each, add up to about 333.6 m,
        // checked to within a metre.
        assertEquals(333.6, tour.getTourDist(), 1.0);
        // 10.5 m and 4 m of rise; the descent does not count.
        assertEquals(14, tour.getAscAltMeters());
    }

    @Test
    public void percentagesComeFromTheCounters() {
        Tour tour = new Tour();
        assertFalse(tour.hasValidStatisticPercentages());
        for (int i = 0; i < 4; i++) tour.incTotalCnt();
        tour.incSupLevel2Cnt();
        tour.incSupLevel2Cnt();
        tour.incSupLevel5Cnt();
        tour.incRek1Cnt();
        for (int i = 0; i < 3; i++) tour.incDriveModeTOURCnt();
        tour.incDriveModeECOCnt();

        // Each counter is divided by the 4 total samples: level 2 counted twice gives 50, level 5
        // and Rek1 once each give 25, and all others give 0. The calculation also fills the
        // getters read below.
        assertEquals(Arrays.asList(0, 25, 0, 0, 50, 0, 0, 25), tour.calcAllSupportLevelPercentages());
        // The list is BOOST 0, TOUR 75 (3 of 4) and ECO 25 (1 of 4).
        assertEquals(Arrays.asList(0, 75, 25), tour.calcAllDriveModePercentages());
        assertEquals(50, tour.getSupLevel2Percentage());
        assertEquals(25, tour.getRek1Percentage());
        assertEquals(75, tour.getDriveModeTOURPercentage());
        assertTrue(tour.hasValidStatisticPercentages());

        tour.setRek2Percentage(-9999);
        // A single -9999 percentage marks the whole set invalid, even after the counts above.
        assertFalse(tour.hasValidStatisticPercentages());

        for (int i = 0; i < 3; i++) tour.incTotalHrCnt();
        tour.incHrZone1Cnt();
        tour.incHrZone3Cnt();
        tour.incHrZone3Cnt();
        tour.calcAllHrZonePercentages();
        // 1/3 = 33.3 gives 33 and 2/3 = 66.7 gives 67, so zone percentages are rounded, not
        // truncated.
        assertEquals(33, tour.getHrZone1Percentage());
        assertEquals(67, tour.getHrZone3Percentage());
        assertEquals(0, tour.getHrZone0Percentage());
    }

    @Test
    public void csvLineFollowsTheUploadColumns() {
        Tour tour = new Tour();
        tour.setTourStartTime(1000);
        tour.setTourEndTime(2000);
        tour.setTourDist(1500.5);
        tour.setTourTime(900000);
        tour.setTourState(3);
        tour.setAscAltMeters(42);
        tour.setAvgSpeed(5.5);
        tour.setMaxSpeed(9.25);
        tour.setSupLevel0Percentage(1);
        tour.setSupLevel1Percentage(2);
        tour.setSupLevel2Percentage(3);
        tour.setSupLevel3Percentage(4);
        tour.setSupLevel4Percentage(5);
        tour.setSupLevel5Percentage(6);
        tour.setRek1Percentage(7);
        tour.setRek2Percentage(8);
        tour.setDriveModeBOOSTPercentage(9);
        tour.setDriveModeTOURPercentage(10);
        tour.setDriveModeECOPercentage(11);
        tour.setHRAvg(120.5);
        tour.setHRMax(170);
        tour.setSpentCalories(250.7);
        tour.setHrZone0Percentage(12);
        tour.setHrZone1Percentage(13);
        tour.setHrZone2Percentage(14);
        tour.setHrZone3Percentage(15);
        tour.setHrZone4Percentage(16);
        // Columns, separated by ';': start, end, distance, time, ascent, average and maximum
        // speed, support levels 0 to 5, Rek1, Rek2, BOOST, TOUR, ECO, HR average and maximum,
        // calories, then zones 0 to 4. The state is not written, and calories lose their fraction
        // (250.7 becomes 250).
        assertEquals("1000;2000;1500.5;900000;42;5.5;9.25;1;2;3;4;5;6;7;8;9;10;11;120.5;170;250;12;13;14;15;16",
                tour.toCSVString());
    }
}
