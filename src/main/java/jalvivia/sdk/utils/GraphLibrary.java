/*
 * Image helpers of the print pipeline. Pictures are turned into a raster of one byte per pixel
 * (1 = black, 0 = white) by grey, resize, rotate and dithering, and that raster is packed into the
 * printers' formats: rows of bytes with the leftmost pixel in the most significant bit (GS v 0,
 * GS ( L, TSPL, ZPL ...), columns of bytes with the top pixel in the most significant bit (ESC *,
 * ESC X, GS *) and Star ESC GS S rows. Also the PDF page "as it will print" and message pictures.
 */
package jalvivia.sdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import jalvivia.api.attributes.AttributesImage;
import jalvivia.api.attributes.AttributesPdf;

public class GraphLibrary {

    /**
     * Error diffusion kernels by filter number: the divisor, then (dx, dy, weight) triples.
     * 0 Floyd-Steinberg, 2 Atkinson, 3 Jarvis-Judice-Ninke, 4 Stucki, 5 Burkes, 6 Sierra,
     * 8 Sierra Lite. Filter 1 is a threshold at the picture's mean brightness, 7 ordered (Bayer
     * 4x4) dithering and 9 a plain threshold at half brightness (text, bar codes, QR codes).
     */
    private static final int[][] KERNELS = {
            {16, 1, 0, 7, -1, 1, 3, 0, 1, 5, 1, 1, 1},
            null,
            {8, 1, 0, 1, 2, 0, 1, -1, 1, 1, 0, 1, 1, 1, 1, 1, 0, 2, 1},
            {48, 1, 0, 7, 2, 0, 5, -2, 1, 3, -1, 1, 5, 0, 1, 7, 1, 1, 5, 2, 1, 3, -2, 2, 1, -1, 2, 3, 0, 2, 5, 1, 2, 3, 2, 2, 1},
            {42, 1, 0, 8, 2, 0, 4, -2, 1, 2, -1, 1, 4, 0, 1, 8, 1, 1, 4, 2, 1, 2, -2, 2, 1, -1, 2, 2, 0, 2, 4, 1, 2, 2, 2, 2, 1},
            {32, 1, 0, 8, 2, 0, 4, -2, 1, 2, -1, 1, 4, 0, 1, 8, 1, 1, 4, 2, 1, 2},
            {32, 1, 0, 5, 2, 0, 3, -2, 1, 2, -1, 1, 4, 0, 1, 5, 1, 1, 4, 2, 1, 2, -1, 2, 2, 0, 2, 3, 1, 2, 2},
            null,
            {4, 1, 0, 2, -1, 1, 1, 0, 1, 1},
    };
    private static final int[] BAYER = {0, 8, 2, 10, 12, 4, 14, 6, 3, 11, 1, 9, 15, 7, 13, 5};
    /**
     * squeezeImage keeps at most this many white rows in a row (one line of text).
     */
    private static final int SQUEEZE_ROWS = 24;

    /**
     * Packs width*rows pixels (non-zero = black; the buffer may be longer) into rows of
     * (width+7)/8 bytes, leftmost pixel in the most significant bit.
     */
    public static byte[] rasterFormat(byte[] pix, int width, int rows) {
        int rowBytes = (width + 7) / 8;
        byte[] out = new byte[rowBytes * rows];
        for (int y = 0; y < rows; y++)
            for (int x = 0; x < width; x++)
                if (pix[y * width + x] != 0)
                    out[y * rowBytes + x / 8] |= (byte) (0x80 >> (x % 8));
        return out;
    }

    /**
     * Packs a band of width*rows pixels into columns: for each x, bytesPerColumn bytes from the top
     * down, each holding 8 pixels with the top one in the most significant bit. Rows below the
     * band are white.
     */
    public static byte[] graphicsFormat(byte[] band, int width, int rows, int bytesPerColumn) {
        byte[] out = new byte[width * bytesPerColumn];
        for (int x = 0; x < width; x++)
            for (int y = 0; y < Math.min(rows, bytesPerColumn * 8); y++)
                if (band[y * width + x] != 0)
                    out[x * bytesPerColumn + y / 8] |= (byte) (0x80 >> (y % 8));
        return out;
    }

    /**
     * The whole picture (pix.length/width rows) as Star raster commands, one per pixel row:
     * ESC GS S 1 xL xH 1 0 0 and the row's bytes.
     */
    public static byte[] eachLinePixForStar(byte[] pix, int width) {
        int rows = pix.length / width;
        int rowBytes = (width + 7) / 8;
        byte[] packed = rasterFormat(pix, width, rows);
        byte[] out = new byte[(9 + rowBytes) * rows];
        for (int y = 0; y < rows; y++) {
            int o = y * (9 + rowBytes);
            byte[] header = {27, 29, 83, 1, (byte) (rowBytes % 256), (byte) (rowBytes / 256), 1, 0, 0};
            System.arraycopy(header, 0, out, o, 9);
            System.arraycopy(packed, y * rowBytes, out, o + 9, rowBytes);
        }
        return out;
    }

    /**
     * Turns width*height ARGB pixels into one byte per pixel, 1 = black, with the given filter
     * (see KERNELS). Transparent pixels count as white paper.
     */
    public static byte[] dithering(int[] argb, int height, int width, int filter, Context context) {
        int n = width * height;
        int[] grey = new int[n];
        long sum = 0;
        for (int i = 0; i < n; i++) {
            int c = argb[i];
            int a = c >>> 24;
            int l = (299 * Color.red(c) + 587 * Color.green(c) + 114 * Color.blue(c)) / 1000;
            grey[i] = (l * a + 255 * (255 - a)) / 255;
            sum += grey[i];
        }
        byte[] out = new byte[n];
        int[] kernel = filter >= 0 && filter < KERNELS.length ? KERNELS[filter] : null;
        int threshold = filter == 1 && n > 0 ? (int) (sum / n) : 128;
        for (int y = 0; y < height; y++)
            for (int x = 0; x < width; x++) {
                int i = y * width + x;
                int v = grey[i];
                if (filter == 7) {
                    out[i] = (byte) (v < BAYER[(y % 4) * 4 + x % 4] * 16 + 8 ? 1 : 0);
                    continue;
                }
                out[i] = (byte) (v < threshold ? 1 : 0);
                if (kernel == null)
                    continue;
                int err = v - (out[i] == 1 ? 0 : 255);
                for (int k = 1; k < kernel.length; k += 3) {
                    int tx = x + kernel[k];
                    int ty = y + kernel[k + 1];
                    if (tx >= 0 && tx < width && ty < height)
                        grey[ty * width + tx] += err * kernel[k + 2] / kernel[0];
                }
            }
        return out;
    }

    /**
     * Shortens every run of white rows to at most SQUEEZE_ROWS rows, moving the rows below up in
     * place, and returns the new height.
     */
    public static int squeezeImage(byte[] mas, int width, int height) {
        int out = 0;
        int blank = 0;
        for (int y = 0; y < height; y++) {
            boolean white = true;
            for (int x = 0; x < width && white; x++)
                white = mas[y * width + x] == 0;
            blank = white ? blank + 1 : 0;
            if (blank > SQUEEZE_ROWS)
                continue;
            System.arraycopy(mas, y * width, mas, out * width, width);
            out++;
        }
        return out;
    }

    public static Bitmap toGrayscale(Bitmap bitmap) {
        Bitmap grey = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(grey).drawBitmap(bitmap, 0, 0, paint);
        return grey;
    }

    public static Bitmap resizeImage(Bitmap bitmap, int width, int height) {
        return Bitmap.createScaledBitmap(bitmap, width, height, true);
    }

    /**
     * Turns the picture 90 degrees clockwise.
     */
    public static Bitmap rotateBitmap(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postRotate(90);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * The page as it will print: rendered to the print width (turned when the PDF attributes
     * rotate it), then grey (filters 0 and 8), dithered, squeezed and inverted as the image
     * attributes say, with color for black dots on bgColor. destClip goes to PdfRenderer (null:
     * the whole bitmap). Returns null when nothing on the page prints.
     */
    public static Bitmap myRenderPdfPage(Context context, PdfRenderer.Page page, AttributesPdf attributesPdf,
                                         AttributesImage attributesImage, int width, int bgColor, int color, Rect destClip) {
        boolean turn = attributesPdf.getRotate() > 0;
        float scale = (float) width / (turn ? page.getHeight() : page.getWidth());
        Bitmap bitmap = Bitmap.createBitmap(Math.round(page.getWidth() * scale), Math.round(page.getHeight() * scale), Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        page.render(bitmap, destClip, matrix, PdfRenderer.Page.RENDER_MODE_FOR_PRINT);
        if (turn)
            bitmap = rotateBitmap(bitmap);
        if (attributesImage.getGraphicFilter() == 0 || attributesImage.getGraphicFilter() == 8)
            bitmap = toGrayscale(bitmap);
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        byte[] mas = dithering(pixels, h, w, attributesImage.getGraphicFilter(), context);
        if (attributesImage.isSqueezeImage())
            h = squeezeImage(mas, w, h);
        boolean empty = true;
        for (int i = 0; i < w * h; i++) {
            boolean black = (mas[i] == 1) != attributesImage.isInverseColor();
            empty &= !black;
            pixels[i] = black ? color : bgColor;
        }
        if (empty)
            return null;
        Bitmap result = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, w, 0, 0, w, h);
        return result;
    }

    /**
     * The message in black on white, centred and wrapped to width.
     */
    public static Bitmap messageBmp(String msg, int width) {
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextSize(24);
        StaticLayout layout = new StaticLayout(msg, paint, width, Layout.Alignment.ALIGN_CENTER, 1, 0, false);
        Bitmap bitmap = Bitmap.createBitmap(width, layout.getHeight() + 32, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);
        Canvas canvas = new Canvas(bitmap);
        canvas.translate(0, 16);
        layout.draw(canvas);
        return bitmap;
    }
}
