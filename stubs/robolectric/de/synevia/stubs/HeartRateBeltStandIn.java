/*
 * Stand-in for a heart-rate belt, a device that can't be had here. Under Robolectric it plays the
 * belt's part through the BLE shadows: it advertises the heart-rate service to running scans,
 * accepts the app's GATT connection with its heart-rate service (measurement characteristic 0x2A37
 * with notifications), and notifies heart rates as 8- or 16-bit values.
 */
package de.synevia.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;

import java.util.List;
import java.util.UUID;

public class HeartRateBeltStandIn {

    private static final UUID HEART_RATE_SERVICE = UUID.fromString("0000180d-0000-1000-8000-00805f9b34fb");
    private static final UUID HEART_RATE_MEASUREMENT = UUID.fromString("00002a37-0000-1000-8000-00805f9b34fb");
    private static final UUID CLIENT_CHARACTERISTIC_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * Flags, then the complete list of 16-bit service UUIDs: 0x180D.
     */
    private static final byte[] ADVERTISEMENT = {0x02, 0x01, 0x06, 0x03, 0x03, 0x0D, 0x18};

    private final BluetoothDevice device;
    private final BluetoothGattCharacteristic measurement;
    private final BluetoothGattService service;
    private BluetoothGatt gatt;

    public HeartRateBeltStandIn(BluetoothDevice device) {
        this.device = device;
        service = new BluetoothGattService(HEART_RATE_SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        measurement = new BluetoothGattCharacteristic(HEART_RATE_MEASUREMENT,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        measurement.addDescriptor(new BluetoothGattDescriptor(CLIENT_CHARACTERISTIC_CONFIG,
                BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(measurement);
    }

    /**
     * Reports the belt to every running LE scan.
     */
    public void advertise() {
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(ADVERTISEMENT), -60, 0);
        for (ScanCallback callback : shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks()) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
    }

    /**
     * Accepts the GATT connection the app has opened.
     */
    public void acceptConnection() {
        List<BluetoothGatt> gatts = shadowOf(device).getBluetoothGatts();
        gatt = gatts.get(gatts.size() - 1);
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).allowCharacteristicNotification(measurement);
        // Robolectric's GATT reports the connection, and later the app's disconnect, once connected.
        gatt.connect();
    }

    /**
     * Notifies a heart rate, as an 8-bit value or, when sixteenBit, a 16-bit one.
     */
    public void notifyHeartRate(int heartRate, boolean sixteenBit) {
        measurement.setValue(sixteenBit ? new byte[]{0x01, (byte) heartRate, (byte) (heartRate >> 8)}
                : new byte[]{0x00, (byte) heartRate});
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, measurement);
    }
}
