/*
 * Renders an ESC/POS byte stream (with the Star commands the drivers send) to the picture a
 * receipt printer of dotsPerLine dots would print. Callers loop: getCommand finds the command at
 * input_pointer, apply draws it and sets commandMessage (the parse log line), get_length moves
 * input_pointer on. Printed rows go to a temporary file as ARGB_8888 pixels in Bitmap memory order
 * (R, G, B, A bytes), max_dots wide and output_height high, ready for copyPixelsFromBuffer; the
 * caller closes randomAccessFile and deletes file.
 */
package jalvivia.sdk.emulator.escpos;

import android.content.Context;
import android.graphics.Color;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Arrays;

import jalvivia.api.attributes.AttributesBarcode;

public class EscPosEmulator {

    public String commandMessage = null;
    public int input_pointer = 0;
    public int output_height = 0;
    public int max_dots;
    public int print_width;
    public RandomAccessFile randomAccessFile;
    public File file;
    public String codePageName;
    public boolean bold;
    public AttributesBarcode barcode;
    LineDrawBuffer lineDrawBuffer = new LineDrawBuffer(this);

    final byte[] data;
    private final Context context;
    /**
     * The printer's own code page, which ESC @ brings back.
     */
    private final String defaultCodePage;

    // Print modes; ESC @ sets them back
    int font;
    int widthMul;
    int heightMul;
    int underline;
    boolean inverse;
    int alignment;
    int lineSpacing;
    int charSpacing;
    int leftMargin;
    int areaWidth;

    // GS * image, GS ( L graphics buffer and GS ( k QR code, kept until printed
    LineDrawBufferItem downloadedImage;
    LineDrawBufferItem graphicsBuffer;
    String qrData;
    int qrSize;

    static final int DEFAULT_LINE_SPACING = 30;

    public EscPosEmulator(Context context, byte[] data, String codePageName, int dotsPerLine) throws IOException {
        this.context = context;
        this.data = data;
        this.defaultCodePage = codePageName;
        print_width = dotsPerLine;
        max_dots = dotsPerLine;
        file = File.createTempFile("escpos", ".raw", context.getCacheDir());
        randomAccessFile = new RandomAccessFile(file, "rw");
        reset();
    }

    public Context getContext() {
        return context;
    }

    /**
     * At the end of the data a line still in the buffer is printed, as the line feed of the next
     * data would print it.
     */
    public boolean isEnd() {
        if (input_pointer < data.length)
            return false;
        lineDrawBuffer.flush_img();
        return true;
    }

    /**
     * ESC @: the line buffer is dropped and every mode is set to the power-on value.
     */
    void reset() {
        lineDrawBuffer.clear();
        codePageName = defaultCodePage;
        bold = false;
        barcode = new AttributesBarcode();
        font = 0;
        widthMul = 1;
        heightMul = 1;
        underline = 0;
        inverse = false;
        alignment = 0;
        lineSpacing = DEFAULT_LINE_SPACING;
        charSpacing = 0;
        leftMargin = 0;
        areaWidth = print_width;
        qrSize = 3;
    }

    /**
     * Appends rows (max_dots pixels each) to the output.
     */
    void writeRows(int[] pixels, int rows) {
        byte[] bytes = new byte[max_dots * rows * 4];
        for (int i = 0; i < max_dots * rows; i++) {
            int c = pixels[i];
            bytes[i * 4] = (byte) (c >> 16);
            bytes[i * 4 + 1] = (byte) (c >> 8);
            bytes[i * 4 + 2] = (byte) c;
            bytes[i * 4 + 3] = (byte) (c >>> 24);
        }
        try {
            randomAccessFile.seek((long) output_height * max_dots * 4);
            randomAccessFile.write(bytes);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        output_height += rows;
    }

    void feed(int dots) {
        int[] rows = new int[max_dots * dots];
        Arrays.fill(rows, Color.WHITE);
        writeRows(rows, dots);
    }

    /**
     * A cut shows as a dashed line.
     */
    void cut() {
        int[] rows = new int[max_dots * 2];
        for (int i = 0; i < rows.length; i++)
            rows[i] = (i % max_dots / 8) % 2 == 0 ? Color.GRAY : Color.WHITE;
        writeRows(rows, 2);
    }

    /**
     * Byte i of the command at input_pointer (0 past the end).
     */
    private int at(int i) {
        int pos = input_pointer + i;
        return pos < data.length ? data[pos] & 0xFF : 0;
    }

    /**
     * A length that may run past the end of the data is cut to what is left, so it stays an int.
     */
    private int clip(long length) {
        return (int) Math.min(length, data.length - input_pointer);
    }

    private PrinterCommand skip(int length, String mes) {
        BytesMultiPrinterCommand command = new BytesMultiPrinterCommand(this, mes);
        command.set_length(length);
        return command;
    }

    public PrinterCommand getCommand() {
        int c = at(0);
        switch (c) {
            case 0x1B:
                return escCommand();
            case 0x1D:
                return gsCommand();
            case 0x1C:
                return fsCommand();
            case 0x10:
                if (at(1) == 4 || at(1) == 5)
                    return skip(3, "DLE " + (at(1) == 4 ? "EOT" : "ENQ") + " - Real-time status / request");
                if (at(1) == 0x14)
                    return skip(5, "DLE DC4 - Real-time request");
                break;
        }
        if (c < 0x20)
            return new CommandControl();
        int n = 1;
        while (input_pointer + n < data.length && at(n) >= 0x20)
            n++;
        return new CommandText(n);
    }

    private PrinterCommand escCommand() {
        int c = at(1);
        switch (c) {
            case '@':
            case '2':
                return new CommandSetting(2);
            case ' ':
            case '!':
            case '-':
            case '3':
            case 'E':
            case 'G':
            case 'J':
            case 'M':
            case 'a':
            case 'd':
            case 't':
                return new CommandSetting(3);
            case '$':
            case '\\':
                return new CommandSetting(4);
            case 'i':
            case 'm':
                return new CommandSetting(2);
            case '*': {
                int m = at(2);
                if (m == 'a') // ESC * a hL hH: raster rows as wide as the print area
                    return new CommandRasterImage(clip(5 + (long) (at(3) + at(4) * 256) * (areaWidth / 8)));
                return new CommandBitImage(clip(5 + (long) (at(3) + at(4) * 256) * (m == 73 ? 6 : m >= 32 ? 3 : 1)));
            }
            case 'X': // Star: ESC X 4 x y raster, ESC X n1 n2 24-dot bit image
                if (at(2) == '4')
                    return new CommandRasterImage(clip(5 + (long) at(3) * at(4)));
                return new CommandBitImage(clip(4 + 3L * (at(2) + at(3) * 256)));
            case 'k': // Star: ESC k n1 n2, 24 raster rows of n1+n2*256 bytes
                return new CommandRasterImage(clip(4 + 24L * (at(2) + at(3) * 256)));
            case 0x1D:
                return starCommand();
            case 'D': {
                int n = 2;
                while (input_pointer + n < data.length && at(n) != 0)
                    n++;
                return skip(n + 1, "ESC D - Set horizontal tab positions (tabs every 8 characters emulated)");
            }
            case '&': {
                int y = at(2);
                int n = 5;
                for (int code = at(3); code <= at(4) && input_pointer + n < data.length; code++)
                    n += 1 + y * at(n);
                return skip(clip(n), "[!] ESC & - Define user-defined characters, not emulated");
            }
            case '(':
                return new BytesMultiPrinterCommand(this, "[!] ESC ( " + (char) at(2) + " - not emulated");
            case 'p':
                return skip(5, "ESC p - Generate pulse (cash drawer)");
            case 'c':
                return skip(4, "ESC c " + (char) at(2) + " - Panel / paper sensor settings");
            case 'W':
                return skip(10, "[!] ESC W - Set print area in page mode, not emulated");
            case 'L':
            case 'S':
                return skip(2, "[!] ESC " + (char) c + " - Page / standard mode, page mode not emulated");
            case '%':
            case '=':
            case '?':
            case 'R':
            case 'T':
            case 'U':
            case 'V':
            case 'e':
            case 'r':
            case '{':
                return skip(3, "[!] ESC " + (char) c + " " + at(2) + " - not emulated");
        }
        return skip(2, "[!] ESC 0x" + Integer.toHexString(c) + " - unknown command");
    }

    // Star ESC GS commands
    private PrinterCommand starCommand() {
        switch (at(2)) {
            case 't':
                return new CommandSetting(4);
            case 'S':
                return new CommandRasterImage(clip(9 + (long) (at(4) + at(5) * 256) * (at(6) + at(7) * 256)));
            case '(':
                return new BytesMultiPrinterCommand(this, "[!] ESC GS ( " + (char) at(3) + " - not emulated", true);
        }
        return skip(3, "[!] ESC GS 0x" + Integer.toHexString(at(2)) + " - not emulated");
    }

    private PrinterCommand gsCommand() {
        int c = at(1);
        switch (c) {
            case '!':
            case 'B':
            case 'h':
            case 'w':
            case '/':
                return new CommandSetting(3);
            case 'L':
            case 'W':
                return new CommandSetting(4);
            case 'V': // GS V m, GS V m n for m 65, 66, 97, 98, 103, 104
                return new CommandSetting(at(2) >= 65 ? 4 : 3);
            case 'H':
                return new CommandBarcodeHRI();
            case 'f':
                return new CommandBarcodeFont();
            case 'k':
                return new CommandBarcode();
            case 'v':
                return new CommandRasterImage(clip(8 + (long) (at(4) + at(5) * 256) * (at(6) + at(7) * 256)));
            case '*':
                return new CommandBitImage(clip(4 + 8L * at(2) * at(3)));
            case '(':
                if (at(2) == 'L')
                    return new CommandGraphics(this);
                if (at(2) == 'k')
                    return new CommandQrCode(this);
                return new BytesMultiPrinterCommand(this, "[!] GS ( " + (char) at(2) + " - not emulated");
            case '8': { // GS 8 L p1 p2 p3 p4 m fn ...
                long p = at(3) + at(4) * 256L + at(5) * 65536L + at(6) * 16777216L;
                BytesMultiPrinterCommand command = at(2) == 'L' ? new CommandGraphics(this)
                        : new BytesMultiPrinterCommand(this, "[!] GS 8 " + (char) at(2) + " - not emulated");
                command.set_length(clip(7 + p));
                return command;
            }
            case '$':
            case '\\':
            case 'P':
                return skip(4, "[!] GS " + (char) c + " - not emulated");
            case 'a':
            case 'b':
            case 'E':
            case 'I':
            case 'r':
            case 'T':
                return skip(3, "[!] GS " + (char) c + " " + at(2) + " - not emulated");
            case ':':
                return skip(2, "[!] GS : - Macro definition, not emulated");
        }
        return skip(2, "[!] GS 0x" + Integer.toHexString(c) + " - unknown command");
    }

    private PrinterCommand fsCommand() {
        int c = at(1);
        switch (c) {
            case '.':
            case '&':
                return skip(2, "FS " + (char) c + " - Kanji mode " + (c == '&' ? "on" : "off"));
            case '!':
            case '-':
            case 'C':
            case 'W':
                return skip(3, "[!] FS " + (char) c + " " + at(2) + " - Kanji setting, not emulated");
            case 'S':
            case 'p':
                return skip(4, "[!] FS " + (char) c + " - not emulated");
            case 'q': { // FS q n, then n images: xL xH yL yH and x*y*8 bytes each
                long n = 3;
                for (int i = 0; i < at(2) && input_pointer + n < data.length; i++)
                    n += 4 + 8L * (at((int) n) + at((int) n + 1) * 256) * (at((int) n + 2) + at((int) n + 3) * 256);
                return skip(clip(n), "[!] FS q - Define NV bit image, not emulated");
            }
            case '(':
                return new BytesMultiPrinterCommand(this, "[!] FS ( " + (char) at(2) + " - not emulated");
        }
        return skip(2, "[!] FS 0x" + Integer.toHexString(c) + " - unknown command");
    }
}
