package de.synevia.z15connect.mmi.bluetooth;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import de.synevia.bluetoothlowenergy.BluetoothLowEnergy;
import de.synevia.bluetoothlowenergy.LeDeviceSearch;
import de.synevia.z15connect.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists Bluetooth LE devices matching the given UUID filters and returns the chosen one.
 * <p>
 * The search is started in onResume() once Bluetooth is enabled (otherwise enabling is
 * requested first) and stopped in onPause().
 */
public class LeSearchActivity extends Activity implements OnBtDeviceButtonClickListener,
        LeDeviceSearch.LeDeviceSearchCallback {
    // Intent request code to enable Bluetooth
    private static final int REQUEST_ENABLE_BT = 1;
    // Stops scanning after 12 seconds.
    private static final long SCAN_PERIOD = 12000;

    // Custom extras for returning the result
    public static final String EXTRA_CHOOSEN_DEVICE = "extra_choosen_device";
    /**
     * String list of UUIDs passed to LeDeviceSearch as the scan filter.
     */
    public static final String EXTRA_UUID_FILTERS = "extra_uuid";
    public static final String EXTRA_TITLE = "extra_title";

    // Member fields
    private LeDeviceSearch mDevSearch = null;
    private List<String> mFilterStrings = null;

    private ListView mLvVisibleDevs = null;
    private DeviceSearchArrayAdapter mVisibleDevsArrayAdapter = null;
    private Button mBtnScan = null;

    /**
     * Set only by the search callbacks, so the button knows whether to start a new scan or stop
     * the current one.
     */
    private boolean mIsScanning = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Load layout
        setContentView(R.layout.le_devsearch_layout);

        // Get intent and extract lists
        Intent intent = getIntent();
        // getExtras() is null when the intent has no extras, so callers must always put at least
        // one extra.
        String title = intent.getExtras().getString(EXTRA_TITLE);
        mFilterStrings = intent.getStringArrayListExtra(EXTRA_UUID_FILTERS);

        // Create the device search with the UUID filters
        mDevSearch = new LeDeviceSearch(mFilterStrings, this);

        // Get scan button
        mBtnScan = findViewById(R.id.btnScan);
        //set button to do discovery
        mBtnScan.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!mIsScanning) {
                    refreshDevices();
                } else {
                    mDevSearch.stop();
                }
            }
        });

        // Get list view
        mLvVisibleDevs = findViewById(R.id.listViewNewDevices);

        // Set title
        if (title != null) {
            TextView tvStart = findViewById(R.id.tvStart);
            tvStart.setText(title);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The search starts only when Bluetooth is on; after the enable dialog returns, onResume
        // runs again and starts it.
        if (!BluetoothLowEnergy.isEnabled()) {
            BluetoothLowEnergy.requestEnable(this, REQUEST_ENABLE_BT);
        } else {
            refreshDevices();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stopping is skipped when Bluetooth is off, where the search cannot have been started.
        if (BluetoothLowEnergy.isEnabled()) {
            mDevSearch.stop();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_CANCELED closes the activity; on success the next onResume starts the scan.
        if (requestCode == REQUEST_ENABLE_BT && resultCode == Activity.RESULT_CANCELED) {
            // User did not enable Bluetooth or an error occurred
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }

    @Override
    public void onConnectButtonClicked(BluetoothDevice bluetoothDevice) {
        // Send intent
        Intent data = new Intent();
        data.putExtra(EXTRA_CHOOSEN_DEVICE, bluetoothDevice);
        setResult(Activity.RESULT_OK, data);
        // Stop scanning
        mDevSearch.stop();
        // Close activity
        finish();
    }

    /**
     * Creates the adapter lazily on first use, then empties the list and starts a scan that ends
     * after SCAN_PERIOD (12 s).
     */
    private void refreshDevices() {
        if (mVisibleDevsArrayAdapter == null) {
            mVisibleDevsArrayAdapter = new DeviceSearchArrayAdapter(this,
                    R.layout.device_list_item, new ArrayList<BluetoothDevice>());
            mLvVisibleDevs.setAdapter(mVisibleDevsArrayAdapter);
        }
        mVisibleDevsArrayAdapter.clear();
        mVisibleDevsArrayAdapter.notifyDataSetChanged();
        mDevSearch.start(SCAN_PERIOD);
    }

    @Override
    public void onDeviceFound(LeDeviceSearch sender, final BluetoothDevice device, int rssi, byte[] scanRecord) {
        // The scan callback may come from a background thread, while adapter changes must run on
        // the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Checks by address so repeated advertisements from one device add only one row.
                if (!mVisibleDevsArrayAdapter.containsDevice(device)) {
                    mVisibleDevsArrayAdapter.add(device);
                    mVisibleDevsArrayAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void onDeviceSearchStarted() {
        mIsScanning = true;
        mBtnScan.setText(R.string.cancel);
    }

    @Override
    public void onDeviceSearchFinished(ArrayList<BluetoothDevice> foundDevices) {
        mIsScanning = false;
        mBtnScan.setText(R.string.connectHRM);
    }
}
