/*
 * Turns one LE connection into a heart rate monitor client that reports beats per minute to a
 * WearableHRMListener. Events drive the setup in order: connect opens the link, and
 * onConnectionEstablished starts service discovery. onServicesDiscovered then finds the heart rate
 * measurement characteristic and enables its notifications. Each notification is parsed in
 * onCharacteristicChanged into mHeartRate before the listener is told. A failed discovery or a
 * missing characteristic leads to a disconnect, and the disconnect event closes the connection so
 * that connect can be called again.
 */
package de.synevia.bluetoothlowenergy;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.util.Log;

import java.util.List;

public class WearableHRM implements LeConnection.LeConnectionCallback{

    private static final String TAG = WearableHRM.class.getName();

    public interface WearableHRMListener {
        void onHRMConnected(            WearableHRM wearableHRM );
        void onHRMDisconnected(         WearableHRM wearableHRM );
        void onHRMServiceDiscoveryFailed( WearableHRM wearableHRM );
        void onHRMValueUpdate(          WearableHRM wearableHRM, int newHeartRate );
    }

    private WearableHRM                 mWearableHrm                = this;

    /**
     * Created once in the constructor with this object as its listener, so every GATT event for
     * the device lands in the overrides below.
     */
    private LeConnection                mLeConnection               = null;
    /**
     * Set during service discovery and used again by disconnect to turn notifications off.
     */
    private BluetoothGattCharacteristic mHrmCharacteristic          = null;
    private WearableHRMListener         mListener                   = null;

    /**
     * Last parsed value; it starts at 0 and keeps the last reading after a disconnect.
     */
    private int                         mHeartRate                  = 0;

    public WearableHRM( Context context, BluetoothDevice bluetoothDevice, WearableHRMListener listener )
    {
        mLeConnection       = new LeConnection( context, bluetoothDevice, this );
        mListener           = listener;
    }

    public void connect(boolean autoConnect )
    {
        mLeConnection.connect( autoConnect );
    }

    public void disconnect()
    {
        // Nothing is sent when not connected; otherwise notifications are switched off before the
        // link is dropped.
        if(isConnected()) {
            mLeConnection.disableCharacteristicNotification(mHrmCharacteristic);
            mLeConnection.disconnect();
        }
    }

    /**
     * The new listener must be non-null, since the callbacks below call it without a check.
     */
    public void setListener( WearableHRMListener listener )
    {
        mListener = listener;
    }

    public boolean isConnected()
    {
        return mLeConnection.isConnected();
    }

    public int getHeartRate()
    {
        return mHeartRate;
    }

    public BluetoothDevice getBluetoothDevice()
    {
        return mLeConnection.getBluetoothDevice();
    }

    // ##############
    // ## PRIVATE ###
    // ##############

    private boolean findHRCharacteristicAndSetNotification(List<BluetoothGattService> gattServices )
    {
        // A null service list means no characteristic can be found, so setup counts as failed.
        if( null == gattServices )
            return false;

        // look for the HR measurement characteristic with NOTIFY property
        for( BluetoothGattService service : gattServices )
        {
            for( BluetoothGattCharacteristic characteristic : service.getCharacteristics() )
            {
                if( characteristic.getUuid().equals( GattAttributes.CHAR_UUID_HEART_RATE_MEASUREMENT ) )
                {
                    // A matching characteristic without the NOTIFY bit is skipped and the search
                    // continues.
                    if( (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_NOTIFY) > 0 )
                    {
                        mHrmCharacteristic = characteristic;
                        // The first match is kept even when enabling fails; true only means the
                        // descriptor write was started, so onHRMConnected can fire before the
                        // device confirms it.
                        return mLeConnection.enableCharacteristicNotification( mHrmCharacteristic );
                    }
                }
            }
        }

        return false;
    }

    // #####################
    // ## LeConnection ###
    // #####################

    @Override
    public void onConnectionEstablished( LeConnection leConnection )
    {
        // The boolean result is ignored; if discovery cannot start, no further setup event
        // follows.
        mLeConnection.discoverServices();
    }

    @Override
    public void onDisconnected( LeConnection leConnection )
    {
        // The listener is told before close releases the GATT handle; close is what allows a later
        // connect to open a new link.
        mListener.onHRMDisconnected( mWearableHrm );
        mLeConnection.close();
    }

    @Override
    public void onServicesDiscovered( LeConnection leConnection, List<BluetoothGattService> services )
    {
        // Success here only means the notification request was sent.
        if( findHRCharacteristicAndSetNotification( services ) )
            mListener.onHRMConnected( mWearableHrm );
        else {
            mListener.onHRMServiceDiscoveryFailed(mWearableHrm);
            disconnect();
        }
    }

    @Override
    public void onServiceDiscoveryFailed( LeConnection leConnection )
    {
        mListener.onHRMServiceDiscoveryFailed( mWearableHrm );
        disconnect();
    }

    @Override
    public void onCharacteristicChanged( LeConnection leConnection, BluetoothGattCharacteristic characteristic )
    {
        if( characteristic.getUuid().equals( GattAttributes.CHAR_UUID_HEART_RATE_MEASUREMENT ) )
        {
            // first byte of the measurement holds the flags; bit 0 selects the value format
            int flag        = characteristic.getIntValue( BluetoothGattCharacteristic.FORMAT_UINT8, 0 );
            int format;

            // A set bit 0 selects a 16-bit value read little-endian: flags 0x01 with bytes 0x2C
            // 0x01 give 300, while flags 0x00 with byte 0x48 give 72.
            if( (flag & 0x01) == 1 )
                format  = BluetoothGattCharacteristic.FORMAT_UINT16;
            else
                format  = BluetoothGattCharacteristic.FORMAT_UINT8;

            // get heart rate
            mHeartRate      = characteristic.getIntValue( format, 1 );

            // inform listener
            mListener.onHRMValueUpdate( mWearableHrm, mHeartRate );
        }
        else
            Log.e( TAG, "WRONG UUID in onCharacteristicChanged(...)");
    }

    /**
     * This class never requests reads, so it takes no action on read results.
     */
    @Override
    public void onCharacteristicRead( LeConnection leConnection, BluetoothGattCharacteristic characteristic )
    {
    }

    @Override
    public void onCharacteristicReadFailed( LeConnection leConnection, BluetoothGattCharacteristic characteristic )
    {
    }
}
