/*
 * Exercises the LAN, Bluetooth, USB and gallery transports through connect, write and disconnect.
 * All of them share one callback that gathers received bytes and reports cancellation from a
 * field. LAN first targets a port left with no listener, then a local server that writes "R" on
 * each accept. Bluetooth swaps Robolectric's one device socket for a fresh one before each
 * session. USB runs on a shadowed connection whose bulk transfers fail. Because received is never
 * cleared, each later session expects one more "R".
 */
package jalvivia.sdk.transport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Parcelable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.UUID;

import jalvivia.sdk.dao.PrinterEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowUsbDeviceConnection;

/** The LAN, Bluetooth, USB and gallery transports after a disconnect, a failed connect or a failed job. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TransportsTest.ShadowFailingUsbConnection.class)
public class TransportsTest {
    /**
     * Used both as the Bt connect parameter and to look up the remote device, so the test and the
     * transport reach the same device.
     */
    private static final String MAC = "00:11:22:33:44:55";
    /**
     * Shared by all sessions in a test and never reset, so the size awaited grows with each
     * session.
     */
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    /**
     * Read through isCancelled. Only the gallery test sets it, around its first job.
     */
    private volatile boolean cancelled;

    private final Transport.CallBack callBack = new Transport.CallBack() {
        public void transportMessage(String string) {}
        public void transportError(String string) {}
        public void sentToDevice(byte[] b) {}
        public PrinterEntity getPrinterProfile() { return new PrinterEntity(); }
        public void receiveFromDevice(byte[] data) { received.write(data, 0, data.length); }
        public Context getContext() { return RuntimeEnvironment.getApplication(); }
        public boolean isCancelled() { return cancelled; }
        public boolean isError() { return false; }
    };

    /** A USB connection whose bulk transfers all fail, and which counts its closes. */
    @Implements(UsbDeviceConnection.class)
    public static class ShadowFailingUsbConnection extends ShadowUsbDeviceConnection {
        /**
         * Counts close calls on every shadowed connection; the USB test expects exactly one.
         */
        static int closed;

        @Implementation
        @Override
        protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
            // -1 is the failure return, so every bulk transfer on this connection fails.
            return -1;
        }

        @Implementation
        protected void close() {
            closed++;
        }
    }

    private String awaitReceived(int size) throws InterruptedException {
        // Polls up to 300 times at 10 ms, about 3 s, then returns whatever has arrived, so a
        // timeout shows up as a string mismatch and not as a hang.
        for (int i = 0; i < 300 && received.size() < size; i++) Thread.sleep(10);
        return received.toString();
    }

    @Test
    public void lanConnectsAgainAfterARefusalAndHearsThePrinterInEachSession() throws Exception {
        P910nd lan = new P910nd();
        lan.injectDriver(callBack);
        int refusing;
        // Port 0 lets the system pick a free port. Closing the socket at the end of the try leaves
        // that port with no listener, so connects to it are refused.
        try (ServerSocket gone = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            refusing = gone.getLocalPort();
        }
        lan.setConnectParam("127.0.0.1", "" + refusing);
        // Two refused connects in a row and a write that must connect for itself all have to fail,
        // and the same object still has to connect later on.
        assertNotEquals("ok", lan.connect());
        assertNotEquals("ok", lan.connect());
        assertNotEquals("ok", lan.write(new byte[]{'X'}));

        // a printer that answers "R" to each connection
        try (ServerSocket printer = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
            // Each accepted socket gets one 'R' and stays open. The loop ends when the server
            // socket closes at the end of the try, which makes accept throw.
            Thread answer = new Thread(() -> {
                try {
                    while (true) {
                        Socket s = printer.accept();
                        s.getOutputStream().write('R');
                    }
                } catch (IOException ignored) {
                }
            });
            // As a daemon, the thread cannot keep the JVM alive if accept is still blocked.
            answer.setDaemon(true);
            answer.start();
            lan.setConnectParam("127.0.0.1", "" + printer.getLocalPort());
            for (int session = 1; session <= 2; session++) {
                assertEquals("ok", lan.connect());
                // Session 1 expects "R" and session 2 expects "RR".
                assertEquals("R".repeat(session), awaitReceived(session));
                lan.disconnect();
            }
        }
    }

    // Robolectric gives every device one socket, closed for good once closed: a new one for the next connection
    private static BluetoothSocket newSocket() throws Exception {
        // Clearing the static field through reflection makes createRfcommSocketToServiceRecord
        // build a new socket. The test then feeds and reads the socket this returns.
        Field socket = ShadowBluetoothDevice.class.getDeclaredField("bluetoothSocket");
        socket.setAccessible(true);
        socket.set(null, null);
        return BluetoothAdapter.getDefaultAdapter().getRemoteDevice(MAC).createRfcommSocketToServiceRecord(UUID.randomUUID());
    }

    @Test
    public void bluetoothConnectsAgainAfterADisconnectOrAFailedConnect() throws Exception {
        // The adapter must be enabled for Bt to connect.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        Bt bt = new Bt();
        bt.setConnectParam(MAC);
        bt.injectDriver(callBack);
        for (int session = 1; session <= 2; session++) {
            BluetoothSocket socket = newSocket();
            assertEquals("ok", bt.connect());
            // Bytes written to the feeder show up on the socket's input, and Bt hands them to
            // receiveFromDevice.
            shadowOf(socket).getInputStreamFeeder().write('R');
            assertEquals("R".repeat(session), awaitReceived(session));
            bt.disconnect();
            assertFalse(bt.isConnected());
        }
        // after the disconnect a write connects for itself
        BluetoothSocket socket = newSocket();
        assertEquals("ok", bt.write(new byte[]{'X'}));
        // The byte written must come out at the socket's output.
        assertEquals('X', shadowOf(socket).getOutputStreamSink().read());
        // that socket is closed now, so a connect fails, and so does the write after it
        assertNotEquals("ok", bt.connect());
        assertFalse(bt.isConnected());
        // Even a write, which otherwise connects on its own, fails after this failed connect.
        assertNotEquals("ok", bt.write(new byte[]{'Y'}));
    }

    @Test
    public void usbClosesTheDeviceItOpenedForAFailedWrite() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Without the USB host feature the transport would not reach the device at all.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_USB_HOST, true);
        UsbInterface printer = new UsbInterface(0, 0, "printer", UsbConstants.USB_CLASS_PRINTER, 1, 2);
        printer.setEndpoints(new Parcelable[]{new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration cfg = new UsbConfiguration(1, "cfg", 0, 50);
        cfg.setInterfaces(new Parcelable[]{printer});
        // 0x0483 is 1155 and 0x5740 is 22336, the decimal strings the USB transport is given
        // below.
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/003", 0x0483, 0x5740, 0, 0, 0, "ACME", "USB printer",
                "1.0", new UsbConfiguration[]{cfg}, "SN2", false, false, false, false, false)
                .build(new android.hardware.usb.IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "SN2";
                    }
                });
        // true gives the app permission for the device, so opening it can succeed.
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);
        USB usb = new USB();
        usb.setConnectParam("1155", "22336");
        usb.injectDriver(callBack);

        // No connect comes first, so write opens the device itself. The failing bulk transfer then
        // makes the write fail, and the device it opened must be closed exactly once.
        assertNotEquals("ok", usb.write(new byte[]{'X'}));
        assertEquals(1, ShadowFailingUsbConnection.closed);
    }

    @Test
    public void galleryRendersNoBytesOfACancelledJob() {
        PrintToGallery gallery = new PrintToGallery();
        gallery.injectDriver(callBack);
        // The first job is written while cancelled and then disconnected. After cancelled is
        // cleared, a new connect and write must leave only the new bytes in getBuffer.
        cancelled = true;
        gallery.connect();
        gallery.write("OLD".getBytes());
        gallery.disconnect();
        cancelled = false;
        gallery.connect();
        gallery.write("NEW".getBytes());
        assertEquals("NEW", new String(gallery.getBuffer()));
    }
}
