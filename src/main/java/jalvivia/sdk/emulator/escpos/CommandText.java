/*
 * A run of printable bytes. Each byte is drawn from the BitmapFont glyph of the current code page
 * and font (A: 12x32, B: 9x22 cells), stretched by the character size, with character spacing,
 * underline and reverse print, and added to the line buffer; a character that does not fit in the
 * print area first prints the line (wrap).
 */
package jalvivia.sdk.emulator.escpos;

import android.graphics.Color;

import java.io.UnsupportedEncodingException;

class CommandText extends PrinterCommand {

    private final int length;

    CommandText(int length) {
        this.length = length;
    }

    @Override
    public void apply(EscPosEmulator printer) {
        setParamPos(0);
        byte[] text = readBytes(printer, length);
        int cw = printer.font == 0 ? 12 : 9;
        int ch = printer.font == 0 ? 32 : 22;
        int w = (cw + printer.charSpacing) * printer.widthMul;
        int h = ch * printer.heightMul;
        for (byte b : text) {
            int[] glyph = BitmapFont.getPixels(b & 0xFF, printer, printer.font);
            int[] pixels = new int[w * h];
            for (int y = 0; y < h; y++)
                for (int x = 0; x < w; x++) {
                    int gx = x / printer.widthMul;
                    boolean ink = gx < cw && Color.red(glyph[(y / printer.heightMul) * cw + gx]) < 128;
                    if (y >= h - printer.underline)
                        ink = true;
                    pixels[y * w + x] = ink != printer.inverse ? Color.BLACK : Color.WHITE;
                }
            if (printer.lineDrawBuffer.x > 0 && printer.lineDrawBuffer.x + w > printer.areaWidth)
                printer.lineDrawBuffer.flush(printer.lineSpacing);
            printer.lineDrawBuffer.add(new LineDrawBufferItem(printer.lineDrawBuffer.x, w, h, pixels));
        }
        try {
            printer.commandMessage = "Text: " + new String(text, printer.codePageName);
        } catch (UnsupportedEncodingException e) {
            printer.commandMessage = "Text: " + length + " bytes";
        }
    }

    @Override
    public int get_length() {
        return length;
    }
}
