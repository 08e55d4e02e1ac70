/*
 * Represents one heart-rate band with inclusive bounds and reports whether a rate lies below,
 * inside or above it.
 */
package de.synevia.z15connect.sport;

public class HRZone {
    private int lowerLimit;
    private int upperLimit;

    public static final int BELOW = 0;
    public static final int WITHIN = 1;
    public static final int ABOVE = 2;

    /**
     * Pairs of lower and upper bounds given as percentages of maximum heart rate, read two at a
     * time by HRZoneCalculator; neighbouring zones share a boundary.
     */
    public static final int[] HRZONE_LIMITS = {
            0, 60,
            60, 70,
            70, 80,
            80, 90,
            90, 100
    };

    public HRZone(int lowerLimit, int upperLimit){
        this.lowerLimit = lowerLimit;
        this.upperLimit = upperLimit;
    }

    /**
     * Both limits are inclusive: with limits 117 and 137, 137 is WITHIN and 138 is ABOVE.
     */
    public int checkHRInZone(int heartRate){
        if(heartRate < lowerLimit)
            return BELOW;
        else if(heartRate >= lowerLimit && heartRate <= upperLimit)
            return WITHIN;
        else
            return ABOVE;
    }
}
