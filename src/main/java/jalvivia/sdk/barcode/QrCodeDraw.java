/*
 * Encodes the command data as a QR code with no text and no side margin, and scales it by the
 * command's multiplier. The multiplier is lowered until the width fits maxWidth, and the method
 * returns null once it falls below 1.
 */
package jalvivia.sdk.barcode;

import uk.org.okapibarcode.backend.HumanReadableLocation;
import uk.org.okapibarcode.backend.QrCode;
import uk.org.okapibarcode.backend.Symbol;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import render.CanvasRenderer;

import jalvivia.api.command.CommandQRcode;

public class QrCodeDraw {

    public static Bitmap drawQR(CommandQRcode cq, int maxWidth, int color, int bgColor) {

        Symbol sym = new QrCode();
        sym.setHumanReadableLocation(HumanReadableLocation.NONE);
        sym.setQuietZoneHorizontal(0);

        String code =  cq.getData();
        sym.setContent(code);

        int scale = cq.getMultiply();
        int width = scale * sym.getWidth();

        if (maxWidth > 0) {
            // Shrink the module scale until the code fits
            while (width > maxWidth) {
                scale -= 1;
                width = scale * sym.getWidth();
            }
        }
        // This check also catches a multiplier that starts at zero or below.
        if (scale < 1)
            return null;
        Bitmap bm = Bitmap.createBitmap(width, scale * sym.getHeight(), Bitmap.Config.ARGB_8888);
        bm.eraseColor(bgColor);
        Canvas canvas = new Canvas(bm);

        CanvasRenderer renderer = new CanvasRenderer(canvas, scale, color, bgColor);
        renderer.render(sym);

        return bm;

    }

}
