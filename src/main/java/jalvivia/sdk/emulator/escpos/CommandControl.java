/*
 * A single control byte: LF and FF print the line, HT moves to the next tab stop (every 8
 * characters), CR and the other control bytes are ignored.
 */
package jalvivia.sdk.emulator.escpos;

class CommandControl extends PrinterCommand {

    @Override
    public void apply(EscPosEmulator printer) {
        setParamPos(0);
        int c = readByte(printer);
        switch (c) {
            case 0x0A:
                printer.lineDrawBuffer.flush(printer.lineSpacing);
                printer.commandMessage = "LF - Print and line feed";
                break;
            case 0x0C:
                printer.lineDrawBuffer.flush(printer.lineSpacing);
                printer.commandMessage = "FF - Print (page mode not emulated)";
                break;
            case 0x09:
                int tab = 8 * ((printer.font == 0 ? 12 : 9) + printer.charSpacing) * printer.widthMul;
                printer.lineDrawBuffer.x = (printer.lineDrawBuffer.x / tab + 1) * tab;
                printer.commandMessage = "HT - Horizontal tab";
                break;
            case 0x0D:
                printer.commandMessage = "CR - Carriage return (ignored)";
                break;
            default:
                printer.commandMessage = "[!] 0x" + Integer.toHexString(c) + " - Control byte ignored";
        }
    }

    @Override
    public int get_length() {
        return 1;
    }
}
