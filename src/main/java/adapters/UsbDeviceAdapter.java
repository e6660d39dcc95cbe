/*
 * Lists the USB devices from a UsbManager device map in a ListView and asks the system for access
 * to each device not yet permitted. setDevices both refills the list and sends those requests, so
 * each call asks again for every device that still lacks access. The answer arrives as a broadcast
 * to this package. Each row shows the product name, or the system device name when there is none,
 * above the vendor and product ids in decimal.
 */
package adapters;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The attached USB devices (UsbListActivity): product name, vendor and product id. A device the
 * app may not open yet gets a permission request, answered by the broadcast
 * "<package>.USB_PERMISSION".
 */
public class UsbDeviceAdapter extends BaseAdapter {

    private final Context context;
    private final UsbManager usbManager;
    private final List<UsbDevice> devices = new ArrayList<>();

    public UsbDeviceAdapter(Context context, UsbManager usbManager) {
        this.context = context;
        this.usbManager = usbManager;
    }

    public void setDevices(HashMap<String, UsbDevice> deviceList) {
        devices.clear();
        // Rows follow the map's iteration order, so positions are not sorted and may change
        // between calls.
        devices.addAll(deviceList.values());
        for (UsbDevice device : devices) {
            if (!usbManager.hasPermission(device)) {
                Intent intent = new Intent(context.getPackageName() + ".USB_PERMISSION").setPackage(context.getPackageName());
                // FLAG_MUTABLE lets the system add the device and the grant result to the
                // broadcast intent as extras.
                usbManager.requestPermission(device, PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_MUTABLE));
            }
        }
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public UsbDevice getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        UsbDevice device = devices.get(position);
        // Ids are printed in decimal with Locale.US digits. For example, vendor id 0x0483 appears
        // as VID:1155.
        String name = device.getProductName();
        ((TextView) view.findViewById(android.R.id.text1)).setText(name != null ? name : device.getDeviceName());
        ((TextView) view.findViewById(android.R.id.text2)).setText(String.format(Locale.US, "VID:%d PID:%d", device.getVendorId(), device.getProductId()));
        return view;
    }
}
