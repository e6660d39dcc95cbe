/*
 * The print buffer of the current line. Text and bit images are added piece by piece and printed
 * when a line feed (or a wrap, cut or image command) flushes the buffer: the pieces stand on one
 * bottom line, the line is placed by the left margin and the justification (ESC a) and written
 * below the emulator's output.
 */
package jalvivia.sdk.emulator.escpos;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.Arrays;

class LineDrawBuffer {

    private final EscPosEmulator emulator;
    private final ArrayList<LineDrawBufferItem> items = new ArrayList<>();
    /**
     * Where the next piece goes, in dots from the start of the line.
     */
    int x = 0;

    LineDrawBuffer(EscPosEmulator emulator) {
        this.emulator = emulator;
    }

    void add(LineDrawBufferItem item) {
        items.add(item);
        x = item.x + item.w;
    }

    void clear() {
        items.clear();
        x = 0;
    }

    /**
     * Prints the line as tall as its tallest piece but at least minHeight dots, so an empty line
     * only feeds minHeight.
     */
    void flush(int minHeight) {
        int h = minHeight;
        for (LineDrawBufferItem item : items)
            h = Math.max(h, item.h);
        if (h > 0) {
            int width = emulator.max_dots;
            int[] rows = new int[width * h];
            Arrays.fill(rows, Color.WHITE);
            int shift = emulator.leftMargin + Math.max(0, emulator.areaWidth - x) * emulator.alignment / 2;
            for (LineDrawBufferItem item : items)
                for (int y = 0; y < item.h; y++)
                    for (int i = 0; i < item.w; i++) {
                        int px = shift + item.x + i;
                        if (px >= 0 && px < width)
                            rows[(h - item.h + y) * width + px] = item.pixels[y * item.w + i];
                    }
            emulator.writeRows(rows, h);
        }
        clear();
    }

    /**
     * Prints what the buffer holds at its own height, with no line spacing: the way images and bar
     * codes are printed.
     */
    void flush_img() {
        flush(0);
    }
}
