/*
 * Bit images in column format, each column bytesPerColumn bytes from top to bottom with the most
 * significant bit on top: ESC * m nL nH (m 0, 1, 5: 8 dots high; 32, 33, 39: 24; 73: 48, one dot
 * per column at every density), Star ESC X n1 n2 (24 dots), which go into the line buffer, and
 * GS * x y (x*8 columns of y bytes), which is kept until GS / prints it.
 */
package jalvivia.sdk.emulator.escpos;

import android.graphics.Color;

class CommandBitImage extends PrinterCommand {

    private final int length;

    CommandBitImage(int length) {
        this.length = length;
    }

    @Override
    public void apply(EscPosEmulator printer) {
        setParamPos(0);
        boolean gs = readByte(printer) == 0x1D;
        int c = readByte(printer);
        int columns;
        int bytesPerColumn;
        String name;
        if (gs) {
            columns = (readByte(printer) & 0xFF) * 8;
            bytesPerColumn = readByte(printer) & 0xFF;
            name = "GS * - Define downloaded bit image ";
        } else if (c == 'X') {
            columns = read16(printer);
            bytesPerColumn = 3;
            name = "ESC X - Star bit image ";
        } else {
            int m = readByte(printer) & 0xFF;
            columns = read16(printer);
            bytesPerColumn = m == 73 ? 6 : m >= 32 ? 3 : 1;
            name = "ESC * " + m + " - Bit image ";
        }
        int h = bytesPerColumn * 8;
        int[] pixels = new int[columns * h];
        for (int x = 0; x < columns; x++)
            for (int b = 0; b < bytesPerColumn; b++) {
                int v = readByte(printer);
                for (int bit = 0; bit < 8; bit++)
                    pixels[(b * 8 + bit) * columns + x] = (v & (0x80 >> bit)) != 0 ? Color.BLACK : Color.WHITE;
            }
        printer.commandMessage = name + columns + "x" + h;
        if (gs) {
            printer.downloadedImage = new LineDrawBufferItem(0, columns, h, pixels);
            return;
        }
        if (printer.lineDrawBuffer.x > 0 && printer.lineDrawBuffer.x + columns > printer.areaWidth)
            printer.lineDrawBuffer.flush(printer.lineSpacing);
        printer.lineDrawBuffer.add(new LineDrawBufferItem(printer.lineDrawBuffer.x, columns, h, pixels));
    }

    @Override
    public int get_length() {
        return length;
    }
}
