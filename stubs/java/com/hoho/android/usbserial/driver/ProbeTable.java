/*
 * Stand-in for the usb-serial library's ProbeTable: which driver class serves which vendor and
 * product id.
 */
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDevice;

import java.util.HashMap;
import java.util.Map;

public class ProbeTable {
    private final Map<String, Class<? extends UsbSerialDriver>> drivers = new HashMap<>();

    public void addProduct(int vendorId, int productId, Class<? extends UsbSerialDriver> driverClass) {
        drivers.put(vendorId + ":" + productId, driverClass);
    }

    /** The driver class for the device's ids, or null. */
    Class<? extends UsbSerialDriver> findDriver(UsbDevice device) {
        return drivers.get(device.getVendorId() + ":" + device.getProductId());
    }
}
