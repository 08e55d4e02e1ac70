/*
 * Robolectric test of GeoArea's nearest-cache and in-range queries. It uses caches placed due
 * north of one user position at growing distances.
 */
package de.synevia.geocaching;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.location.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GeoAreaTest {

    /**
     * Builds a Location with only latitude and longitude set.
     */
    private static Location at(double lat, double lon) {
        Location l = new Location("");
        l.setLatitude(lat);
        l.setLongitude(lon);
        return l;
    }

    private static GeoCache cache(int id, double lat, double lon) {
        return new GeoCache(id, at(lat, lon), "c" + id, "", 0, 0, 0, 0, null, null, 0);
    }

    @Test
    public void nearestCacheAndCachesInRange() {
        GeoArea area = new GeoArea();
        // An area without caches gives null and an empty list rather than throwing.
        assertNull(area.getNearestGeoCache(at(50, 8)));
        assertEquals(0, area.getGeocachesInRange(at(50, 8), 1000).size());

        // About 1.1 km, 11 km and 111 m north of the user.
        area.setCaches(new ArrayList<>(Arrays.asList(cache(1, 50.01, 8), cache(2, 50.1, 8), cache(3, 50.001, 8))));
        assertEquals(3, area.getNearestGeoCache(at(50, 8)).getId());

        ArrayList<GeoCache> inRange = area.getGeocachesInRange(at(50, 8), 2000);
        // Radius 2000 takes the 111 m and 1.1 km caches but not the 11 km one, and the result is
        // ordered nearest first.
        assertEquals(2, inRange.size());
        assertEquals(3, inRange.get(0).getId());
        assertEquals(1, inRange.get(1).getId());
        // Even the 111 m cache lies outside 50.
        assertEquals(0, area.getGeocachesInRange(at(50, 8), 50).size());
    }
}
