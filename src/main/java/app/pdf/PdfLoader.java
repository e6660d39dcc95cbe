/*
 * Copies the chosen PDF into the cache as to_preview.pdf, the one file that the page previews,
 * the print actions, system print and share read, and counts its pages. A file that cannot be
 * read or is no PDF gives a page count of 0.
 */
package app.pdf;

import android.content.Context;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.concurrent.Callable;

public class PdfLoader implements Callable<PdfLoader.PdfLoadResult> {

    public static class PdfLoadResult {
        public String fileName = "";
        public int pageCount = 0;
    }

    private final Context context;
    private final Uri uri;

    public PdfLoader(Context context, Parcelable uri) {
        this.context = context;
        this.uri = (Uri) uri;
    }

    @Override
    public PdfLoadResult call() {
        PdfLoadResult result = new PdfLoadResult();
        try {
            result.fileName = jalvivia.sdk.utils.File.getFilePath(uri, context);
            File outputFile = new File(context.getCacheDir(), "to_preview.pdf");
            try (InputStream in = context.getContentResolver().openInputStream(uri);
                 OutputStream out = new FileOutputStream(outputFile)) {
                byte[] buf = new byte[8192];
                int len;
                while ((len = in.read(buf)) > 0) out.write(buf, 0, len);
            }
            PdfRenderer renderer = new PdfRenderer(ParcelFileDescriptor.open(outputFile, ParcelFileDescriptor.MODE_READ_ONLY));
            result.pageCount = renderer.getPageCount();
            renderer.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
