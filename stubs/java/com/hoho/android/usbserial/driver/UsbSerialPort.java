/*
 * Stand-in for the usb-serial library's UsbSerialPort: one serial port of an adapter, opened on a
 * UsbDeviceConnection and read and written through its bulk endpoints.
 */
package com.hoho.android.usbserial.driver;

import android.hardware.usb.UsbDeviceConnection;

import java.io.Closeable;
import java.io.IOException;

public interface UsbSerialPort extends Closeable {
    /** One stop bit. */
    int STOPBITS_1 = 1;
    /** No parity (the CDC line coding value). */
    int PARITY_NONE = 0;

    /** Claims the adapter's interfaces and finds the bulk IN and OUT endpoints. */
    void open(UsbDeviceConnection connection) throws IOException;

    void setParameters(int baudRate, int dataBits, int stopBits, int parity) throws IOException;

    boolean isOpen();

    /** Waits up to timeout ms for incoming bytes and returns how many were put in dest (0: none). */
    int read(byte[] dest, int timeout) throws IOException;

    /** Sends all of src, each bulk transfer waiting up to timeout ms. */
    void write(byte[] src, int timeout) throws IOException;

    void setDTR(boolean value) throws IOException;

    void setRTS(boolean value) throws IOException;

    @Override
    void close() throws IOException;
}
