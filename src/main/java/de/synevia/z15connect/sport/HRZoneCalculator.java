/*
 * Converts percentage zone limits into absolute heart-rate zones for one maximum rate and maps a
 * measured rate to a zone index.
 */
package de.synevia.z15connect.sport;

import java.util.ArrayList;

public class HRZoneCalculator {
    private ArrayList<HRZone> zones;

    public HRZoneCalculator(int[] zoneLimits, int hrMax){
        this.zones = new ArrayList<HRZone>();

        for(int i = 0; i < zoneLimits.length-1; i+=2){
            // Percentages are scaled and truncated: with hrMax 196, the pair 60 and 70 becomes 117
            // and 137. A trailing unpaired limit is ignored.
            HRZone aZone = new HRZone((int)(zoneLimits[i] * hrMax* 0.01), (int)(zoneLimits[i+1] * hrMax * 0.01));
            zones.add(aZone);
        }
    }

    /**
     * The last matching zone wins, so a shared boundary such as 137 returns the higher zone. Rates
     * below the first zone give 0, rates above the last give the last index, and an empty list
     * gives 0.
     */
    public int getZone(int heartRate){
        int result = 0;

        for (int i = 0; i < zones.size(); i++){
            int checkResult = zones.get(i).checkHRInZone(heartRate);
            if(checkResult == HRZone.BELOW && i == 0)
                result = i;
            else if (checkResult == HRZone.WITHIN)
                result = i;
            else if (checkResult == HRZone.ABOVE && i == zones.size()-1)
                result = i;
        }

        return result;
    }
}
