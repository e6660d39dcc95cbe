package ru.a402d.rawbtprinter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.appcompat.widget.Toolbar;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import app.editor.binding.EditorBottomBinding;
import app.printer.settings2.PrinterSettings;
import app.ui.PdfPreviewFragment;
import app.ui.PrintFileFragment;
import app.ui.PrintMenuFragment;
import app.ui.PrintSettingsFragment;
import app.ui.TextEditorFragment;
import ui.WebPageFragment;
import jalvivia.api.JalviviaApiHelper;
import jalvivia.sdk.AbstractJalviViaPrintService;
import jalvivia.sdk.dao.PrinterEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import ru.a402d.rawbtprinter.JalviViaPrintService;
import ru.a402d.rawbtprinter.R;
import ru.a402d.rawbtprinter.RawPrinterApp;
import stubs.printer.TcpPrinter;

/** From MainActivity, as a user gets there, each screen prints through the app's service to a LAN printer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrintFromScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private TcpPrinter printer;

    @Before
    public void printerAndService() throws Exception {
        printer = new TcpPrinter(0, File.createTempFile("printer", ".prn"));
        Thread t = new Thread(() -> {
            PrinterEntity p = new PrinterEntity();
            p.setName("lan");
            p.setProtocol(2);
            p.setHost("127.0.0.1");
            p.setPort(printer.getPort());
            p.setProfileClass("esc_general");
            p.setCutCommand(1);   // GS V 0
            int id = (int) RawPrinterApp.getDatabase().printerDao().insert(p);
            RawPrinterApp.getDatabase().printerDao().setDefault(id);
        });
        t.start();
        t.join();
        Intent service = JalviviaApiHelper.createExplicitIntent();
        JalviViaPrintService svc = Robolectric.buildService(JalviViaPrintService.class, service).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(service.getComponent(), svc.onBind(service));
    }

    @After
    public void close() throws Exception {
        printer.close();
        AbstractJalviViaPrintService.printQueue.clear();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", done.getAsBoolean());
    }

    private static MainActivity launch(Intent intent) throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        await(() -> activity.printService != null);
        return activity;
    }

    private static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container_layout);
    }

    private static String show(String s) {
        StringBuilder b = new StringBuilder();
        for (char c : s.toCharArray()) b.append(c < 32 || c > 126 ? String.format("<%02x>", (int) c) : String.valueOf(c));
        return b.toString();
    }

    private int count(String what) {
        return received().split(java.util.regex.Pattern.quote(what), -1).length - 1;
    }

    private String received() {
        try {
            return new String(printer.received(), StandardCharsets.ISO_8859_1);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void sharedTextPrintsFromTheEditorWithItsAttributesAndCopies() throws Exception {
        MainActivity activity = launch(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Hello editor"));
        assertTrue(shown(activity) instanceof TextEditorFragment);
        assertEquals("Hello editor", ((EditText) activity.findViewById(R.id.text_input)).getText().toString());
        EditorBottomBinding sheet = DataBindingUtil.getBinding(activity.findViewById(R.id.sheet_layout));
        sheet.radioCenter.performClick();
        sheet.checkBoxDoubleWidth.performClick();
        android.view.ViewGroup row = (android.view.ViewGroup) sheet.checkBoxDoubleWidth.getParent();
        ((CheckBox) row.getChildAt(row.indexOfChild(sheet.checkBoxDoubleWidth) + 2)).performClick();   // Bold
        Spinner copies = activity.findViewById(R.id.copies_count);
        copies.setSelection(1);
        await(() -> true);
        activity.findViewById(R.id.textEditerPrint).performClick();
        await(() -> count("Hello editor") >= 2 && received().contains("\u001dV\u0000\u0000"));
        // ESC @, then per copy: ESC ! bold+double width, ESC a centre, the text; the free version's
        // note on the same receipt, then the template's cut
        assertTrue(received().startsWith("\u001b@"));
        assertEquals(2, count("\u001b!(\u001ba\u0001Hello editor\n"));
        int note = received().indexOf(app.getString(R.string.free_version_note));
        assertTrue(show(received()), received().lastIndexOf("Hello editor") < note && note < received().indexOf("\u001dV\u0000\u0000"));
    }

    private static Uri file(String name, byte[] bytes) throws Exception {
        File f = new File(Files.createTempDirectory("in").toFile(), name);
        Files.write(f.toPath(), bytes);
        return Uri.fromFile(f);
    }

    // a content: URI of the app's FileProvider, as a file manager shares it
    private Uri shared(String name, byte[] bytes) throws Exception {
        File f = new File(app.getCacheDir(), "share/" + name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), bytes);
        // FileProvider keeps its roots in a static cache, made in the first test with that test's data dir
        ((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getStaticField(androidx.core.content.FileProvider.class, "sCache")).clear();
        return androidx.core.content.FileProvider.getUriForFile(app, "ru.a402d.rawbtprinter.fileprovider", f);
    }

    private static Fragment open(Intent intent) throws Exception {
        return shown(launch(intent));
    }

    @Test
    public void sharedAndViewedContentReachesItsScreen() throws Exception {
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10};
        assertTrue(open(new Intent(Intent.ACTION_SEND).setType("text/html").putExtra(Intent.EXTRA_TEXT, "<b>hi</b>")) instanceof WebPageFragment);
        assertTrue(open(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/"))) instanceof WebPageFragment);
        assertTrue(open(new Intent(Intent.ACTION_VIEW, file("a.pdf", "%PDF-1.4\n".getBytes()))) instanceof PdfPreviewFragment);
        assertTrue(open(new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, file("a.png", png))) instanceof PrintSettingsFragment);
        assertTrue(open(new Intent(Intent.ACTION_VIEW, file("a.txt", "plain".getBytes()))) instanceof PrintFileFragment);
        assertTrue(open(new Intent(Intent.ACTION_VIEW, file("a.html", "<html><body>x</body></html>".getBytes()))) instanceof WebPageFragment);
        assertTrue(open(new Intent("rawbtprinter.a402d.ru.PREVIEW_IMAGE").putExtra(Intent.EXTRA_STREAM, file("b.png", png))) instanceof PrintSettingsFragment);
        MainActivity prn = launch(new Intent(Intent.ACTION_VIEW, file("a.prn", new byte[]{0x1b, '@', 'x'})));
        assertEquals(ru.a402d.prnviewer.ViewActivity.class.getName(), shadowOf(prn).getNextStartedActivity().getComponent().getClassName());
        // an unknown type: the code's message and the home screen
        assertTrue(open(new Intent(Intent.ACTION_VIEW, file("empty.zip", new byte[0]))) instanceof PrintMenuFragment);
        assertEquals(app.getString(R.string.unknown_intent), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void utf8TextFilePrintsInThePrintersCodePage() throws Exception {
        MainActivity activity = launch(new Intent(Intent.ACTION_VIEW, shared("u.txt", "Gr\u00fc\u00dfe UTF\n".getBytes(StandardCharsets.UTF_8))));
        android.widget.TextView text = activity.findViewById(R.id.textView);
        await(() -> text.getText().toString().contains("Gr\u00fc\u00dfe UTF") && activity.findViewById(R.id.print_btn).isShown());
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));   // the screen ignores clicks in its first 800 ms
        activity.findViewById(R.id.print_btn).performClick();
        await(() -> count("UTF") == 1);
        assertTrue(show(received()), received().contains("Gr\u0081\u00e1e UTF\n"));   // in the printer's cp437
    }

    private static MainActivity drawer(int item) throws InterruptedException {
        MainActivity activity = launch(new Intent(Intent.ACTION_MAIN));
        ((com.google.android.material.navigation.NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        await(() -> true);
        return activity;
    }

    // the dark dots of the GS v 0 rasters the printer got: {rows, dots, leftmost x}
    private int[] raster() {
        byte[] b = received().getBytes(StandardCharsets.ISO_8859_1);
        int[] r = {0, 0, Integer.MAX_VALUE};
        for (int i = 0; i + 8 <= b.length; i++) {
            if (b[i] != 0x1d || b[i + 1] != 'v' || b[i + 2] != '0') continue;
            int w = (b[i + 4] & 255) + 256 * (b[i + 5] & 255), h = (b[i + 6] & 255) + 256 * (b[i + 7] & 255);
            for (int k = 0; k < w * h; k++) {
                int v = b[i + 8 + k] & 255;
                r[1] += Integer.bitCount(v);
                if (v != 0) r[2] = Math.min(r[2], k % w * 8 + Integer.numberOfLeadingZeros(v) - 24);
            }
            r[0] += h;
            i += 7 + w * h;
        }
        return r;
    }

    // the same of a picture within a margin of 16 dots
    private static int[] dots(android.graphics.Bitmap bitmap) {
        int[] r = {bitmap.getHeight() - 32, 0, Integer.MAX_VALUE};
        for (int y = 0; y < bitmap.getHeight(); y++)
            for (int x = 0; x < bitmap.getWidth(); x++)
                if ((bitmap.getPixel(x, y) & 255) < 128) {   // blue channel: the blue watermark is not dark
                    r[1]++;
                    r[2] = Math.min(r[2], x - 16);
                }
        return r;
    }

    // the screen's preview once its render thread has done all it was given
    private static android.graphics.Bitmap picture(MainActivity activity, int id) throws Exception {
        await(() -> true);   // spinner listeners fire on layout
        ((java.util.concurrent.ExecutorService) org.robolectric.util.ReflectionHelpers.getField(shown(activity), "executor")).submit(() -> { }).get();
        await(() -> true);
        return ((android.graphics.drawable.BitmapDrawable) ((android.widget.ImageView) activity.findViewById(id)).getDrawable()).getBitmap();
    }

    // the screen's share menu item: the PNG it hands to the chooser
    private android.graphics.Bitmap sharedPng(MainActivity activity, int item) throws Exception {
        ((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getStaticField(androidx.core.content.FileProvider.class, "sCache")).clear();
        shadowOf(activity).clickMenuItem(item);
        await(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND + " image/png", share.getAction() + " " + share.getType());
        try (java.io.InputStream png = app.getContentResolver().openInputStream(share.getParcelableExtra(Intent.EXTRA_STREAM))) {
            return android.graphics.BitmapFactory.decodeStream(png);
        }
    }

    @Test
    public void qrCodePrintsAndSharesWhatItsPreviewShows() throws Exception {
        MainActivity activity = drawer(R.id.nav_qr_print);
        android.widget.TextView status = activity.findViewById(R.id.status_text);
        ((EditText) activity.findViewById(R.id.qr_code_input)).setText("example.org");
        ((Spinner) activity.findViewById(R.id.type_selector)).setSelection(1);   // URL: adds the scheme
        ((Spinner) activity.findViewById(R.id.multiplication_selector)).setSelection(4);   // 4 dots a module
        activity.findViewById(R.id.align_center).performClick();
        int[] preview = dots(picture(activity, R.id.image_container));
        assertEquals("http://example.org", status.getText().toString());
        activity.findViewById(R.id.action_print).performClick();
        await(() -> received().contains("free version"));
        assertEquals("[100, 5344, 142]", java.util.Arrays.toString(preview));   // 25 modules of 4 dots, centred on 384
        assertEquals(java.util.Arrays.toString(preview), java.util.Arrays.toString(raster()));
        assertEquals(preview[1], dots(sharedPng(activity, R.id.menu_share_qr))[1]);
        ((EditText) activity.findViewById(R.id.qr_code_input)).setText(new String(new char[3000]).replace('\0', 'x'));
        activity.findViewById(R.id.action_update).performClick();
        await(() -> status.getText().toString().equals(app.getString(R.string.message_error_too_long_qr)));
    }

    @Test
    public void barcodePrintsAndSharesWhatItsPreviewShows() throws Exception {
        MainActivity activity = drawer(R.id.nav_printers);
        CharSequence item = ((com.google.android.material.navigation.NavigationView) activity.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_printers).getTitle();
        assertEquals("Barcode Barcode", item + " " + activity.getTitle());   // the drawer item and the screen's title
        android.widget.TextView status = activity.findViewById(R.id.barcodeMessage);
        ((EditText) activity.findViewById(R.id.barcodeText)).setText("4006381333931");
        ((Spinner) activity.findViewById(R.id.barcodeType)).setSelection(4);   // ean13
        ((Spinner) activity.findViewById(R.id.barcodeHri)).setSelection(2);   // below
        ((Spinner) activity.findViewById(R.id.barcodeWidth)).setSelection(2);
        ((Spinner) activity.findViewById(R.id.barcodeHeight)).setSelection(5);   // 60 dots
        activity.findViewById(R.id.barcodeAlignRight).performClick();
        int[] preview = dots(picture(activity, R.id.barcodeImage));
        assertEquals("", status.getText().toString());
        activity.findViewById(R.id.printBtn).performClick();
        await(() -> received().contains("free version"));
        assertEquals(java.util.Arrays.toString(preview), java.util.Arrays.toString(raster()));
        assertTrue(preview[0] > 60 && preview[1] > 0);   // bars and their digits
        assertEquals(preview[1], dots(sharedPng(activity, R.id.action_share))[1]);
        ((EditText) activity.findViewById(R.id.barcodeText)).setText("ABCDEFGHIJKLM");
        activity.findViewById(R.id.updatePreviewBarcodeBtn).performClick();
        await(() -> status.getText().toString().equals(app.getString(R.string.invalid_character)));
    }

    private static android.webkit.WebView web(Intent intent) throws InterruptedException {
        return launch(intent).findViewById(R.id.website);
    }

    @Test
    public void webPageShowsUrlHtmlAndFileAndBackWalksItsHistory() throws Exception {
        assertEquals("https://example.org/", shadowOf(web(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/")))).getLastLoadedUrl());
        assertEquals("<b>hi</b>", shadowOf(web(new Intent(Intent.ACTION_SEND).setType("text/html").putExtra(Intent.EXTRA_TEXT, "<b>hi</b>"))).getLastLoadDataWithBaseURL().data);
        Uri page = shared("p.html", "<html><body>x</body></html>".getBytes());
        assertEquals(page.toString(), shadowOf(web(new Intent(Intent.ACTION_VIEW, page))).getLastLoadedUrl());
        // from home: the start page, a followed link; back goes back in the page, then home
        MainActivity activity = drawer(R.id.nav_editor);
        android.webkit.WebView view = activity.findViewById(R.id.website);
        shadowOf(view).pushEntryToHistory(shadowOf(view).getLastLoadedUrl());
        shadowOf(view).pushEntryToHistory("https://example.org/next");
        activity.onBackPressed();
        await(() -> true);
        assertTrue(shown(activity) instanceof WebPageFragment);
        assertEquals(1, shadowOf(view).getGoBackInvocations());
        activity.onBackPressed();
        await(() -> true);
        assertTrue(shown(activity) instanceof PrintMenuFragment);
    }

    @Test
    public void statusPanelFollowsTheJobAndCancelDropsTheQueuedOne() throws Exception {
        MainActivity activity = launch(new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Panel job"));
        Spinner printers = activity.findViewById(R.id.printers_spinner);
        await(() -> printers.getCount() > 0);   // the panel names the job by its printer
        android.view.View panel = activity.findViewById(R.id.cancel_panel), print = activity.findViewById(R.id.textEditerPrint);
        android.widget.TextView stats = activity.findViewById(R.id.textStats), status = activity.findViewById(R.id.textStatus);
        print.performClick();
        print.performClick();   // queued: the service starts it 5 s (looper time) after the first ends
        assertTrue(panel.isShown());
        assertEquals("lan", ((android.widget.TextView) activity.findViewById(R.id.jobName)).getText().toString());
        // the first job has ended (the service's notice) and the panel, its job queued, counts what was sent
        await(() -> status.getText().toString().equals(app.getString(R.string.new_task)));
        assertTrue(panel.isShown());
        assertEquals(1, count("Panel job"));
        assertEquals("Sent: " + received().length() + " / Received: 0", stats.getText().toString());
        activity.findViewById(R.id.textCanceljob).performClick();
        assertEquals(app.getString(R.string.canceling), status.getText().toString());
        await(() -> !panel.isShown());
        // the next job prints (the cancelled one, ahead of it, never does) and completes the panel
        ((EditText) activity.findViewById(R.id.text_input)).setText("Next job");
        print.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(6));
        await(() -> count("Next job") == 1 && !panel.isShown());
        assertEquals(1, count("Panel job"));
        assertEquals(100, ((android.widget.ProgressBar) activity.findViewById(R.id.progress)).getProgress());
    }

    private static void resetSettings() throws Exception {
        java.lang.reflect.Field f = PrinterSettings.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "ru")
    public void cp866TextFilePrintsAsTextInTheRussianPrintersCodePage() throws Exception {
        resetSettings();   // the screen's printer charset comes from the settings, which take this locale's language: cp866
        try {
            onWorker(() -> {   // the printer's code page setting: cp866
                PrinterEntity p = RawPrinterApp.getDatabase().printerDao().getDefault();
                p.setPrintLanguageType(2);
                p.setCodePage("cp866");
                RawPrinterApp.getDatabase().printerDao().update(p);
            });
            String line = "\u041f\u0440\u0438\u0432\u0435\u0442 866\n";
            MainActivity activity = launch(new Intent(Intent.ACTION_VIEW, shared("r.txt", line.getBytes("IBM866"))));
            android.widget.RadioButton printerCharset = activity.findViewById(R.id.current_enc_radio_btn);
            assertEquals("IBM866", printerCharset.getText().toString());
            printerCharset.performClick();
            android.widget.TextView text = activity.findViewById(R.id.textView);
            await(() -> text.getText().toString().equals(line) && activity.findViewById(R.id.print_btn).isShown());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));   // the 800 ms click guard
            activity.findViewById(R.id.print_btn).performClick();
            await(() -> count("866") == 1);
            assertTrue(show(received()), received().contains(new String(line.getBytes("IBM866"), StandardCharsets.ISO_8859_1)));
        } finally {
            resetSettings();
        }
    }

    private static void onWorker(Runnable r) throws InterruptedException {
        Thread t = new Thread(r);
        t.start();
        t.join();
    }

    private static byte[] twoPagePdf() throws Exception {
        PdfDocument doc = new PdfDocument();
        for (int i = 0; i < 2; i++) {
            PdfDocument.Page p = doc.startPage(new PdfDocument.PageInfo.Builder(200, 100, i + 1).create());
            p.getCanvas().drawRect(i * 100, 0, i * 100 + 100, 100, new Paint());
            doc.finishPage(p);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        doc.writeTo(out);
        doc.close();
        return out.toByteArray();
    }

    // the rows of the GS v 0 rasters that arrived (each row's bytes)
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        String r = received();
        for (int i = r.indexOf("\u001dv0"); i >= 0; i = r.indexOf("\u001dv0", i)) {
            int w = r.charAt(i + 4) + 256 * r.charAt(i + 5), h = r.charAt(i + 6) + 256 * r.charAt(i + 7);
            if (i + 8 + w * h > r.length()) break;
            for (int y = 0; y < h; y++) rows.add(r.substring(i + 8 + y * w, i + 8 + y * w + w));
            i += 8 + w * h;
        }
        return rows;
    }

    // await, moving the looper's clock on: the service starts a job up to 5 s (wall clock) after the last one ended
    private static void awaitJob(BooleanSupplier done) throws InterruptedException {
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return done.getAsBoolean();
        });
    }

    private static Bitmap picture(View view) {
        Drawable d = ((ImageView) view).getDrawable();
        return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
    }

    // clicks print (past the screen's 800 ms guard); the rows from `from` on then hold the picture shown: a dot where it is black
    private void printAsShown(View print, Bitmap shown, int from) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        print.performClick();
        awaitJob(() -> rows().size() >= from + shown.getHeight());
        List<String> rows = rows();
        assertEquals(from + shown.getHeight(), rows.size());
        for (int y = 0; y < shown.getHeight(); y++)
            for (int x = 0; x < 384; x++)
                assertEquals(x + "," + y, shown.getPixel(x, y) == Color.BLACK, (rows.get(from + y).charAt(x / 8) >> (7 - x % 8) & 1) == 1);
    }

    private static final String BLACK = "\u00ff".repeat(24), WHITE = "\0".repeat(24);   // half a 384-dot row

    @Test
    public void viewedPdfShowsItsPagesAndPrintsAllOrTheCurrentPage() throws Exception {
        MainActivity activity = launch(new Intent(Intent.ACTION_VIEW, shared("d.pdf", twoPagePdf())));
        await(() -> "[1/2] d.pdf".equals(activity.getTitle().toString()) && activity.findViewById(R.id.printButton).isShown());
        ViewPager2 pager = activity.findViewById(R.id.pdfPager);
        assertEquals(2, pager.getAdapter().getItemCount());
        Spinner action = activity.findViewById(R.id.planetSpinner);
        // a 200x100 pt page prints 384x192 dots: page 1 black on its left half, page 2 on its right half
        action.setSelection(1);   // print all
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.findViewById(R.id.printButton).performClick();
        awaitJob(() -> rows().size() == 2 * 192);
        assertEquals(BLACK + WHITE, rows().get(0));
        assertEquals(WHITE + BLACK, rows().get(192));

        pager.setCurrentItem(1, false);
        action.setSelection(2);   // print current page: page 2 as its preview shows it
        await(() -> activity.getSupportFragmentManager().findFragmentByTag("f1") != null
                && picture(activity.getSupportFragmentManager().findFragmentByTag("f1").getView().findViewById(R.id.image_view)) != null);
        Bitmap page2 = picture(activity.getSupportFragmentManager().findFragmentByTag("f1").getView().findViewById(R.id.image_view));
        printAsShown(activity.findViewById(R.id.printButton), page2, 2 * 192);
        assertEquals(WHITE + BLACK, rows().get(2 * 192));
    }

    private static byte[] compress(Bitmap b, Bitmap.CompressFormat format) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(format, 100, out);
        return out.toByteArray();
    }

    // a w x 50 picture, black on its left half
    private static byte[] halfBlack(int w, Bitmap.CompressFormat format) {
        Bitmap b = Bitmap.createBitmap(w, 50, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.WHITE);
        new Canvas(b).drawRect(0, 0, w / 2f, 50, new Paint());
        return compress(b, format);
    }

    private static Bitmap preview(MainActivity activity) {
        return picture(activity.findViewById(R.id.image_preview));
    }

    private static void awaitPreview(MainActivity activity, int height, int topLeft) throws InterruptedException {
        awaitJob(() -> preview(activity) != null && preview(activity).getWidth() == 384 && preview(activity).getHeight() == height
                && preview(activity).getPixel(0, 0) == topLeft);
    }

    @Test
    public void sharedPngAndPickedJpegPrintAsPreviewedWithRotateScaleInvert() throws Exception {
        MainActivity activity = launch(new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, shared("i.png", halfBlack(100, Bitmap.CompressFormat.PNG))));
        awaitPreview(activity, 192, Color.BLACK);   // 100x50 at the printer's 384 dots
        printAsShown(activity.findViewById(R.id.btnPrint), preview(activity), 0);
        assertEquals(BLACK + WHITE, rows().get(0));

        activity.findViewById(R.id.btnPick).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(shared("i.jpg", halfBlack(200, Bitmap.CompressFormat.JPEG))));
        awaitPreview(activity, 96, Color.BLACK);   // 200x50
        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(123456, 0);   // the screen's rotate item
        ((Spinner) activity.findViewById(R.id.scaling)).setSelection(7);   // 50%
        activity.findViewById(R.id.invert).performClick();
        // turned to 50x200, 192 dots wide and 768 high; inverted: the black half (now the top) prints white
        awaitPreview(activity, 768, Color.WHITE);
        printAsShown(activity.findViewById(R.id.btnPrint), preview(activity), 192);
        assertEquals(WHITE + WHITE, rows().get(192));
        assertEquals(BLACK + WHITE, rows().get(192 + 767));
    }

    @Test
    public void imageSqueezedInThePreviewPrintsSqueezed() throws Exception {
        PrinterSettings.getInstance().setGraphSqueeze(true);   // the settings' "squeeze": long blank runs are cut short
        try {
            // black bands at the top and bottom of a 100x50 picture, white between
            Bitmap b = Bitmap.createBitmap(100, 50, Bitmap.Config.ARGB_8888);
            b.eraseColor(Color.BLACK);
            Paint white = new Paint();
            white.setColor(Color.WHITE);
            new Canvas(b).drawRect(0, 5, 100, 45, white);
            MainActivity activity = launch(new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, shared("s.png", compress(b, Bitmap.CompressFormat.PNG))));
            awaitJob(() -> preview(activity) != null && preview(activity).getWidth() == 384 && preview(activity).getHeight() < 192);
            printAsShown(activity.findViewById(R.id.btnPrint), preview(activity), 0);
        } finally {
            resetSettings();
        }
    }

    @Test
    public void editorOpensATxtFileAndSavesItsTextToATxtFile() throws Exception {
        MainActivity activity = launch(new Intent(Intent.ACTION_MAIN));
        activity.findViewById(R.id.btnDonate).performClick();   // home: "Text"
        await(() -> shown(activity) instanceof TextEditorFragment);
        EditText text = activity.findViewById(R.id.text_input);
        activity.findViewById(R.id.textEditerOpen).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(shared("open.txt", "Opened \u00e9\n".getBytes(StandardCharsets.UTF_8))));
        await(() -> text.getText().toString().equals("Opened \u00e9\n"));
        text.append("typed");

        ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_save, 0);
        Intent create = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CREATE_DOCUMENT, create.getAction());
        assertTrue(create.getStringExtra(Intent.EXTRA_TITLE).endsWith(".txt"));
        shadowOf(activity).receiveResult(create, Activity.RESULT_OK, new Intent().setData(shared("saved.txt", new byte[0])));
        File saved = new File(app.getCacheDir(), "share/saved.txt");
        await(() -> saved.length() > 0);
        assertEquals("Opened \u00e9\ntyped", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void editorRecreatedShowsAndPrintsItsRestoredAttributes() throws Exception {
        org.robolectric.android.controller.ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "Turned")).setup();
        await(() -> screen.get().printService != null);
        ((EditorBottomBinding) DataBindingUtil.getBinding(screen.get().findViewById(R.id.sheet_layout))).checkBoxDoubleWidth.performClick();
        screen.recreate();   // e.g. the screen turned
        MainActivity activity = screen.get();
        await(() -> activity.printService != null);
        // the new editor's text area is sized to end at its sheet, and its sheet shows the restored attributes
        View sheetView = activity.findViewById(R.id.sheet_layout);
        assertEquals((int) sheetView.getY() - 1, activity.findViewById(R.id.scroll_view).getLayoutParams().height);
        EditorBottomBinding sheet = DataBindingUtil.getBinding(sheetView);
        assertTrue(sheet.checkBoxDoubleWidth.isChecked());
        sheet.radioCenter.performClick();   // an edit made after the turn reaches the job
        activity.findViewById(R.id.textEditerPrint).performClick();
        await(() -> count("Turned") == 1);
        assertTrue(show(received()), received().contains("\u001b! \u001ba\u0001Turned\n"));   // ESC ! double width, ESC a centre
    }

    @Test
    public void qrScreenLeftWhileRenderingStaysClosedWithoutACrash() throws Exception {
        MainActivity activity = drawer(R.id.nav_qr_print);
        Fragment qr = shown(activity);
        java.util.concurrent.ExecutorService renderer = org.robolectric.util.ReflectionHelpers.getField(qr, "executor");
        java.util.concurrent.CountDownLatch hold = new java.util.concurrent.CountDownLatch(1);
        renderer.execute(() -> {
            try {
                hold.await();   // keeps the next render in progress while the user leaves
            } catch (InterruptedException ignored) {
            }
        });
        ((EditText) activity.findViewById(R.id.qr_code_input)).setText("x".repeat(3000));   // renders to an error message
        activity.findViewById(R.id.action_update).performClick();
        java.util.concurrent.Future<?> rendered = renderer.submit(() -> { });
        ((com.google.android.material.navigation.NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_log, 0);
        await(() -> !qr.isAdded());
        hold.countDown();
        rendered.get();
        await(() -> true);   // the render's result reaches the main looper
        assertTrue(shown(activity) instanceof PrintFileFragment);
    }

    @Test
    public void croppedPdfPagePrintsWithTheCopiesChosenOnTheScreen() throws Exception {
        MainActivity activity = launch(new Intent(Intent.ACTION_VIEW, shared("c.pdf", twoPagePdf())));
        await(() -> activity.findViewById(R.id.printButton).isShown());
        ((Spinner) activity.findViewById(R.id.planetSpinner)).setSelection(3);   // crop and print
        ((Spinner) activity.findViewById(R.id.copyNumbers)).setSelection(1);   // 2 copies
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.findViewById(R.id.printButton).performClick();
        await(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        // the cropper hands back its picture: 100 x 50, black on its left half
        File cropped = new File(app.getCacheDir(), "cropped-for-jalvivia.png");
        Files.write(cropped.toPath(), halfBlack(100, Bitmap.CompressFormat.PNG));
        Intent result = new Intent().putExtra(com.canhub.cropper.CropImage.CROP_IMAGE_EXTRA_RESULT, new com.canhub.cropper.CropImage.ActivityResult(
                null, Uri.fromFile(cropped), null, new float[0], new android.graphics.Rect(), 0, new android.graphics.Rect(), 1));
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, result);
        awaitJob(() -> received().contains("free version"));
        assertEquals(2 * 192, rows().size());   // 384 x 192 dots, twice
        assertEquals(BLACK + WHITE, rows().get(192));
    }
}
