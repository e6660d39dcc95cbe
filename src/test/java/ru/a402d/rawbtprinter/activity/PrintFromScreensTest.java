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
import java.util.function.BooleanSupplier;

import app.editor.binding.EditorBottomBinding;
import app.ui.TextEditorFragment;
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
        await(() -> activity.printService != null && shown(activity) != null);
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
}
