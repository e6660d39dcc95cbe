/*
 * The USB side of the USB transport: finds the attached device with the given vendor and product
 * ids, opens it, claims its first interface with a bulk OUT endpoint and writes to that endpoint.
 * A reader thread polls the interface's IN endpoint, if it has one, and hands what arrives to the
 * callback. Methods that fail leave their reason in getErrMess().
 */
package jalvivia.sdk.transport;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.util.Arrays;

import jalvivia.sdk.R;

public class HidBridge {
    private static final int CHUNK = 16384;
    private static final int TIMEOUT = 5000;
    private final Context context;
    private final int productId;
    private final int vendorId;
    private Transport.CallBack driver = null;
    private String errMess = "";
    private UsbDeviceConnection connection;
    private UsbInterface usbInterface;
    private UsbEndpoint endpointOut;
    private UsbEndpoint endpointIn;
    private Thread readingThread = null;
    private volatile boolean isReadCancel = true;

    public HidBridge(Context context, int productId, int vendorId) {
        this.context = context;
        this.productId = productId;
        this.vendorId = vendorId;
    }

    public void injectDriver(Transport.CallBack d) {
        driver = d;
    }

    public String getErrMess() {
        return errMess;
    }

    /**
     * True when the device is open and its OUT endpoint claimed.
     */
    public boolean OpenDevice() {
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        UsbDevice device = null;
        for (UsbDevice d : manager.getDeviceList().values()) {
            if (d.getVendorId() == vendorId && d.getProductId() == productId) device = d;
        }
        if (device == null) {
            errMess = context.getString(R.string.device_not_found);
            return false;
        }
        if (!manager.hasPermission(device)) {
            errMess = context.getString(R.string.error_connect);
            return false;
        }
        for (int i = 0; i < device.getInterfaceCount() && endpointOut == null; i++) {
            UsbInterface intf = device.getInterface(i);
            for (int e = 0; e < intf.getEndpointCount(); e++) {
                UsbEndpoint ep = intf.getEndpoint(e);
                if (ep.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) continue;
                if (ep.getDirection() == UsbConstants.USB_DIR_OUT) {
                    endpointOut = ep;
                    usbInterface = intf;
                } else {
                    endpointIn = ep;
                }
            }
            if (endpointOut == null) endpointIn = null;
        }
        if (endpointOut == null) {
            errMess = context.getString(R.string.device_not_found);
            return false;
        }
        connection = manager.openDevice(device);
        if (connection == null || !connection.claimInterface(usbInterface, true)) {
            errMess = context.getString(R.string.error_connect);
            return false;
        }
        return true;
    }

    /**
     * Writes in CHUNK-sized bulk transfers; false when one of them does not go through.
     */
    public boolean WriteData(byte[] data) {
        for (int offset = 0; offset < data.length; offset += CHUNK) {
            byte[] part = Arrays.copyOfRange(data, offset, Math.min(data.length, offset + CHUNK));
            if (connection.bulkTransfer(endpointOut, part, part.length, TIMEOUT) < 0) {
                errMess = context.getString(R.string.error_output);
                return false;
            }
            driver.sentToDevice(part);
        }
        return true;
    }

    public void StartReadingThread() {
        if (endpointIn == null || readingThread != null) return;
        isReadCancel = false;
        readingThread = new Thread(() -> {
            byte[] buffer = new byte[endpointIn.getMaxPacketSize()];
            while (!isReadCancel) {
                int n = connection.bulkTransfer(endpointIn, buffer, buffer.length, 50);
                if (n > 0) driver.receiveFromDevice(Arrays.copyOf(buffer, n));
            }
        });
        readingThread.start();
    }

    public void CloseTheDevice() {
        isReadCancel = true;
        readingThread = null;
        if (connection != null) {
            connection.releaseInterface(usbInterface);
            connection.close();
            connection = null;
        }
    }
}
