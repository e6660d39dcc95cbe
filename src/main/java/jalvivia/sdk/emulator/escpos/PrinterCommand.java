/*
 * One command of the ESC/POS byte stream, found by EscPosEmulator.getCommand at input_pointer.
 * apply draws or changes the emulator's state and leaves a log line in commandMessage; the caller
 * then moves input_pointer on by get_length. Parameters are read relative to the command's first
 * byte: setParamPos chooses where, and each read moves on.
 */
package jalvivia.sdk.emulator.escpos;

import android.graphics.Color;

public abstract class PrinterCommand {

    private int paramPos = 0;

    public abstract void apply(EscPosEmulator printer);

    public abstract int get_length();

    void setParamPos(int pos) {
        paramPos = pos;
    }

    /**
     * Past the end of the data it reads 0, as if the stream were padded with NULs.
     */
    byte readByte(EscPosEmulator printer) {
        int pos = printer.input_pointer + paramPos++;
        return pos < printer.data.length ? printer.data[pos] : 0;
    }

    byte[] readBytes(EscPosEmulator printer, int count) {
        byte[] bytes = new byte[count];
        for (int i = 0; i < count; i++)
            bytes[i] = readByte(printer);
        return bytes;
    }

    /**
     * A count sent as low byte then high byte (nL nH, pL pH, xL xH ...).
     */
    int read16(EscPosEmulator printer) {
        int low = readByte(printer) & 0xFF;
        return low + (readByte(printer) & 0xFF) * 256;
    }

    /**
     * Reads raster data (rows of (width+7)/8 bytes, most significant bit leftmost, 1 = black) and
     * returns its pixels, each dot stretched to scaleX by scaleY.
     */
    int[] readRaster(EscPosEmulator printer, int width, int rows, int scaleX, int scaleY) {
        int rowBytes = (width + 7) / 8;
        byte[] raster = readBytes(printer, rowBytes * rows);
        int w = width * scaleX;
        int[] pixels = new int[w * rows * scaleY];
        for (int y = 0; y < rows * scaleY; y++)
            for (int x = 0; x < w; x++) {
                int dot = x / scaleX;
                int b = raster[(y / scaleY) * rowBytes + dot / 8];
                pixels[y * w + x] = (b & (0x80 >> (dot % 8))) != 0 ? Color.BLACK : Color.WHITE;
            }
        return pixels;
    }
}
