/*
 * Part of the usb-serial library stand-in: a port that only moves bytes over the first bulk OUT
 * and bulk IN endpoints of the device. Line settings and control lines are left to the chip
 * drivers that override them; here they change nothing, so the adapter keeps its own settings.
 */
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import java.io.IOException;

class CommonUsbSerialPort implements UsbSerialPort {
    final UsbDevice device;
    UsbDeviceConnection connection;
    UsbEndpoint readEndpoint;
    UsbEndpoint writeEndpoint;

    CommonUsbSerialPort(UsbDevice device) {
        this.device = device;
    }

    @Override
    public void open(UsbDeviceConnection connection) throws IOException {
        // Every interface is claimed; the first bulk endpoint of each direction carries the data.
        for (int i = 0; i < device.getInterfaceCount(); i++) {
            UsbInterface intf = device.getInterface(i);
            if (!connection.claimInterface(intf, true)) {
                throw new IOException("Could not claim interface " + intf.getId());
            }
            for (int e = 0; e < intf.getEndpointCount(); e++) {
                UsbEndpoint ep = intf.getEndpoint(e);
                if (ep.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) continue;
                if (ep.getDirection() == UsbConstants.USB_DIR_IN) {
                    if (readEndpoint == null) readEndpoint = ep;
                } else if (writeEndpoint == null) {
                    writeEndpoint = ep;
                }
            }
        }
        if (readEndpoint == null || writeEndpoint == null) {
            throw new IOException("No bulk endpoints");
        }
        this.connection = connection;
    }

    @Override
    public void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException {
    }

    @Override
    public boolean isOpen() {
        return connection != null;
    }

    @Override
    public int read(byte[] dest, int timeout) throws IOException {
        UsbDeviceConnection c = connection;
        if (c == null) throw new IOException("Port not open");
        // bulkTransfer gives -1 when nothing came before the timeout
        return Math.max(c.bulkTransfer(readEndpoint, dest, dest.length, timeout), 0);
    }

    @Override
    public void write(byte[] src, int timeout) throws IOException {
        UsbDeviceConnection c = connection;
        if (c == null) throw new IOException("Port not open");
        int offset = 0;
        while (offset < src.length) {
            int n = c.bulkTransfer(writeEndpoint, src, offset, src.length - offset, timeout);
            if (n <= 0) throw new IOException("Write failed after " + offset + " of " + src.length + " bytes");
            offset += n;
        }
    }

    @Override
    public void setDTR(boolean value) throws IOException {
    }

    @Override
    public void setRTS(boolean value) throws IOException {
    }

    @Override
    public void close() throws IOException {
        UsbDeviceConnection c = connection;
        if (c == null) throw new IOException("Port not open");
        connection = null;
        c.close();
    }

    /** A control request to the device; a failed one is an IOException. */
    void control(int requestType, int request, int value, int index, byte[] data) throws IOException {
        int length = data == null ? 0 : data.length;
        if (connection.controlTransfer(requestType, request, value, index, data, length, 5000) < 0) {
            throw new IOException("Control request " + request + " failed");
        }
    }
}
