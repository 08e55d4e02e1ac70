/*
 * start() registers a receiver for the discovery broadcasts and then starts discovery. The
 * receiver reports the start, each new matching device and the end; finish() then unregisters it
 * and hands the callback a copy of the devices found. stop() cancels discovery and runs the same
 * finish() itself. mRunning is shared by these paths and keeps the receiver from being registered
 * or unregistered twice.
 */
package de.synevia.bluetoothclassic;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.ArrayList;

/**
 * Discovers Bluetooth Classic devices through the adapter's discovery broadcasts, which arrive on
 * the UI thread, and reports them to the callback; with a filter set, only devices whose name
 * starts with it.
 */
public class DeviceSearch {

    public interface DeviceSearchCallback {
        void onDeviceSearchStarted();

        void onDeviceSearchFinished(ArrayList<BluetoothDevice> foundDevices);

        void onDeviceFound(DeviceSearch deviceSearch, BluetoothDevice device);
    }

    private final Context mContext;
    private final DeviceSearchCallback mCallback;
    private final ArrayList<BluetoothDevice> mFoundDevices = new ArrayList<>();
    private String mFilter = null;
    private boolean mRunning = false;

    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothAdapter.ACTION_DISCOVERY_STARTED.equals(action)) {
                mCallback.onDeviceSearchStarted();
            } else if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Discovery can report the same device more than once; the list check reports it
                // only once per search.
                if (device == null || mFoundDevices.contains(device)) {
                    return;
                }
                // With a filter set, nameless devices are dropped as well. Example: the filter
                // "Z15" keeps "Z15-7" and drops "Phone".
                if (mFilter != null && (device.getName() == null || !device.getName().startsWith(mFilter))) {
                    return;
                }
                mFoundDevices.add(device);
                mCallback.onDeviceFound(DeviceSearch.this, device);
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                finish();
            }
        }
    };

    public DeviceSearch(Context context, DeviceSearchCallback callback) {
        mContext = context;
        mCallback = callback;
    }

    public void setFilter(String filter) {
        mFilter = filter;
    }

    public boolean isRunning() {
        return mRunning;
    }

    /**
     * Does nothing while a search runs, or when Bluetooth is off.
     */
    public void start() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (mRunning || adapter == null || !adapter.isEnabled()) {
            return;
        }
        // Cleared only here, so the devices of one search stay in the list until the next start.
        mFoundDevices.clear();
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        // Registered before startDiscovery, so the started broadcast cannot arrive before the
        // receiver listens.
        mContext.registerReceiver(mReceiver, filter);
        mRunning = true;
        adapter.startDiscovery();
    }

    public void stop() {
        if (!mRunning) {
            return;
        }
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            adapter.cancelDiscovery();
        }
        finish();
    }

    private void finish() {
        // Both the receiver and stop() reach here. Unregistering a receiver that is not registered
        // throws, so the flag lets only the first caller through.
        if (mRunning) {
            mRunning = false;
            mContext.unregisterReceiver(mReceiver);
            // A copy, so when the next start() clears the list, the list the callback received
            // stays as it was.
            mCallback.onDeviceSearchFinished(new ArrayList<>(mFoundDevices));
        }
    }
}
