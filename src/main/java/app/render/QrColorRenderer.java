/*
 * Draws a QR code with the set colors and width limit, then places it inside a 16-pixel border on
 * a canvas that is maxWidth + 32 wide and 32 taller than the code. The code is aligned left, right
 * or center according to the command. The QrResult holds either the bitmap or "wrong data" when
 * drawing yields nothing, or the encoder's message when it refuses the data. This method does no
 * width check, and the setters
 * must run before call.
 */
package app.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.concurrent.Callable;

import jalvivia.api.attributes.AttributesQRcode;
import jalvivia.api.command.CommandQRcode;
import jalvivia.sdk.barcode.QrCodeDraw;

public class QrColorRenderer implements Callable {

    private final CommandQRcode command;
    private int foregroundColor = Color.BLACK;
    private int backgroundColor = Color.WHITE;
    private int maxWidth = 9999;


    public QrColorRenderer(String qrString, AttributesQRcode attributesQRcode) {
        this.command = new CommandQRcode(qrString, attributesQRcode);
    }

    @Override
    public QrResult call() {
        QrResult barcodeResult = new QrResult();

        Bitmap barCodeSrc;
        try {
            barCodeSrc = QrCodeDraw.drawQR(command, maxWidth, backgroundColor, foregroundColor);
        } catch (Exception e) {
            // the encoder's message (e.g. "Input too long ...") is what the screen translates
            barcodeResult.errorMessage = e.getLocalizedMessage();
            return barcodeResult;
        }

        if (barCodeSrc == null) {
            barcodeResult.errorMessage = "wrong data";
            return barcodeResult;
        }

        int innerPadding = 16;
        // Canvas width depends only on maxWidth, not on the code; the default gives 10031 pixels.
        int targetWidth = maxWidth+innerPadding*2;
        int targetHeight = barCodeSrc.getHeight() + innerPadding * 2;

        barcodeResult.bitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
        barcodeResult.bitmap.eraseColor(backgroundColor);
        int offset = 0;
        // Example: maxWidth 384 and a 300-wide code give 84 for right, 42 for center and 0
        // otherwise, which become 100, 58 or 16 after padding.
        if ("right".equals(command.getAlignment())) {
            offset = maxWidth-barCodeSrc.getWidth();
        } else if ("center".equals(command.getAlignment())) {
            offset = (maxWidth - barCodeSrc.getWidth()) / 2;
        }
        offset+=innerPadding;

        Canvas canvas = new Canvas(barcodeResult.bitmap);
        Paint paint = new Paint();
        paint.setColor(foregroundColor);
        // drawBitmap composites over the fill, so transparent parts of the code show the
        // background color.
        canvas.drawBitmap(barCodeSrc, offset, innerPadding, paint);

        return barcodeResult;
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

    public static class QrResult {
        public Bitmap bitmap = null;
        public String errorMessage = null;
    }
}
