/*
 * A plain mutable holder that GPXReader fills one setter at a time. Each field keeps its default
 * until it is set: 0 for the coordinates and the time, null for the strings.
 */
package de.synevia.gpx.simple;

import java.util.ArrayList;
import java.util.List;

/**
 * A waypoint as GPXReader reads it from a wpt element, with its extension elements.
 */
public class WayPoint {
    private double mLatitude, mLongitude;
    private long mTimeInMillis = 0;
    private String mName = null, mSymbole = null, mDescription = null, mType = null;
    /**
     * getExtensionElements returns this list itself, not a copy, so a caller that changes it
     * changes the waypoint. addExtensionElement appends in call order.
     */
    private final List<NodeValueChild> mExtensionElements = new ArrayList<>();

    public double getLatitude() {
        return mLatitude;
    }

    public void setLatitude(double latitude) {
        mLatitude = latitude;
    }

    public double getLongitude() {
        return mLongitude;
    }

    public void setLongitude(double longitude) {
        mLongitude = longitude;
    }

    public long getTimeInMillis() {
        return mTimeInMillis;
    }

    public void setTimeInMillis(long timeInMillis) {
        mTimeInMillis = timeInMillis;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getSymbole() {
        return mSymbole;
    }

    public void setSymbole(String symbole) {
        mSymbole = symbole;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public String getType() {
        return mType;
    }

    public void setType(String type) {
        mType = type;
    }

    public List<NodeValueChild> getExtensionElements() {
        return mExtensionElements;
    }

    public void addExtensionElement(NodeValueChild extensionElement) {
        mExtensionElements.add(extensionElement);
    }
}
