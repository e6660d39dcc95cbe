/*
 * Stand-in for the usb-serial library's CdcAcmSerialDriver: adapters of the USB CDC ACM class.
 * The port sets the line with the class requests SET_LINE_CODING and SET_CONTROL_LINE_STATE on
 * the communication interface.
 */
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;

import java.io.IOException;

public class CdcAcmSerialDriver extends CommonUsbSerialDriver {

    public CdcAcmSerialDriver(UsbDevice device) {
        super(device, new CdcAcmSerialPort(device));
    }

    static class CdcAcmSerialPort extends CommonUsbSerialPort {
        private static final int REQUEST_TYPE_CLASS_INTERFACE = 0x21;
        private static final int SET_LINE_CODING = 0x20;
        private static final int SET_CONTROL_LINE_STATE = 0x22;

        /** Interface number of the communication interface, or 0 if the device has none. */
        private int controlIndex = 0;
        private boolean dtr = false;
        private boolean rts = false;

        CdcAcmSerialPort(UsbDevice device) {
            super(device);
        }

        @Override
        public void open(UsbDeviceConnection connection) throws IOException {
            super.open(connection);
            for (int i = 0; i < device.getInterfaceCount(); i++) {
                if (device.getInterface(i).getInterfaceClass() == UsbConstants.USB_CLASS_COMM) {
                    controlIndex = device.getInterface(i).getId();
                    break;
                }
            }
        }

        @Override
        public void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException {
            // Line coding: baud rate (4 bytes, little endian), stop bits (0 = 1, 2 = 2), parity,
            // data bits.
            byte[] coding = {
                    (byte) baudRate, (byte) (baudRate >> 8), (byte) (baudRate >> 16), (byte) (baudRate >> 24),
                    (byte) (stopBits == STOPBITS_1 ? 0 : 2), (byte) parity, (byte) dataBits};
            control(REQUEST_TYPE_CLASS_INTERFACE, SET_LINE_CODING, 0, controlIndex, coding);
        }

        @Override
        public void setDTR(boolean value) throws IOException {
            dtr = value;
            setLines();
        }

        @Override
        public void setRTS(boolean value) throws IOException {
            rts = value;
            setLines();
        }

        private void setLines() throws IOException {
            control(REQUEST_TYPE_CLASS_INTERFACE, SET_CONTROL_LINE_STATE, (dtr ? 1 : 0) | (rts ? 2 : 0), controlIndex, null);
        }
    }
}
