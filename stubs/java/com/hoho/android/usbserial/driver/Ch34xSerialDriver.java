/*
 * Stand-in for the usb-serial library's Ch34xSerialDriver: WCH CH340/CH341 adapters. Only bulk
 * I/O: the chip's baud divisor and start-up requests are not sent, so the adapter must already
 * run at the printer's rate.
 */
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDevice;

public class Ch34xSerialDriver extends CommonUsbSerialDriver {

    public Ch34xSerialDriver(UsbDevice device) {
        super(device, new CommonUsbSerialPort(device));
    }
}
