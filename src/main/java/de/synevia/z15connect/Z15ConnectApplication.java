/*
 * Application object that holds process-wide state and a static reference to itself, so other
 * classes can reach it through getApplication. onCreate creates the preferences, starts binding to
 * the Bluetooth background service and publishes the instance. The service becomes available
 * through getBTService only after the binding callback has fired. Call and message flags, an EP
 * flag and a location list live in memory only. The chosen distance unit is kept in shared
 * preferences, so it survives restarts.
 */
package de.synevia.z15connect;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.IBinder;

import de.synevia.bluetoothclassic.BluetoothBackgroundService;
import de.synevia.z15connect.helpers.ApplicationPreferences;

import java.util.ArrayList;

public class Z15ConnectApplication extends Application {

    public final static int REQUEST_ENABLE_BT = 1;
    public final static String EXTRA_BT_DEVICE = "btDev";


    private String mapResourcesDirPath, mapCreatorFilePath;

    boolean ep = false;

    private Z15ConnectMainActivity mMainActivity;

    public static final int LANG_DE = 0;
    public static final int LANG_EN = 1;
    public static final int LANG_FR = 2;
    public static final int LANG_NL = 3;
    public static final int LANG_IT = 4;
    public static final int LANG_ES = 5;

    /**
     * Kilometres per mile: miles = km / MI_FACTOR, so 16.09344 km is 10 mi.
     */
    public static final double MI_FACTOR = 1.609344;

    /**
     * Feet per metre: feet = m * FOOT_FACTOR, so 100 m is 328.084 ft.
     */
    public static final double FOOT_FACTOR  = 3.28084;

    public static final int UNIT_KM = 0;
    public static final int UNIT_MI = 1;



    private ArrayList<Location> locations;
    private static Z15ConnectApplication mContext;

    private static BluetoothBackgroundService mService;
    private static boolean mBound = false;

    private ApplicationPreferences appPrefs;

    /**
     * Returns null until onServiceConnected has run and again after the connection is lost, so
     * callers must handle null, for example just after the process starts.
     */
    public static BluetoothBackgroundService getBTService() {
        if(mBound) return mService;
        return null;
    }



    public void setZ15ConnectMainActivity(Z15ConnectMainActivity mainActivity){
        mMainActivity = mainActivity;
    }

    public Z15ConnectMainActivity getMainActivity(){
        return mMainActivity;
    }

    private final ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // Connection to the service is established; keep the service object
            // obtained from its binder.
            mService = ((BluetoothBackgroundService.BTCommunicationBinder) service).getService();
            mBound = true;

        }

        // mService keeps its old value here; only mBound hides it until the next connect.
        @Override
        public void onServiceDisconnected(ComponentName className) {
            // The connection to the service was lost.
            mBound = false;
        }
    };

    private boolean incomingCallActive = false;
    private boolean messageReceived = false;


    public synchronized void writeGPXFile(String trackName, boolean stwLoc, boolean allLoc) {




    }

    public synchronized int getNumberOfUnwrittenLocations() {
        return locations.size();
    }

    public Location getLastLocationInList() {
        if (locations.size() > 0) {
            return locations.get(locations.size() - 1);
        } else return null;
    }


    public static Z15ConnectApplication getApplication() {
        return mContext;
    }

    public ApplicationPreferences getAppPrefs() {
        return appPrefs;
    }

    public void setAppPrefs(ApplicationPreferences appPrefs) {
        this.appPrefs = appPrefs;
    }



    @Override
    public void onCreate() {
        super.onCreate();

        setAppPrefs(new ApplicationPreferences(this));

        // bindService returns at once. BIND_AUTO_CREATE creates the service if needed and keeps it
        // alive while bound, and the connection callback arrives later on the main thread.
        Intent bindIntent = new Intent(this, BluetoothBackgroundService.class);
        bindService(bindIntent, mServiceConnection, Context.BIND_AUTO_CREATE);


        // This is set while still inside onCreate, before any activity is created, so activities
        // always find a non-null instance.
        mContext = this;
        this.locations = new ArrayList<Location>();
        incomingCallActive = false;
        messageReceived = false;


    }



    public void setIncomingCallActive(boolean b) {
        incomingCallActive = b;
    }

    public void setMessageReceived(boolean messageReceived) {
        this.messageReceived = messageReceived;
    }

    public boolean isIncomingCallActive() {
        return incomingCallActive;
    }

    public boolean hasMessageReceived() {
        return messageReceived;
    }




    public boolean getEPState() {
        return ep;

    }

    public void setEPState(boolean ep) {
        this.ep = ep;
    }


    /**
     * commit writes synchronously and blocks until the value is stored. getActiveUnit reads the
     * same key and returns UNIT_KM when nothing was stored.
     */
    public void setActiveUnit(int unit) {
        SharedPreferences settings = getSharedPreferences(getString(R.string.pref_key_filename), MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(getString(R.string.pref_key_unit), unit);
        editor.commit();
    }

    public int getActiveUnit() {
        SharedPreferences settings = getSharedPreferences(getString(R.string.pref_key_filename), MODE_PRIVATE);
        return settings.getInt(getString(R.string.pref_key_unit), UNIT_KM);
    }

}
