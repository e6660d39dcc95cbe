/*
 * Raster images, printed at once: GS v 0 m xL xH yL yH (m 1 doubles the width, 2 the height),
 * Star ESC GS S m xL xH yL yH n, Star ESC X 4 x y, Star ESC k n1 n2 (24 rows) and ESC * a hL hH
 * (rows as wide as the print area). x counts bytes, y rows.
 */
package jalvivia.sdk.emulator.escpos;

class CommandRasterImage extends PrinterCommand {

    private final int length;

    CommandRasterImage(int length) {
        this.length = length;
    }

    @Override
    public void apply(EscPosEmulator printer) {
        setParamPos(0);
        int c0 = readByte(printer);
        int c1 = readByte(printer);
        int widthBytes;
        int rows;
        int scaleX = 1;
        int scaleY = 1;
        String name;
        if (c0 == 0x1D) {
            setParamPos(3);
            int m = readByte(printer) & 3;
            scaleX = (m & 1) + 1;
            scaleY = (m >> 1) + 1;
            widthBytes = read16(printer);
            rows = read16(printer);
            name = "GS v 0 " + m;
        } else if (c1 == 0x1D) {
            setParamPos(4);
            widthBytes = read16(printer);
            rows = read16(printer);
            readByte(printer);
            name = "ESC GS S";
        } else if (c1 == 'X') {
            setParamPos(3);
            widthBytes = readByte(printer) & 0xFF;
            rows = readByte(printer) & 0xFF;
            name = "ESC X 4";
        } else if (c1 == 'k') {
            widthBytes = read16(printer);
            rows = 24;
            name = "ESC k";
        } else {
            setParamPos(3);
            rows = read16(printer);
            widthBytes = printer.areaWidth / 8;
            name = "ESC * a";
        }
        int[] pixels = readRaster(printer, widthBytes * 8, rows, scaleX, scaleY);
        printer.lineDrawBuffer.add(new LineDrawBufferItem(printer.lineDrawBuffer.x, widthBytes * 8 * scaleX, rows * scaleY, pixels));
        printer.lineDrawBuffer.flush_img();
        printer.commandMessage = name + " - Raster image " + widthBytes * 8 + "x" + rows;
    }

    @Override
    public int get_length() {
        return length;
    }
}
