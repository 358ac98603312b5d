package com.zalritor.ui.activity;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.zalritor.monitor.R;

import java.util.ArrayList;
import java.util.List;

import app.activity.BaseActivity;

/**
 * Picks a Bluetooth device: lists the paired devices and, after the scan button, the devices
 * found nearby. A tap returns RESULT_OK with the device's address in EXTRA_DEVICE_ADDRESS; leaving
 * without a tap returns RESULT_CANCELED.
 */
public class DeviceListActivity extends BaseActivity implements View.OnClickListener {

    public static final String EXTRA_DEVICE_ADDRESS = "device_address";

    private BluetoothAdapter bluetoothAdapter;
    private ArrayAdapter<String> devicesAdapter;
    /** Addresses in the order of the rows of devicesAdapter. */
    private List<String> addresses = new ArrayList<String>();
    private TextView titleText;
    private Button scanButton;

    private final BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                addDevice(device);
            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
                titleText.setText(R.string.select_device);
                scanButton.setEnabled(true);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_list_activity);
        setResult(Activity.RESULT_CANCELED);

        titleText = (TextView) findViewById(R.id.devicelist_title);
        scanButton = (Button) findViewById(R.id.button_scan);
        scanButton.setOnClickListener(this);

        devicesAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        ListView listView = (ListView) findViewById(R.id.devicelist);
        listView.setAdapter(devicesAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                bluetoothAdapter.cancelDiscovery();
                Intent intent = new Intent();
                intent.putExtra(EXTRA_DEVICE_ADDRESS, addresses.get(position));
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });

        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        registerReceiver(discoveryReceiver, filter);

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        for (BluetoothDevice device : bluetoothAdapter.getBondedDevices()) {
            addDevice(device);
        }
    }

    private void addDevice(BluetoothDevice device) {
        String address = device.getAddress();
        if (addresses.contains(address)) {
            return;
        }
        addresses.add(address);
        String name = device.getName();
        devicesAdapter.add((name == null ? "" : name) + "\n" + address);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.button_scan) {
            titleText.setText(R.string.scanning);
            scanButton.setEnabled(false);
            if (bluetoothAdapter.isDiscovering()) {
                bluetoothAdapter.cancelDiscovery();
            }
            bluetoothAdapter.startDiscovery();
        }
    }

    @Override
    protected void onDestroy() {
        if (bluetoothAdapter != null) {
            bluetoothAdapter.cancelDiscovery();
        }
        unregisterReceiver(discoveryReceiver);
        super.onDestroy();
    }
}
