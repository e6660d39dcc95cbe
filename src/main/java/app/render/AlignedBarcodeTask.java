/*
 * Renders a barcode limited to maxWidth and places it inside a 16-pixel border on a canvas that is
 * maxWidth + 32 pixels wide and 32 taller than the drawing. The barcode is shifted left, right or
 * center according to the command's alignment. Colors and maxWidth come from setters, which must
 * run before call to affect the result. The BarcodeResult carries either the bitmap or an error
 * message.
 */
package app.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import java.util.concurrent.Callable;

import jalvivia.api.attributes.AttributesBarcode;
import jalvivia.api.command.CommandBarcode;
import jalvivia.sdk.barcode.BarCodeDraw;

public class AlignedBarcodeTask implements Callable {

    private final CommandBarcode command;

    private int foregroundColor = Color.BLACK;
    private int backgroundColor = Color.WHITE;
    /**
     * With this default, the canvas comes out 9999 + 32 = 10031 pixels wide.
     */
    private int maxWidth = 9999;

    public AlignedBarcodeTask(String barcodeString, AttributesBarcode attributesBarcode, Context context) {
        this.command = new CommandBarcode(barcodeString, attributesBarcode);

    }


    @Override
    public BarcodeResult call() {
        BarcodeResult barcodeResult = new BarcodeResult();


        int width, height;

        try {
            Bitmap barCodeSrc = BarCodeDraw.drawCode(command, maxWidth, backgroundColor, foregroundColor);
            if (barCodeSrc == null) {
                barcodeResult.errorMessage = "Barcode is null";
                return barcodeResult;
            }

            width = barCodeSrc.getWidth();
            height = barCodeSrc.getHeight();

            int innerPadding = 16;
            int targetWidth = maxWidth+innerPadding*2;
            int targetHeight = height + innerPadding * 2;
            // A drawing wider than the limit is refused rather than clipped, which leaves bitmap
            // null.
            if (width<=maxWidth) {
                barcodeResult.bitmap = Bitmap.createBitmap(targetWidth, targetHeight, barCodeSrc.getConfig());
                barcodeResult.bitmap.eraseColor(backgroundColor);

                int[] pixels = new int[width * height];
                barCodeSrc.getPixels(pixels, 0, barCodeSrc.getWidth(), 0, 0, barCodeSrc.getWidth(), barCodeSrc.getHeight());

                int offset;
                // Example with maxWidth 384 and a 300-pixel barcode: right gives 84, center gives
                // 42 and anything else gives 0. Adding the padding makes these 100, 58 or 16.
                if ("right".equals(command.getAlignment())) {
                    offset = maxWidth - width;
                } else if ("center".equals(command.getAlignment())) {
                    offset = (maxWidth - width) / 2;
                } else {
                    offset = 0;
                }
                offset += innerPadding;

                // setPixels replaces pixels instead of blending them, so the drawing's own
                // background fills its rectangle.
                barcodeResult.bitmap.setPixels(pixels, 0, width, offset, innerPadding, width, height);
            } else {
                barcodeResult.bitmap = null;
                barcodeResult.errorMessage = "width overflow";
            }
            return barcodeResult;
        } catch (Exception e) {
            e.printStackTrace();
            // If the exception is thrown after the canvas was created, bitmap stays set alongside
            // the message. The message is null when the exception carries none.
            barcodeResult.errorMessage = e.getLocalizedMessage();
            return barcodeResult;
        }
    }

    public void setForegroundColor(int foregroundColor) {
        this.foregroundColor = foregroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setMaxWidth(int maxWidth) {
        this.maxWidth = maxWidth;
    }

    public static class BarcodeResult {
        public Bitmap bitmap = null;
        public String errorMessage = null;
    }
}
