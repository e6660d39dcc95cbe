/*
 * Lists the attached USB devices and returns the one the user taps to the caller, as a "usbDevice"
 * extra with RESULT_OK. The list comes from UsbManager.getDeviceList() through UsbDeviceAdapter.
 * It is reloaded on resume and whenever UsbRefreshReceiver sees an attach, a detach or the app's
 * own permission broadcast. Without USB host support or a UsbManager, the empty-list text shows an
 * error and no adapter or receiver is created, so refresh() and onDestroy() have nothing to do.
 */
package ru.a402d.rawbtprinter.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.Insets;
import androidx.core.view.MenuCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import util.StatusBarHelper;

import java.util.Objects;

import adapters.UsbDeviceAdapter;

import ru.a402d.rawbtprinter.R;

public class UsbListActivity extends AppCompatActivity {
    Context context;
    /**
     * Holds the action "<package>.USB_PERMISSION", built in onCreate; the receiver compares
     * incoming actions against it.
     */
    String permissionAction;
    UsbManager usbManager;
    private UsbDeviceAdapter deviceAdapter;
    /**
     * Stays null when onCreate returns early or fails before registration.
     */
    private BroadcastReceiver usbReceiver = null;

    // click item in the list
    private final AdapterView.OnItemClickListener itemClickListener = (parent, view, position, id) -> {
        // Hands the chosen device back through setResult and closes; the caller reads it from the
        // "usbDevice" extra.
        UsbDevice device = deviceAdapter.getItem(position);
        Intent returnIntent = new Intent();
        returnIntent.putExtra("usbDevice", device);
        setResult(RESULT_OK, returnIntent);
        finish();
    };


    // Refresh device list in the adapter
    final void refresh() {
        // deviceAdapter is null when onCreate stopped early, and then nothing reloads. Otherwise
        // usbManager was set before the adapter was built, so the null check passes.
        if(deviceAdapter != null) {
            Objects.requireNonNull(usbManager);
            deviceAdapter.setDevices(usbManager.getDeviceList());
            deviceAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built from the package name; for example, for package a.b the action is
        // a.b.USB_PERMISSION.
        permissionAction = this.getPackageName() + ".USB_PERMISSION";

        this.context = this;

        // Any exception during setup is caught, and its message is shown in the empty-list text
        // instead of crashing the screen.
        try {
            setContentView(R.layout.activity_usb_list);
            ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main), (v, insets) -> {
                Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
                return insets;
            });
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                StatusBarHelper.setStatusBarColor(this, getColor(R.color.status_bar));
            }

            setTitle(R.string.ub_devices);

            if (getSupportActionBar() != null) {
                getSupportActionBar().setHomeButtonEnabled(true);
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }

            // Without the USB host feature the device cannot list USB devices, so setup stops here
            // and shows a message.
            if (!this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_USB_HOST)) {
                TextView tv = findViewById(R.id.textViewUsbEmpty);
                tv.setText(R.string.error_there_are_no_devices_support_usb_host_);
                return;
            }
            usbManager = (UsbManager) this.getSystemService(Context.USB_SERVICE);
            if (usbManager == null) {
                TextView tv = findViewById(R.id.textViewUsbEmpty);
                tv.setText(R.string.error_there_are_no_devices_support_usb_host_);
                return;
            }

            deviceAdapter = new UsbDeviceAdapter(this, usbManager);

            ListView listView = findViewById(R.id.listViewUsb);
            listView.setAdapter(deviceAdapter);

            listView.setOnItemClickListener(itemClickListener);

            // The receiver keeps a reference to this activity so it can call refresh() and
            // finish().
            usbReceiver = new UsbRefreshReceiver(this);

            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_ATTACHED);
            intentFilter.addAction(UsbManager.ACTION_USB_DEVICE_DETACHED);
            // The permission action is included so the receiver also reacts to the app's own
            // permission broadcast.
            intentFilter.addAction(permissionAction);

            // The registerReceiver overload with flags exists from API 26, and
            // Context.RECEIVER_EXPORTED from API 33. On API 26 to 32 the flags therefore stay 0.
            if(Build.VERSION.SDK_INT >= 26) {
                int flags = 0;
                if(Build.VERSION.SDK_INT >= 33) flags = Context.RECEIVER_EXPORTED;
                registerReceiver(usbReceiver, intentFilter, flags);
            } else registerReceiver(usbReceiver, intentFilter);

        } catch (Exception e) {
            e.printStackTrace();
            TextView tv = findViewById(R.id.textViewUsbEmpty);
            tv.setText(e.getLocalizedMessage());
        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.system_permission_menu, menu);
        // Shows dividers between the menu groups.
        MenuCompat.setGroupDividerEnabled(menu, true);
        return true;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters only when the receiver was registered during onCreate.
        if (usbReceiver != null) unregisterReceiver(usbReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        }
        // Checked independently of the home check. It opens this app's system details page, and
        // NEW_TASK launches that page as a separate task.
        if (item.getItemId() == R.id.application_info) {
            Intent intent = new Intent();
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("package:" + this.getPackageName()));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.startActivity(intent);
        }

        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the device list on every resume so that it matches the devices attached now.
        refresh();
    }
}
