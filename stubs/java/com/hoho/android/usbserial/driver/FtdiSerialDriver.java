/*
 * Stand-in for the usb-serial library's FtdiSerialDriver: FTDI adapters. Only bulk I/O (the baud
 * divisor is not set, so the adapter must already run at the printer's rate). The chip starts every
 * incoming packet with two modem status bytes; read drops them.
 */
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDevice;

import java.io.IOException;

public class FtdiSerialDriver extends CommonUsbSerialDriver {

    public FtdiSerialDriver(UsbDevice device) {
        super(device, new FtdiSerialPort(device));
    }

    static class FtdiSerialPort extends CommonUsbSerialPort {
        FtdiSerialPort(UsbDevice device) {
            super(device);
        }

        @Override
        public int read(byte[] dest, int timeout) throws IOException {
            byte[] packets = new byte[dest.length];
            int n = super.read(packets, timeout);
            int packetSize = readEndpoint.getMaxPacketSize();
            int length = 0;
            for (int p = 0; p < n; p += packetSize) {
                int chunk = Math.min(n - p, packetSize) - 2;
                if (chunk > 0) {
                    System.arraycopy(packets, p + 2, dest, length, chunk);
                    length += chunk;
                }
            }
            return length;
        }
    }
}
