package de.synevia.bluetoothlowenergy;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * Static helpers for checking and enabling Bluetooth LE; they hold no state and only query the
 * platform.
 */
public class BluetoothLowEnergy {

    public static boolean isSupported( Activity activity )
    {
        // build check of BLE feature
        return activity.getPackageManager().hasSystemFeature( PackageManager.FEATURE_BLUETOOTH_LE );
    }

    public static boolean isEnabled()
    {
        // check if default adapter is enabled
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // getDefaultAdapter returns null on devices without Bluetooth, so null counts as not
        // enabled.
        return null != mBluetoothAdapter && mBluetoothAdapter.isEnabled();
    }

    public static void requestEnable( Activity activity, int requestCode )
    {
        // display system dialog asking for enabling bluetooth - RESULT_OK: success, RESULT_CANCELED otherwise
        Intent enableBtIntent = new Intent( BluetoothAdapter.ACTION_REQUEST_ENABLE );
        // The result arrives in the activity's onActivityResult under the given requestCode.
        activity.startActivityForResult( enableBtIntent, requestCode );
    }


}
