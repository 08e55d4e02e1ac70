/*
 * Stores one geocache's location, texts, creation time, numeric attributes, creator, image and
 * visibility, and measures distances from its location. Both distance methods end in
 * distanceToLocation, which GeoArea uses to sort caches and filter them by range. A cache needs a
 * non-null location before any distance is taken.
 */
package de.synevia.geocaching;

import android.graphics.Bitmap;
import android.location.Location;

public class GeoCache {
	
	private int id;
	private Location location;
	private String title;
	private String description;
	private long creationTime;
	private int type;
	private int rating;
	private int difficulty;
	private CacheCreator creator;
	private Bitmap image;
	private int visibility;
	/**
	 * Read and set through isOneWay and setOneWay. Neither constructor takes it, so it starts
	 * false.
	 */
	private boolean consumable=false;
	
	
    /**
     * Stores the references as given; creator and image may be null, as in the probe cache that
     * GeoArea builds.
     */
    public GeoCache(int id, Location location,String title, String description, long creationTime, int type, int rating, int difficulty,CacheCreator creator,Bitmap image,int visibility) {
		super();
		this.setId(id);
		this.location = location;
		this.title = title;
		this.description = description;
		this.creationTime = creationTime;
		this.type = type;
		this.rating = rating;
		this.difficulty = difficulty;
		this.creator=creator;
		this.image=image;
		this.setVisibility(visibility);
	}

    /**
     * Builds a cache around a location alone, with empty texts, the current time, zero attributes
     * and a new CacheCreator; id keeps its default of 0.
     */
    public GeoCache(Location location){
    	this.location = location;
		this.title = "";
		this.description = "";
		this.creationTime = System.currentTimeMillis();
		this.type = 0;
		this.rating = 0;
		this.difficulty = 0;
		this.creator=new CacheCreator();
		this.image=null;
		this.visibility = 0;
		this.consumable=false;
    }
    
    public float distanceToAnotherGeoCache(GeoCache anotherCache) {
		// Distance in meters from the other cache's location to this one's.
		return distanceToLocation(anotherCache.getLocation());
	}
    
    public float distanceToLocation(Location loc) {
		// Location.distanceBetween puts the distance in meters into [0] and, since the array has
		// room, the initial and final bearings into [1] and [2]; only the distance is returned.
		float distance[] = new float[3];
		Location.distanceBetween(loc
				.getLatitude(), loc.getLongitude(),
				this.getLocation().getLatitude(), this.getLocation()
						.getLongitude(), distance);
		return distance[0];
	}

	public CacheCreator getCreator() {
		return creator;
	}

	public Bitmap getImage() {
		return image;
	}

	public void setCreator(CacheCreator creator) {
		this.creator = creator;
	}

	public void setImage(Bitmap image) {
		this.image = image;
	}

	public Location getLocation() {
		return location;
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}

	public long getCreationTime() {
		return creationTime;
	}

	public int getType() {
		return type;
	}

	public int getRating() {
		return rating;
	}

	public int getDifficulty() {
		return difficulty;
	}

	public void setLocation(Location location) {
		this.location = location;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setCreationTime(long creationTime) {
		this.creationTime = creationTime;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setRating(int rating) {
		this.rating = rating;
	}

	public void setDifficulty(int difficulty) {
		this.difficulty = difficulty;
	}

	public int getVisibility() {
		return visibility;
	}

	public void setVisibility(int visibility) {
		this.visibility = visibility;
	}

	public boolean isOneWay() {
		return consumable;
	}

	public void setOneWay(boolean consumable) {
		this.consumable = consumable;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

}
