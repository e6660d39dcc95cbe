package ru.a402d.rawbtprinter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.Fragment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import app.editor.binding.EditorBottomBinding;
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
        await(() -> count("Hello editor") >= 2);
        System.out.println("RECEIVED " + show(received()));
        // ESC @, then per copy: ESC ! bold+double width, ESC a centre, the text
        assertTrue(received().startsWith("\u001b@"));
        assertEquals(2, count("\u001b!(\u001ba\u0001Hello editor\n"));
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
}
