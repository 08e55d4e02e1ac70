package de.synevia.geocaching;

/**
 * The user who created a GeoCache.
 */
public class CacheCreator {

	/**
	 * Sets nothing, since the class has no fields.
	 */
	public CacheCreator() {
	}

}
