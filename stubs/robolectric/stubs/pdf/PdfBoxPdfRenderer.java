/*
 * Stand-in for Android's PdfRenderer under Robolectric: the framework's renderer is native code
 * (pdfium) that Robolectric does not run. This shadow reads the document with Apache PDFBox and
 * draws its pages into the Bitmap. Handed to Robolectric by robolectric.properties (shadows=).
 */
package stubs.pdf;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.FileInputStream;
import java.io.IOException;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@Implements(PdfRenderer.class)
public class PdfBoxPdfRenderer {
    @RealObject PdfRenderer real;
    PDDocument doc;
    PDFRenderer renderer;
    ParcelFileDescriptor input;

    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        this.input = input;
        byte[] bytes;
        // Reads from the descriptor's current offset, whereas the framework seeks to the start
        // first, so a descriptor that was already read gives a shortened document here.
        try (FileInputStream in = new FileInputStream(input.getFileDescriptor())) {
            bytes = in.readAllBytes();
        }
        try {
            doc = Loader.loadPDF(bytes);
        } catch (IOException e) {
            throw new IOException("not a PDF: " + e.getMessage(), e);   // framework: IOException too
        }
        renderer = new PDFRenderer(doc);
    }

    @Implementation
    protected int getPageCount() {
        return doc.getNumberOfPages();
    }

    @Implementation
    protected PdfRenderer.Page openPage(int index) {
        // Unlike the framework, this does not throw when the renderer is closed or another page is
        // still open, and Page.close below does nothing.
        if (index < 0 || index >= doc.getNumberOfPages()) throw new IllegalArgumentException("Invalid page index");
        PdfRenderer.Page page = ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
                ClassParameter.from(PdfRenderer.class, real), ClassParameter.from(int.class, index));
        PageShadow s = Shadow.extract(page);
        s.owner = this;
        s.index = index;
        return page;
    }

    @Implementation
    protected void close() {
        // like the framework, the renderer owns the file descriptor it was given
        try { doc.close(); input.close(); } catch (IOException ignored) { }
    }

    @Implementation
    protected void finalize() { }

    @Implements(PdfRenderer.Page.class)
    public static class PageShadow {
        PdfBoxPdfRenderer owner;
        int index;

        @Implementation
        protected void __constructor__(PdfRenderer outer, int index) { }

        PDRectangle box() {
            return owner.doc.getPage(index).getCropBox();
        }

        @Implementation protected int getIndex() { return index; }
        // framework: page size in points (1/72 inch)
        @Implementation protected int getWidth() { return (int) box().getWidth(); }
        @Implementation protected int getHeight() { return (int) box().getHeight(); }

        @Implementation
        protected void render(Bitmap dest, Rect clip, Matrix transform, int mode) {
            // The mode is ignored and nothing is checked, where the framework throws
            // IllegalArgumentException for a bitmap that is not ARGB_8888, a clip outside the
            // bitmap, a non-affine matrix or an unknown mode.
            int w = dest.getWidth(), h = dest.getHeight();
            BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = img.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g.setBackground(new java.awt.Color(0, 0, 0, 0));   // PDFBox clearRect()s the page first
            if (clip != null) g.setClip(clip.left, clip.top, clip.width(), clip.height());
            if (transform != null) {
                float[] v = new float[9];
                transform.getValues(v);
                g.transform(new AffineTransform(v[Matrix.MSCALE_X], v[Matrix.MSKEW_Y], v[Matrix.MSKEW_X],
                        v[Matrix.MSCALE_Y], v[Matrix.MTRANS_X], v[Matrix.MTRANS_Y]));
            } else {   // framework: null transform = scale the page to the whole bitmap
                g.scale(w / box().getWidth(), h / box().getHeight());
            }
            try {
                owner.renderer.renderPageToGraphics(index, g);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            } finally {
                g.dispose();
            }
            int[] px = img.getRGB(0, 0, w, h, null, 0, w);
            // keep what the bitmap had where the page drew nothing (like the framework)
            int[] old = new int[w * h];
            dest.getPixels(old, 0, w, 0, 0, w, h);
            for (int i = 0; i < px.length; i++) if ((px[i] >>> 24) == 0) px[i] = old[i];
            dest.setPixels(px, 0, w, 0, 0, w, h);
        }

        @Implementation protected void close() { }
        @Implementation protected void finalize() { }
    }
}
