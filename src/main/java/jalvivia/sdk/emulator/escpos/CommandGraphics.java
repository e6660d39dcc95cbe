/*
 * GS ( L and GS 8 L graphics: function 112 stores a raster image (a, bx, by, c, xL xH yL yH in dots,
 * then rows of (x+7)/8 bytes) in the graphics buffer, stretched by bx and by; function 50 (or 2)
 * prints it. Other functions are only logged.
 */
package jalvivia.sdk.emulator.escpos;

class CommandGraphics extends BytesMultiPrinterCommand {

    CommandGraphics(EscPosEmulator parent) {
        super(parent, null);
    }

    @Override
    public void apply(EscPosEmulator printer) {
        super.apply(printer);
        setParamPos(1);
        String name = readByte(printer) == '8' ? "GS 8 L" : "GS ( L";
        setParamPos(name.equals("GS 8 L") ? 7 : 5);
        readByte(printer);
        int fn = readByte(printer) & 0xFF;
        if (fn == 112) {
            readByte(printer);
            int bx = readByte(printer);
            int by = readByte(printer);
            readByte(printer);
            int x = read16(printer);
            int y = read16(printer);
            printer.graphicsBuffer = new LineDrawBufferItem(0, x * bx, y * by, readRaster(printer, x, y, bx, by));
            printer.commandMessage = name + " fn 112 - Store raster graphics " + x + "x" + y;
        } else if (fn == 50 || fn == 2) {
            LineDrawBufferItem image = printer.graphicsBuffer;
            printer.lineDrawBuffer.add(new LineDrawBufferItem(printer.lineDrawBuffer.x, image.w, image.h, image.pixels));
            printer.lineDrawBuffer.flush_img();
            printer.commandMessage = name + " fn " + fn + " - Print graphics buffer";
        } else {
            printer.commandMessage = "[!] " + name + " fn " + fn + " - not emulated";
        }
    }
}
