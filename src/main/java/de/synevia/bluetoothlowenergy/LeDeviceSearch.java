package de.synevia.bluetoothlowenergy;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.os.Build;
import android.os.Handler;
import android.os.ParcelUuid;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The pre-Lollipop scan API is deprecated but still used on older releases.
 */
@SuppressWarnings("deprecation")
public class LeDeviceSearch implements BluetoothAdapter.LeScanCallback
{

    /**
     * Lets the inner scan callback pass the outer instance to the listener.
     */
    private LeDeviceSearch              mLeDeviceSearch                 = this;

    private BluetoothAdapter            mBluetoothAdapter               = null;
    private boolean                     mScanning                       = false;
    /**
     * Collects each device only once per search; it is cleared on every start, and a copy is
     * handed to the listener at stop.
     */
    private ArrayList<BluetoothDevice>  mFoundDevices                   = new ArrayList<BluetoothDevice>();
    private LeDeviceSearchCallback      mListener                       = null;
    private Handler                     mHandler                        = null;
    private BluetoothLeScanner          mLeScanner                      = null;
    private ScanSettings                mSettings                       = null;
    private ArrayList<ScanFilter>       mFilters                        = null;
    private ScanCallback                mScanCallback                   = null;
    private UUID[]                      mServiceUuids                   = null;


    public interface LeDeviceSearchCallback {
        void onDeviceSearchStarted();
        void onDeviceSearchFinished(ArrayList<BluetoothDevice> bluetoothDevices);
        void onDeviceFound(LeDeviceSearch leDeviceSearch, BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord);
    }

    /**
     * Constructor, to create an instance of LeDeviceSearch.
     * This will search for all BluetoothLE devices.
     * @param listener Callback to inform about events.
     */
    public LeDeviceSearch( LeDeviceSearchCallback listener )
    {
        init(null, listener);
    }

    /**
     * Constructor, to create an instance of LeDeviceSearch.
     * This will search for all BluetoothLE devices offering the given Service UUID.
     * @param serviceUUID Service UUID of devices to search.
     * @param listener Callback to inform about events.
     */
    public LeDeviceSearch( String serviceUUID, LeDeviceSearchCallback listener )
    {
        // A null UUID leaves the list null, so the search covers all LE devices instead of using
        // an empty filter.
        List<String> serviceUUIDs = null;

        if(null != serviceUUID)
        {
            serviceUUIDs = new ArrayList<>();
            serviceUUIDs.add(serviceUUID);
        }

        init(serviceUUIDs, listener);
    }

    /**
     * Constructor, to create an instance of LeDeviceSearch.
     * This will search for all BluetoothLE devices offering the given Service UUIDs.
     * @param serviceUUIDs List of service UUIDs of devices to search.
     * @param listener Callback to inform about events.
     */
    public LeDeviceSearch( List<String> serviceUUIDs, LeDeviceSearchCallback listener )
    {
        init(serviceUUIDs, listener);
    }

    /**
     * LeDeviceSearch initialisation.
     * Called by constructor call.
     * @param serviceUUIDs List of service UUIDs of devices to search.
     * @param listener Callback to inform about events.
     */
    private void init( List<String> serviceUUIDs, LeDeviceSearchCallback listener )
    {
        mListener = listener;

        // get current adapter
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // From Lollipop on, the LeScanner API with ScanFilters is used; older releases fall back
        // to startLeScan with a UUID array.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            // Throws when there is no default adapter; getBluetoothLeScanner may also return null
            // while Bluetooth is off, so start fetches the scanner again.
            mLeScanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();

            // create scan settings (we want the best available scan latency)
            ScanSettings.Builder builder = new ScanSettings.Builder();
            builder.setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY);
            mSettings = builder.build();

            // init filters as array list
            mFilters = new ArrayList<>();

            // An empty filter list means no filtering. Each UUID gets its own filter, so a device
            // matching any one of them is reported.
            if (null != serviceUUIDs)
            {
                // we have Service UUIDs - create appropriate filter
                for (String serviceUuid : serviceUUIDs) {
                    // An invalid UUID string throws IllegalArgumentException here, in the
                    // constructor.
                    ScanFilter filter = new ScanFilter.Builder().setServiceUuid(ParcelUuid.fromString(serviceUuid)).build();
                    mFilters.add(filter);
                }
            }

            mScanCallback = new ScanCallback() {

                @Override
                public void onScanResult(int callbackType, ScanResult result) {

                    BluetoothDevice device = result.getDevice();

                    // check if device is new (has not been found yet)
                    if (!mFoundDevices.contains(device)) {
                        // new device - add + call listener
                        mFoundDevices.add(device);
                        // Only the first result per device is passed on, so later RSSI changes are
                        // not reported.
                        mListener.onDeviceFound(mLeDeviceSearch, device, result.getRssi(), result.getScanRecord().getBytes());
                    }
                }

                // Batch results arrive only with a report delay set; they are logged, not added to
                // the found list.
                @Override
                public void onBatchScanResults(List<ScanResult> results)
                {
                    for( ScanResult scanResult : results )
                        Log.i("ScanResult - Results", scanResult.toString() );
                }

                @Override
                public void onScanFailed(int errorCode)
                {
                    // The failure is only logged: mScanning stays true and onDeviceSearchFinished
                    // comes only when the timeout calls stop.
                    Log.e( "onScanFailed", "Error Code: "+errorCode );
                }
            };
        }
        else if( null != serviceUUIDs )
        {
            // we have Service UUIDs - pass UUIDs to LeScanCallback
            mServiceUuids = new UUID[serviceUUIDs.size()];
            // Same conversion as above, but for the legacy API; an invalid string throws here as
            // well.
            int i = 0;
            for (String uuidString : serviceUUIDs) {
                mServiceUuids[i] = UUID.fromString(uuidString);
                i++;
            }
        }
    }

    /**
     * Start device search with default timeout (after 12 seconds search will be aborted).
     */
    public void start()
    {
        // The default timeout is 12000 ms, that is 12 seconds.
        start(12000);
    }

    /**
     * Start device search with timeout in milliseconds.
     * @param scanPeriod time to search for devices
     */
    public void start(long scanPeriod )
    {
        // A search still running is ended first, so its timeout and scan do not outlive it.
        stop();

        // create new handler to cancel scan after period
        mHandler = new Handler();
        // The timed stop runs on the Looper of the calling thread, so start must be called on a
        // thread that has one.
        mHandler.postDelayed( new Runnable() {
            @Override
            public void run() {
                // stop scanning
                stop();
            }
        }, scanPeriod );

        // clear list of found devices
        mFoundDevices.clear();

        // Set before scanning starts so that stop from the timeout or the caller is not ignored.
        mScanning = true;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            // Bluetooth may have been switched on since the constructor ran.
            mLeScanner = mBluetoothAdapter.getBluetoothLeScanner();
            mLeScanner.startScan( mFilters, mSettings, mScanCallback );
        }
        else
        {
            if (null != mServiceUuids)
                // if we have Service UUIDs, search for specific service
                mBluetoothAdapter.startLeScan(mServiceUuids, LeDeviceSearch.this);
            else
                // Service UUIDs are null, we search for all LE devices
                mBluetoothAdapter.startLeScan(LeDeviceSearch.this);
        }

        mListener.onDeviceSearchStarted();
    }

    /**
     * Stop running device search.
     */
    public void stop()
    {
        // The guard makes stop idempotent, so a manual stop and the timeout never report the end
        // twice.
        if( mScanning )
        {
            mScanning = false;

            // remove all callback from queue
            mHandler.removeCallbacksAndMessages(null);

            if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP )
                mLeScanner.stopScan( mScanCallback );
            else
                mBluetoothAdapter.stopLeScan( mLeDeviceSearch );

            // A copy is passed, so the next start does not clear what the listener received.
            mListener.onDeviceSearchFinished( new ArrayList<>( mFoundDevices ) );
        }
    }

    /**
     * Callback from LeScanCallback. Inform user about found device.
     * @param bluetoothDevice found device
     * @param rssi rssi of found device
     * @param scanRecord scanRecord byte
     */
    @Override
    public void onLeScan(final BluetoothDevice bluetoothDevice, final int rssi, byte[] scanRecord )
    {
        // check if device is new (has not been found yet)
        if( !mFoundDevices.contains( bluetoothDevice ) )
        {
            // new device - add + call listener
            mFoundDevices.add( bluetoothDevice );

            // Duplicate reports of the same device are dropped, so each device reaches the
            // listener once per search.
            mListener.onDeviceFound(mLeDeviceSearch, bluetoothDevice, rssi, scanRecord );
        }
    }

    public boolean isScanning() {
        return mScanning;
    }
}
