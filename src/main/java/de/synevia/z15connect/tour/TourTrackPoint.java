/*
 * Holds one recorded sample of a tour: a location, the heart rate, several device readings and a
 * phone timestamp. Fields that have not been set keep the sentinel INVALID, except location, which
 * starts as null, and mmiSupport, which starts at 0. GPXExportTask reads only the location of each
 * point when building a track.
 */
package de.synevia.z15connect.tour;

import android.location.Location;

public class TourTrackPoint {
    /**
     * Marks a reading that was never set; readers should compare against it before using a value.
     */
    public static final int INVALID = -9999;

    private Location location = null;
    private int currentHR = INVALID;
    private int mmiHRSetPoint = INVALID;
    private int mmiHRMode = INVALID;
    private int mmiSoc = INVALID;
    private int mmiSupportLevel = INVALID;
    /**
     * Starts at 0 rather than INVALID, so 0 can't be told apart from an unset value.
     */
    private int mmiSupport;
    private int mmiSpeed = INVALID;
    private long phoneTimeStamp = INVALID;
    private int mmiDriveMode = INVALID;

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    public int getCurrentHR() {
        return currentHR;
    }

    public void setCurrentHR(int currentHR) {
        this.currentHR = currentHR;
    }

    public int getMmiHRSetPoint() {
        return mmiHRSetPoint;
    }

    public void setMmiHRSetPoint(int mmiHRSetPoint) {
        this.mmiHRSetPoint = mmiHRSetPoint;
    }

    public int getMmiHRMode() {
        return mmiHRMode;
    }

    public void setMmiHRMode(int mmiHRMode) {
        this.mmiHRMode = mmiHRMode;
    }

    public int getMmiSoc() {
        return mmiSoc;
    }

    public void setMmiSoc(int mmiSoc) {
        this.mmiSoc = mmiSoc;
    }

    public int getMmiSupportLevel() {
        return mmiSupportLevel;
    }

    public void setMmiSupportLevel(int mmiSupportLevel) {
        this.mmiSupportLevel = mmiSupportLevel;
    }

    public int getMmiSupport() {
        return mmiSupport;
    }

    public void setMmiSupport(int mmiSupport) {
        this.mmiSupport = mmiSupport;
    }

    public int getMmiSpeed() {
        return mmiSpeed;
    }

    public void setMmiSpeed(int mmiSpeed) {
        this.mmiSpeed = mmiSpeed;
    }

    public long getPhoneTimeStamp() {
        return phoneTimeStamp;
    }

    public void setPhoneTimeStamp(long phoneTimeStamp) {
        this.phoneTimeStamp = phoneTimeStamp;
    }

    /**
     * Returns long although the field and the setter are int; the value is only widened.
     */
    public long getMmiDriveMode() {
        return mmiDriveMode;
    }

    public void setMmiDriveMode(int mmiDriveMode) {
        this.mmiDriveMode = mmiDriveMode;
    }
}
