package de.synevia.z15connect.mmi.bluetooth;

import android.bluetooth.BluetoothDevice;

/**
 * Implemented by the activities that host a DeviceSearchArrayAdapter, which finds it by casting
 * its context.
 */
public interface OnBtDeviceButtonClickListener {
    /**
     * Callback when a connection button on a list item was clicked.
     */
    void onConnectButtonClicked(BluetoothDevice bluetoothDevice);

}
