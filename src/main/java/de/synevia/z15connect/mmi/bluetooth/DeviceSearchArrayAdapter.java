/*
 * Shows each BluetoothDevice as a row with its name and address and a connect button. A button
 * click goes to the context when that context implements OnBtDeviceButtonClickListener. The list
 * given to the constructor is both the ArrayAdapter storage and the devices field, so add and
 * clear on the adapter and direct changes to the list act on the same data.
 */
package de.synevia.z15connect.mmi.bluetooth;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import de.synevia.z15connect.R;

import java.util.ArrayList;

public class DeviceSearchArrayAdapter extends ArrayAdapter<BluetoothDevice> {

    private final Context context;
    private final ArrayList<BluetoothDevice> devices;
    /**
     * Stays null when the context is not a listener; button clicks then do nothing.
     */
    private OnBtDeviceButtonClickListener onButtonClickListener;

    public DeviceSearchArrayAdapter(Context context, int resource, ArrayList<BluetoothDevice> objects) {
        super(context, resource, objects);
        this.context = context;
        if (context instanceof OnBtDeviceButtonClickListener)
            onButtonClickListener = (OnBtDeviceButtonClickListener) this.context;
        
        // The same list the superclass stores, so getView and containsDevice see items added
        // through ArrayAdapter.add.
        devices = objects;
    }

    /**
     * Matches by MAC address, not by object identity, so a second BluetoothDevice instance with
     * the same address counts as present; an empty list gives false.
     */
    public boolean containsDevice(BluetoothDevice bluetoothDevice) {
        boolean containsDev = false;
        for (BluetoothDevice device : devices) {
            if (device.getAddress().equals(bluetoothDevice.getAddress()))
                containsDev = true;
        }
        return containsDev;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = convertView;

        // A recycled row is reused as is; a new row is inflated only when none is passed in.
        if (rowView == null) {
            rowView = inflater.inflate(R.layout.device_list_item, parent, false);
        }
        TextView deviceNameView = rowView.findViewById(R.id.tvDeviceName);
        TextView deviceMACView = rowView.findViewById(R.id.tvDeviceMAC);
        ImageView deviceSymbolView = rowView.findViewById(R.id.ivDeviceSymbol);
        ProgressBar progressBar = rowView.findViewById(R.id.btDevProgressBar);
        Button btnConnect = rowView.findViewById(R.id.btnConnect);
        // The tag holds this position's device, so the click handler reads the device the row
        // currently shows, even after the view is recycled for another position.
        btnConnect.setTag(devices.get(position));

        // A new listener is set on every bind, replacing the one from the row's previous position.
        btnConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onButtonClickListener != null)
                    onButtonClickListener.onConnectButtonClicked((BluetoothDevice) view.getTag());
            }
        });

        deviceNameView.setText(devices.get(position).getName());
        deviceMACView.setText(devices.get(position).getAddress());

        return rowView;
    }

}
