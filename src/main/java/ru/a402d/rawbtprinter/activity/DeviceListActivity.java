/*
 * Fills the list in two steps: the paired devices are added at once, then a discovery receiver
 * appends each new device while the scan runs. The devices list and the adapter's rows are kept in
 * the same order, because a tap picks the device by its row position. When Bluetooth is missing or
 * switched off, the empty view says why and no receiver or scan is started; onDestroy undoes only
 * what was started.
 */
package ru.a402d.rawbtprinter.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import ru.a402d.rawbtprinter.R;

/**
 * Lists the paired Bluetooth devices and those discovery finds; the one tapped goes back to the
 * caller (Magic) in the extra "btDevice".
 */
public class DeviceListActivity extends AppCompatActivity {

    /**
     * Kept parallel to the adapter: the device at index i is the one shown in row i.
     */
    private final List<BluetoothDevice> devices = new ArrayList<>();
    /**
     * Each row is the device name and its address on two lines.
     */
    private ArrayAdapter<String> adapter;
    /**
     * Stays null when the device has no Bluetooth adapter.
     */
    private BluetoothAdapter bluetoothAdapter;
    // the receiver of discovery is registered
    private boolean discovering = false;

    // a device that discovery finds joins the list
    private final BroadcastReceiver foundReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // contains skips a device already listed, such as a paired device that discovery finds
            // again; BluetoothDevice equality compares addresses.
            if (device != null && !devices.contains(device)) addDevice(device);
        }
    };

    private void addDevice(BluetoothDevice device) {
        devices.add(device);
        adapter.add(device.getName() + "\n" + device.getAddress());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_list);
        setTitle(R.string.bt_devices);

        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView listView = findViewById(R.id.device_list);
        TextView emptyView = findViewById(R.id.device_empty);
        listView.setEmptyView(emptyView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Stops the scan so that it does not go on after a device is picked.
            bluetoothAdapter.cancelDiscovery();
            setResult(RESULT_OK, new Intent().putExtra("btDevice", devices.get(position)));
            finish();
        });

        BluetoothManager bluetoothManager = getSystemService(BluetoothManager.class);
        // getSystemService can return null, so both cases lead to a null adapter.
        bluetoothAdapter = bluetoothManager == null ? null : bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            emptyView.setText(R.string.error_no_bluetooth);
            return;
        }
        // These early returns leave discovering false, so onDestroy does not touch the receiver.
        if (!bluetoothAdapter.isEnabled()) {
            emptyView.setText(R.string.error_bluetooth_off);
            return;
        }
        for (BluetoothDevice device : bluetoothAdapter.getBondedDevices()) addDevice(device);
        // The receiver is registered before startDiscovery, so that no result is missed.
        registerReceiver(foundReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
        discovering = true;
        bluetoothAdapter.startDiscovery();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only a receiver that was registered may be unregistered; unregistering any other throws
        // IllegalArgumentException.
        if (discovering) {
            bluetoothAdapter.cancelDiscovery();
            unregisterReceiver(foundReceiver);
        }
    }
}
