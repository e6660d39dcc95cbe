/*
 * Renders one page of to_preview.pdf from the host's cache directory onto a white bitmap three
 * times the page size, and turns it a quarter turn when rotate is set. Any exception or
 * out-of-memory error is printed, and call returns whatever bitmap holds at that point: null if
 * rendering never got that far. The page and the renderer (with its file) are closed either way.
 */
package app.render;

import app.ui.PagePreviewFragment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.util.concurrent.Callable;

public class PdfPageTask implements Callable {


    protected boolean rotate;
    protected int pageIndex;
    protected PagePreviewFragment host;
    protected Bitmap bitmap = null;

    public PdfPageTask(PagePreviewFragment host, int pageIndex, boolean rotate) {
        this.host = host;
        this.pageIndex = pageIndex;
        this.rotate = rotate;
    }

    @Override
    public Bitmap call() {
        PdfRenderer renderer = null;
        PdfRenderer.Page page = null;
        try {
            File dstFile = new File(host.getContext().getCacheDir(), "to_preview.pdf");
            renderer = new PdfRenderer(ParcelFileDescriptor.open(dstFile, ParcelFileDescriptor.MODE_READ_ONLY));
            page = renderer.openPage(pageIndex);
            // Example: a 595x842 page gives a 1785x2526 bitmap.
            bitmap = Bitmap.createBitmap(page.getWidth() * 3, page.getHeight() * 3, Bitmap.Config.ARGB_8888);
            bitmap.setHasAlpha(false);
            bitmap.eraseColor(Color.WHITE);
            page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_PRINT);
            if (rotate) {
                Matrix matrix = new Matrix();
                matrix.postRotate(90);
                int h = bitmap.getHeight();
                int w = bitmap.getWidth();
                // Rotating by 90 degrees swaps the sides, so 1785x2526 becomes 2526x1785.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, matrix, true);
            }
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
        } finally {
            // The page is closed before its renderer, the order PdfRenderer requires, also when rendering failed.
            if (page != null) page.close();
            if (renderer != null) renderer.close();
        }
        return bitmap;
    }
}
