/*
 * Builds a GPX track file from one tour's recorded locations on a background thread and reports
 * the outcome through GPXExportInterface. doInBackground takes only the first tour passed in, and
 * createGPXFile writes the file into a gpxExport folder under the app cache directory.
 * onPostExecute turns a non-null file into exportSucceeded. Anything else, including no tour or
 * any exception during writing, becomes exportFailed.
 */
package de.synevia.z15connect.tour;

import android.content.Context;
import android.os.AsyncTask;

import de.synevia.gpx.simple.GPXCreator;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class GPXExportTask extends AsyncTask<Tour, Integer, File> {

    private Context mContext;
    private GPXExportInterface mInterface;

    private static final String GPX_AUTHOR = "SmartConnect";
    private static final String GPX_NAME = "track.gpx";

    public GPXExportTask(Context context, GPXExportInterface exportInterface){
        mContext = context;
        mInterface = exportInterface;
    }

    /**
     * Any exception during building or writing is turned into a null return, which onPostExecute
     * reports as a failure.
     */
    private File createGPXFile(Tour aTour) {
        try {
            GPXCreator gpxCreator = new GPXCreator(GPX_AUTHOR);
            for (TourTrackPoint anElement : aTour.getTrackpoints()) {
                gpxCreator.addTrkptElement(anElement.getLocation(), false, true, true);
            }

            SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy");
            File gpxDir = new File(mContext.getCacheDir(), "gpxExport");
            // The name comes only from the start day, so two tours on the same day map to the same
            // file name. Characters outside ASCII letters and digits are replaced with
            // underscores.
            String nameString = sdf.format(new Date(aTour.getStartTime())).replaceAll("[^a-zA-Z0-9]+","_");
            File gpxFile = new File(gpxDir, nameString + ".gpx");
            gpxCreator.writeToFile(gpxFile);
            return gpxFile;
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    protected File doInBackground(Tour... tours) {
        File result = null;
        // With no tour passed in, the result stays null and the callback reports a failure.
        if(tours.length > 0){
            Tour aTour = tours[0];
            result = createGPXFile(aTour);
        }
        return result;
    }

    @Override
    protected void onProgressUpdate(Integer... values) {

    }

    @Override
    protected void onPostExecute(File gpxFile) {
        if(gpxFile != null){
            mInterface.exportSucceeded(gpxFile);
        } else {
            mInterface.exportFailed();
        }
    }
}
