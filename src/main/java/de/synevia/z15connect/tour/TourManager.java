package de.synevia.z15connect.tour;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

import androidx.core.app.ActivityCompat;

import de.synevia.bluetoothlowenergy.WearableHRM;
import de.synevia.geocaching.GeoArea;
import de.synevia.geocaching.GeoCache;
import de.synevia.z15connect.R;
import de.synevia.z15connect.SystemHelpers;
import de.synevia.z15connect.Z15ConnectApplication;
import de.synevia.z15connect.Z15ConnectMainActivity;
import de.synevia.z15connect.fragments.TrainingFragmentA;
import de.synevia.z15connect.helpers.HintDialog;
import de.synevia.z15connect.helpers.YesNoDialog;
import de.synevia.z15connect.mmi.MMIData;
import de.synevia.z15connect.sport.Athlete;
import de.synevia.z15connect.sport.HRZone;
import de.synevia.z15connect.sport.HRZoneCalculator;

import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Observable;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The TourManager class keeps track of all values during a tour (current time, speed, altitude,...), writes the GPS data to DB and provides the description of a geocache if in range.
 * This class inherits from Observable, i.e. it can be observed from other classes. On every tour update and tour state change, Observers get a notification and can update their values.
 *
 *  @see Tour
 *  @see TourDatabaseHelper
 */
public class TourManager extends Observable implements LocationListener {

    public static long INVALID = -9999;
    private static final int MIN_TIME = 1000;
    private static final int MIN_DIST = 0;
    private static final int TOUR_UPDATE_INTERVAL = 200;
    private static final int TIME_TO_AUTOPAUSE = 3000;

    private static final int TIME_TO_RESUME_FROM_AUTOPAUSE = 2000;
    public static final float THRES_AUTOPAUSE_LO_M_S = 0.278f;
    public static final float THRES_AUTOPAUSE_HI_M_S = 0.556f;
    private static final int EXTRA_KCAL_100_VAM = 100;  // steigt der LS um 100m, werden zusätzlich 100kcal angerechnet.
    private static final int MIN_DIST_FOR_STORE_LOC = 3;  // Positionen in der DB nur speichern, wenn mind. X Meter Abstand
    /**
     * A fix this far or further from the previous one is not stored. It only becomes the new
     * reference.
     */
    private static final int MAX_DIST_BETWEEN_LOCS = 100; // Distanz zw. 2 Positionen darf nicht größer als X Meter sein, sonst nicht aktualisieren
    public static final int GPX_PARSE_MODE_TRACK = 0;
    public static final int GPX_PARSE_MODE_GEOCACHES = 1;

    /**
     * The radius in metres within which a geocache description is shown.
     */
    private static final int GEO_MAX_DIST = 15;

    private static TourManager mInstance;

    private static final double KCAL_FACTOR_MINUTE_AT_DEFAULT_WEIGHT = 10;
    /**
     * The kcal multiplier for each heart rate zone, indexed by zone 0..4.
     */
    private static final double[] HRZONE_KCAL_FACTORS = {0.8, 1, 1.5, 2, 5};

    private TourDatabaseHelper mTourDBHelper;
    private Context mContext;
    private SharedPreferences sharedPrefs;
    private LocationManager mLocationManager;
    private Location mPreviousLocation;
    private WearableHRM mHeartRateSensor;
    private ArrayList<Integer> mHRValues;
    private GeoArea mActiveGeoArea;

    private Timer mTimer;
    private Tour mCurrentTour;
    private long mCurrentTrackDBId = 0;
    private int mFiveSecondCnt = 0;
    private Athlete mAthlete;
    private double mCurrentSpeed = 0.0;
    private HRZoneCalculator hrZoneCalculator;

    private long lastTourId = INVALID;
    private Tour lastTour = null;


    /**
     * Both counters advance in steps of TOUR_UPDATE_INTERVAL (200 ms).
     */
    private int timeWithSpeedBelowLoThres = 0; // ms, zum Auslösen der Auto-Pause
    private int timeWithSpeedAboveHiThres = 0; //ms, zum weiterfahren, wenn vorher in AutoPause gegangen

    private double overallMaxSpeed = 0.0;
    private double overallAvgSpeed = 0.0;
    private double overallDistance = 0.0;
    private long overallTime = 0;
    private long overallTimeForDivision = 0; // nur Touren mit gültigen Statistik-Prozentwerten aufsummieren
    private int overallPercentageRek2  = 0;
    private int overallPercentageRek1  = 0;
    private int overallPercentageSup0  = 0;
    private int overallPercentageSup1  = 0;
    private int overallPercentageSup2  = 0;
    private int overallPercentageSup3  = 0;
    private int overallPercentageSup4  = 0;
    private int overallPercentageSup5  = 0;
    private int overallPercentageDrivemodeBOOST  = 0;
    private int overallPercentageDrivemodeTOUR  = 0;
    private int overallPercentageDrivemodeECO  = 0;

    private int ascAltAtLastCalCalc = 0;
    /**
     * Initialised to the construction time. startTour() and the resume paths reset it before
     * calories are counted.
     */
    private long timeAtLastCalCalc = System.currentTimeMillis();

    private String geoCacheStringForMMI = "";
    private boolean achievementChecked = false;
    private boolean achievementActive = false;
    private int achievementImgId = 0; // R.drawable....
    private String achievementTitle = "";




    /**
     * Static access. ensures that there is only one instance of the TourManager.
     *
     *@param activityContext   the current context (activities or Application)
     * @return the (static) single instance of the TourManager
     */
    public static TourManager getInstance(Context activityContext) {
        // The first caller's context is kept for the lifetime of the instance.
        if (mInstance == null) {
            mInstance = new TourManager(activityContext);
        }
        return mInstance;
    }

    /**
     * Constructor.
     *
     * @param activityContext   the current context (activities or Application)
     */
    public TourManager(Context activityContext) {
        mLocationManager = (LocationManager) activityContext.getSystemService(Context.LOCATION_SERVICE);
        this.mTourDBHelper = TourDatabaseHelper.getInstance(activityContext);
        this.mContext = activityContext;
        this.sharedPrefs = activityContext.getSharedPreferences(activityContext.getString(R.string.pref_key_filename), Context.MODE_PRIVATE);
        this.mAthlete = Athlete.getInstance();

        // The last tour must be restored before the statistics load. Both read through
        // mTourDBHelper, which is set just above.
        restoreLastTour();
        loadAllSavedToursFromDB();
    }

    /**
     * setter for geoCacheStringForMMI
     * @param geoCacheStringForMMI
     */
    public synchronized void setGeoCacheStringForMMI(String geoCacheStringForMMI) {
        this.geoCacheStringForMMI = geoCacheStringForMMI;
    }

    /**
     * getter for geoCacheStringForMMI
     * @return geoCacheStringForMMI
     */
    public synchronized String getGeoCacheStringForMMI() {
        return this.geoCacheStringForMMI;
    }

    /**
     * tries to restore the last tour id and load the tour from DB (without locations!)
     */
    private void restoreLastTour() {
        // If no saved id exists, INVALID is used. If the id exists but no tour is found in the DB,
        // the id is reset to INVALID, so lastTourAvailable() stays consistent.
        this.lastTourId = mContext.getSharedPreferences(mContext.getString(R.string.pref_key_filename), Context.MODE_PRIVATE).getLong(mContext.getString(R.string.pref_key_lastTourID), INVALID);
        if(this.lastTourId != INVALID) {
            this.lastTour = this.mTourDBHelper.getTourWithoutLocationsFromDB(this.lastTourId);
        }
        if(this.lastTour == null) {
            this.lastTourId = INVALID;
        }
    }

    /**
     * checks if a last tour id is set and the last tour was loaded
     * @return true if the last tour is available
     */
    public boolean lastTourAvailable() {
        return (this.lastTourId != INVALID && this.lastTour != null);
    }

    /**
     * gets the last tour
     * @return the last tour, or null, if none is found
     */
    public Tour getLastTour() {
        return this.lastTour;
    }

    /**
     * gets the last tour id
     * @return the last tour id, or INVALID, if none is found
     */
    public long getLastTourId() {
        return this.lastTourId;
    }

    /**
     * reloads all saved tours from DB after user deleted one and updates overall statistics
      */
    public void didDeleteTour() {
        this.loadAllSavedToursFromDB();
    }

    /**
     * invalidates the last tour, since the user deleted it
     */
    public void didDeleteLastTour() {
        this.lastTourId = INVALID;
        // commit() writes synchronously. The stored id is set to INVALID, not removed, so
        // restoreLastTour() reads it as "no last tour".
        mContext.getSharedPreferences(mContext.getString(R.string.pref_key_filename), Context.MODE_PRIVATE).edit().putLong(mContext.getString(R.string.pref_key_lastTourID), INVALID).commit();
        this.lastTour = null;
    }

    /**
     * saves a tour id (last tour) to the shared prefs file
     *
     * @param lastTourId the tour id to save
      */
    public void setLastTourId(long lastTourId) {
        this.lastTourId = lastTourId;
        mContext.getSharedPreferences(mContext.getString(R.string.pref_key_filename), Context.MODE_PRIVATE).edit().putLong(mContext.getString(R.string.pref_key_lastTourID), lastTourId).commit();
    }

    /**
     * sets the reference to the currently active GeoArea, i.e. the Area the user opted to participate in
     *
     * @param geoArea
     */
    public void setActiveGeoArea(GeoArea geoArea) {
        this.mActiveGeoArea = geoArea;
    }

    /**
     * tries to start a tour
     *
     * @param isTraining    specifies if it is a "normal" tour or a "training"
     */
    public void tryToStartTour(final boolean isTraining) {
        this.mCurrentSpeed = 0.0;
        // Location provider states 0 and 2 are treated as "GPS off" here. In those states the user
        // is asked whether to start the tour anyway.
        if(SystemHelpers.getLocationProviderEnabledState(mContext) != SystemHelpers.LOCATION_MODE_OFF && SystemHelpers.getLocationProviderEnabledState(mContext) != SystemHelpers.LOCATION_MODE_BATTERY_SAVING) {
            startTour(isTraining);
        }
        else {
            YesNoDialog.show(mContext, mContext.getString(R.string.gps_off_tour_anyway),new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        startTour(isTraining);
                    }
                }
            });
        }
    }

    /**
     * checks if the required location permission is granted, else requests them
     *
     * @param isTraining    passed on to the tour that the granted permission starts
     * @return true, if permission is granted, else false
     */
    private boolean checkLocationPermission(final boolean isTraining) {
        return Z15ConnectApplication.getApplication().getMainActivity().checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, Z15ConnectApplication.getApplication().getMainActivity().getString(R.string.expl_location_perm_tour),
                (permission, granted) -> {
                    if(permission.equals(Manifest.permission.ACCESS_FINE_LOCATION) && granted) {
                        // state 2: tour paused
                        if (TourManager.this.getCurrentTourState() == 2) {
                            TourManager.this.resumeTour();
                        }
                        else {
                            TourManager.this.tryToStartTour(isTraining);
                        }
                    }
                });
    }

    /**
    Inform user if GPS is turned off, called in startTour()
     */
    private void doLocationModeCheck() {
        // Uses the same state check as tryToStartTour. If GPS seems on but no fix has arrived
        // within 10 s of the start, the user is hinted to turn on GPS.
        if(SystemHelpers.getLocationProviderEnabledState(mContext) != SystemHelpers.LOCATION_MODE_OFF &&
                SystemHelpers.getLocationProviderEnabledState(mContext) != SystemHelpers.LOCATION_MODE_BATTERY_SAVING) {
            // after 10s, check if still no position received, then it seems that GPS is off or cannot report position.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // getTimeStampLastLocUpdate() is set in processNewLocation on every fix. The
                    // hint therefore only appears if no fix was received in the last 10 s.
                    if(System.currentTimeMillis() - SystemHelpers.getTimeStampLastLocUpdate() >= 10000) {
                        HintDialog.show(mContext, mContext.getString(R.string.turnOnGPS), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                    }
                }
            }, 10000);
        }
        else {
            HintDialog.show(mContext, mContext.getString(R.string.turnOnGPS), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
        }
    }

    /**
     * initialises heart rate zones for the tour
     */
    private void initHrZones() {
        this.hrZoneCalculator = new HRZoneCalculator(HRZone.HRZONE_LIMITS, this.mAthlete.calcHFMax());
    }

    /**
     * requests location updates
     */
    private void startLocationUpdates() {
        try {
            // Request location updates for GPS only
            if(SystemHelpers.hasGpsModule(mContext)){

                // Without a fine or coarse location permission the request is skipped silently.
                // Callers are expected to have run checkLocationPermission() first.
                if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    // no location permission granted
                    return;
                }
                // Updates come from the GPS provider only, at most every MIN_TIME (1000 ms), with
                // no minimum distance.
                mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, MIN_TIME, MIN_DIST, this);
            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * starts the tour and a timer to measure time and get avg speed
     *
     * @param isTraining   specifies if it is a "normal" tour or a "training"
    * @see Tour
     * @see TourDatabaseHelper
     */
    private void startTour(boolean isTraining) {


        mPreviousLocation = SystemHelpers.getLastKnownLocation(mContext);

        if(isTraining) {
            /* get Heart Rate sensor reference */
            this.mHeartRateSensor = Z15ConnectMainActivity.getHeartRateSensor();
        }

        if(this.mHRValues != null)
            this.mHRValues.clear();
        else
            this.mHRValues = new ArrayList<>();


        doLocationModeCheck();

        // The rest of the start only runs if the permission is already granted. Otherwise the
        // permission callback restarts via tryToStartTour(isTraining), or resumes when the tour
        // state is 2 (paused).
        if(checkLocationPermission(isTraining)) {

            startLocationUpdates();
            initHrZones();

            long tourStartTime = System.currentTimeMillis();
            this.timeAtLastCalCalc = tourStartTime;
            Date now = new Date(tourStartTime);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
            String timeStamp = sdf.format(now);

            // The track row is created first, so that later track points and periodic saves can
            // reference mCurrentTrackDBId.
            this.mCurrentTrackDBId = this.mTourDBHelper.insertNewTrack(timeStamp, tourStartTime);
            this.mFiveSecondCnt = 0;

            /* setup timer for real-time tour calculations (state) */
            this.mTimer = new Timer();


            // The timer starts before mCurrentTour is assigned. Until then, its tasks see a null
            // tour and only notify observers.
            this.mTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    TourManager.this.mFiveSecondCnt++;

                    // save location data and stats to db once every 5 seconds
                    if (TourManager.this.mFiveSecondCnt == 25) {
                        calcTourAvgSpeed();
                        saveCurrentTourToDB();
                        TourManager.this.mFiveSecondCnt = 0;
                    }

                    // update geocache information, every second (state 1: tour running)
                    if ((TourManager.this.mFiveSecondCnt % 5 == 0) && (TourManager.this.getCurrentTourState() == 1)) {
                        checkGeoCacheInRange(SystemHelpers.getLastKnownLocation(TourManager.this.mContext));

                        // update tour statistics, but only if tour running
                        TourManager.this.updateStatistics();
                    }

                    // IF our current speed is lower than the low speed threshold ...
                    // The tour is read once, since stopTour may clear the field meanwhile.
                    final Tour tour = TourManager.this.mCurrentTour;
                    if (tour != null) {
                        // Auto-pause detection. Below 0.278 m/s (about 1 km/h) time is only
                        // counted while running. At or above 0.556 m/s (about 2 km/h) it is only
                        // counted while auto-paused (state 4). Speeds between the two thresholds
                        // add to neither counter.
                        if (mCurrentSpeed < THRES_AUTOPAUSE_LO_M_S) {
                            if (tour.getTourState() == 1)
                                TourManager.this.timeWithSpeedBelowLoThres += TOUR_UPDATE_INTERVAL;
                        } else if (mCurrentSpeed >= THRES_AUTOPAUSE_HI_M_S) {
                            // state 4: tour auto-paused
                            if (tour.getTourState() == 4)
                                TourManager.this.timeWithSpeedAboveHiThres += TOUR_UPDATE_INTERVAL;
                        }

                        // 3000 ms / 200 ms means 15 ticks below the low threshold trigger
                        // autoPauseTour(). 2000 ms / 200 ms means 10 ticks above the high
                        // threshold trigger resumeFromAutoPause(). Each of those methods resets
                        // its own counter.
                        if (TourManager.this.timeWithSpeedBelowLoThres >= TIME_TO_AUTOPAUSE) {
                            autoPauseTour();
                        } else if (TourManager.this.timeWithSpeedAboveHiThres >= TIME_TO_RESUME_FROM_AUTOPAUSE) {
                            resumeFromAutoPause();
                        }
                    }
                    TourManager.this.setChanged();
                    TourManager.this.notifyObservers();
                }
            }, 0, TOUR_UPDATE_INTERVAL);


             /* setup tour */
            this.mCurrentTour = new Tour();
            mCurrentTour.setTraining(isTraining);
            // The state is set under the tour lock, because the timer thread and
            // getCurrentTourState() read it concurrently.
            synchronized (mCurrentTour) {
                mCurrentTour.setTourState(1);
                Z15ConnectApplication.getApplication().getMainActivity().tourStateChanged();
                mCurrentTour.setTourStartTime(tourStartTime);
                mCurrentTour.setCumPauseTime(0);
            }
        }

    }

    /**
    - core routine to update tour variables on MMI. Called every 1000ms if tour running */
    private void updateStatistics() {
        if(this.mCurrentTour == null)
            return;
        synchronized (mCurrentTour) {
            if(this.mCurrentTour == null)
                return;

            /* read data from sensors and calculate variables like kcal, hr zone, ...*/
            this.mCurrentTour.setSpentCalories(this.mCurrentTour.getSpentCalories() + calcCaloriesIncrease());

            int currentHR = 0;
            if(this.mHeartRateSensor != null && this.mHeartRateSensor.isConnected() && this.mHeartRateSensor.getHeartRate() != 0) {

                currentHR = this.mHeartRateSensor.getHeartRate();
                mHRValues.add(currentHR); // for later avgHR calculation
                this.mCurrentTour.incTotalHrCnt();
                try {
                    // The zone number picks the counter method by name through reflection. For
                    // example, zone 2 calls "incHrZone2Cnt" on Tour. If that method is renamed,
                    // the zone count is silently skipped, because the exception is only printed.
                    this.mCurrentTour.getClass().getMethod("incHrZone" + this.hrZoneCalculator.getZone(currentHR) + "Cnt").invoke(this.mCurrentTour);
                } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException | NoSuchMethodException e) {
                    e.printStackTrace();
                }
                this.mCurrentTour.calcAllHrZonePercentages();
            }

            /* update heart rate mean and maximum for the tour */
            if(mHRValues != null && mHRValues.size() > 0) {
                long sum = 0;
                for (int aHR : mHRValues) {
                    sum += aHR;
                }
                this.mCurrentTour.setHRAvg(sum / mHRValues.size());
                this.mCurrentTour.setHRMax(Collections.max(mHRValues));
            }

            // MMI data, if present
            if(Z15ConnectMainActivity.isBTConnected) {

                this.mCurrentTour.setMmiFullChargeCapa(MMIData.getInstance().getFullChargeCapa());
                this.mCurrentTour.incTotalCnt(); // for % driving modes and support levels

                switch (MMIData.getInstance().getDriveMode()) {
                    case 0:
                        this.mCurrentTour.incDriveModeBOOSTCnt();
                        break;
                    case 1:
                        this.mCurrentTour.incDriveModeTOURCnt();
                        break;
                    case 2:
                        this.mCurrentTour.incDriveModeECOCnt();
                        break;
                    default:
                        break;
                }

                switch (MMIData.getInstance().getSupportLevel()) {
                    case -2:
                        this.mCurrentTour.incRek2Cnt();
                        break;
                    case -1:
                        this.mCurrentTour.incRek1Cnt();
                        break;
                    case 0:
                        this.mCurrentTour.incSupLevel0Cnt();
                        break;
                    case 1:
                        this.mCurrentTour.incSupLevel1Cnt();
                        break;
                    case 2:
                        this.mCurrentTour.incSupLevel2Cnt();
                        break;
                    case 3:
                        this.mCurrentTour.incSupLevel3Cnt();
                        break;
                    case 4:
                        this.mCurrentTour.incSupLevel4Cnt();
                        break;
                    case 5:
                        this.mCurrentTour.incSupLevel5Cnt();
                        break;
                    default:
                        break;
                }
                this.mCurrentTour.calcAllSupportLevelPercentages();
                this.mCurrentTour.calcAllDriveModePercentages();
            }
        }
    }

    /**
     * calculates the spent calories in the interval since the last update from average speed, weight and ascended altitude in the interval.
     * If a heart rate sensor is connected, the result is corrected by a factor of the current heart rate zone.
     *
     * @return Estimated spent calories
     */
    private double calcCaloriesIncrease() {
        double timeInc = System.currentTimeMillis() - this.timeAtLastCalCalc;
        timeInc = timeInc/(60*1000.0);
        double calOut = 0.0;
        double weightFactor =  this.mAthlete.getWeight()/(double) Athlete.DEFAULT_WEIGHT;

        // Calories for the interval. The speed factor is km/h / 20, so 5.56 m/s gives 20 km/h and
        // a factor of 1. The base rate is 10 kcal per minute at 75 kg, scaled by weight / 75. Each
        // metre climbed since the last call adds 1 kcal (100 kcal per 100 m). Example: 20 km/h, 75
        // kg, 1 min, 10 m climbed gives 1 × (10 + 10) = 20 kcal.
        calOut = (this.mCurrentTour.getAvgSpeed() * 3.6) / 20.0 * (weightFactor * timeInc * KCAL_FACTOR_MINUTE_AT_DEFAULT_WEIGHT
                + (this.mCurrentTour.getAscAltMeters() - this.ascAltAtLastCalCalc) * EXTRA_KCAL_100_VAM / 100.0);

        // heart rate zone correction
        double hrFactorIncorpOut = calOut;
        if(this.mHeartRateSensor != null && this.mHeartRateSensor.isConnected() && this.mHeartRateSensor.getHeartRate() != 0) {
            // The zone returned by hrZoneCalculator is used directly as an index into
            // HRZONE_KCAL_FACTORS. It must therefore lie in 0..4, for factors 0.8 to 5.
            hrFactorIncorpOut = calOut * HRZONE_KCAL_FACTORS[this.hrZoneCalculator.getZone(this.mHeartRateSensor.getHeartRate())];
        }

        // Both reference values are moved forward after every call, so the next call only counts
        // the time and climb since now. Resume paths also reset timeAtLastCalCalc, so the pause
        // time is not billed as riding.
        this.ascAltAtLastCalCalc = this.mCurrentTour.getAscAltMeters();
        this.timeAtLastCalCalc = System.currentTimeMillis();

        return(hrFactorIncorpOut);
    }

    /**
     * calculates the average tour speed from tour distance and tour time (in full seconds)
     */
    private void calcTourAvgSpeed() {
        // The tour time is divided in whole seconds (integer division of the millisecond value
        // when it is a long). For example, a distance of 1000 m over 200500 ms gives 1000 / 200 =
        // 5 m/s. Under one second, or with no tour left, the average stays as it is.
        final Tour tour = this.mCurrentTour;
        if (tour != null && tour.getTourTime() >= 1000)
            tour.setAvgSpeed(tour.getTourDist() /(tour.getTourTime() / 1000));
    }

    /**
     * resumes a paused tour
     */
    public void resumeTour() {
        if(checkLocationPermission(false)) {
            try {
                synchronized (mCurrentTour) {
                    this.timeAtLastCalCalc = System.currentTimeMillis();
                    mCurrentTour.setTourState(1);
                    startLocationUpdates();

                    // add pause time difference to current cum pause time
                    if (mCurrentTour.getPauseStartTime() != TourManager.INVALID && mCurrentTour.getCumPauseTime() != TourManager.INVALID) {
                        // Only the pause length from the last pause start is added. If either
                        // value is INVALID, the cumulative pause time is left unchanged.
                        mCurrentTour.setCumPauseTime(mCurrentTour.getCumPauseTime() + (System.currentTimeMillis() - mCurrentTour.getPauseStartTime()));
                    }
                }
                setChanged();
                notifyObservers();
                Z15ConnectApplication.getApplication().getMainActivity().tourStateChanged();

            } catch (Exception e) {
            }
        }
    }

    /**
     * hard pauses a tour. Afterwards, only a manual resume is possible.
     */
    public void pauseTour() {
        synchronized (mCurrentTour) {

            // resume freom auto pause if not done yet
            if (mCurrentTour.getTourState() == 4)
                resumeFromAutoPause();

            this.mCurrentSpeed = 0.0;
            mCurrentTour.setTourState(2);
            // Location updates stop during a hard pause. resumeTour() requests them again.
            mLocationManager.removeUpdates(this);
            mCurrentTour.setPauseStartTime(System.currentTimeMillis());
            setChanged();
            notifyObservers();
            Z15ConnectApplication.getApplication().getMainActivity().tourStateChanged();
        }
    }

    /**
     * resumes an auto-paused tour, resets the time above the hi speed threshold and requests location updates
     */
    public void resumeFromAutoPause() {
        // The reference location is reset, so the first fix after the pause is not compared
        // against a point far behind.
        mPreviousLocation = SystemHelpers.getLastKnownLocation(mContext);

        this.timeAtLastCalCalc = System.currentTimeMillis();


        startLocationUpdates();

        // Only the high-threshold counter is reset here. autoPauseTour() already reset the low
        // one.
        this.timeWithSpeedAboveHiThres = 0;


        synchronized (mCurrentTour) {
            mCurrentTour.setTourState(1);

            // add pause time difference to current cum pause time
            if(mCurrentTour.getPauseStartTime() != INVALID && mCurrentTour.getCumPauseTime() != INVALID) {
                mCurrentTour.setCumPauseTime(mCurrentTour.getCumPauseTime() + (System.currentTimeMillis() - mCurrentTour.getPauseStartTime()));
            }

        }
        setChanged();
        notifyObservers();

        Z15ConnectApplication.getApplication().getMainActivity().tourStateChanged();
    }

    /**
     * auto pauses a tour if auto pause preference value is true. Triggered internally by speed threshold detection
     */
    public void autoPauseTour() {
        // The low-speed counter is reset even when auto-pause is disabled in the preferences.
        // Otherwise the check would fire again on every tick.
        this.timeWithSpeedBelowLoThres = 0;
        if(mContext.getSharedPreferences(mContext.getString(R.string.pref_key_filename), Context.MODE_PRIVATE).getBoolean(mContext.getString(R.string.pref_key_autoPause), false) ) {
            synchronized (mCurrentTour) {
                mCurrentTour.setTourState(4);
                mCurrentTour.setPauseStartTime(System.currentTimeMillis());
                setChanged();
                notifyObservers();
                Z15ConnectApplication.getApplication().getMainActivity().tourStateChanged();
            }
        }
    }

    /**
     * stops a tour and saves the collected data (locations, overall elapsed time, max speed, etc.) or deletes it from DB
     * @param save  Specify whether tour should be saved (true) or deleted from DB and not stored at all (false)
     */
    public void stopTour(boolean save) {
        try {
            if (this.mCurrentTour != null) {
                synchronized (this.mCurrentTour) {
                    mCurrentSpeed = 0.0;
                    this.mLocationManager.removeUpdates(this);
                    // Saving updates the track row. Not saving deletes every entry of the current
                    // track ID.
                    if (save)
                        saveCurrentTourToDB();
                    else
                        this.mTourDBHelper.delAllEntriesByTrackID(mCurrentTrackDBId);
                    this.mCurrentTour.setTourState(0);
                    setChanged();
                    notifyObservers();
                    Z15ConnectApplication.getApplication().getMainActivity().tourStateChanged();


                    // The timer is cancelled after the final save, so no further periodic saves or
                    // notifications follow.
                    if (this.mTimer != null) {
                        this.mTimer.cancel();
                        this.mTimer = null;
                    }
                }
            }
        } catch(Exception e) {

        }
        // Cleanup - Tour stop should succeed at any time.
        if (this.mCurrentTour != null) {
            synchronized (this.mCurrentTour) {
                mCurrentTour = null;
            }
        }
        // Reloading picks up the tour just saved as the last tour, or drops it if it was deleted.
        restoreLastTour();

        loadAllSavedToursFromDB(); // update avg statistics after tour is saved to DB
    }

    /**
     * gets the current instance of the tour
     *
     * @return the tour trace
     * @see Tour
     */
    public Tour getCurrentTour() {
        return this.mCurrentTour;
    }

    /**
     * gets the current tour state
     *
     * @return the current tour state (see Tour class for possible values), 0 if there is no tour.
     * @see Tour
     */
    public int getCurrentTourState() {
        try {
            if (mCurrentTour != null) {
                synchronized (mCurrentTour) {
                    return mCurrentTour.getTourState();
                }
            }
            return 0;
        } catch(NullPointerException e) {
            // If the tour became null between the check and the lock, the tour is stopped without
            // saving and 0 is returned.
            stopTour(false);
        }
        return 0;
    }

    /**
     * writes the current tour to DB
     * @see Tour
     * @see TourDatabaseHelper
     */
    private void saveCurrentTourToDB() {
        try {
            if (this.mTourDBHelper == null)
                this.mTourDBHelper = TourDatabaseHelper.getInstance(mContext);
            if (this.mCurrentTour != null) {
                synchronized (this.mCurrentTour) {
                    // The tour id is set to the track row before the update, so
                    // updateTrackParameters writes the right row. The same id is then remembered
                    // as the last tour.
                    this.mCurrentTour.setTourId(this.mCurrentTrackDBId);
                    this.mTourDBHelper.updateTrackParameters(this.mCurrentTour);

                    setLastTourId(this.mCurrentTrackDBId);
                }
            }
        } catch(Exception e) {

        }
    }

    /**
     * checks if new location is in range of a tour and adds it to the tour location trace wrt filter criteria
     * @param newLocation
     */
    private void processNewLocation(Location newLocation) {
        SystemHelpers.setTimeStampLastLocUpdate(System.currentTimeMillis());

        if(this.mCurrentTour != null && this.mCurrentTour.getTourState() == 1) {
            // Fixes are only stored when they are at least 3 m and under 100 m from the previous
            // stored point. With no previous point, or on a jump of 100 m or more, the new fix
            // becomes the reference without being stored.
            if (this.mPreviousLocation != null && newLocation.distanceTo(mPreviousLocation) < MAX_DIST_BETWEEN_LOCS) {

                if (newLocation.distanceTo(mPreviousLocation) >= MIN_DIST_FOR_STORE_LOC) {
                /* create TourTrackPoint */
                    TourTrackPoint tourTrackPoint = new TourTrackPoint();
                    tourTrackPoint.setLocation(newLocation);

                    // With no sensor, the heart rate is stored as 0. With a disconnected sensor,
                    // the track point keeps its default.
                    if (this.mHeartRateSensor != null) {
                        if (this.mHeartRateSensor.isConnected())
                            tourTrackPoint.setCurrentHR(this.mHeartRateSensor.getHeartRate());
                    } else
                        tourTrackPoint.setCurrentHR(0);

                    tourTrackPoint.setMmiDriveMode(MMIData.getInstance().getDriveMode());
                    tourTrackPoint.setMmiHRMode(TrainingFragmentA.getInstance().getHRMode());
                    tourTrackPoint.setMmiHRSetPoint(MMIData.getInstance().getHrSetpoint());
                    tourTrackPoint.setMmiSoc(MMIData.getInstance().getBikeSoc());
                    tourTrackPoint.setMmiSpeed(MMIData.getInstance().getSpeed());
                    tourTrackPoint.setMmiSupportLevel(MMIData.getInstance().getSupportLevel());
                    tourTrackPoint.setMmiSupport(MMIData.getInstance().getSupportLevelPercentage());
                    tourTrackPoint.setPhoneTimeStamp(System.currentTimeMillis());


                    // add to tmp tour
                    this.mCurrentTour.addLocation(tourTrackPoint);

                    // Hinterlegen in DB
                /* update DB row */
                    this.mTourDBHelper.insertNewTourTrackPoint(mCurrentTrackDBId, tourTrackPoint);

                    // The reference only moves when a point is stored. Several small steps under 3
                    // m therefore add up until one fix is 3 m away from the last stored point.
                    mPreviousLocation = newLocation;
                }
            } else {
                // save location for first time
                mPreviousLocation = newLocation;
            }
        }
        // Statistische Daten werden immer aktualisiert!
        this.mCurrentSpeed = newLocation.getSpeed();

        if(this.mCurrentTour != null && this.mCurrentTour.getMaxSpeed() < newLocation.getSpeed())
            this.mCurrentTour.setMaxSpeed(newLocation.getSpeed());

    } // End processNewLocation

    /**
    If the athlete is near a geocache of the active geo area, its description is provided for the MMI.*/
    private void checkGeoCacheInRange(Location newLocation) {


        if(this.mActiveGeoArea != null) {

            // get the nearest geocache in Z15 region
            GeoCache nearestCache = this.mActiveGeoArea.getNearestGeoCache(newLocation);

            // A cache description is only passed to the MMI within 15 m. Out of range, the
            // previous string is kept.
            if(nearestCache.distanceToLocation(newLocation) < GEO_MAX_DIST) {

                // extract the first 100 characters of the string, if it is longer than 100, else the whole string
                if(nearestCache.getDescription().length() > 100) {
                    this.geoCacheStringForMMI = nearestCache.getDescription().substring(0, 100);
                }
                else {
                    this.geoCacheStringForMMI = nearestCache.getDescription();
                }
            }
        }
    }

    /**
     * Callback-Function for new location updates.
     */
    @Override
    public void onLocationChanged(Location location) {
        // Fixes are processed only for provider states 1, 2 and 3. Any other state drops the fix.
        int locMode = SystemHelpers.getLocationProviderEnabledState(this.mContext);
        if (locMode == SystemHelpers.LOCATION_MODE_BATTERY_SAVING) {
            processNewLocation(location);
            return;
        }
        if (locMode == SystemHelpers.LOCATION_MODE_SENSORS_ONLY) {
            processNewLocation(location);
            return;
        }
        if (locMode == SystemHelpers.LOCATION_MODE_HIGH_ACCURACY) {
            processNewLocation(location);
            return;
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }

    /**
     * loads all saved tours from DB and calculates average statistics
     * @see Tour
     * @see TourDatabaseHelper
     */
    public void loadAllSavedToursFromDB() {
        // Locks on this instance, like the synchronized overall getters, so readers never see
        // partly reset statistics.
        synchronized (this) {
            ArrayList<Tour> tourList = this.mTourDBHelper.getAllToursFromDBWithoutLocations();

            this.overallMaxSpeed = 0.0;
            this.overallAvgSpeed = 0.0;
            this.overallDistance = 0.0;
            this.overallTime = 0;
            this.overallTimeForDivision = 0;
            this.overallPercentageRek2 = 0;
            this.overallPercentageRek1 = 0;
            this.overallPercentageSup0 = 0;
            this.overallPercentageSup1 = 0;
            this.overallPercentageSup2 = 0;
            this.overallPercentageSup3 = 0;
            this.overallPercentageSup4 = 0;
            this.overallPercentageSup5 = 0;
            this.overallPercentageDrivemodeBOOST = 0;
            this.overallPercentageDrivemodeTOUR = 0;
            this.overallPercentageDrivemodeECO = 0;

            // With no saved tours, every overall value stays at the 0 set above.
            if (tourList.size() > 0) {
                double overallPercentageRek2Tmp = 0;
                double overallPercentageRek1Tmp = 0;
                double overallPercentageSup0Tmp = 0;
                double overallPercentageSup1Tmp = 0;
                double overallPercentageSup2Tmp = 0;
                double overallPercentageSup3Tmp = 0;
                double overallPercentageSup4Tmp = 0;
                double overallPercentageSup5Tmp = 0;
                double overallPercentageDrivemodeBOOSTTmp = 0;
                double overallPercentageDrivemodeTOURTmp = 0;
                double overallPercentageDrivemodeECOTmp = 0;

                for (Tour aTour : tourList) {
                    if (aTour.getMaxSpeed() > this.overallMaxSpeed)
                        this.overallMaxSpeed = aTour.getMaxSpeed();

                    // The tour time is truncated to full seconds before it is summed. For example,
                    // 65432 ms adds 65000 ms.
                    this.overallTime += (aTour.getTourTime() / 1000) * 1000;
                    this.overallDistance += aTour.getTourDist();
                    // The average speed of each tour is weighted by its tour time. The sum is
                    // divided by overallTime at the end. Tours with longer durations therefore
                    // count more.
                    this.overallAvgSpeed += aTour.getAvgSpeed() * aTour.getTourTime(); // weight by time, only divide mean one overall time
                    // Only tours with valid support/drive-mode percentages add to the percentage
                    // sums and to overallTimeForDivision. This keeps tours without MMI data from
                    // diluting the averages.
                    if (aTour.hasValidStatisticPercentages()) {
                        this.overallTimeForDivision += (aTour.getTourTime() / 1000) * 1000;
                        overallPercentageRek2Tmp += aTour.getTourTime() * aTour.getRek2Percentage(); // weight by time, only divide mean one by overall time
                        overallPercentageRek1Tmp += aTour.getTourTime() * aTour.getRek1Percentage(); // weight by time, only divide mean one by overall time
                        overallPercentageSup0Tmp += aTour.getTourTime() * aTour.getSupLevel0Percentage(); // weight by time, only divide mean one by overall time
                        overallPercentageSup1Tmp += aTour.getTourTime() * aTour.getSupLevel1Percentage(); // weight by time, only divide mean one by overall time
                        overallPercentageSup2Tmp += aTour.getTourTime() * aTour.getSupLevel2Percentage(); // weight by time, only divide mean one by overall time
                        overallPercentageSup3Tmp += aTour.getTourTime() * aTour.getSupLevel3Percentage(); // weight by time, only divide mean one by overall time
                        overallPercentageSup4Tmp += aTour.getTourTime() * aTour.getSupLevel4Percentage(); // weight by time, only divide mean one by overall time
                        overallPercentageSup5Tmp += aTour.getTourTime() * aTour.getSupLevel5Percentage(); // weight by time, only divide mean one by overall time
                        overallPercentageDrivemodeBOOSTTmp += aTour.getTourTime() * aTour.getDriveModeBOOSTPercentage(); // weight by time, only divide mean one by overall time
                        overallPercentageDrivemodeTOURTmp += aTour.getTourTime() * aTour.getDriveModeTOURPercentage(); // weight by time, only divide mean one by overall time
                        overallPercentageDrivemodeECOTmp += aTour.getTourTime() * aTour.getDriveModeECOPercentage(); // weight by time, only divide mean one by overall time
                    }
                }
                // calc percentages, if at least 1 tour with valid support level / drive mode data
                if (this.overallTimeForDivision > 0) {

                    // calc weighted averages
                    this.overallPercentageRek2 = (int) Math.round(overallPercentageRek2Tmp / this.overallTimeForDivision);
                    this.overallPercentageRek1 = (int) Math.round(overallPercentageRek1Tmp / this.overallTimeForDivision);
                    this.overallPercentageSup0 = (int) Math.round(overallPercentageSup0Tmp / this.overallTimeForDivision);
                    this.overallPercentageSup1 = (int) Math.round(overallPercentageSup1Tmp / this.overallTimeForDivision);
                    this.overallPercentageSup2 = (int) Math.round(overallPercentageSup2Tmp / this.overallTimeForDivision);
                    this.overallPercentageSup3 = (int) Math.round(overallPercentageSup3Tmp / this.overallTimeForDivision);
                    this.overallPercentageSup4 = (int) Math.round(overallPercentageSup4Tmp / this.overallTimeForDivision);
                    this.overallPercentageSup5 = (int) Math.round(overallPercentageSup5Tmp / this.overallTimeForDivision);
                    this.overallPercentageDrivemodeBOOST = (int) Math.round(overallPercentageDrivemodeBOOSTTmp / this.overallTimeForDivision);
                    this.overallPercentageDrivemodeTOUR = (int) Math.round(overallPercentageDrivemodeTOURTmp / this.overallTimeForDivision);
                    this.overallPercentageDrivemodeECO = (int) Math.round(overallPercentageDrivemodeECOTmp / this.overallTimeForDivision);


                    // adjust the percentages to sum up to 100% by adding the rounding difference to the highest value
                    ArrayList<Integer> percentages = new ArrayList<>(Arrays.asList(this.overallPercentageRek2,
                            this.overallPercentageRek1,
                            this.overallPercentageSup0,
                            this.overallPercentageSup1,
                            this.overallPercentageSup2,
                            this.overallPercentageSup3,
                            this.overallPercentageSup4,
                            this.overallPercentageSup5));

                    double percentageSum = 0;
                    for (int perc : percentages)
                        percentageSum += perc;

                    // A sum of 0 means no support-level data. Correcting it would push one entry
                    // to 100, so the correction is skipped.
                    if (percentageSum > 0) {
                        percentages.set(percentages.indexOf(Collections.max(percentages)), Collections.max(percentages) + (100 - (int) percentageSum));
                    }

                    setOverallPercentageRek2(percentages.get(0));
                    setOverallPercentageRek1(percentages.get(1));
                    setOverallPercentageSup0(percentages.get(2));
                    setOverallPercentageSup1(percentages.get(3));
                    setOverallPercentageSup2(percentages.get(4));
                    setOverallPercentageSup3(percentages.get(5));
                    setOverallPercentageSup4(percentages.get(6));
                    setOverallPercentageSup5(percentages.get(7));

                    ArrayList<Integer> percentages2 = new ArrayList<>(Arrays.asList(this.overallPercentageDrivemodeBOOST,
                            this.overallPercentageDrivemodeTOUR,
                            this.overallPercentageDrivemodeECO));

                    percentageSum = 0;
                    for (int perc : percentages2)
                        percentageSum += perc;

                    if (percentageSum > 0) {
                        percentages2.set(percentages2.indexOf(Collections.max(percentages2)), Collections.max(percentages2) + (100 - (int) percentageSum));
                    }
                    setOverallPercentageDrivemodeBOOST(percentages2.get(0));
                    setOverallPercentageDrivemodeTOUR(percentages2.get(1));
                    setOverallPercentageDrivemodeECO(percentages2.get(2));
                } else {
                    // no tour with valid statistic percentages, set all 0
                    this.overallPercentageRek2 = 0;
                    this.overallPercentageRek1 = 0;
                    this.overallPercentageSup0 = 0;
                    this.overallPercentageSup1 = 0;
                    this.overallPercentageSup2 = 0;
                    this.overallPercentageSup3 = 0;
                    this.overallPercentageSup4 = 0;
                    this.overallPercentageSup5 = 0;
                    this.overallPercentageDrivemodeBOOST = 0;
                    this.overallPercentageDrivemodeTOUR = 0;
                    this.overallPercentageDrivemodeECO = 0;
                }

                // overallTime is 0 when every tour lasted under a second. The weighted speed sum
                // is then reset to 0 instead of divided.
                if (this.overallTime > 0)
                    this.overallAvgSpeed /= this.overallTime;
                else
                    this.overallAvgSpeed = 0.0;
            }
        }
    }

    /**
     * Getter for current speed
     * @return mCurrentSpeed
     */
    public double getCurrentSpeed() {
        return this.mCurrentSpeed;
    }

    /**
     * Service for overall average speed
     * @return overallAvgSpeed
     */
    public synchronized double getOverallAvgSpeed() {
        return this.overallAvgSpeed;
    }

    /**
     * Service for overall Max Speed
     * @return overallMaxSpeed
     */
    public synchronized double getOverallMaxSpeed() {
        return this.overallMaxSpeed;
    }

    /**
     * Service for overall distance
     * @return overallDistance
     */
    public synchronized double getOverallDistance() {
        return this.overallDistance;
    }

    /**
     * Service for overall time
     * @return overallTime
     */
    public synchronized long getOverallTime() {
        return this.overallTime;
    }

    /**
     * Service for overall % REK2
     * @return overallPercentageRek2
     */
    public synchronized int getOverallPercentageRek2() {
        return this.overallPercentageRek2;
    }

    /**
     * Service for overall % REK1
     * @return overallPercentageRek1
     */
    public synchronized int getOverallPercentageRek1() {
        return this.overallPercentageRek1;
    }

    /**
     * Service for overall % SUP0
     * @return overallPercentageSup0
     */
    public synchronized int getOverallPercentageSup0() {
        return this.overallPercentageSup0;
    }

    /**
     * Service for overall % SUP1
     * @return overallPercentageSup1
     */
    public synchronized int getOverallPercentageSup1() {
        return this.overallPercentageSup1;
    }

    /**
     * Service for overall % SUP2
     * @return overallPercentageSup2
     */
    public synchronized int getOverallPercentageSup2() {
        return this.overallPercentageSup2;
    }

    /**
     * Service for overall % SUP3
     * @return overallPercentageSup3
     */
    public synchronized int getOverallPercentageSup3() {
        return this.overallPercentageSup3;
    }

    public synchronized int getOverallPercentageSup4() {
        return this.overallPercentageSup4;
    }
    public synchronized int getOverallPercentageSup5() {
        return this.overallPercentageSup5;
    }
    public synchronized int getOverallPercentageDriveModeBOOST() {
        return this.overallPercentageDrivemodeBOOST;
    }
    public synchronized int getOverallPercentageDriveModeTOUR() {
        return this.overallPercentageDrivemodeTOUR;
    }
    public synchronized int getOverallPercentageDriveModeECO() {
        return this.overallPercentageDrivemodeECO;
    }

    public int getOverallPercentageDrivemodeBOOST() {
        return this.overallPercentageDrivemodeBOOST;
    }

    public void setOverallPercentageDrivemodeBOOST(int overallPercentageDrivemodeBOOST) {
        this.overallPercentageDrivemodeBOOST = overallPercentageDrivemodeBOOST;
    }

    public int getOverallPercentageDrivemodeTOUR() {
        return this.overallPercentageDrivemodeTOUR;
    }

    public void setOverallPercentageDrivemodeTOUR(int overallPercentageDrivemodeTOUR) {
        this.overallPercentageDrivemodeTOUR = overallPercentageDrivemodeTOUR;
    }

    public int getOverallPercentageDrivemodeECO() {
        return overallPercentageDrivemodeECO;
    }

    public void setOverallPercentageDrivemodeECO(int overallPercentageDrivemodeECO) {
        this.overallPercentageDrivemodeECO = overallPercentageDrivemodeECO;
    }

    public void setOverallPercentageRek2(int overallPercentageRek2) {
        this.overallPercentageRek2 = overallPercentageRek2;
    }

    public void setOverallPercentageRek1(int overallPercentageRek1) {
        this.overallPercentageRek1 = overallPercentageRek1;
    }

    public void setOverallPercentageSup0(int overallPercentageSup0) {
        this.overallPercentageSup0 = overallPercentageSup0;
    }

    public void setOverallPercentageSup1(int overallPercentageSup1) {
        this.overallPercentageSup1 = overallPercentageSup1;
    }

    public void setOverallPercentageSup2(int overallPercentageSup2) {
        this.overallPercentageSup2 = overallPercentageSup2;
    }

    public void setOverallPercentageSup3(int overallPercentageSup3) {
        this.overallPercentageSup3 = overallPercentageSup3;
    }

    public void setOverallPercentageSup4(int overallPercentageSup4) {
        this.overallPercentageSup4 = overallPercentageSup4;
    }

    public void setOverallPercentageSup5(int overallPercentageSup5) {
        this.overallPercentageSup5 = overallPercentageSup5;
    }

    public int getAchievementImgId() {
        return achievementImgId;
    }

    public void setAchievementImgId(int achievementImgId) {
        this.achievementImgId = achievementImgId;
    }

    public boolean isAchievementActive() {
        return achievementActive;
    }

    public void setAchievementActive(boolean achievementActive) {
        this.achievementActive = achievementActive;
    }

    public String getAchievementTitle() {
        return achievementTitle;
    }

    public void setAchievementTitle(String achievementTitle) {
        this.achievementTitle = achievementTitle;
    }


}
