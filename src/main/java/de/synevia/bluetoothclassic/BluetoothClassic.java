package de.synevia.bluetoothclassic;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import java.util.HashSet;
import java.util.Set;

import de.synevia.bluetoothlowenergy.BluetoothLowEnergy;

/**
 * Static helpers for Bluetooth Classic; enabling is the same as for LE, on the same adapter.
 */
public class BluetoothClassic {

    public static boolean isEnabled() {
        return BluetoothLowEnergy.isEnabled();
    }

    public static void requestEnable(Activity activity, int requestCode) {
        BluetoothLowEnergy.requestEnable(activity, requestCode);
    }

    /**
     * @return the paired devices; empty, never null, without an adapter
     */
    public static Set<BluetoothDevice> getBondedDevices() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // A missing adapter and a null from the adapter both end in a new, empty, mutable set, so
        // callers can iterate without a null check.
        Set<BluetoothDevice> bonded = adapter != null ? adapter.getBondedDevices() : null;
        return bonded != null ? bonded : new HashSet<BluetoothDevice>();
    }
}
