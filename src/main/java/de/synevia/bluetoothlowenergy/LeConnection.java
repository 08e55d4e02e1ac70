/*
 * Wraps one GATT client connection to a single Bluetooth LE device and relays the platform's
 * asynchronous GATT events to one LeConnectionCallback. connect opens the link and stores the
 * BluetoothGatt, and the inner callback sets or clears mConnected as the state changes.
 * discoverServices, readCharacteristic and the notification toggles reach the GATT only while both
 * the handle exists and that flag is set; otherwise they return false. Their return values only
 * say whether a request was started, and results arrive later on the listener. After a disconnect,
 * close must be called before connect can open a new link.
 */
package de.synevia.bluetoothlowenergy;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.util.Log;

import java.util.List;

public class LeConnection extends BluetoothGattCallback {

    /**
     * Self-reference so the anonymous gattCallback can pass the outer instance to the listener.
     */
    private LeConnection  mLeConnection                = this;

    private Context                 mContext           = null;
    private BluetoothDevice         mBluetoothDevice   = null;
    /**
     * Non-null from connect until close; connect does nothing while it is set, so a disconnected
     * but unclosed link cannot be reopened.
     */
    private BluetoothGatt           mGatt              = null;

    private LeConnectionCallback    mListener          = null;
    /**
     * Written only by onConnectionStateChange: true after STATE_CONNECTED, false after
     * STATE_DISCONNECTED, and left unchanged by any other state.
     */
    private boolean                 mConnected         = false;

    public interface LeConnectionCallback {
        void onConnectionEstablished(       LeConnection leConnection );
        void onDisconnected(                LeConnection leConnection );
        void onServiceDiscoveryFailed(      LeConnection leConnection );
        void onServicesDiscovered(          LeConnection leConnection, List<BluetoothGattService> services );
        void onCharacteristicChanged(       LeConnection leConnection, BluetoothGattCharacteristic characteristic );
        void onCharacteristicRead(          LeConnection leConnection, BluetoothGattCharacteristic characteristic );
        void onCharacteristicReadFailed(    LeConnection leConnection, BluetoothGattCharacteristic characteristic );
    }

    /**
     * The listener must be non-null, because every forwarded GATT event calls it without a check.
     */
    public LeConnection( Context context, BluetoothDevice bluetoothDevice, LeConnectionCallback listener )
    {
        mContext        = context;
        mBluetoothDevice= bluetoothDevice;
        mListener       = listener;
    }

    public void connect( boolean autoConnect )
    {
        if( null != mGatt )
            return;

        // The inner gattCallback is passed, not this object, so only the overrides in that field
        // receive this link's events.
        mGatt = mBluetoothDevice.connectGatt( mContext, autoConnect, gattCallback );
    }

    public void disconnect()
    {
        // This only requests the disconnect; mGatt stays set, and the later STATE_DISCONNECTED
        // event clears mConnected and notifies the listener.
        if (null != mGatt)
            mGatt.disconnect();
    }

    public void close()
    {
        if( null == mGatt )
            return;

        // Releasing the handle and nulling it is what lets a later connect start a fresh link.
        mGatt.close();
        mGatt = null;
    }

    public boolean discoverServices()
    {
        // Returns whether discovery was started; the services arrive later through
        // onServicesDiscovered or onServiceDiscoveryFailed.
        if( isConnected() )
            return mGatt.discoverServices();

        return false;
    }

    public boolean readCharacteristic( BluetoothGattCharacteristic characteristic )
    {
        if( isConnected() )
            return mGatt.readCharacteristic( characteristic );

        return false;
    }

    public boolean enableCharacteristicNotification( BluetoothGattCharacteristic characteristic )
    {
        return( setCharacteristicNotification( characteristic, true ) );
    }

    public boolean disableCharacteristicNotification( BluetoothGattCharacteristic characteristic )
    {
        return( setCharacteristicNotification( characteristic, false ) );
    }

    private boolean setCharacteristicNotification( BluetoothGattCharacteristic characteristic, boolean enabled )
    {
        if( isConnected() )
        {
            // Local delivery of notifications is switched first; the remote device only starts or
            // stops sending once the descriptor below is written.
            mGatt.setCharacteristicNotification( characteristic, enabled );

            BluetoothGattDescriptor descriptor = characteristic.getDescriptor( GattAttributes.CHAR_UUID_CLIENT_CHARACTERISTIC_CONFIG );
            // Returning false here leaves the local notification setting from above already
            // changed.
            if( null == descriptor )
                // no descriptor - no notification
                return false;

            descriptor.setValue( enabled ? BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                                         : BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE );

            // The result only says whether the write was queued; its outcome reaches
            // onDescriptorWrite, which does not inform the listener.
            return mGatt.writeDescriptor( descriptor );
        }

        return false;
    }

    public boolean isConnected()
    {
        // Both are needed: mGatt alone is set while still connecting or after a disconnect, and
        // mConnected alone can stay true after close nulls mGatt.
        return ( null != mGatt && mConnected );
    }

    public BluetoothDevice getBluetoothDevice() {
        return mBluetoothDevice;
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

        @Override
        public void onConnectionStateChange( BluetoothGatt gatt, int status, int newState )
        {
            // The status argument is not checked, so a disconnect after an error and a normal
            // disconnect both reach onDisconnected.
            switch( newState )
            {
                case BluetoothProfile.STATE_DISCONNECTED:
                    mConnected = false;
                    mListener.onDisconnected(mLeConnection);
                    break;

                case BluetoothProfile.STATE_CONNECTED:
                    mConnected = true;
                    mListener.onConnectionEstablished(mLeConnection);
                    break;

                // In-between states such as connecting are only logged and leave mConnected
                // unchanged.
                default:
                    Log.e("BluetoothGattCallback", "STATE_OTHER");
            }
        }

        @Override
        public void onServicesDiscovered( BluetoothGatt gatt, int status )
        {
            // On failure the listener gets no service list, only the failure call.
            if( BluetoothGatt.GATT_SUCCESS == status )
            {
                List<BluetoothGattService> gattServices = gatt.getServices();
                mListener.onServicesDiscovered( mLeConnection, gattServices );
            }
            else
                mListener.onServiceDiscoveryFailed( mLeConnection);
        }

        @Override
        public void onCharacteristicRead( BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status )
        {
            if( BluetoothGatt.GATT_SUCCESS == status )
                mListener.onCharacteristicRead( mLeConnection, characteristic );
            else
                mListener.onCharacteristicReadFailed( mLeConnection, characteristic );
        }

        @Override
        public void onCharacteristicChanged( BluetoothGatt gatt, BluetoothGattCharacteristic characteristic )
        {
            // Forwarded without a status check; the characteristic already holds the newly
            // notified value.
            mListener.onCharacteristicChanged( mLeConnection, characteristic );
        }

        @Override
        public void onCharacteristicWrite( BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status ) {
            super.onCharacteristicWrite( gatt, characteristic, status );
        }

        @Override
        public void onDescriptorRead( BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status ) {
            super.onDescriptorRead( gatt, descriptor, status );
        }

        @Override
        public void onDescriptorWrite( BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status ) {
            super.onDescriptorWrite( gatt, descriptor, status );
        }

        @Override
        public void onMtuChanged( BluetoothGatt gatt, int mtu, int status ) {
        }

        @Override
        public void onReadRemoteRssi( BluetoothGatt gatt, int rssi, int status ) {
            super.onReadRemoteRssi( gatt, rssi, status );
        }

        @Override
        public void onReliableWriteCompleted( BluetoothGatt gatt, int status ) {
            super.onReliableWriteCompleted( gatt, status );
        }
    };
}
