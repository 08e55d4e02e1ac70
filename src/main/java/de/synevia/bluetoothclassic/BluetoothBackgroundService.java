package de.synevia.bluetoothclassic;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * Background service that keeps the Bluetooth link to the MMI; the application binds it at start
 * and reaches it through the binder.
 */
public class BluetoothBackgroundService extends Service {

    private final IBinder mBinder = new BTCommunicationBinder();
    private BluetoothConnection mConnection = null;

    /**
     * Hands the service itself to the bound client.
     */
    public class BTCommunicationBinder extends Binder {
        public BluetoothBackgroundService getService() {
            return BluetoothBackgroundService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    /**
     * Opens the link to the device in place of any open one.
     */
    public synchronized void connectDevice(BluetoothConnection.BluetoothCallback callback, BluetoothDevice device, boolean secure) {
        // Closing first keeps at most one link; the old link's reader thread still reports
        // onDisconnected to the callback it was given.
        closeConnection();
        mConnection = new BluetoothConnection(device, callback, secure);
        mConnection.connect();
    }

    /**
     * Does nothing without an adapter or for an address that checkBluetoothAddress rejects; it
     * takes only upper-case hex in the form 00:11:22:AA:BB:CC.
     */
    public void autoconnectDevice(BluetoothConnection.BluetoothCallback callback, String mac, boolean secure) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && BluetoothAdapter.checkBluetoothAddress(mac)) {
            connectDevice(callback, adapter.getRemoteDevice(mac), secure);
        }
    }

    public synchronized void writeByteArray(byte[] bytes) {
        // Bytes written while there is no link are dropped without notice.
        if (mConnection != null) {
            mConnection.write(bytes);
        }
    }

    public synchronized void closeConnection() {
        if (mConnection != null) {
            mConnection.close();
            mConnection = null;
        }
    }
}
