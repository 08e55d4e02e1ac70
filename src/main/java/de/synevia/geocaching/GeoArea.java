/*
 * Holds a list of geocaches and answers nearest-cache and within-range queries for a given
 * location. Both queries sort the list in place by distance from that location, using the
 * comparator from createComparator, so the order seen through getCaches changes after each query.
 */
package de.synevia.geocaching;

import android.location.Location;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class GeoArea {

	private ArrayList<GeoCache> caches;
	private int id;
	
	public GeoArea() {
	}

	public ArrayList<GeoCache> getCaches() {
		return caches;
	}

	public void setCaches(ArrayList<GeoCache> caches) {
		this.caches = caches;
	}

	public GeoCache getNearestGeoCache(Location currentLocation) {
		GeoCache nearestCache = null;
		if (caches != null && caches.size() > 0) {
			// The location is wrapped in a throwaway GeoCache so the comparator can measure each
			// cache against it.
			GeoCache userLoc = new GeoCache(0, currentLocation, "", "",
					System.currentTimeMillis(), 0, 0, 0, null, null,0);
			Collections.sort(caches, createComparator(userLoc));
			nearestCache = caches.get(0);
		}
		return nearestCache;
	}

	public ArrayList<GeoCache> getGeocachesInRange(Location currentLocation,
			float range) {
		ArrayList<GeoCache> geoCaches = new ArrayList<GeoCache>();
		// A null or empty list yields an empty result, never null.
		if (caches != null && caches.size() > 0) {
			GeoCache userLoc = new GeoCache(currentLocation);
			Collections.sort(caches, createComparator(userLoc));

			boolean tooFar = false;
			int i = 0;
			// Because the list is sorted nearest first, the loop stops at the first cache beyond
			// range: distances 50, 120, 300 with range 150 yield the first two, nearest first.
			do {
				if (caches.get(i).distanceToLocation(currentLocation) <= range) {
					tooFar = false;
					geoCaches.add(caches.get(i));
				} else {
					tooFar = true;
				}
				i++;
			} while (!tooFar && i < caches.size());
		}
		return geoCaches;
	}

	private static Comparator<GeoCache> createComparator(final GeoCache geoCache) {

		return new Comparator<GeoCache>() {

			public int compare(GeoCache p1, GeoCache p2) {
				double d1 = p1.distanceToAnotherGeoCache(geoCache);
				double d2 = p2.distanceToAnotherGeoCache(geoCache);
				return Double.compare(d1, d2);
			}
		};
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
}
