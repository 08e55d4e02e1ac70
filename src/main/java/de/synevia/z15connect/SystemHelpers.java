/*
 * Static helpers for device state: whether a GPS provider exists, the current location mode, the
 * freshest last-known fix and its accuracy, a satellite count, battery level, opening a web
 * address, and a check that location is on before a Bluetooth search. Each method reads the system
 * service or setting it needs from the given context on every call. The only shared state is a
 * timestamp of the last location update. getGpsSatellitesInFix falls back on getLocationAccuracy,
 * which in turn uses getLastKnownLocation.
 */
package de.synevia.z15connect;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.GpsSatellite;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import de.synevia.z15connect.helpers.HintDialog;

import java.util.List;

public class SystemHelpers {

    /**
     * The values equal the platform's Settings.Secure LOCATION_MODE constants, so
     * getLocationProviderEnabledState can return the system value unchanged on KitKat and later.
     */
    public final static int LOCATION_MODE_OFF = 0;
    public final static int LOCATION_MODE_SENSORS_ONLY = 1;
    public final static int LOCATION_MODE_BATTERY_SAVING = 2;
    public final static int LOCATION_MODE_HIGH_ACCURACY = 3;

    public static long timeStampLastLocUpdate = 0;

    /**
     * Both accessors lock on the SystemHelpers class, so readers and writers going through them
     * see a consistent long value.
     */
    public static synchronized long getTimeStampLastLocUpdate() {
        return timeStampLastLocUpdate;
    }

    public static synchronized void setTimeStampLastLocUpdate(long t) {
        timeStampLastLocUpdate = t;
    }


    /**
     * This reports whether the device has a GPS provider at all, whether or not it is switched on,
     * because getAllProviders also lists disabled providers.
     */
    public static boolean hasGpsModule(Context context) {

        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        List<String> providers = lm.getAllProviders();
        for (String s : providers) {
            if (s.equals(LocationManager.GPS_PROVIDER)) {
                return true;
            }
        }

        return false;
    }

    public static void openUrl(Activity activity, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        //prepend a scheme if the url has none
        if (!url.startsWith("http")) {
            url = "http://" + url;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
        }

    }

    /**
     * Before KitKat the mode is derived from the comma-separated list of allowed providers. GPS
     * plus network gives high accuracy, GPS alone gives sensors only, network alone gives battery
     * saving, and neither leaves off. From KitKat on the system mode is read directly, and off is
     * returned if the setting is missing.
     */
    public static int getLocationProviderEnabledState(Context ctx) {

        int retCode = LOCATION_MODE_OFF;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {

            String locationProviders = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            if (locationProviders.contains(LocationManager.GPS_PROVIDER)) {
                if (locationProviders.contains(LocationManager.NETWORK_PROVIDER))
                    retCode = LOCATION_MODE_HIGH_ACCURACY;
                else
                    retCode = LOCATION_MODE_SENSORS_ONLY;
            } else //gps inactive
            if (locationProviders.contains(LocationManager.NETWORK_PROVIDER))
                retCode = LOCATION_MODE_BATTERY_SAVING;

        } else {
            try {
                retCode = Settings.Secure.getInt(ctx.getContentResolver(), Settings.Secure.LOCATION_MODE);
            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
            }
        }

        return retCode;

    }

    /**
     * Returns the accuracy radius in metres of the newest last-known fix, or 0 when there is no
     * fix.
     */
    public static float getLocationAccuracy(Context ctx) {

        Location loc = getLastKnownLocation(ctx);
        if (loc == null) {
            return 0;
        }
        return loc.getAccuracy(); //get accuracy


    }

    /**
     * Counts from the satellites in the current GPS status. When that gives 0, a sufficiently
     * precise last-known fix is taken as evidence of a usable GPS fix and reported as 4.
     */
    public static int getGpsSatellitesInFix(Context ctx) {

        int satcount = 0;

        LocationManager locManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);

        @SuppressLint("MissingPermission") Iterable<GpsSatellite> sats = locManager.getGpsStatus(null).getSatellites();
        for (GpsSatellite sat : sats) {
            if (sat.usedInFix())
                satcount++;

            satcount++;
        }

        if (satcount == 0) {

            float accuracy = getLocationAccuracy(ctx);
            //accuracy 0 is also possible
            if (accuracy > 0 && accuracy < 15) {
                satcount = 4;
            }
        }

        return satcount;


    }

    /**
     * Registering a null receiver for the sticky battery broadcast returns the last broadcast
     * without subscribing. The value is the raw EXTRA_LEVEL, not scaled by EXTRA_SCALE, or -1 when
     * the extra is absent.
     */
    public static int getPhoneBatterySOC(Context ctx) {
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent batteryStatus = ctx.registerReceiver(null, ifilter);
        return batteryStatus.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
    }



    /**
     * From Android 10 on, this returns false when neither GPS nor network location is enabled, and
     * posts a hint dialog whose click listener is empty. That path needs the application's main
     * activity to have been set. A provider check that throws counts as disabled. Older versions
     * always return true.
     */
    public static boolean checkLocationEnabledForBluetooth(Context context) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            //check if location is enabled. It is needed for new android versions

            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

            boolean gps_enabled = false;
            boolean network_enabled = false;

            try {
                gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
            } catch (Exception ex) {
            }

            try {
                network_enabled = lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            } catch (Exception ex) {
            }

            if (!gps_enabled && !network_enabled) {
                Z15ConnectApplication.getApplication().getMainActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        HintDialog.show(context, context.getString(R.string.bluetooth_search_needs_location), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                            }
                        });
                    }
                });
                return false;

            }
        }


        return true;
    }

    /**
     * Chooses the more recent of the GPS and network fixes by their time; a tie goes to network.
     * If only one fix exists, that one is returned. Null comes back if neither exists or the
     * lookup throws, for example a SecurityException when location permission is missing.
     */
    public static Location getLastKnownLocation(Context ctx) {

        Location lastLocation = null;

        try {

            LocationManager locationManager = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
            Location locationFromGPS = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            Location locationFromNetwork = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

            if (locationFromNetwork == null && locationFromGPS == null) return null;

            if (locationFromNetwork != null && locationFromGPS != null) { //both available
                if (locationFromGPS.getTime() > locationFromNetwork.getTime())
                    lastLocation = locationFromGPS;
                else
                    lastLocation = locationFromNetwork;
            } else { //only one available
                if (locationFromGPS != null)
                    lastLocation = locationFromGPS;
                else if (locationFromNetwork != null)
                    lastLocation = locationFromNetwork;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return lastLocation;
    }
}
