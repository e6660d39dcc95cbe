/*
 * Collects all print data in memory and, on disconnect, renders it as ESC/POS output to an image
 * saved in the gallery. write() only appends the chunk and reports it. disconnect() joins the
 * chunks and runs the emulator over them, using code page cp437 and the printer profile's dots per
 * line. It then copies the emulator's pixel file into a bitmap, saves it and broadcasts the saved
 * name. Cancelled or failed jobs skip rendering, and their bytes are dropped.
 */
package jalvivia.sdk.transport;

import android.content.Intent;
import android.graphics.Bitmap;

import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

import jalvivia.sdk.emulator.escpos.EscPosEmulator;
import jalvivia.sdk.emulator.escpos.PrinterCommand;
import jalvivia.sdk.utils.Saver;

public class PrintToGallery implements Transport {
    Transport.CallBack driver=null;
    boolean isConnect = false;
    private final ArrayList<byte[]> buf = new ArrayList<>();
    public  void clear(){ buf.clear(); }
    public PrintToGallery(){
    }
    @Override
    public String connect() {
        isConnect = true;
        return "ok";

    }
    @Override
    public void disconnect() {
        isConnect = false;
        if (driver.isCancelled() || driver.isError()){ clear(); return; }
        try {
            EscPosEmulator emulator = new EscPosEmulator(driver.getContext(), this.getBuffer(), "cp437", driver.getPrinterProfile().getDots_per_line());
            // Steps through the commands one at a time. A failing command is skipped, but the
            // pointer still moves past it, so the loop cannot stall.
            while (!emulator.isEnd()) {
                emulator.commandMessage = null;
                PrinterCommand command = emulator.getCommand();
                try {
                    command.apply(emulator);
                } catch (Exception | Error ignored) {
                }
                emulator.input_pointer += command.get_length();
                // Rendering stops once the image passes 32000 rows.
                if(emulator.output_height>32000) break;
            }
            if(emulator.output_height>0) {
                Bitmap b = Bitmap.createBitmap(emulator.max_dots, emulator.output_height, Bitmap.Config.ARGB_8888);
                FileChannel channel = emulator.randomAccessFile.getChannel();
                // Maps exactly one bitmap's worth of bytes (row bytes times height) from the
                // emulator's file and reads them as ARGB_8888 pixels.
                MappedByteBuffer map = channel.map(FileChannel.MapMode.READ_WRITE, 0, b.getRowBytes() * b.getHeight());
                b.copyPixelsFromBuffer(map);
                channel.close();
                String saved = new Saver(driver.getContext()).saveToGallery(b);
                final Intent intentNewImage = new Intent("jalvivia.sdk.emulator.new_image");
                intentNewImage.putExtra("NAME", saved);
                driver.getContext().sendBroadcast(intentNewImage);
            }
            // The temporary pixel file is closed and deleted after every render, including when
            // nothing was drawn.
            emulator.randomAccessFile.close();
            emulator.file.delete();
        }catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void injectDriver(Transport.CallBack d) {
        driver=d;
    }
    @Override
    public boolean isConnected() { return isConnect;}
    /**
     * Joins the chunks in write order, so 3- and 5-byte chunks give an 8-byte array. It then
     * empties the list, so a second call returns an empty array.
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
        if(bytes.length>0){
            driver.sentToDevice(bytes);
        }
        return  "ok";
    }
}
