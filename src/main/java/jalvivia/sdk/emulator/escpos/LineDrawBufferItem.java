/*
 * One piece of a print line: a glyph or an image, w by h pixels (ARGB) placed at x dots from the
 * start of the line.
 */
package jalvivia.sdk.emulator.escpos;

import android.graphics.Bitmap;

class LineDrawBufferItem {
    final int x;
    final int w;
    final int h;
    final int[] pixels;

    LineDrawBufferItem(int x, int w, int h, int[] pixels) {
        this.x = x;
        this.w = w;
        this.h = h;
        this.pixels = pixels;
    }

    LineDrawBufferItem(int x, int w, int h, Bitmap bitmap) {
        this(x, w, h, new int[w * h]);
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
    }
}
