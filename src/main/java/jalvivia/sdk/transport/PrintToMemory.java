/*
 * Keeps written data in memory as a list of chunks for the caller to collect with getBuffer(). No
 * device, driver or callback is used, and connect() and disconnect() only toggle the flag.
 */
package jalvivia.sdk.transport;

import java.util.ArrayList;

public class PrintToMemory implements Transport {
    boolean isConnect = false;
    private final ArrayList<byte[]> buf = new ArrayList<>();
    public  void clear(){ buf.clear(); }
     public PrintToMemory(){ }
    @Override
    public String connect() {
        isConnect = true;
        return "ok";
    }
    @Override
    public void disconnect() {isConnect = false;}
    @Override
    public void injectDriver(Transport.CallBack d) { }
    @Override
    public boolean isConnected() { return isConnect;}
    /**
     * Joins the chunks in write order into one array and clears the list, so each byte is returned
     * only once.
     */
    public byte[] getBuffer(){
        int size = 0;
        int compressedPointer = 0;
        for (byte[] b  : buf
        ) { size+=b.length; }
        byte[] finalBuffer = new byte[size];
        for (byte[] b  : buf
        ) { for (byte b2 : b
        ) {
            finalBuffer[compressedPointer++] = b2;
        } }
        this.clear();
        return finalBuffer;
    }

    @Override
    public String write(byte[] bytes) {
        buf.add(bytes);
        return  "ok";
    }
}
