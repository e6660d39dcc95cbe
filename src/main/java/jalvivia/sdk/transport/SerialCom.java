/*
 * Sends print data to a USB serial adapter chosen by vendor and product id, using the usb-serial
 * library's driver for the configured chip type. connect() or the first write() finds the device
 * and opens its first port as 8N1 at the set baud rate. It then starts a reader thread that passes
 * incoming bytes to the callback. Only the reader takes _locker; write() calls the port without
 * it. setConnectParam() and injectDriver() must run before connecting.
 */
package jalvivia.sdk.transport;

import android.content.Context;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;
import android.util.Log;

import com.hoho.android.usbserial.driver.CdcAcmSerialDriver;
import com.hoho.android.usbserial.driver.Ch34xSerialDriver;
import com.hoho.android.usbserial.driver.Cp21xxSerialDriver;
import com.hoho.android.usbserial.driver.FtdiSerialDriver;
import com.hoho.android.usbserial.driver.ProbeTable;
import com.hoho.android.usbserial.driver.ProlificSerialDriver;
import com.hoho.android.usbserial.driver.UsbSerialDriver;
import com.hoho.android.usbserial.driver.UsbSerialPort;
import com.hoho.android.usbserial.driver.UsbSerialProber;

import java.io.IOException;
import java.util.List;

public class SerialCom implements Transport {
    Transport.CallBack driver = null;
    private int baud = 115200;
    /**
     * Chip type name; any value other than the four matched in _connect() selects the CDC ACM
     * driver.
     */
    private String usbSerialDriver = "CdcAcm";
    private boolean isConnect = false;
    private int _vendorId;
    private int _productId;
    UsbSerialPort port = null;
    private final Object _locker = new Object();
    private Thread _readingThread = null;

    boolean isReadCancel = true;

    private void Sleep(int t) {
        try {
            Thread.sleep(t);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns "ok" when the port is open and the reader has started. It returns "not connected"
     * when no attached device matches the ids, "error" when the device cannot be opened, or the
     * message of an I/O exception.
     */
    private String _connect() {
        // Get UsbManager from Android.
        UsbManager manager = (UsbManager) driver.getContext().getSystemService(Context.USB_SERVICE);
        ProbeTable customTable;

        // Pick the driver class for the configured chip type; anything else is treated as CDC ACM.
        Class myclass = switch (usbSerialDriver) {
            case "Cp21" -> Cp21xxSerialDriver.class;
            case "Ch34" -> Ch34xSerialDriver.class;
            case "Prolific" -> ProlificSerialDriver.class;
            case "Ftdi" -> FtdiSerialDriver.class;
            default -> CdcAcmSerialDriver.class;
        };
        // The custom table holds only the configured id pair, so the prober matches just that
        // device with the chosen driver.
        customTable = new ProbeTable();
        customTable.addProduct(
                _vendorId,
                _productId,
                myclass
        );
        UsbSerialProber prober = new UsbSerialProber(customTable);
        List<UsbSerialDriver> availableDrivers = prober.findAllDrivers(manager);
        if (availableDrivers.isEmpty()) {
            return "not connected";
        }

        // Open a connection to the first available driver.
        UsbSerialDriver driver0 = availableDrivers.get(0);
        UsbDeviceConnection connection = manager.openDevice(driver0.getDevice());
        if (connection == null) {
            return "error";
        }
        try {
            port = driver0.getPorts().get(0);
            port.open(connection);
            // Eight data bits, one stop bit, no parity.
            port.setParameters(baud, 8, UsbSerialPort.STOPBITS_1, UsbSerialPort.PARITY_NONE);
            if (port.isOpen()) {
                Log.w("aaa", "port is open");
            }
            StartReadingThread();
        }
        catch (IOException e) {
            e.printStackTrace();
            return e.getLocalizedMessage();
        }
        return "ok";
    }
    /**
     * Starts the reader only while _readingThread is null; disconnect() resets it.
     */
    public  void StartReadingThread(){
        if (_readingThread == null) {
            isReadCancel=false;
            _readingThread = new Thread(readerReceiver);
            _readingThread.start();
        }
    }
    private final Runnable readerReceiver = () -> {
        if (port != null) {
            try {
                while (!isReadCancel){

                    synchronized (_locker) {
                        byte[] buffer = new byte[1024];
                        // Blocks for up to 50 ms waiting for data; the copy gives the driver an
                        // array sized to exactly the bytes read. Any read exception ends the loop.
                        int l = port.read(buffer,50);
                        if (l > 0) {
                            byte[] dataReceived = new byte[l];
                            System.arraycopy(buffer, 0, dataReceived, 0, l);
                            driver.receiveFromDevice(dataReceived);
                        }
                    }

                    Sleep(10);
                }
            } catch(Exception e) {
                e.printStackTrace();
                isReadCancel=true;
            }
        }
    };
    @Override
    public String connect() {
        // The flag is set before the attempt, so isConnected() reports true even if opening fails.
        isConnect = true;
        return _connect();
    }

    @Override
    public void disconnect() {
        // Stops the reader, then closes the port if one was opened. Close errors are ignored.
        isConnect = false;
        isReadCancel = true;
        Sleep(200);
        _readingThread = null;
        if (port != null) {
            try {
                port.close();
            }
            catch (IOException ignored) {
            }
        }
    }

    @Override
    public void injectDriver(Transport.CallBack d) {
        driver = d;
    }

    @Override
    public boolean isConnected() {
        return isConnect;
    }

    /**
     * Vendor and product ids arrive as decimal text; Integer.parseInt throws for anything else.
     */
    public void setConnectParam(String vendor, String product,int baud, String usbSerialDriver) {
        _vendorId = Integer.parseInt(vendor);
        _productId = Integer.parseInt(product);
        this.baud = baud;
        this.usbSerialDriver=usbSerialDriver;
    }

    @Override
    public String write(byte[] bytes) {
        try {
            if(!isConnect){
                String out = _connect();
                if(!"ok".equals(out)){ return out; }
            }
            try {
                // Line control is set before each write; an adapter that rejects it is still
                // written to.
                port.setDTR(false);
                port.setRTS(true);
            }catch(Exception ignored){}

            // The whole array goes out in one call with a 5000 ms timeout, and the full array is
            // then reported as sent.
            port.write(bytes, 5000);
            driver.sentToDevice(bytes);
            if(!isConnect){
                disconnect();
            }
            return "ok";
        } catch (Exception e) {
            e.printStackTrace();
            return e.getLocalizedMessage();
        }
    }
}
