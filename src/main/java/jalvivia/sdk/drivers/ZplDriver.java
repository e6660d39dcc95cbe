/*
 * Drives ZPL label printers by rendering text to bitmaps and sending images as hex-encoded graphic
 * data. Every write, including the profile's init and finish bytes, goes through bytes. graphics
 * packs the pixel buffer with GraphLibrary.rasterFormat and hex-encodes it, and scrollPaper sends
 * a feed sized from the profile density.
 */
package jalvivia.sdk.drivers;

import android.content.Context;
import android.graphics.Bitmap;

import jalvivia.api.attributes.AttributesImage;
import jalvivia.api.attributes.AttributesString;
import jalvivia.sdk.dao.PrinterEntity;
import jalvivia.sdk.utils.GraphLibrary;
import jalvivia.sdk.utils.JalviviaHelper;

public class ZplDriver extends AbstractDriverWithTransport  {


    final PrinterEntity printerProfile;

    @Override
    public PrinterEntity getPrinterProfile() {
        return printerProfile;
    }


    public ZplDriver(PrinterEntity printerProfile, Context ctx) {
        setContext(ctx);
        this.printerProfile = printerProfile;
    }

    @Override
    public void initialize() {
        bytes(JalviviaHelper.getBytes(printerProfile.getBytes_init()));
    }

    @Override
    public void finish() {
        bytes(
                JalviviaHelper.getBytes(printerProfile.getBytes_finish())
        );
    }

    @Override
    public void text(String text, AttributesString attr) {
        text_as_image(text, attr);
    }

    @Override
    public final void text_as_image(String _text, AttributesString attr) {
        String text = _text.trim();
        if (text.length() < 1) return;

        AttributesImage attrImg = new AttributesImage(0);
        try {
            Bitmap bmp = AbstractDriver.drawText(text, attr, getPrinterProfile());
            printImage(bmp, attrImg);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            // Running out of memory while rendering or printing sets an empty error message
            // instead of propagating.
            setErrorMessage("");
        }
    }

    @Override
    protected void graphics(byte[] imgBitmapBuff, int mWidth, int mHeight) {

        // Nothing is sent when the driver has failed or the job is cancelled.
        if (isError() || isCancelled()) return;

        try {

            // Bytes per row at 8 pixels per byte; e.g. mWidth 384 gives 48, so mHeight 100 means
            // 4800 data bytes and 9600 hex characters.
            int mWidthByte = (mWidth >> 3);
            int h = mHeight;

            // One string carries the height, the total byte count twice, the bytes per row, then
            // the hex of the first mWidthByte * h packed bytes.
            bytes((""
                    + (mHeight) + ""
                    + (mWidthByte * h) + ""
                    + (mWidthByte * h) + ""
                    + mWidthByte + ""
                    + (bytesToHex(GraphLibrary.rasterFormat(imgBitmapBuff, mWidth,mHeight), mWidthByte * h)) + "").getBytes());

        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    static private final char[] HEX_ARRAY = "0123456789ABCDEF".toCharArray();

    /**
     * Encodes the first len bytes as two uppercase hex digits each, high nibble first, e.g. 0xA5
     * becomes "A5"; bytes shorter than len throws ArrayIndexOutOfBoundsException.
     */
    private static String bytesToHex(byte[] bytes, int len) {
        char[] hexChars = new char[len * 2];
        for (int j = 0; j < len; j++) {
            // Masking with 0xFF turns negative bytes into 0 to 255 so both nibbles index HEX_ARRAY
            // within range.
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = HEX_ARRAY[v >>> 4];
            hexChars[j * 2 + 1] = HEX_ARRAY[v & 0x0F];
        }
        return new String(hexChars);
    }

    @Override
    public void cutPaper() {
    }

    @Override
    public void scrollPaper(int n) {
        // Scales 32 dots from density 203 to the profile density with integer division, e.g.
        // density 300 gives 9600 / 203 = 47; n is not used.
        int dots = (32*(printerProfile.getDensity())/203);
        bytes(("" + dots + "" + (dots - 1) + "").getBytes());
    }


    @Override
    public void receiveFromDevice(byte[] bytes) {
        // Device traffic goes to the current job task when one is set and is dropped otherwise.
        if (jobTask !=null) jobTask.receiveFromDevice(bytes);
    }

    @Override
    public void sentToDevice(byte[] bytes) {
        if (jobTask !=null) jobTask.sentToDevice(bytes);
    }
}
