/*
 * Stand-in for the usb-serial library's UsbSerialDriver (not served by any package registry): a
 * driver for one attached USB serial adapter, with the ports it offers.
 */
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDevice;

import java.util.List;

public interface UsbSerialDriver {
    UsbDevice getDevice();

    List<UsbSerialPort> getPorts();
}
