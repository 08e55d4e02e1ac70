/*
 * Models a GPX waypoint: a position that GPXBasePoint stores, plus optional values read through
 * inherited getters. toGPX writes it as one wpt element, with lat and lon as attributes and the
 * optional values as child elements one level deeper. The extra fields below (rating, difficulty,
 * user, extensions and others) only have getters and setters, and toGPX does not write them.
 */
package de.synevia.gpx;

import java.io.PrintStream;
import java.util.ArrayList;

/**
 * A Way Point is defined as a location - user or automatically generated that may serve as a reference point but not usually part of an active trip.
 */
public class GPXWayPoint extends GPXBasePoint {



	public GPXWayPoint(float latitude, float longitude) {
		super(latitude, longitude);
	}

	@Override
	public void toGPX(PrintStream outStream) {
		// The two lists are parallel, so each value belongs to the name at the same index; adding
		// them in another order would pair lat with the longitude.
		ArrayList<String> attributeNames = new ArrayList<String>();
		ArrayList<String> attributeValues = new ArrayList<String>();
		attributeNames.add("lat");
		attributeNames.add("lon");
		attributeValues.add(Float.toString(this.getLatitude()));
		attributeValues.add(Float.toString(this.getLongitude()));
		// The wpt element opens at level 1, and its children below use level 2, one step deeper.
		openXmlTag(XML.TAG_WPT, outStream, attributeNames, attributeValues, true, 1);
		// Children follow the GPX wptType sequence (ele, time, name, desc, type, hdop, vdop), so
		// reordering these calls would give output that no longer validates against that schema.
		putFloatValueInXmlIfNotNull("ele", this.getElevation(), outStream, 2);
		putDateTimeValueInXmlIfNotNull("time", this.getTimeStamp(), outStream, 2);		
		putStringValueInXmlIfNotNull("name", this.getName(), outStream, 2);
		putStringValueInXmlIfNotNull("desc", this.getDescription(), outStream, 2);
		putStringValueInXmlIfNotNull("type", this.getType(), outStream, 2);
		putFloatValueInXmlIfNotNull("hdop", this.getHDop(), outStream, 2);
		putFloatValueInXmlIfNotNull("vdop", this.getVDop(), outStream, 2);

		closeXmlTag(XML.TAG_WPT, outStream, true, 1);
	}
	
	
	/**
	 * The extra fields start as empty strings or 0, not null.
	 */
	private String extensions = "";
	
	private int geoType = 0;
	private int rating = 0;
	
	private String user = "";

	private int difficulty = 0;
	private int visibility = 0;
	
	private int consumable = 0;
	private int id = 0;
	
	public String getExtensions() {
		return extensions;
	}

	public void setExtensions(String extensions) {
		this.extensions = extensions;
	}
	
	public int getGeoType() {
		return geoType;
	}

	public void setGeoType(int geoType) {
		this.geoType = geoType;
	}
	
	public int getVisibility() {
		return visibility;
	}

	public void setVisibility(int visibility) {
		this.visibility = visibility;
	}
	
	public int getDifficulty() {
		return difficulty;
	}

	public void setDifficulty(int difficulty) {
		this.difficulty = difficulty;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public int getRating() {
		return rating;
	}

	public void setRating(int rating) {
		this.rating = rating;
	}

	public int getConsumable() {
		return consumable;
	}

	public void setConsumable(int consumable) {
		this.consumable = consumable;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
	
	

	/**
	 * Tag names for waypoint elements; of these, this class uses only TAG_WPT.
	 */
	public static class XML {

		public static final String TAG_WPT = "wpt";
	
		public static final String TAG_EXT = "extensions";
		
		public static final String TAG_TYPE = "geo_type";
		public static final String TAG_VISIBILITY = "visibility";
		public static final String TAG_DIFFICULTY = "difficulty";
		public static final String TAG_ID = "id";
		public static final String TAG_RATING = "rating";
		public static final String TAG_CONSUMBALE = "consumable";
		public static final String TAG_USER = "username";
		
	}
	
}
