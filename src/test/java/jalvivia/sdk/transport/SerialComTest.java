package jalvivia.sdk.transport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import jalvivia.sdk.dao.PrinterEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

/** SerialCom opens the adapter with the configured ids as 9600 8N1 and moves bytes both ways. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = SerialComTest.ShadowSerialConnection.class)
public class SerialComTest {

    /** A connection whose bulk OUT endpoint collects what is sent and whose bulk IN endpoint gives incoming once. */
    @Implements(UsbDeviceConnection.class)
    public static class ShadowSerialConnection extends ShadowUsbDeviceConnection {
        static final ByteArrayOutputStream sent = new ByteArrayOutputStream();
        /** Control requests as {request, value, index, data...}. */
        static final List<int[]> control = new ArrayList<>();
        static volatile byte[] incoming = new byte[0];

        @Implementation
        @Override
        protected int controlTransfer(int requestType, int request, int value, int index, byte[] buffer, int length, int timeout) {
            int[] c = new int[3 + length];
            c[0] = request;
            c[1] = value;
            c[2] = index;
            for (int i = 0; i < length; i++) c[3 + i] = buffer[i] & 0xFF;
            control.add(c);
            return length;
        }

        @Implementation
        @Override
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
            if (endpoint.getDirection() == UsbConstants.USB_DIR_OUT) {
                synchronized (sent) {
                    sent.write(buffer, offset, length);
                }
                return length;
            }
            byte[] in = incoming;
            incoming = new byte[0];
            if (in.length == 0) return -1;
            System.arraycopy(in, 0, buffer, offset, in.length);
            return in.length;
        }

        @Implementation
        @Override
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
            return bulkTransfer(endpoint, buffer, 0, length, timeout);
        }
    }

    /** A CDC ACM adapter: communication interface 0, data interface 1 with bulk OUT 0x01 and IN 0x82. */
    private static UsbDevice cdcAdapter(int vendorId, int productId) {
        UsbInterface comm = new UsbInterface(0, 0, "comm", UsbConstants.USB_CLASS_COMM, 2, 1);
        comm.setEndpoints(new Parcelable[]{new UsbEndpoint(0x83, UsbConstants.USB_ENDPOINT_XFER_INT, 8, 16)});
        UsbInterface data = new UsbInterface(1, 0, "data", UsbConstants.USB_CLASS_CDC_DATA, 0, 0);
        data.setEndpoints(new Parcelable[]{new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                new UsbEndpoint(0x82, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration cfg = new UsbConfiguration(1, "cfg", 0, 50);
        cfg.setInterfaces(new Parcelable[]{comm, data});
        return new UsbDevice.Builder("/dev/bus/usb/001/002", vendorId, productId, 2, 0, 0, "ACME", "Serial printer",
                "1.0", new UsbConfiguration[]{cfg}, "SN1", false, false, false, false, false)
                .build(new android.hardware.usb.IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "SN1";
                    }
                });
    }

    private static Transport.CallBack callBack(ByteArrayOutputStream received) {
        return new Transport.CallBack() {
            public void transportMessage(String string) {}
            public void transportError(String string) {}
            public void sentToDevice(byte[] b) {}
            public PrinterEntity getPrinterProfile() { return null; }
            public void receiveFromDevice(byte[] dataReceived) {
                synchronized (received) {
                    received.write(dataReceived, 0, dataReceived.length);
                }
            }
            public Context getContext() { return RuntimeEnvironment.getApplication(); }
            public boolean isCancelled() { return false; }
            public boolean isError() { return false; }
        };
    }

    @Test
    public void printsAt9600And8N1AndPassesRepliesBack() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(cdcAdapter(0x0483, 0x5740), true);
        ByteArrayOutputStream received = new ByteArrayOutputStream();

        // ids that no attached device has
        SerialCom other = new SerialCom();
        other.setConnectParam("1155", "1", 9600, "CdcAcm");
        other.injectDriver(callBack(received));
        assertEquals("not connected", other.connect());

        SerialCom com = new SerialCom();
        com.setConnectParam("1155", "22336", 9600, "CdcAcm");
        com.injectDriver(callBack(received));
        ShadowSerialConnection.incoming = "READY".getBytes(StandardCharsets.US_ASCII);
        assertEquals("ok", com.connect());
        byte[] job = "Hello\n\u001dV\u0000".getBytes(StandardCharsets.US_ASCII);
        assertEquals("ok", com.write(job));

        synchronized (ShadowSerialConnection.sent) {
            assertArrayEquals(job, ShadowSerialConnection.sent.toByteArray());
        }
        // SET_LINE_CODING on the communication interface: 9600 (little endian), 1 stop bit, no parity, 8 bits
        assertArrayEquals(new int[]{0x20, 0, 0, 0x80, 0x25, 0, 0, 0, 0, 8}, ShadowSerialConnection.control.get(0));
        // before the write: DTR off, RTS on
        assertArrayEquals(new int[]{0x22, 2, 0}, ShadowSerialConnection.control.get(ShadowSerialConnection.control.size() - 1));

        for (int i = 0; i < 100 && received.size() < 5; i++) Thread.sleep(10);
        synchronized (received) {
            assertEquals("READY", received.toString("US-ASCII"));
        }
        com.disconnect();
    }

    @Test
    public void writesAndHearsTheAdapterAgainAfterADisconnect() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(cdcAdapter(0x0483, 0x5740), true);
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        SerialCom com = new SerialCom();
        com.setConnectParam("1155", "22336", 9600, "CdcAcm");
        com.injectDriver(callBack(received));
        assertEquals("ok", com.connect());
        com.disconnect();
        assertFalse(com.isConnected());
        // a write now opens the port for itself
        assertEquals("ok", com.write(new byte[]{'X'}));

        assertEquals("ok", com.connect());
        ShadowSerialConnection.incoming = "AGAIN".getBytes(StandardCharsets.US_ASCII);
        for (int i = 0; i < 100 && received.size() < 5; i++) Thread.sleep(10);
        synchronized (received) {
            assertEquals("AGAIN", received.toString("US-ASCII"));
        }
        com.disconnect();
        synchronized (ShadowSerialConnection.sent) {
            ShadowSerialConnection.sent.reset(); // the other test reads only its own bytes
        }
    }
}
