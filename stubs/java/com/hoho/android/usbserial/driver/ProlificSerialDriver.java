/*
 * Stand-in for the usb-serial library's ProlificSerialDriver: PL2303 adapters. The chip takes the
 * same SET_LINE_CODING and SET_CONTROL_LINE_STATE requests as a CDC ACM device (on interface 0),
 * so the CDC port is used; the chip's vendor start-up requests are not sent.
 */
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDevice;

public class ProlificSerialDriver extends CommonUsbSerialDriver {

    public ProlificSerialDriver(UsbDevice device) {
        super(device, new CdcAcmSerialDriver.CdcAcmSerialPort(device));
    }
}
