/*
 * Stand-in for the usb-serial library's Cp21xxSerialDriver: Silicon Labs CP210x adapters. The port
 * enables the interface on open and sets baud rate, line format and DTR/RTS with the chip's
 * vendor requests.
 */
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;

import java.io.IOException;

public class Cp21xxSerialDriver extends CommonUsbSerialDriver {

    public Cp21xxSerialDriver(UsbDevice device) {
        super(device, new Cp21xxSerialPort(device));
    }

    static class Cp21xxSerialPort extends CommonUsbSerialPort {
        private static final int REQUEST_TYPE_VENDOR_INTERFACE = 0x41;
        private static final int IFC_ENABLE = 0x00;
        private static final int SET_LINE_CTL = 0x03;
        private static final int SET_MHS = 0x07;
        private static final int SET_BAUDRATE = 0x1E;

        Cp21xxSerialPort(UsbDevice device) {
            super(device);
        }

        @Override
        public void open(UsbDeviceConnection connection) throws IOException {
            super.open(connection);
            control(REQUEST_TYPE_VENDOR_INTERFACE, IFC_ENABLE, 1, 0, null);
        }

        @Override
        public void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException {
            byte[] baud = {(byte) baudRate, (byte) (baudRate >> 8), (byte) (baudRate >> 16), (byte) (baudRate >> 24)};
            control(REQUEST_TYPE_VENDOR_INTERFACE, SET_BAUDRATE, 0, 0, baud);
            // data bits in the high byte, parity in bits 4-7, stop bits (0 = 1, 2 = 2) in bits 0-3
            control(REQUEST_TYPE_VENDOR_INTERFACE, SET_LINE_CTL, dataBits << 8 | parity << 4 | (stopBits == STOPBITS_1 ? 0 : 2), 0, null);
        }

        @Override
        public void setDTR(boolean value) throws IOException {
            // bit 0 is DTR, bit 8 says it is being set
            control(REQUEST_TYPE_VENDOR_INTERFACE, SET_MHS, 0x100 | (value ? 1 : 0), 0, null);
        }

        @Override
        public void setRTS(boolean value) throws IOException {
            // bit 1 is RTS, bit 9 says it is being set
            control(REQUEST_TYPE_VENDOR_INTERFACE, SET_MHS, 0x200 | (value ? 2 : 0), 0, null);
        }
    }
}
