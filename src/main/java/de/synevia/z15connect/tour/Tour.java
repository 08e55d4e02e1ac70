/*
 * Holds one tour's state, times, track and statistics. getTourTime derives the elapsed time from
 * startTime, cumPauseTime and pauseStartTime according to tourState, so whoever changes the state
 * must keep the pause fields current. addLocation appends track points and adds distance and
 * ascent for each consecutive pair. The inc...Cnt methods count samples and the calcAll... methods
 * turn the counts into rounded percentages. hasValidStatisticPercentages and toCSVString read only
 * those stored percentages, so a calc method or the percentage setters must run first.
 */
package de.synevia.z15connect.tour;

import java.util.ArrayList;

/**
 * One tour: its state and times, the distance and ascent summed from its track points, and the
 * statistics (speed, calories, heart rate, support levels and drive modes) that TourManager keeps
 * while it runs and TourDatabaseHelper stores and loads.
 */
public class Tour {
    /**
     * The "no value" of older database rows and of times that are not set.
     */
    private static final int NO_VALUE = -9999;

    /**
     * 0 none, 1 running, 2 paused, 3 loaded from the database, 4 auto-paused.
     */
    private int tourState = 0;
    private boolean training = false;
    /**
     * Stays NO_VALUE until setTourId assigns an id.
     */
    private long tourId = NO_VALUE;
    private long startTime = 0;
    /**
     * Only written by setTourEndTime and only read by toCSVString. If it is never set, the CSV
     * line carries -9999 in this column.
     */
    private long endTime = NO_VALUE;
    /**
     * Sum of finished pauses, in the same milliseconds as System.currentTimeMillis; getTourTime
     * subtracts it in the running and paused states.
     */
    private long cumPauseTime = 0;
    /**
     * Must be set before the state changes to 2 or 4, because getTourTime then measures up to this
     * instant instead of now.
     */
    private long pauseStartTime = NO_VALUE;
    /**
     * Only used for a tour loaded from the database; a running tour computes its time.
     */
    private long tourTime = 0;

    /**
     * Grows with each addLocation; setTourDist overwrites the running sum.
     */
    private double tourDist = 0.0;
    /**
     * Kept as a double so that small rises add up; only the getter truncates to int.
     */
    private double ascAltMeters = 0.0;
    private double maxSpeed = 0.0;
    private double avgSpeed = 0.0;
    private double spentCalories = 0.0;

    private double hrAvg = 0.0;
    private int hrMax = 0;
    private int totalHrCnt = 0;
    /**
     * In calcAllHrZonePercentages each zone count is divided by totalHrCnt, not by totalCnt.
     */
    private int[] hrZoneCnt = new int[5];
    private int[] hrZonePercentage = new int[5];

    private int mmiFullChargeCapa = 0;
    private int totalCnt = 0;
    /**
     * Rek2, Rek1, support levels 0 to 5.
     */
    private int[] supportCnt = new int[8];
    /**
     * Filled by calcAllSupportLevelPercentages or by the setters, and read by
     * hasValidStatisticPercentages and toCSVString.
     */
    private int[] supportPercentage = new int[8];
    /**
     * BOOST, TOUR, ECO.
     */
    private int[] driveModeCnt = new int[3];
    private int[] driveModePercentage = new int[3];

    /**
     * Null until the first addLocation or setTrackpoints, so getTrackpoints may return null.
     */
    private ArrayList<TourTrackPoint> trackpoints = null;

    public int getTourState() {
        return tourState;
    }

    /**
     * Any int is accepted; getTourTime treats only 1, 2 and 4 specially.
     */
    public void setTourState(int tourState) {
        this.tourState = tourState;
    }

    public boolean isTraining() {
        return training;
    }

    public void setTraining(boolean training) {
        this.training = training;
    }

    public long getTourId() {
        return tourId;
    }

    public void setTourId(long tourId) {
        this.tourId = tourId;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setTourStartTime(long startTime) {
        this.startTime = startTime;
    }

    public void setTourEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getCumPauseTime() {
        return cumPauseTime;
    }

    public void setCumPauseTime(long cumPauseTime) {
        this.cumPauseTime = cumPauseTime;
    }

    public long getPauseStartTime() {
        return pauseStartTime;
    }

    public void setPauseStartTime(long pauseStartTime) {
        this.pauseStartTime = pauseStartTime;
    }

    /**
     * While running: now - start - pauses; while (auto-)paused it stands at the pause start;
     * otherwise the stored time.
     */
    public long getTourTime() {
        if (tourState == 1) {
            // Example: a tour started at 1000 with 10000 ms of earlier pauses shows 61000 - 1000 -
            // 10000 = 50000 ms when now is 61000.
            return System.currentTimeMillis() - startTime - cumPauseTime;
        } else if (tourState == 2 || tourState == 4) {
            // The pause start replaces now, so the time stays fixed during the pause: a pause at
            // 40000 with the same values gives 29000 ms.
            return pauseStartTime - startTime - cumPauseTime;
        }
        // States 0 and 3, and any other value, return the stored tourTime.
        return tourTime;
    }

    public void setTourTime(long tourTime) {
        this.tourTime = tourTime;
    }

    /**
     * Keeps the point and adds the distance from the previous point and any rise in altitude.
     */
    public void addLocation(TourTrackPoint trackPoint) {
        if (trackpoints == null) {
            trackpoints = new ArrayList<>();
        }
        // The first point only starts the track, because distance and ascent need a predecessor.
        if (trackpoints.size() > 0) {
            TourTrackPoint previous = trackpoints.get(trackpoints.size() - 1);
            // A list passed to setTrackpoints is continued from its last point.
            tourDist += previous.getLocation().distanceTo(trackPoint.getLocation());
            double rise = trackPoint.getLocation().getAltitude() - previous.getLocation().getAltitude();
            // Only rises count and a descent is ignored rather than subtracted, so altitudes 100,
            // 103, 101, 104 give 3 + 3 = 6.
            if (rise > 0) {
                ascAltMeters += rise;
            }
        }
        trackpoints.add(trackPoint);
    }

    public ArrayList<TourTrackPoint> getTrackpoints() {
        return trackpoints;
    }

    public void setTrackpoints(ArrayList<TourTrackPoint> trackpoints) {
        this.trackpoints = trackpoints;
    }

    public double getTourDist() {
        return tourDist;
    }

    public void setTourDist(double tourDist) {
        this.tourDist = tourDist;
    }

    public int getAscAltMeters() {
        // Truncates toward zero, so an ascent of 12.9 returns 12.
        return (int) ascAltMeters;
    }

    public void setAscAltMeters(int ascAltMeters) {
        this.ascAltMeters = ascAltMeters;
    }

    public double getMaxSpeed() {
        return maxSpeed;
    }

    public void setMaxSpeed(double maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public double getAvgSpeed() {
        return avgSpeed;
    }

    public void setAvgSpeed(double avgSpeed) {
        this.avgSpeed = avgSpeed;
    }

    public double getSpentCalories() {
        return spentCalories;
    }

    public void setSpentCalories(double spentCalories) {
        this.spentCalories = spentCalories;
    }

    public double getHRAvg() {
        return hrAvg;
    }

    public void setHRAvg(double hrAvg) {
        this.hrAvg = hrAvg;
    }

    public int getHRMax() {
        return hrMax;
    }

    public void setHRMax(int hrMax) {
        this.hrMax = hrMax;
    }

    /**
     * This is the divisor of the heart-rate zone percentages and is counted separately from
     * totalCnt.
     */
    public void incTotalHrCnt() {
        totalHrCnt++;
    }

    // Public: TourManager calls these by name through reflection.
    public void incHrZone0Cnt() {
        hrZoneCnt[0]++;
    }

    public void incHrZone1Cnt() {
        hrZoneCnt[1]++;
    }

    public void incHrZone2Cnt() {
        hrZoneCnt[2]++;
    }

    public void incHrZone3Cnt() {
        hrZoneCnt[3]++;
    }

    public void incHrZone4Cnt() {
        hrZoneCnt[4]++;
    }

    public void calcAllHrZonePercentages() {
        // The returned list is dropped; the results stay in hrZonePercentage.
        percentages(hrZoneCnt, totalHrCnt, hrZonePercentage);
    }

    public int getHrZone0Percentage() {
        return hrZonePercentage[0];
    }

    public void setHrZone0Percentage(int percentage) {
        hrZonePercentage[0] = percentage;
    }

    public int getHrZone1Percentage() {
        return hrZonePercentage[1];
    }

    public void setHrZone1Percentage(int percentage) {
        hrZonePercentage[1] = percentage;
    }

    public int getHrZone2Percentage() {
        return hrZonePercentage[2];
    }

    public void setHrZone2Percentage(int percentage) {
        hrZonePercentage[2] = percentage;
    }

    public int getHrZone3Percentage() {
        return hrZonePercentage[3];
    }

    public void setHrZone3Percentage(int percentage) {
        hrZonePercentage[3] = percentage;
    }

    public int getHrZone4Percentage() {
        return hrZonePercentage[4];
    }

    public void setHrZone4Percentage(int percentage) {
        hrZonePercentage[4] = percentage;
    }

    public int getMmiFullChargeCapa() {
        return mmiFullChargeCapa;
    }

    public void setMmiFullChargeCapa(int mmiFullChargeCapa) {
        this.mmiFullChargeCapa = mmiFullChargeCapa;
    }

    /**
     * Counts one bike-data sample; the support level and drive mode percentages are shares of it.
     */
    public void incTotalCnt() {
        totalCnt++;
    }

    public void incRek2Cnt() {
        supportCnt[0]++;
    }

    public void incRek1Cnt() {
        supportCnt[1]++;
    }

    public void incSupLevel0Cnt() {
        supportCnt[2]++;
    }

    public void incSupLevel1Cnt() {
        supportCnt[3]++;
    }

    public void incSupLevel2Cnt() {
        supportCnt[4]++;
    }

    public void incSupLevel3Cnt() {
        supportCnt[5]++;
    }

    public void incSupLevel4Cnt() {
        supportCnt[6]++;
    }

    public void incSupLevel5Cnt() {
        supportCnt[7]++;
    }

    public void incDriveModeBOOSTCnt() {
        driveModeCnt[0]++;
    }

    public void incDriveModeTOURCnt() {
        driveModeCnt[1]++;
    }

    public void incDriveModeECOCnt() {
        driveModeCnt[2]++;
    }

    /**
     * @return the percentages of Rek2, Rek1 and support levels 0 to 5, which are also stored
     */
    public ArrayList<Integer> calcAllSupportLevelPercentages() {
        // Uses totalCnt, the same divisor as the drive modes, so support and drive-mode shares
        // come from the same samples.
        return percentages(supportCnt, totalCnt, supportPercentage);
    }

    /**
     * @return the percentages of BOOST, TOUR and ECO, which are also stored
     */
    public ArrayList<Integer> calcAllDriveModePercentages() {
        return percentages(driveModeCnt, totalCnt, driveModePercentage);
    }

    /**
     * Writes each rounded share into stored and also returns the shares in index order. Each share
     * is rounded on its own, so counts 1, 1, 1 of 3 give 33 each and sum to 99. With total 0 every
     * share is 0, so there is no division by zero.
     */
    private static ArrayList<Integer> percentages(int[] counts, int total, int[] stored) {
        ArrayList<Integer> result = new ArrayList<>();
        for (int i = 0; i < counts.length; i++) {
            // The 100.0 forces floating-point division; integer division would give 0 for 1 of 3
            // before the rounding.
            stored[i] = total > 0 ? (int) Math.round(counts[i] * 100.0 / total) : 0;
            result.add(stored[i]);
        }
        return result;
    }

    public int getRek2Percentage() {
        return supportPercentage[0];
    }

    public void setRek2Percentage(int percentage) {
        supportPercentage[0] = percentage;
    }

    public int getRek1Percentage() {
        return supportPercentage[1];
    }

    public void setRek1Percentage(int percentage) {
        supportPercentage[1] = percentage;
    }

    public int getSupLevel0Percentage() {
        return supportPercentage[2];
    }

    public void setSupLevel0Percentage(int percentage) {
        supportPercentage[2] = percentage;
    }

    public int getSupLevel1Percentage() {
        return supportPercentage[3];
    }

    public void setSupLevel1Percentage(int percentage) {
        supportPercentage[3] = percentage;
    }

    public int getSupLevel2Percentage() {
        return supportPercentage[4];
    }

    public void setSupLevel2Percentage(int percentage) {
        supportPercentage[4] = percentage;
    }

    public int getSupLevel3Percentage() {
        return supportPercentage[5];
    }

    public void setSupLevel3Percentage(int percentage) {
        supportPercentage[5] = percentage;
    }

    public int getSupLevel4Percentage() {
        return supportPercentage[6];
    }

    public void setSupLevel4Percentage(int percentage) {
        supportPercentage[6] = percentage;
    }

    public int getSupLevel5Percentage() {
        return supportPercentage[7];
    }

    public void setSupLevel5Percentage(int percentage) {
        supportPercentage[7] = percentage;
    }

    public int getDriveModeBOOSTPercentage() {
        return driveModePercentage[0];
    }

    public void setDriveModeBOOSTPercentage(int percentage) {
        driveModePercentage[0] = percentage;
    }

    public int getDriveModeTOURPercentage() {
        return driveModePercentage[1];
    }

    public void setDriveModeTOURPercentage(int percentage) {
        driveModePercentage[1] = percentage;
    }

    public int getDriveModeECOPercentage() {
        return driveModePercentage[2];
    }

    public void setDriveModeECOPercentage(int percentage) {
        driveModePercentage[2] = percentage;
    }

    /**
     * False for the -9999 "no value" of older rows and for a tour without bike data.
     */
    public boolean hasValidStatisticPercentages() {
        int sum = 0;
        // The heart-rate zone percentages are not part of this check.
        for (int[] percentages : new int[][] {supportPercentage, driveModePercentage}) {
            for (int percentage : percentages) {
                // A single -9999 makes the tour invalid, whatever the other values are.
                if (percentage == NO_VALUE) {
                    return false;
                }
                sum += percentage;
            }
        }
        // All zeros, as after calculating with no counted samples, also count as invalid.
        return sum > 0;
    }

    /**
     * One line in the order of TourUploadHelper's csvColumnNames.
     */
    public String toCSVString() {
        // Rek1 comes before Rek2 here, while the arrays store Rek2 first. spentCalories is cut to
        // int, and getTourTime gives the live time for a running tour.
        Object[] values = {startTime, endTime, tourDist, getTourTime(), getAscAltMeters(), avgSpeed, maxSpeed,
                getSupLevel0Percentage(), getSupLevel1Percentage(), getSupLevel2Percentage(),
                getSupLevel3Percentage(), getSupLevel4Percentage(), getSupLevel5Percentage(),
                getRek1Percentage(), getRek2Percentage(),
                getDriveModeBOOSTPercentage(), getDriveModeTOURPercentage(), getDriveModeECOPercentage(),
                hrAvg, hrMax, (int) spentCalories,
                hrZonePercentage[0], hrZonePercentage[1], hrZonePercentage[2], hrZonePercentage[3], hrZonePercentage[4]};
        StringBuilder line = new StringBuilder();
        for (Object value : values) {
            // The separator goes before every value but the first, so the line has 26 fields and
            // no trailing semicolon.
            if (line.length() > 0) {
                line.append(";");
            }
            // append(Object) uses String.valueOf, so doubles are written with a dot whatever the
            // device locale, for example 12.5.
            line.append(value);
        }
        return line.toString();
    }
}
