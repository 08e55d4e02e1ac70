/*
 * Builds a tour's CSV summary and GPX track in an app folder, zips both and posts the archive,
 * together with the athlete's stored credentials, to a portal. uploadTour stores the tour and
 * writes the files. It then uploads right away, or first shows the login dialog when the stored
 * name or password is empty; that dialog's OK path saves the credentials and continues into the
 * same compress-and-upload step. mPath is the shared folder used for generating, zipping and
 * cleanup. A progress listener has to be set before uploading, because the login,
 * generation-failure and compression-failure paths call it without a null check.
 */
package de.synevia.z15connect.tour;

import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;

import de.synevia.filecompression.FileCompression;
import de.synevia.gpx.simple.GPXCreator;
import de.synevia.websync.FileUploadRequest;
import de.synevia.websync.NameFilePair;
import de.synevia.websync.NameValuePair;
import de.synevia.websync.ServerResponse;
import de.synevia.z15connect.R;
import de.synevia.z15connect.helpers.DataHelpers;
import de.synevia.z15connect.sport.Athlete;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import javax.xml.transform.TransformerException;

public class TourUploadHelper {
    /**
     * Fixed file names inside mPath. The zip step packs exactly these two, and a successful upload
     * deletes them.
     */
    private static final String GPX_NAME = "track.gpx";
    private static final String GPX_AUTHOR = "SmartConnect";
    private static final String CSV_NAME = "data.csv";
    /**
     * Default endpoint, used only when no portal URL is stored in the shared preferences.
     */
    private static final String PORTAL_URL = "https://portal.example/z15_portal/content_ul.php";
    /**
     * Folder for generated files, ending in a slash; set once by the constructor and read by every
     * later step.
     */
    private String mPath;

    /**
     * Header row for the CSV, joined with ";" in generateFiles. It is not derived from the tour,
     * so its order and count are only right while they agree with what Tour.toCSVString writes
     * below it.
     */
    private String[] csvColumnNames = new String[] { "start_time_ms", "end_time_ms", "distance", "duration_ms", "altitude",
            "speed_average", "speed_maximum", "support_level_0", "support_level_1", "support_level_2",
            "support_level_3", "support_level_4", "support_level_5", "recuperation_level_1", "recuperation_level_2",
            "mode_boost", "mode_tour", "mode_eco", "hr_average", "hr_maximum", "kcal", "hrzone_0", "hrzone_1", "hrzone_2", "hrzone_3", "hrzone_4"
    };

    /**
     * Tour being uploaded; set by uploadTour and read by both file generators.
     */
    private Tour mTour;

    private Context mContext;
    private TourUploadProgressListener mProgressListener;


    /**
     * Prefers the app's external files directory and falls back to internal storage when
     * getExternalFilesDir returns null.
     */
    public TourUploadHelper(Context context) {
        mContext = context;

        File f = context.getExternalFilesDir(null);

        if(f != null)
            mPath = f + "/created_files/";
        else
            mPath = context.getFilesDir() + "/created_files/";
    }

    /**
     * Shows a dialog that can't be dismissed, with name and password fields prefilled from the
     * Athlete singleton.
     */
    public void showLoginDialog() {
        final AlertDialog.Builder alert = new AlertDialog.Builder(new ContextThemeWrapper(mContext, R.style.AlertDialog_AppCompat));

        final LinearLayout input = new LinearLayout(mContext);
        input.setOrientation(LinearLayout.VERTICAL);
        final EditText etUserName = new EditText(mContext);
        etUserName.setHint("Name");
        final EditText etPwd = new EditText(mContext);
        etPwd.setHint("Password");
        etPwd.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD);
        etPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());

        // The fixed ids 0 and 1 let the OK handler find the fields again via findViewById on the
        // layout.
        etUserName.setId(0);
        etPwd.setId(1);

        etUserName.setText(Athlete.getInstance().getUserName());
        etPwd.setText(Athlete.getInstance().getPwd());

        input.addView(etUserName);
        input.addView(etPwd);

        alert.setView(input);

        alert.setPositiveButton(mContext.getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Trimming makes a name or password made only of spaces count as empty.
                String userName = ((EditText)input.findViewById(0)).getText().toString().trim();
                String pwd = ((EditText) input.findViewById(1)).getText().toString().trim();

                // An empty name or password is not saved. The listener hears a cancelled login and
                // no upload happens, although the dialog still closes.
                if (userName == null || userName.equals("") || pwd == null || pwd.equals("")) {
                    Toast.makeText(mContext.getApplicationContext(),
                            "Bitte einen gültigen Namen angeben", Toast.LENGTH_SHORT).show();
                    mProgressListener.onLoginCancelled();
                } else {
                    // Credentials are persisted before uploading, so the next uploadTour call
                    // skips this dialog.
                    Athlete.getInstance().setUserName(userName);
                    Athlete.getInstance().setPwd(pwd);
                    Athlete.getInstance().saveToSharedPreferences(mContext);

                    mProgressListener.onLoginCompleted();

                    // The files were already written by uploadTour, so only zipping and uploading
                    // remain.
                    compressAndUploadGeneratedFiles();
                }
            }
        });
        alert.setNegativeButton(mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                mProgressListener.onLoginCancelled();
                dialog.cancel();

            }
        });
        // With cancel and outside touches both disabled, the dialog only closes through a button,
        // and each button informs the listener.
        alert.setCancelable(false);

        AlertDialog dialog = alert.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        dialog.show();
    }

    /**
     * Regenerates both files on every call, overwriting those from an earlier tour.
     */
    public void uploadTour(final Tour tour) {
        mTour = tour;

        generateFiles();

        boolean login = false;

        // Both stored values must be non-empty to skip the dialog; getUserName and getPwd are
        // expected not to return null here.
        if(!Athlete.getInstance().getUserName().isEmpty() && !Athlete.getInstance().getPwd().isEmpty()) {
            login = true;
        }

        if(login == false) {
            showLoginDialog();
        } else
            compressAndUploadGeneratedFiles();
    }

    /**
     * Writes the CSV as the header line, a newline, then the tour's rows.
     */
    private void generateFiles() {
        String content = "";

        if(mTour != null) {
            String columnHeaders = "";

            // The first name is added without a separator because the string is still empty; every
            // later one is preceded by ";". For example, start_time_ms, end_time_ms and distance
            // become "start_time_ms;end_time_ms;distance".
            for(String columnName : csvColumnNames) {
                if (!columnHeaders.isEmpty())
                    columnHeaders += ";";

                columnHeaders += columnName;
            }

            content = columnHeaders + "\n" + mTour.toCSVString();
        }
        DataHelpers.writeToFile(mContext, mPath, CSV_NAME, content, false);

        generateGPXFile(mTour, mPath + "/" + GPX_NAME);
    }

    /**
     * Adds the full-charge capacity as metadata, then one track point per tour point, each
     * followed by its extension elements.
     */
    private void generateGPXFile(Tour tour, String path) {
        GPXCreator gpxCreator = new GPXCreator(GPX_AUTHOR);

        // metadata
        gpxCreator.addMMIElementToMetadata(GPXCreator.MMITag.FULL_CHARGE_CAPACITY,
                "" + mTour.getMmiFullChargeCapa());

        for(TourTrackPoint trkpt : mTour.getTrackpoints()) {
            // trkpt:
            gpxCreator.addTrkptElement(trkpt.getLocation(), false,
            true ,true);

            // trkpt.extensions (-9999 marks an invalid MMI value):
            if(trkpt.getMmiSoc() != 0 && trkpt.getMmiSoc() != TourTrackPoint.INVALID) {
                gpxCreator.addMMIElementToTrkptExtension(GPXCreator.MMITag.SOC, "" + trkpt.getMmiSoc());
            }

            if(trkpt.getMmiSupportLevel() != TourTrackPoint.INVALID) {
                gpxCreator.addMMIElementToTrkptExtension(GPXCreator.MMITag.SUPPORT_LEVEL,
                        "" + trkpt.getMmiSupportLevel());
            }

            if(trkpt.getMmiSupport() != TourTrackPoint.INVALID) {
                gpxCreator.addMMIElementToTrkptExtension(GPXCreator.MMITag.SUPPORT,
                        "" + trkpt.getMmiSupport());
            }

            if(trkpt.getMmiSpeed() != TourTrackPoint.INVALID) {
                gpxCreator.addMMIElementToTrkptExtension(GPXCreator.MMITag.SPEED,
                        "" + trkpt.getMmiSpeed());
            }

            // The phone timestamp is written for every point, with no validity check.
            gpxCreator.addPhoneTimeToTrkptExtensions(trkpt.getPhoneTimeStamp());

            if(trkpt.getMmiDriveMode() != TourTrackPoint.INVALID) {
                gpxCreator.addMMIElementToTrkptExtension(GPXCreator.MMITag.DRIVE_MODE,
                        "" + trkpt.getMmiDriveMode());
            }

            // HR mode is only written when the point has a valid, nonzero heart-rate set point.
            if(trkpt.getMmiHRSetPoint() != TourTrackPoint.INVALID && trkpt.getMmiHRSetPoint() != 0) {
                gpxCreator.addMMIElementToTrkptExtension(GPXCreator.MMITag.HR_SETPOINT,
                        "" + trkpt.getMmiHRSetPoint());

                if(trkpt.getMmiHRMode() != TourTrackPoint.INVALID) {
                    gpxCreator.addMMIElementToTrkptExtension(GPXCreator.MMITag.HR_MODE,
                            "" + trkpt.getMmiHRMode());
                }
            }

            // Heart rate is left out when it is 0 or INVALID.
            if(trkpt.getCurrentHR() != 0 && trkpt.getCurrentHR() != TourTrackPoint.INVALID) {
                gpxCreator.addHeartRateToTrkptExtensions(trkpt.getCurrentHR());
            }
        }

        // A write failure is reported as onFileGenerationFailed. uploadTour still goes on to zip
        // and upload afterwards.
        try {
            gpxCreator.writeToFile(new File(path));
        } catch (TransformerException e) {
            e.printStackTrace();
            mProgressListener.onFileGenerationFailed();
        }
    }

    /**
     * Creates the folder if it is missing. mkdir creates only this last level.
     */
    private void compressAndUploadGeneratedFiles() {
        File f = new File(mPath);

        if (!f.exists()) {
            f.mkdir();
        }

        // Zips both files into upload.zip in mPath; the upload itself starts from onZipFinished.
        String[] filesToZip = new String[] { CSV_NAME, GPX_NAME };

        try {
            FileCompression.zip(filesToZip, mPath, "upload.zip", new FileCompression.ZIPListener() {
                @Override
                public void onZipFinished(String zipFilePath) {
                    ArrayList<NameValuePair> nameValuePairsList = new ArrayList<NameValuePair>();

                    // The credentials travel as the form fields user_name and pwd next to the
                    // file.
                    nameValuePairsList.add(new NameValuePair("user_name", Athlete.getInstance().getUserName()));
                    nameValuePairsList.add(new NameValuePair("pwd", Athlete.getInstance().getPwd()));

                    FileUploadRequest.UploadFinishedListener uploadFinishedListener = new FileUploadRequest.UploadFinishedListener() {
                        @Override
                        public void onUploadSucceeded() {
                            Toast.makeText(mContext, "Upload succeeded", Toast.LENGTH_SHORT).show();

                            File f;
                            f = new File(mPath + "/upload.zip");
                            f.delete();

                            f = new File(mPath + "/" + CSV_NAME);
                            f.delete();

                            f = new File(mPath + "/" + GPX_NAME);
                            f.delete();
                        }

                        @Override
                        public void onUploadError(String message) {
                            if(message != null) {
                                Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();

                                if(message.equals(ServerResponse.UPLOAD_FAILED)) {

                                } else if(message.equals(ServerResponse.WRONG_USER_CREDENTIALS)) {
                                    showLoginDialog();
                                } else if(message.equals(ServerResponse.ALREADY_EXISTS)) {

                                }
                            } else {
                                Toast.makeText(mContext, "UNKNOWN ERROR", Toast.LENGTH_SHORT).show();
                            }
                        }
                    };

                    // Progress updates are ignored.
                    FileUploadRequest.UploadProgressUpdateListener uploadProgressUpdateListener = new FileUploadRequest.UploadProgressUpdateListener() {
                        @Override
                        public void onProgressUpdate(Integer progress) {
                        }
                    };

                    // The portal's address is a setting; the given URL is its default.
                    String portalUrl = mContext.getSharedPreferences(mContext.getString(R.string.pref_key_filename), Context.MODE_PRIVATE)
                            .getString(mContext.getString(R.string.pref_key_portal_url), PORTAL_URL);
                    FileUploadRequest fileUploadRequest = new FileUploadRequest(nameValuePairsList,
                            portalUrl,
                            ServerResponse.OK,
                            uploadFinishedListener,
                            uploadProgressUpdateListener);

                    // Sends the archive as the multipart field "uploadfile".
                    fileUploadRequest.execute(new NameFilePair("uploadfile", new File(mPath + "/upload.zip")));
                }

                @Override
                public void onUnzipFinished(ArrayList<String> extractedDirectories,
                                            ArrayList<String> extractedFiles,
                                            String destFilePath) {
                    // nothing
                }
            });
        } catch (IOException e) {
            // A zipping IOException is reported as onCompressingFailed, and nothing is uploaded.
            e.printStackTrace();
            mProgressListener.onCompressingFailed();
        }
    }


    /**
     * Must be called before uploadTour or showLoginDialog.
     */
    public void setProgressListener(TourUploadProgressListener progressListener) {
        mProgressListener = progressListener;
    }

    /**
     * Of these callbacks, this class calls only onFileGenerationFailed, onCompressingFailed,
     * onLoginCancelled and onLoginCompleted.
     */
    public interface TourUploadProgressListener {
        void onFileGenerationStarted();
        void onFileGenerationCompleted();
        void onFileGenerationFailed();

        void onCompressingStarted();
        void onCompressingCompleted();
        void onCompressingFailed();

        void onLoginCancelled();
        void onLoginCompleted();

        void onUploadStarted();
        void onUploadCompleted();
        void onUploadFailed();
    }
}
