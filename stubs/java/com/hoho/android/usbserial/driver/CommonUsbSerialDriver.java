/*
 * Part of the usb-serial library stand-in: what every driver shares, the device and its single
 * port.
 */
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDevice;

import java.util.Collections;
import java.util.List;

abstract class CommonUsbSerialDriver implements UsbSerialDriver {
    private final UsbDevice device;
    private final UsbSerialPort port;

    CommonUsbSerialDriver(UsbDevice device, UsbSerialPort port) {
        this.device = device;
        this.port = port;
    }

    @Override
    public UsbDevice getDevice() {
        return device;
    }

    @Override
    public List<UsbSerialPort> getPorts() {
        return Collections.singletonList(port);
    }
}
