/*
 * Turns a barcode command into a bitmap. The type string picks an encoder, the data is trimmed
 * where a symbology takes a shorter form, and then module width, bar height, text position, font
 * size and side margin are set. After encoding, the module width is narrowed step by step until
 * the measured symbol fits maxWidth. The result is rendered onto a bitmap filled with bgColor. It
 * returns null for an unknown type, or when the symbol is still too wide at module width 2.
 */
package jalvivia.sdk.barcode;

import app.barcode.BarcodeFactory;

import uk.org.okapibarcode.backend.Ean;
import uk.org.okapibarcode.backend.HumanReadableLocation;
import uk.org.okapibarcode.backend.Symbol;
import uk.org.okapibarcode.graphics.TextAlignment;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import render.CanvasRenderer;

import jalvivia.api.command.CommandBarcode;

public class BarCodeDraw {
    public static Bitmap drawCode(CommandBarcode cb, int maxWidth, int bgColor, int color) {


        String code = cb.getData();
        int codeLen = code.length();

        Symbol sym = null;

        // Encoders are picked by the factory's numeric symbology id
        switch (cb.getType()) {
            case "databar_trunc":
            case "databar_omni":
                sym = BarcodeFactory.createEncoder(29);
                break;
            case "databar_expand":
                sym = BarcodeFactory.createEncoder(31);
                break;
            case "databar_limit":
                sym = BarcodeFactory.createEncoder(30);
                break;
            case "codabar":
                sym = BarcodeFactory.createEncoder(18);
                break;

            case "upc_e":
                sym = BarcodeFactory.createEncoder(37);
                // An 8-character UPC-E value drops its last character, the check digit, so
                // 01234565 becomes 0123456; any other length passes through as is.
                if (codeLen == 8) code = code.substring(0, 7);
                break;

            case "ean8":
            case "jan8": {
                sym = BarcodeFactory.createEncoder(13);
                ((Ean) sym).setMode(Ean.Mode.EAN8);
                // EAN-8 uses the same trim: 8 characters become 7, and other lengths are left to
                // the encoder.
                if (codeLen == 8) code = code.substring(0, 7);
                break;
            }
            case "ean13":
            case "jan13": {
                sym = BarcodeFactory.createEncoder(13);
                ((Ean) sym).setMode(Ean.Mode.EAN13);
                // EAN-13 trims 13 characters to 12, and UPC-A below trims 12 to 11, by the same
                // rule.
                if (codeLen == 13) code = code.substring(0, 12);
                break;
            }

            case "upc_a": {
                sym = BarcodeFactory.createEncoder(34);
                if (codeLen == 12) code = code.substring(0, 11);
                break;
            }
            case "gs1_128":
            case "code128":
                sym = BarcodeFactory.createEncoder(20);
                break;
            case "code93":
                sym = BarcodeFactory.createEncoder(25);
                break;
            case "code39":
                sym = BarcodeFactory.createEncoder(8);

                // A value framed by code39 start and stop asterisks, such as *ABC*, is stripped to
                // ABC; data without both asterisks is kept whole.
                if (code.charAt(0) == '*' && code.charAt(codeLen - 1) == '*') {// снимаем звездочки
                    code = code.substring(1, codeLen - 1);
                }
                break;
            case "itf":
                sym = BarcodeFactory.createEncoder(3);
                break;
        }

        // Any type not matched above leaves sym null and yields no bitmap.
        if (sym == null) return null;

        int width = cb.getWidth();// Ширина "линии1" штрих кода в точках принтера
        sym.setModuleWidth(width);
        sym.setBarHeight(cb.getHeight());
        sym.setHumanReadableAlignment(TextAlignment.CENTER);
        sym.setHumanReadableLocation(HumanReadableLocation.NONE);

        // HRI - readable human
        switch (cb.getHri()) {
            case "above":
                sym.setHumanReadableLocation(HumanReadableLocation.TOP);
                break;
            case "below":
                sym.setHumanReadableLocation(HumanReadableLocation.BOTTOM);
                break;
            case "both":
                // The library places the text on one side only: below.
                sym.setHumanReadableLocation(HumanReadableLocation.BOTTOM);
                break;
        }

        // Font size
        if (cb.getFont() == 1)
            sym.setFontSize(24);
        if (cb.getFont() == 2)
            sym.setFontSize(19);

        if (sym.getHumanReadableLocation() != HumanReadableLocation.NONE) {
            // Label margin
            switch (cb.getHri()) {
                case "below":
                case "both":
                    // Text below the bars gets a horizontal margin of ten times the module width,
                    // so width 3 gives 30; text on top gets none.
                    sym.setQuietZoneHorizontal(cb.getWidth() * 10);
                    break;
            }
        }

        // The measured width is only valid after setContent, so the loop below re-sets data after
        // every width change.
        sym.setContent(code); // ширина кода меняется от 2 до заданной cb.getWidth()
        int barCodeWidth = sym.getWidth();

        if (maxWidth > 0) {

            // Example: at module width 3 the symbol measures 330 against a maxWidth of 300, so the
            // loop tries 2, rescales the margin to 20, re-encodes and measures again. The loop
            // never goes below 2, and the check after it returns null if the symbol is still too
            // wide. A maxWidth of zero or less skips fitting entirely.
            while (barCodeWidth > maxWidth && width > 2) {
                width -= 1;
                sym.setModuleWidth(width);
                if (sym.getHumanReadableLocation() != HumanReadableLocation.NONE) {
                    // Label margin
                    switch (cb.getHri()) {
                        case "below":
                        case "both":
                            sym.setQuietZoneHorizontal(width * 10);
                            break;
                    }
                }
                sym.setContent(code);
                barCodeWidth = sym.getWidth();
            }
            if (barCodeWidth > maxWidth)
                return null;
        }

        // The bitmap takes the symbol's measured size, and the renderer scale of 1 maps each
        // measured unit to one pixel.
        Bitmap bm = Bitmap.createBitmap(sym.getWidth(), sym.getHeight(), Bitmap.Config.ARGB_8888);
        bm.eraseColor(bgColor);

        Canvas canvas = new Canvas(bm);
        CanvasRenderer renderer = new CanvasRenderer(canvas, 1d, bgColor, color);
        renderer.render(sym);
        return bm;

    }

}
