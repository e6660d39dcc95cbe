/*
 * Renders the print preview of a picture (from a Uri or a Drawable) at the printer's dots per line,
 * the way AbstractDriver.printImage prints it: turned if asked, scaled to scale/16 of the width,
 * placed left, center or right, grey (filters 0 and 8), dithered with the filter, squeezed if
 * asked and inverted if asked. Black dots are drawn in colorBurn on colorPaper. Failures give a
 * message picture.
 */
package jalvivia.sdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Parcelable;

import java.io.InputStream;

public class PreviewImageTask {

    private final Context context;
    private Parcelable uri;
    private Drawable drawable;
    private final int dots;
    private final int filter;
    private final boolean squeeze;
    private boolean inverse = false;
    private boolean rotate = false;
    private String align = "left";
    private int scale = 16;
    private int colorBurn = Color.BLACK;
    private int colorPaper = Color.WHITE;

    public PreviewImageTask(Context context, Parcelable uri, int dots, int filter, boolean squeeze) {
        this.context = context;
        this.uri = uri;
        this.dots = dots;
        this.filter = filter;
        this.squeeze = squeeze;
    }

    public PreviewImageTask(Context context, Drawable drawable, int dots, int filter, boolean squeeze) {
        this.context = context;
        this.drawable = drawable;
        this.dots = dots;
        this.filter = filter;
        this.squeeze = squeeze;
    }

    public void inverseColor() {
        inverse = true;
    }

    public void imgRotate() {
        rotate = true;
    }

    public void setAlign(String align) {
        this.align = align;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public void setColorBurn(int colorBurn) {
        this.colorBurn = colorBurn;
    }

    public void setColorPaper(int colorPaper) {
        this.colorPaper = colorPaper;
    }

    public Bitmap call() {
        try {
            Bitmap picture;
            if (uri != null) {
                try (InputStream in = context.getContentResolver().openInputStream((Uri) uri)) {
                    picture = BitmapFactory.decodeStream(in);
                }
            } else if (drawable instanceof BitmapDrawable) {
                picture = ((BitmapDrawable) drawable).getBitmap();
            } else {
                picture = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
                drawable.setBounds(0, 0, picture.getWidth(), picture.getHeight());
                drawable.draw(new Canvas(picture));
            }
            if (rotate)
                picture = GraphLibrary.rotateBitmap(picture);
            int w = dots * scale / 16;
            picture = GraphLibrary.resizeImage(picture, w, picture.getHeight() * w / picture.getWidth());
            int h = picture.getHeight();

            // on a line as wide as the printer's; with inversion the margin starts black, so it ends white
            Bitmap line = Bitmap.createBitmap(dots, h, Bitmap.Config.ARGB_8888);
            line.eraseColor(inverse ? Color.BLACK : Color.WHITE);
            int left = "right".equals(align) ? dots - w : "center".equals(align) ? (dots - w) / 2 : 0;
            new Canvas(line).drawBitmap(picture, left, 0, null);
            if (filter == 0 || filter == 8)
                line = GraphLibrary.toGrayscale(line);

            int[] pixels = new int[dots * h];
            line.getPixels(pixels, 0, dots, 0, 0, dots, h);
            byte[] mas = GraphLibrary.dithering(pixels, h, dots, filter, context);
            if (squeeze)
                h = GraphLibrary.squeezeImage(mas, dots, h);
            for (int i = 0; i < dots * h; i++)
                pixels[i] = (mas[i] == 1) != inverse ? colorBurn : colorPaper;
            Bitmap preview = Bitmap.createBitmap(dots, h, Bitmap.Config.ARGB_8888);
            preview.setPixels(pixels, 0, dots, 0, 0, dots, h);
            return preview;
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
            return GraphLibrary.messageBmp("Error " + e.getLocalizedMessage(), dots);
        }
    }
}
