/*
 * Sends print data to a networked printer over a raw TCP socket (port 9100 unless set otherwise)
 * and passes anything the printer sends back to the callback. connect() or the first write() opens
 * the socket and starts one background reader thread. write() splits the data into chunks and
 * reports each chunk it sends through the injected callback. The reader and the writer share the
 * socket streams and take turns on _locker, so a write never overlaps a read poll. When write()
 * runs without a prior connect(), it opens the connection itself and closes it again after
 * sending.
 */
package jalvivia.sdk.transport;

import android.net.TrafficStats;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;

public class P910nd implements Transport {
    Transport.CallBack driver = null;
    /**
     * Largest slice written per stream call; a 70000-byte job goes out as 32375, 32375 and 5250
     * bytes.
     */
    private static final int BUF_SIZE = 32375;
    private String host;
    private int port = 9100;
    /**
     * Set by a successful connect() and cleared by disconnect(); write() uses it to decide whether
     * to open and close the socket around its own call.
     */
    private boolean isConnect = false;
    private Socket socket = null;
    private DataOutputStream stream;
    private DataInputStream dataInputStream;
    /**
     * Held by the reader for each read poll and by write() for the whole send, so the two never
     * use the socket at the same time.
     */
    private final Object _locker = new Object();
    private Thread _readingThread = null;
    /**
     * Starts true so no reader runs until StartReadingThread clears it; disconnect() and reader
     * errors set it back to end the loop.
     */
    boolean isReadCancel = true;
    private void Sleep(int t){try { Thread.sleep(t); } catch (InterruptedException e) { e.printStackTrace(); } }
         /**
          * Opens a socket only when none exists. Returns "ok" on success or reuse, or the
          * exception message when resolving or connecting fails. An error while starting the
          * reader is only logged, and the call still returns "ok".
          */
         private String _connect() {
             if (socket == null) {
                 showToast("Connecting");
                 try {
                     // Tags traffic from this thread in Android's network statistics, using the
                     // thread id as the tag.
                     TrafficStats.setThreadStatsTag((int) Thread.currentThread().getId());
                     // use a longer connect timeout when the host answers a reachability check
                     int TCPTimeout = 5000;
                     try {
                         InetAddress address = InetAddress.getByName(host);
                         if (address.isReachable(1000)) {
                             TCPTimeout = 30000;
                         }
                     } catch (Exception e) {}
                     socket = new Socket();
                     socket.connect(new InetSocketAddress(host, port), TCPTimeout);
                     socket.setKeepAlive(true);

                     socket.setReuseAddress(false);

                     stream = new DataOutputStream(socket.getOutputStream());
                     showToast("Connected");
                 } catch (Exception e) {
                     e.printStackTrace();
                     // the failed socket is dropped, so the next call connects anew
                     try {socket.close();} catch (Exception ignored) {}
                     socket = null;
                     return e.getLocalizedMessage();
                 }
                 try {
                     dataInputStream = new DataInputStream(socket.getInputStream());
                     StartReadingThread();
                 }
                 catch (Exception e) {e.printStackTrace();}
             }
             else{
                 showToast("Connect reuse open socket");
             }
             return "ok";
         }
    /**
     * Waits up to timeoutMillis for at least one byte and reads only what available() reports, so
     * the read itself does not block. It returns as soon as anything arrives: 300 waiting bytes
     * with a 1024-byte buffer return 300 at once. It returns 0 on timeout.
     */
    static int readInputStreamWithTimeout(InputStream is, byte[] b, int timeoutMillis)
            throws IOException  {
        long maxTimeMillis = System.currentTimeMillis() + timeoutMillis;
        int readMin=1;
        int bufferOffset = 0;
        while (System.currentTimeMillis() < maxTimeMillis && bufferOffset<readMin) {
            int available = is.available();
            int readLength = Math.min(available, b.length - bufferOffset);

            if (readLength>0) {
                bufferOffset += is.read(b, bufferOffset, readLength);
                continue;
            }

                try {
                    // Polls in 1 ms steps so the loop can keep to the deadline.
                    Thread.sleep(1);
                } catch (InterruptedException  e) {
                    e.printStackTrace();
                }

        }
        return bufferOffset;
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
    private final Runnable readerReceiver = new Runnable() {
        @Override
        public void run() {
             // Copies each poll's bytes into an array of exactly that size before handing them to
             // the driver. The loop stops on the first exception by setting isReadCancel.
             if (dataInputStream != null) {
                 try {
                     while (!isReadCancel){

                             // The lock is held for only one 50 ms poll; the 10 ms sleep outside
                             // it lets a waiting write() take the lock.
                             synchronized (_locker) {
                                 byte[] buffer = new byte[1024];
                                 int l = readInputStreamWithTimeout(dataInputStream,buffer,50);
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
        }
    };
    @Override
    public String connect() {
        // The flag is set only when the socket opened, so after a failed attempt write() connects
        // for itself.
        String answer = _connect();
        isConnect = "ok".equals(answer);
        return answer;
    }
    @Override
    public void disconnect() {
        isConnect = false;
        isReadCancel=true;
        Sleep(200);
        _readingThread = null;
        if (dataInputStream!=null){
            try {dataInputStream.close();} catch (Exception e){}
        }
        if(stream!=null){
            try {
                stream.flush();
                stream.close();
            } catch (IOException e) {e.printStackTrace();}
            stream=null;
        }
        if(socket != null){
            try {socket.close();} catch (IOException e) {e.printStackTrace();}
            socket=null;
        }
    }
    @Override
    public void injectDriver(Transport.CallBack d) {driver=d;}
    @Override
    public boolean isConnected() {
        return isConnect;
    }

    /**
     * The port arrives as text, and Integer.parseInt throws NumberFormatException for a
     * non-numeric value.
     */
    public void setConnectParam(String _host, String _port){
        host = _host;
        port = Integer.parseInt(_port);
    }
    /**
     * Status text goes to the driver's transportMessage; nothing is sent before a driver is
     * injected.
     */
    void showToast(String s){
        if (driver!=null) driver.transportMessage(s);
    }
    @Override
    public String write(byte[] bytes){
        String out = "ok";
        try{
            if (!isConnect){
                out=_connect();
                if (!"ok".equals(out)){ return out; }
            }

            if (stream != null){
                synchronized ( _locker ) {
                    long sizeBeforeWrite =  1;
                    int offset=0, toSend=1;
                    byte[] bytesToTransmit = new byte[BUF_SIZE];
                    // the written count is taken from how much the stream size grew
                    while (bytes.length>0 && offset<bytes.length && sizeBeforeWrite>0) {
                        // Each pass copies up to BUF_SIZE bytes from offset into the reused
                        // buffer. The loop ends when all bytes are sent or when a write adds
                        // nothing to the stream size.
                        toSend = Math.min(BUF_SIZE, (bytes.length - offset)) ;
                        System.arraycopy(bytes, offset, bytesToTransmit, 0, toSend);
                        try {
                            sizeBeforeWrite=stream.size();
                            stream.write(bytesToTransmit, 0, toSend);
                            sizeBeforeWrite=stream.size()-sizeBeforeWrite;
                            offset+=(int)sizeBeforeWrite;
                            if(sizeBeforeWrite>0){
                                byte[] dataSend = new byte[((int)sizeBeforeWrite)];
                                System.arraycopy(bytesToTransmit, 0, dataSend, 0, (int)sizeBeforeWrite);
                                // Only the bytes actually counted are reported to the driver as
                                // sent.
                                driver.sentToDevice(dataSend);
                            }
                        }catch (SocketException e){
                            e.printStackTrace();
                            disconnect();
                            return e.getLocalizedMessage();
                        }
                    }
                    try {
                        stream.flush();
                    } catch (Exception e){
                    }
                }
            }
            // For a one-off write made without connect(), the connection opened above is flushed
            // and closed again.
            if (!isConnect ) {
                if (stream!=null) stream.flush();
                disconnect();
            }
        }
        catch (Exception e){
            out = e.getLocalizedMessage();
            e.printStackTrace();
        }
        return out;
    }
}
