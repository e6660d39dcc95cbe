/*
 * Draws a QR code from a ready command and surrounds it with a 16-pixel white border. When a
 * watermark is shown, a 24-pixel strip is added at the bottom for blue text. call returns null
 * when drawing yields nothing, and exceptions are not caught, so they reach the caller.
 */
package app.render;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.concurrent.Callable;

import jalvivia.api.command.CommandQRcode;
import jalvivia.sdk.barcode.QrCodeDraw;

import ru.a402d.rawbtprinter.RawPrinterApp;

public class QrBitmapTask implements Callable {
    CommandQRcode command;
    // set default 'black on white'

    public final int foregroundColor = Color.BLACK;
    public final int backgroundColor = Color.WHITE;

    public QrBitmapTask(CommandQRcode command1) {
        this.command = command1;
    }

    @Override
    public Bitmap call() {
        Bitmap sourceBitmap;
        sourceBitmap = QrCodeDraw.drawQR(command, -1, -1, foregroundColor);
        if (sourceBitmap == null) {
            return null;
        }

        int width = sourceBitmap.getWidth();
        int height = sourceBitmap.getHeight();
        if (RawPrinterApp.showWatermark()) {
            // Example: a 200x200 code becomes 232x256 with the watermark, leaving 40 pixels below
            // the code, or 232x232 without it.
            height += 24;
        }
        int x = 16;
        int y = 16;
        width += 32;
        height += 32;

        Bitmap scaledBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        scaledBitmap.eraseColor(backgroundColor);
        Canvas canvas = new Canvas(scaledBitmap);

        Paint paint = new Paint();
        paint.setColor(foregroundColor);

        canvas.drawBitmap(sourceBitmap, x, y, paint);

        // The text is drawn after the code, with its baseline one pixel above the bottom edge
        // inside that strip.
        if (RawPrinterApp.showWatermark()) {
            paint.setColor(Color.BLUE);
            paint.setTextSize(14);
            canvas.drawText("THERMALPRINT.EXAMPLE", 1, scaledBitmap.getHeight() - 1, paint);
        }

        return scaledBitmap;
    }
}
