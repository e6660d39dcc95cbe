/*
 * Builds a two-page PDF and a half-black PNG in the cache directory, shows each one in its
 * fragment inside a bare activity, and waits for the background rendering to reach the views. The
 * PDF's first page is black on its left half and its second page on its right half, so a pixel
 * sampled at a quarter and at three quarters of the width shows whether a page is rendered
 * unmirrored and in the right place. waitFor drives the main looper until a condition holds, and
 * page() finds a ViewPager2 page fragment by its tag. Expected widths come from the shared
 * PrinterSettings instance.
 */
package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import app.printer.settings2.PrinterSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import ru.a402d.rawbtprinter.R;

/** The PDF screen shows the pages of a PDF, the image screen the print preview of an image. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PdfAndImageScreensTest {
    private final AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    /**
     * Singleton instance: its dots per line set the preview width the assertions expect, and it
     * also supplies the attributes passed to the PDF screen.
     */
    private final PrinterSettings settings = PrinterSettings.getInstance();

    // the screens render on their own threads and post the result to the main looper
    private void waitFor(BooleanSupplier done) throws InterruptedException {
        // Each pass advances the looper's clock by 20 ms, so delayed posts come due, and sleeps 10
        // ms of real time so the worker threads can progress. That is at most 500 passes; the
        // assertion after the loop turns a timeout into a failure.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private void show(Fragment fragment) {
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
    }

    private Bitmap shown(ImageView view) {
        Drawable d = view.getDrawable();
        // A missing drawable or any non-bitmap drawable gives null, which the callers treat as not
        // rendered yet.
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
    }

    private Bitmap page(int index) {
        // FragmentStateAdapter tags each page fragment "f" followed by its item id, and the
        // default id equals the position, so index 0 finds "f0".
        Fragment f = host.getSupportFragmentManager().findFragmentByTag("f" + index);
        // A page that hasn't been created yet, or has no view, gives null so waitFor keeps
        // waiting.
        if (f == null || f.getView() == null) return null;
        return shown(f.getView().findViewById(R.id.image_view));
    }

    @Test
    public void pdfScreenShowsEveryPage() throws Exception {
        // page 1 black on its left half, page 2 on its right half
        PdfDocument doc = new PdfDocument();
        Paint black = new Paint();
        black.setColor(Color.BLACK);
        for (int i = 0; i < 2; i++) {
            // Each page is 200 by 100 points, numbered 1 and then 2.
            PdfDocument.Page p = doc.startPage(new PdfDocument.PageInfo.Builder(200, 100, i + 1).create());
            // For i = 0 the rectangle covers x 0 to 100, the left half; for i = 1 it covers x 100
            // to 200, the right half.
            p.getCanvas().drawRect(i * 100, 0, i * 100 + 100, 100, black);
            doc.finishPage(p);
        }
        File pdf = new File(host.getCacheDir(), "two.pdf");
        try (FileOutputStream out = new FileOutputStream(pdf)) {
            doc.writeTo(out);
        }
        doc.close();

        show(PdfPreviewFragment.newInstance(Uri.fromFile(pdf), settings.createPdfAttributes(), settings.createImageAttributes()));
        ViewPager2 pager = host.findViewById(R.id.pdfPager);
        waitFor(() -> page(0) != null);
        assertEquals(2, pager.getAdapter().getItemCount());
        // The title shows the current page out of the total, followed by the file name.
        assertEquals("[1/2] two.pdf", host.getTitle().toString());
        assertEquals(View.VISIBLE, host.findViewById(R.id.printButton).getVisibility());

        // pages are previewed at the printer's width, black where the page is black
        int w = settings.getDotsPerLine();
        // Sampling at w / 4 and w * 3 / 4 lands in the left and right halves; with w = 384 that is
        // x = 96 and x = 288, at mid-height.
        Bitmap first = page(0);
        assertEquals(w, first.getWidth());
        assertEquals(Color.BLACK, first.getPixel(w / 4, first.getHeight() / 2));
        assertEquals(Color.WHITE, first.getPixel(w * 3 / 4, first.getHeight() / 2));

        // Jumping without a smooth scroll creates the second page's fragment, whose bitmap is then
        // awaited under tag "f1".
        pager.setCurrentItem(1, false);
        waitFor(() -> page(1) != null);
        Bitmap second = page(1);
        assertEquals(Color.WHITE, second.getPixel(w / 4, second.getHeight() / 2));
        assertEquals(Color.BLACK, second.getPixel(w * 3 / 4, second.getHeight() / 2));
    }

    @Test
    public void imageScreenShowsThePrintPreview() throws Exception {
        // A 100 by 50 image whose columns 0 to 49 are black across all rows, so its left half is
        // black and its right half white.
        Bitmap image = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.WHITE);
        for (int x = 0; x < 50; x++)
            for (int y = 0; y < 50; y++) image.setPixel(x, y, Color.BLACK);
        File png = new File(host.getCacheDir(), "half.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            image.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        show(PrintSettingsFragment.newInstance(Uri.fromFile(png)));
        // each setting re-renders over a placeholder; wait for a preview at the printer's width
        int w = settings.getDotsPerLine();
        ImageView view = host.findViewById(R.id.image_preview);
        // A bitmap of any other width counts as not done, so the loop keeps idling until a render
        // at the printer's width is shown.
        waitFor(() -> shown(view) != null && shown(view).getWidth() == w);
        assertEquals(View.VISIBLE, host.findViewById(R.id.btnPrint).getVisibility());
        Bitmap preview = shown(view);
        // Once the 100-pixel image is scaled to w, x = w / 4 falls in its black left half and x =
        // w * 3 / 4 in its white right half.
        assertEquals(Color.BLACK, preview.getPixel(w / 4, preview.getHeight() / 2));
        assertEquals(Color.WHITE, preview.getPixel(w * 3 / 4, preview.getHeight() / 2));
    }
}
