/*
 * Stand-in for Android's PdfDocument under Robolectric: the framework's writer is native code
 * (Skia's PDF backend) that Robolectric does not run. This shadow draws each page on a Bitmap
 * and writes the pages with Apache PDFBox, one image per page. Handed to Robolectric by
 * robolectric.properties (shadows=).
 */
package stubs.pdf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.pdf.PdfDocument;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Each page is stored as one lossless image, so, unlike the framework's output, its text and
 * shapes are not vector drawing and cannot be selected.
 */
@Implements(PdfDocument.class)
public class PdfBoxPdfDocument {
    static final int SCALE = 2;   // raster at 144 dpi
    final List<PdfDocument.PageInfo> infos = new ArrayList<>();
    final List<Bitmap> pages = new ArrayList<>();
    Bitmap current;
    boolean closed;

    @Implementation protected void __constructor__() { }

    @Implementation
    protected PdfDocument.Page startPage(PdfDocument.PageInfo info) {
        if (closed) throw new IllegalStateException("document is closed!");
        if (current != null) throw new IllegalStateException("Previous page not finished!");
        current = Bitmap.createBitmap(info.getPageWidth() * SCALE, info.getPageHeight() * SCALE, Bitmap.Config.ARGB_8888);
        current.eraseColor(Color.WHITE);
        Canvas c = new Canvas(current);
        c.scale(SCALE, SCALE);
        Rect r = info.getContentRect();
        c.clipRect(r);
        c.translate(r.left, r.top);
        return ReflectionHelpers.callConstructor(PdfDocument.Page.class,
                ClassParameter.from(Canvas.class, c), ClassParameter.from(PdfDocument.PageInfo.class, info));
    }

    @Implementation
    protected void finishPage(PdfDocument.Page page) {
        // Unlike the framework, this does not check that the page is the started, unfinished one:
        // any page is recorded with the current bitmap, even a null one.
        if (closed) throw new IllegalStateException("document is closed!");
        pages.add(current);
        infos.add(page.getInfo());
        current = null;
        ReflectionHelpers.callInstanceMethod(page, "finish");
    }

    @Implementation
    protected void writeTo(OutputStream out) throws IOException {
        if (closed) throw new IllegalStateException("document is closed!");
        try (PDDocument doc = new PDDocument()) {
            for (int i = 0; i < pages.size(); i++) {
                Bitmap b = pages.get(i);
                PdfDocument.PageInfo info = infos.get(i);
                int w = b.getWidth(), h = b.getHeight();
                int[] px = new int[w * h];
                b.getPixels(px, 0, w, 0, 0, w, h);
                BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
                img.setRGB(0, 0, w, h, px, 0, w);
                PDPage page = new PDPage(new PDRectangle(info.getPageWidth(), info.getPageHeight()));
                doc.addPage(page);
                PDImageXObject x = LosslessFactory.createFromImage(doc, img);
                try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
                    cs.drawImage(x, 0, 0, info.getPageWidth(), info.getPageHeight());
                }
            }
            doc.save(out);
        }
    }

    @Implementation protected List<PdfDocument.PageInfo> getPages() { return Collections.unmodifiableList(infos); }
    /**
     * Unlike the framework, close does not throw while a page is still open.
     */
    @Implementation protected void close() { closed = true; pages.clear(); }
    @Implementation protected void finalize() { }
}
