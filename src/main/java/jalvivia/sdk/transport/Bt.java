/*
 * Opens a Bluetooth RFCOMM socket to the device whose MAC was given to setConnectParam, writes
 * print data to it in chunks and passes incoming bytes to the injected callback from a background
 * thread. injectDriver must run before connect or write, because most paths call
 * driver.getContext() without a null check. A write without a prior connect() opens a connection
 * for that call alone and closes it afterwards. write and the reader thread both hold _locker
 * while they use the socket, so a read poll and a chunked write never overlap.
 */
package jalvivia.sdk.transport;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.Build;
import android.os.SystemClock;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.UUID;

import jalvivia.sdk.R;

public class Bt implements Transport  {

    final private BluetoothAdapter defaultAdapter ;
    private String macAddress;

    /**
     * Receives sent and received bytes, status messages and the cancel flag, and supplies the
     * Context used for error strings.
     */
    Transport.CallBack driver = null;

    /**
     * Set by a successful connect() and cleared by disconnect(); write uses it to decide whether to
     * connect before sending and close after it.
     */
    private boolean isConnect = false;
    /**
     * Running count of bytes measured as written across all write calls on this instance.
     */
    private long totalCounter = 0;
    /**
     * Held by write for its whole chunk loop and by each reader poll, which serializes socket
     * access between the two threads.
     */
    final private Object _locker = new Object();
    /**
     * Largest slice copied into the write buffer per stream write; for example, 70000 bytes go out
     * as 32375, 32375 and 5250.
     */
    private static final int  BUF_SIZE = 32375;

    // UUID for the SPP Serial Port Profile service
    private static final UUID myUUID =  UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private BluetoothSocket _bluetoothSocket;
    private DataInputStream _btDataInputStream;
    private DataOutputStream _btDataOutputStream;


    /**
     * Bluetooth constructor
     */
    public Bt() {
        // Null on a device without Bluetooth; _connect checks this before anything else.
        defaultAdapter = BluetoothAdapter.getDefaultAdapter();

    }


    /**
     * An interruption is only printed, so the caller carries on as if the full delay had passed.
     */
    private void Sleep(int ms) {
        try {
        Thread.sleep(ms);
        } catch (InterruptedException e) {
        e.printStackTrace();
    }
}



    /**
     * Returns "ok" on success or a readable error message; on success the output stream is set
     * and, if the input stream opened, the reader thread is started.
     */
    private String _connect() {


        if( defaultAdapter == null ){
            return driver.getContext().getString(R.string.error_no_bluetooth);
        }
        // Tries to switch the radio on and waits; the state is checked again just below because
        // enabling may not finish in time.
        if(  defaultAdapter.getState()!=BluetoothAdapter.STATE_ON ){
            btOn();
        }

        // check if Bluetooth is enabled
        if( defaultAdapter.getState()!=BluetoothAdapter.STATE_ON ){
            return driver.getContext().getString(R.string.error_bluetooth_off);
        }

        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.S );
        else {
            // Discovery is cancelled only on SDK levels below 31.
            if (defaultAdapter.isDiscovering()) {
                defaultAdapter.cancelDiscovery();
            }
        }


        // create the connection;
        BluetoothDevice btDevice;
        try {
            // An invalid MAC string makes getRemoteDevice throw, and the exception's message is
            // returned as the error.
            btDevice = defaultAdapter.getRemoteDevice(getMacAddress());
        }catch (Exception e){
            return e.getLocalizedMessage();
        }
        if (btDevice==null){
            return driver.getContext().getString(R.string.device_not_found);
        }


        // create socket
        try{
            // Falls back to an insecure RFCOMM socket only if creating the secure one throws.
            _bluetoothSocket = btDevice.createRfcommSocketToServiceRecord(myUUID);
        }catch (Exception e){
            try {
                _bluetoothSocket = btDevice.createInsecureRfcommSocketToServiceRecord(myUUID);
            }catch(Exception ee){
                return driver.getContext().getString(R.string.error_check_connect);
            }
        }


        // This only sends a status message; an unbonded device still goes on to connect.
        if (btDevice.getBondState() != BluetoothDevice.BOND_BONDED)
        {
            showToast(driver.getContext().getString(R.string.pairing_required_for_connect));
        }else{
            showToast(driver.getContext().getString(R.string.connecting_to_socket));
        }

        try{
            _bluetoothSocket.connect();
        } catch (IOException e) {
            // The failed socket is closed first, which blocks for about 1.4 s inside close.
            close(null,null, _bluetoothSocket);

            if (driver.isCancelled())
                return "Cancelled";

            // An unbonded device gets no second attempt.
            if (btDevice.getBondState() != BluetoothDevice.BOND_BONDED) {
                return driver.getContext().getString(R.string.device_not_paired);
            }

            try {
                showToast("alternative connect "  );
                // The second attempt uses reflection to open RFCOMM channel 1 directly instead of
                // looking up the service by UUID.
                Method m = btDevice.getClass().getMethod("createRfcommSocket", int.class);
                _bluetoothSocket = (BluetoothSocket) m.invoke(btDevice, 1);
                assert _bluetoothSocket != null;
                _bluetoothSocket.connect();
            } catch (Exception e1) {
                return driver.getContext().getString(R.string.error_connect);
            }
        }

        try {
            _btDataOutputStream = new DataOutputStream(_bluetoothSocket.getOutputStream());
        } catch (Exception e) {
            close(null,null, _bluetoothSocket);
            return driver.getContext().getString(R.string.error_output);
        }
        // A failing input stream is only logged: the call still returns "ok", but no reader thread
        // runs.
        try{
            _btDataInputStream = new DataInputStream(_bluetoothSocket.getInputStream());
            StartReadingThread();
        }catch (Exception e){
            e.printStackTrace();
        }

        showToast(driver.getContext().getString(R.string.connected));
       return "ok";
   }

    /**
     * Asks for the radio to turn on, then polls every 10 ms for up to 500 tries, about 5 s, and
     * returns even if the state never reaches STATE_ON.
     */
    private void btOn() {

        showToast(driver.getContext().getString(R.string.request_bt_on));
        @SuppressLint("MissingPermission") boolean bt_ok = defaultAdapter.enable();
        // Wait for up to 5 seconds for Bluetooth to be on
        int tryCount = 0;
        do {
            SystemClock.sleep(10);
            tryCount++;
        } while (defaultAdapter.getState() != BluetoothAdapter.STATE_ON && tryCount < 500);

    }


    /**
     * Waits 1.4 s, then flushes and closes the output, closes the input and closes the socket;
     * each step swallows its own error so the later resources are still closed, and any argument
     * may be null.
     */
    private static void close(DataOutputStream out, DataInputStream in,BluetoothSocket socket){
        try {
            Thread.sleep(1400);
        }catch (Exception ignored){}
        if (out != null) {
            try {
                out.flush();
                out.close();
            } catch (Exception ignored) {
            }
        }
        if (in != null) {
            try {
                in.close();
            } catch (Exception ignored) {
            }
        }
        if (socket != null) {
            try {
                socket.close();
            } catch (Exception ignored) {
            }
        }
   }



    private String getMacAddress() {
        return macAddress;
    }



    /**
     * Connect to PrinterDriver
     *
     * @return "ok" - if connect is ok, else error message.
     */
    @Override
    public String connect() {


        // Set only when _connect opened the socket, so after a failed attempt write() connects
        // for itself.
        String answer = _connect();
        isConnect = "ok".equals(answer);
        return answer;
    }

    /**
     * Set connect params.
     *
     * @param mac MAC address
     */
    public void setConnectParam(String mac){
        macAddress = mac;
    }


    /**
     * Disconnect  from PrinterDriver
     */
    @Override
    public void disconnect() {
        isConnect = false;
        // Stops the reader loop first; the 200 ms pause gives it time to leave its current poll
        // before the streams are closed.
        isReadCancel = true;
        Sleep(200);
        _readingThread = null;
        // Neither stream was ever opened, so there is nothing to close.
        if( _btDataOutputStream==null && _btDataInputStream==null ){
            return;
        }
        close(_btDataOutputStream,_btDataInputStream, _bluetoothSocket);
    }


    /**
     * @param driver callBack
     */
    @Override
    public void injectDriver(Transport.CallBack driver){
        this.driver = driver;
    }


    /**
     * Check if connect
     *
     * @return true/false
     */
    @Override
    public boolean isConnected() {
        return isConnect;
    }


    void showToast(String msg){
        if (driver!=null)
        driver.transportMessage(msg);
    }

    @Override
    public String write(byte[] bytes) {

        // Connects through _connect rather than connect(), so isConnect stays false and the
        // connection is closed again at the end of this call.
        if (!isConnect){
            String str = _connect();
            if( !"ok".equals(str) ) return str;
       }

        // If no output stream exists, the data is dropped and "ok" is still returned.
        if (_btDataOutputStream!=null){

        synchronized (_locker) {
            int remainingLength = bytes.length;
            byte[] data = new byte[BUF_SIZE];
            int sent = 0;
            int noDataFlag = 0;
            // remainingLength stays at the input length and the loop ends when sent reaches it; an
            // empty array skips the loop and returns "ok".
            while (remainingLength > 0 && (sent < remainingLength)) {
                // Split large data into smaller chunks
                int chunkSize = Math.min(BUF_SIZE, remainingLength - sent);
                System.arraycopy(bytes, sent, data, 0, chunkSize);
                try {
                    // The bytes sent are measured as the growth of the stream's written-byte count
                    // across this write, then copied out and reported to the driver.
                    long size1 = _btDataOutputStream.size();
                            _btDataOutputStream.write(data,0,chunkSize);
                    long sentCounter = _btDataOutputStream.size() - size1;

                    totalCounter += sentCounter;
                    if (sentCounter  > 0) {

                        byte[] sentData = new byte[(int) sentCounter];
                        System.arraycopy(data, 0, sentData, 0, (int) sentCounter);
                        driver.sentToDevice(sentData);

                        sent += (int) sentCounter; //// for loop safety
                    } else {
                        // if zero bytes sent for a long time.
                        if (noDataFlag > 25) {
                            disconnect();
                            return driver.getContext().getString(R.string.output_error);
                        }
                        // Each pass that adds nothing waits 10 ms, and noDataFlag counts over the
                        // whole call: after 26 such passes the next one disconnects and returns an
                        // error.
                        Thread.sleep(10);
                        noDataFlag++;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception tears the connection down and returns the exception's message.
                    disconnect();
                    return e.getLocalizedMessage();
                }
            }
            try {
                _btDataOutputStream.flush();
            } catch (IOException ignored) {
            }
        }

        }
        // Closes a connection that was opened only for this write.
        if (!isConnect){
             disconnect();
        }

        return "ok";
    }


    /**
     * Starts true, so the reader loop stays idle until StartReadingThread clears it; disconnect
     * and any read exception set it back.
     */
    boolean isReadCancel = true;
    private Thread _readingThread = null;
    public  void StartReadingThread(){
        // disconnect resets _readingThread, so each connection starts its own reader.
        if( _readingThread==null ){
            isReadCancel = false;
            _readingThread = new Thread( readerReceiver );
            _readingThread.start();
        }
    }


    private final Runnable readerReceiver = new Runnable() {
        public void run() {
           // The thread ends at once if the input stream was never opened.
           if( _btDataInputStream==null ) return;

           try {
                while (!isReadCancel) {

                    synchronized (_locker) {
                        byte[] buffer = new byte[1024];
                        // Polls into a 1024-byte buffer with timeout argument 50 while holding
                        // _locker, then hands a copy of exactly the bytes read to the driver.
                        int size = P910nd.readInputStreamWithTimeout(_btDataInputStream, buffer, 50);

                        if (size > 0) {
                            // there is data!!!
                            byte[] dataBytes = new byte[size];
                            System.arraycopy(buffer, 0, dataBytes, 0, size);
                            driver.receiveFromDevice(dataBytes);
                        }


                    }
                    // Sleeping outside the lock gives write a chance to take _locker between
                    // polls.
                    Sleep(10);
                }
            }catch (Exception e) {
                e.printStackTrace();
                isReadCancel = true;
            }

        }
    };

}
