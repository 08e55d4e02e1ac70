/*
 * Lets the user pick a Bluetooth Classic device from two lists: bonded devices whose name starts
 * with NAME_FILTER, and devices found by a running discovery. Before any search, checkBluetoothOn
 * requires fine location permission, location enabled and Bluetooth on; a failed check raises a
 * prompt, and the permission callback or onActivityResult runs the checks again and calls
 * refreshDevices once they all pass. Each list is an ArrayList that its adapter holds, so the code
 * changes the list and then calls notifyDataSetChanged. A row's connect button stops the search
 * and returns the device as EXTRA_BT_DEVICE with RESULT_OK.
 */
package de.synevia.z15connect.mmi.bluetooth;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import androidx.core.content.ContextCompat;

import de.synevia.bluetoothclassic.BluetoothClassic;
import de.synevia.bluetoothclassic.DeviceSearch;
import de.synevia.z15connect.DefaultActivity;
import de.synevia.z15connect.R;
import de.synevia.z15connect.SystemHelpers;
import de.synevia.z15connect.helpers.HintDialog;

import java.util.ArrayList;
import java.util.Set;

public class DeviceSearchActivity extends DefaultActivity implements OnBtDeviceButtonClickListener {
    /**
     * Request code passed to requestEnable; onActivityResult acts only on results carrying this
     * code.
     */
    public static final int REQUEST_ENABLE_BT = 1;

    /**
     * Key under which the chosen BluetoothDevice is put into the result intent.
     */
    public static final String EXTRA_BT_DEVICE = "btDev";
    /**
     * Name prefix used both to filter bonded devices and as the DeviceSearch filter.
     */
    private static final String NAME_FILTER = "NEODRIVES";

    private ListView lvPairedDevs;
    private ListView lvVisibleDevs;
    private Button btnScan;

    /**
     * Discovered devices not already bonded; refreshDevices empties it before each new discovery.
     */
    private ArrayList<BluetoothDevice> foundDevs;
    /**
     * Rebuilt from scratch by each filterBondedDevices call.
     */
    private ArrayList<BluetoothDevice> pairedDevs;

    private DeviceSearch deviceSearch;

    private DeviceSearchArrayAdapter visibleDevsArrayAdapter;
    private DeviceSearchArrayAdapter pairedDevsArrayAdapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.devsearch_layout);
        lvPairedDevs = findViewById(R.id.listViewPairedDevices);
        lvVisibleDevs = findViewById(R.id.listViewNewDevices);
        btnScan = findViewById(R.id.btnScan);

        // Both lists are created once, before the adapters wrap them; the code only clears and
        // refills them, so the adapters keep showing the same instances.
        foundDevs = new ArrayList<>();
        pairedDevs = new ArrayList<>();

        initDeviceSearch();

        // Filled before the adapter exists so the bonded list shows at once, even before a
        // discovery runs.
        filterBondedDevices();

        //init adapter if not initialized
        if (visibleDevsArrayAdapter == null) {
            visibleDevsArrayAdapter = new DeviceSearchArrayAdapter(this, R.layout.device_list_item, foundDevs);
            lvVisibleDevs.setAdapter(visibleDevsArrayAdapter);
        }

        if (pairedDevsArrayAdapter == null) {
            pairedDevsArrayAdapter = new DeviceSearchArrayAdapter(this, R.layout.device_list_item, pairedDevs);
            lvPairedDevs.setAdapter(pairedDevsArrayAdapter);
        }

        // The button toggles the discovery; its text comes from the search callbacks, which show
        // cancel while a search runs and scan once it ends.
        btnScan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (deviceSearch.isRunning()) {
                    deviceSearch.stop();
                } else {
                    deviceSearch.start();
                }
            }
        });

        // Refreshes here only when every check already passes; otherwise the permission callback
        // or onActivityResult does it later.
        if (checkBluetoothOn(true))
            refreshDevices();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate; the search starts here only once the location
        // permission is granted, otherwise the permission callback starts it.
        if (!BluetoothClassic.isEnabled()) {
            BluetoothClassic.requestEnable(this, REQUEST_ENABLE_BT);
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            refreshDevices();
    }

    /**
     * Returns true only when location is enabled and Bluetooth is on, and, if
     * requestPermissionRetry is true, checkPermission also returned true. When checkPermission
     * returns false, this returns false and the callback continues: a denial shows a hint that
     * finishes the activity, and a grant re-runs the checks with false so the permission is not
     * asked for again.
     */
    private boolean checkBluetoothOn(boolean requestPermissionRetry) {
        if (requestPermissionRetry) {
            if (!checkPermission(Manifest.permission.ACCESS_FINE_LOCATION, getString(R.string.expl_location_perm_bluetooth), new RequestPermissionCallback() {
                @Override
                public void onRequestPermissionFinished(String permission, boolean granted) {
                    if (permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                        if (!granted) {
                            HintDialog.show(DeviceSearchActivity.this, getString(R.string.bluetooth_search_needs_location), (di, i) -> {
                                DeviceSearchActivity.this.finish();
                            });
                        } else if (checkBluetoothOn(false)) {
                            refreshDevices();
                        }
                    }
                }
            }))
                return false;
        }
        // Returns false with no further prompt or retry from here.
        if (!SystemHelpers.checkLocationEnabledForBluetooth(this)) {
            return false;
        }
        // The user's answer arrives in onActivityResult with REQUEST_ENABLE_BT.
        if (!BluetoothClassic.isEnabled()) {
            BluetoothClassic.requestEnable(this, REQUEST_ENABLE_BT);
            return false;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Finishes if Bluetooth is still off after the prompt; otherwise reruns the full check
        // chain before refreshing.
        if (requestCode == REQUEST_ENABLE_BT) {
            if (!BluetoothClassic.isEnabled())
                finish();
            else {
                if (checkBluetoothOn(true))
                    refreshDevices();
            }
        }
    }

    /**
     * Needs the adapters built in onCreate. It clears found devices, rebuilds the bonded list,
     * redraws both lists, then starts discovery.
     */
    private void refreshDevices() {
        // stop the send thread as it may be started
        Z15CommunicationThread.stopCommunication();
        //clear old data
        foundDevs.clear();
        //fill paired devs again
        filterBondedDevices();
        //refresh both lists
        pairedDevsArrayAdapter.notifyDataSetChanged();
        visibleDevsArrayAdapter.notifyDataSetChanged();
        //start discovery
        deviceSearch.start();
    }

    /**
     * Clearing first means repeated calls never duplicate entries.
     */
    private void filterBondedDevices() {
        //cleanup paired devs (these may change)
        pairedDevs.clear();
        // A device named NAME_FILTER followed by any suffix is kept; a device with a null name or
        // another name is skipped.
        Set<BluetoothDevice> allPairedDevices = BluetoothClassic.getBondedDevices();
        //filter for common name
        for (BluetoothDevice bondedDevice : allPairedDevices) {
            // getName() can return null for bonded devices; only names starting with NAME_FILTER
            // are kept.
            if (bondedDevice.getName() != null && bondedDevice.getName().startsWith(NAME_FILTER)) {
                pairedDevs.add(bondedDevice);
            }
        }
    }

    /**
     * The callbacks update the scan button text and add discovered devices to foundDevs.
     */
    private void initDeviceSearch() {
        //init the bt search class
        deviceSearch = new DeviceSearch(this, new DeviceSearch.DeviceSearchCallback() {
            @Override
            public void onDeviceSearchStarted() {
                btnScan.setText(R.string.cancel);
            }

            @Override
            public void onDeviceSearchFinished(ArrayList<BluetoothDevice> foundDevices) {
                btnScan.setText(R.string.do_scan);
            }

            @Override
            public void onDeviceFound(DeviceSearch deviceSearch, BluetoothDevice device) {
                // add all devices that are not already paired, if not already there
                if (!pairedDevs.contains(device) && !foundDevs.contains(device)) {
                    // Repeated reports of one device, or a device already bonded, add nothing, so
                    // each device appears once across both lists.
                    foundDevs.add(device);
                }

                // Redraws even when nothing was added.
                visibleDevsArrayAdapter.notifyDataSetChanged();
            }
        });
        deviceSearch.setFilter(NAME_FILTER);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Discovery stops while the activity is not in the foreground; onResume restarts it
        // through refreshDevices when the permission is granted.
        if (deviceSearch.isRunning())
            deviceSearch.stop();
    }


    ///////////////////////////////////////////////////////////////////////////
    //////////////////// Button Behaviour /////////////////////
    ///////////////////////////////////////////////////////////////////////////
    @Override
    public void onConnectButtonClicked(BluetoothDevice bluetoothDevice) {
        // Called by the adapter's row button; the search is stopped before the result is set and
        // the activity closes.
        if (deviceSearch.isRunning())
            deviceSearch.stop();

        Intent data = new Intent();
        data.putExtra(EXTRA_BT_DEVICE, bluetoothDevice);
        setResult(Activity.RESULT_OK, data);
        finish();
    }
}
