/*
 * Renders the same cached preview page, but through GraphLibrary.myRenderPdfPage, using the stored
 * PDF and image attributes, target width and colors instead of a plain threefold render. Rotation
 * is always off. An empty render becomes a " Page is empty " message image, and any failure
 * becomes a message image of the error, both at the same width. The setters must run before call
 * to affect the render.
 */
package app.render;

import app.ui.PagePreviewFragment;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import java.io.File;

import jalvivia.api.attributes.AttributesImage;
import jalvivia.api.attributes.AttributesPdf;
import jalvivia.sdk.utils.GraphLibrary;

public class GraphPdfPageTask extends PdfPageTask {

    private int foregroundColor = Color.BLACK;
    private int backgroundColor = Color.WHITE;
    /**
     * Target width in pixels; it is 384 unless setWidth changes it.
     */
    int width = 384;
    /**
     * Fresh default attribute objects are used unless the setters replace them.
     */
    private AttributesPdf pdfAttributes = new AttributesPdf();
    private AttributesImage imageAttributes = new AttributesImage();

    public GraphPdfPageTask(PagePreviewFragment host, int pageIndex) {
        super(host, pageIndex, false);

    }

    @Override
    public Bitmap call() {
        PdfRenderer renderer = null;
        PdfRenderer.Page page = null;
        try {
            File dstFile = new File(host.getContext().getCacheDir(), "to_preview.pdf");
            renderer = new PdfRenderer(ParcelFileDescriptor.open(dstFile, ParcelFileDescriptor.MODE_READ_ONLY));
            page = renderer.openPage(pageIndex);

            bitmap = GraphLibrary.myRenderPdfPage(host.getContext(), page,
                    pdfAttributes,
                    imageAttributes,
                    width,
                    this.getBackgroundColor(),
                    this.getForegroundColor(),
                    null
            );
            // A null render is taken to mean the page has nothing on it.
            if (bitmap==null){
                bitmap = GraphLibrary.messageBmp(" Page is empty ", width);
            }
        } catch (Exception | OutOfMemoryError e) {
            String msg = e.getLocalizedMessage();
            if (msg==null){
                // An error without a message is named by its class, for example "Error
                // OutOfMemoryError".
                msg = "Error "+e.getClass().getSimpleName();
            }
            bitmap = GraphLibrary.messageBmp(msg, width);
            e.printStackTrace();
        } finally {
            // The page is closed before its renderer, matching the order PdfRenderer requires, also when rendering failed.
            if (page != null) page.close();
            if (renderer != null) renderer.close();
        }
        return bitmap;
    }

    public int getForegroundColor() {
        return foregroundColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public void setImageAttributes(AttributesImage imageAttributes) {
        this.imageAttributes = imageAttributes;
    }

    public void setPdfAttributes(AttributesPdf pdfAttributes) {
        this.pdfAttributes = pdfAttributes;
    }

    public void setForegroundColor(int foregroundColor) {
        this.foregroundColor = foregroundColor;
    }

    public void setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setWidth(int width) {
        this.width = width;
    }
}
