/*
 * The fixed-length commands: ESC @ and the print modes (ESC !, ESC E/G, ESC -, ESC M, ESC SP,
 * GS !, GS B), justification and positions (ESC a, ESC $, ESC \, GS L, GS W), line spacing and
 * feeds (ESC 2, ESC 3, ESC J, ESC d), code pages (ESC t, Star ESC GS t), bar code size (GS h,
 * GS w), cuts (GS V, ESC i, ESC m) and printing the downloaded bit image (GS /).
 */
package jalvivia.sdk.emulator.escpos;

/**
 * Handles every command with a fixed byte count; the caller passes that count, and apply chooses
 * the action by the command byte, so the count itself matters only to GS V.
 */
class CommandSetting extends Bytes3PrinterCommand {

    /**
     * ESC t numbers (Epson) and ESC GS t numbers (Star), each followed by the code page it selects;
     * only pages that BitmapFont has glyphs for are listed.
     */
    private static final int[] EPSON_PAGES = {0, 437, 2, 850, 3, 860, 4, 863, 5, 865, 14, 737, 16, 1252,
            17, 866, 18, 852, 19, 858, 33, 775, 46, 1251, 47, 1253, 51, 1257};
    /**
     * Flat pairs: the even index is n, the next one the page; several Star numbers (0, 1, 3)
     * select the same cp437.
     */
    private static final int[] STAR_PAGES = {0, 437, 1, 437, 3, 437, 4, 858, 5, 852, 6, 860, 8, 863,
            9, 865, 10, 866, 15, 737, 32, 1252, 34, 1251};

    private final int length;

    CommandSetting(int length) {
        this.length = length;
    }

    @Override
    public int get_length() {
        return length;
    }

    @Override
    public void apply(EscPosEmulator printer) {
        setParamPos(0);
        // A first byte of 0x1D selects the GS switch; any other first byte is taken as ESC.
        boolean gs = readByte(printer) == 0x1D;
        int c = readByte(printer) & 0xFF;
        // The read at position 2 skips the 't', so n comes from position 3.
        if (c == 0x1D) { // Star ESC GS t n
            readByte(printer);
            int n = readByte(printer) & 0xFF;
            printer.commandMessage = codePage(printer, STAR_PAGES, n, "ESC GS t " + n);
            return;
        }
        setParamPos(2);
        int n = readByte(printer) & 0xFF;
        // Position is set back to 2 because readByte advanced it; n16 reads the two bytes starting
        // there for the nL nH commands (ESC $, ESC \, GS L, GS W).
        setParamPos(2);
        int n16 = read16(printer);
        String name = (gs ? "GS " : "ESC ") + (char) c + " " + n;
        if (gs) {
            switch (c) {
                case '!':
                    // Bits 4-6 give the width, bits 0-2 the height, each plus one: n 0x11 gives
                    // 2x2, n 0x70 gives 8x1; bits 3 and 7 are ignored.
                    printer.widthMul = ((n >> 4) & 7) + 1;
                    printer.heightMul = (n & 7) + 1;
                    printer.commandMessage = name + " - Select character size " + printer.widthMul + "x" + printer.heightMul;
                    break;
                case 'B':
                    printer.inverse = (n & 1) == 1;
                    printer.commandMessage = name + " - White/black reverse print " + (printer.inverse ? "on" : "off");
                    break;
                case 'h':
                    printer.barcode.setHeight(n);
                    printer.commandMessage = name + " - Set bar code height";
                    break;
                case 'w':
                    printer.barcode.setWidth(n);
                    printer.commandMessage = name + " - Set bar code width";
                    break;
                case '/':
                    // Uses the image kept by an earlier GS *, and GS / ignores its own mode byte;
                    // without a GS * the image is null and apply throws, which PreviewTask logs as
                    // [!].
                    LineDrawBufferItem image = printer.downloadedImage;
                    printer.lineDrawBuffer.add(new LineDrawBufferItem(printer.lineDrawBuffer.x, image.w, image.h, image.pixels));
                    printer.lineDrawBuffer.flush_img();
                    printer.commandMessage = name + " - Print downloaded bit image";
                    break;
                case 'L':
                    printer.leftMargin = n16;
                    printer.commandMessage = "GS L " + n16 + " - Set left margin";
                    break;
                case 'W':
                    printer.areaWidth = n16;
                    printer.commandMessage = "GS W " + n16 + " - Set print area width";
                    break;
                case 'V':
                    // The pending line is printed first, so it ends above the cut; a 3-byte GS V m
                    // cuts without feeding.
                    printer.lineDrawBuffer.flush_img();
                    if (length == 4) { // GS V m n: feed n dots, then cut
                        setParamPos(3);
                        printer.feed(readByte(printer) & 0xFF);
                    }
                    printer.cut();
                    printer.commandMessage = name + " - Cut paper";
                    break;
            }
            return;
        }
        // A byte not in either switch sets no message, so PreviewTask writes no parse line for it.
        switch (c) {
            case '@':
                printer.reset();
                printer.commandMessage = "ESC @ - Initialize printer";
                break;
            case '!':
                // Bit 0 font, bit 3 bold, bit 4 double height, bit 5 double width, bit 7 one-dot
                // underline: n 0x38 gives font A, bold, 2x2; this replaces any GS ! size.
                printer.font = n & 1;
                printer.bold = (n & 0x08) != 0;
                printer.heightMul = (n & 0x10) != 0 ? 2 : 1;
                printer.widthMul = (n & 0x20) != 0 ? 2 : 1;
                printer.underline = (n & 0x80) != 0 ? 1 : 0;
                printer.commandMessage = name + " - Select print mode(s)";
                break;
            case 'E':
            case 'G':
                printer.bold = (n & 1) == 1;
                printer.commandMessage = name + " - Emphasized mode " + (printer.bold ? "on" : "off");
                break;
            case '-':
                // get_arg_norm lets '1' mean 1; CommandText inks that many bottom rows of each
                // cell, so 2 gives a two-dot underline.
                printer.underline = get_arg_norm(printer);
                printer.commandMessage = name + " - Underline mode";
                break;
            case 'M':
                // Any nonzero value selects font B, so 1, '1' and 2 all do.
                printer.font = get_arg_norm(printer) == 0 ? 0 : 1;
                printer.commandMessage = name + " - Select character font " + (printer.font == 0 ? "A" : "B");
                break;
            case ' ':
                printer.charSpacing = n;
                printer.commandMessage = name + " - Set right-side character spacing";
                break;
            case 'a':
                printer.alignment = get_arg_norm(printer);
                printer.commandMessage = name + " - Select justification";
                break;
            case '$':
                printer.lineDrawBuffer.x = n16;
                printer.commandMessage = "ESC $ " + n16 + " - Set absolute print position";
                break;
            case '\\':
                // The short cast makes values from 0x8000 up negative, moving left: 0xFFF6 moves
                // 10 dots back.
                printer.lineDrawBuffer.x += (short) n16;
                printer.commandMessage = "ESC \\ " + (short) n16 + " - Set relative print position";
                break;
            case '2':
                printer.lineSpacing = EscPosEmulator.DEFAULT_LINE_SPACING;
                printer.commandMessage = "ESC 2 - Select default line spacing";
                break;
            case '3':
                printer.lineSpacing = n;
                printer.commandMessage = name + " - Set line spacing";
                break;
            case 'J':
                printer.lineDrawBuffer.flush(n);
                printer.commandMessage = name + " - Print and feed paper";
                break;
            case 'd':
                // ESC d 0 prints without feeding; ESC d 3 with spacing 30 prints and moves 30,
                // then feeds 60 more.
                printer.lineDrawBuffer.flush(n > 0 ? printer.lineSpacing : 0);
                if (n > 1)
                    printer.feed((n - 1) * printer.lineSpacing);
                printer.commandMessage = name + " - Print and feed n lines";
                break;
            case 't':
                // An n not in the table keeps the current code page and logs a red warning.
                printer.commandMessage = codePage(printer, EPSON_PAGES, n, name);
                break;
            // ESC i and ESC m are handled alike: the pending line is printed, then the cut.
            case 'i':
            case 'm':
                printer.lineDrawBuffer.flush_img();
                printer.cut();
                printer.commandMessage = "ESC " + (char) c + " - Partial cut";
                break;
        }
    }

    /**
     * Scans the pairs for n and sets codePageName to "cp" plus the page: ESC t 16 selects cp1252.
     */
    private static String codePage(EscPosEmulator printer, int[] table, int n, String name) {
        for (int i = 0; i < table.length; i += 2)
            if (table[i] == n) {
                printer.codePageName = "cp" + table[i + 1];
                return name + " - Select character code table " + printer.codePageName;
            }
        return "[!] " + name + " - Code table not emulated, " + printer.codePageName + " kept";
    }
}
