package de.synevia.z15connect.helpers;

import android.content.Context;

import de.synevia.z15connect.mmi.MMIData;

import java.io.File;
import java.text.SimpleDateFormat;

/**
 * Singleton that buffers semicolon-separated heart rate lines and writes them to one file per
 * instance.
 */
public class DataLogger {

    // Singleton.
    private static DataLogger mInstance = null;
    private MMIData mmiData;
    private long lastLogTime;
    private static String logContent = "";
    private long timeDeltaInMillis;
    private static String fileName = "";
    private static Context mContext;

    /**
     * Default constructor.
     */
    public DataLogger()
    {
        timeDeltaInMillis = 0;
        lastLogTime = System.currentTimeMillis();
        mmiData = MMIData.getInstance();
    }

    /**
     * Append new cardio data to log file.
     */
    public void appendNewCardioData(int hr, int speed, String trackID_or_Mode, int targetHR, int support, int loadOffset, int calculatedLoadOffset)
    {
        // Append new data to log file.
        logContent += System.currentTimeMillis() + ";" + String.format("%d", speed) + ";" + trackID_or_Mode + ";" + hr + ";" + targetHR + ";" + support + ";" + loadOffset + ";" + calculatedLoadOffset + "\n";
        // Write to file system.
        writeLogFile(mContext, true);
    }

    /**
     * Returns the instance of this singleton container class.
     * @param context The application Context.
     * @return Returns the singleton instance of this container.
     */
    public static DataLogger getInstance(Context context)
    {
        if ( mInstance == null ) {
            mInstance = new DataLogger();
            // The file name is fixed on first access, so all later writes go to this one
            // timestamped file.
            fileName = "HRLog" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(System.currentTimeMillis()) + ".log";
            mContext = context;
            // Writes the column header, so it must run after mContext and fileName are set.
            mInstance.resetLogContent();
        }
        return mInstance;
    }

    /**
     * Resets the log content values and adds the first line describing the columns as own heading before writing to file.
     */
    public void resetLogContent()
    {
        logContent = "TS;Speed;Mode;CurrentHR;SetPoint;SupportLevel;Divisor;Offset\n";
        // Uses mInstance rather than this, so calling it before getInstance throws.
        mInstance.writeLogFile(mContext, true);
    }

    /**
     * Persist log file in file system.
     * @param context Application context to obtain the path.
     * @param append Whether the data should be appended or not.
     */
    public void writeLogFile(Context context, boolean append)
    {
        if(context != null) {

            lastLogTime = System.currentTimeMillis();
            String fileLocation;

            // App-specific storage (not accessible for user).
            File root = context.getExternalFilesDir(null);
            if (root != null) {
                // Prefers external app storage; falls back to internal storage when it is
                // unavailable.
                fileLocation = root + "/created_files/";
            }
            else {
                fileLocation = context.getFilesDir() + "/created_files/";
            }

            // Writing log string to file.
            DataHelpers.writeToFile(context, fileLocation, fileName, logContent, append);

            // Empty log content for next rounds to append new data.
            logContent = "";
        }
    }
}
