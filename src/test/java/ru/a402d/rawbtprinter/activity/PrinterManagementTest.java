package ru.a402d.rawbtprinter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import app.editor.binding.ActivityMagicBinding;
import app.printer.settings2.PrinterSettings;
import jalvivia.api.JalviviaApiHelper;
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

/** Printer management, started as the app starts it: the printers reach the stubs/ printer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrinterManagementTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private TcpPrinter printer;

    @Before
    public void start() throws Exception {
        printer = new TcpPrinter(0, File.createTempFile("printer", ".prn"));
        Intent intent = JalviviaApiHelper.createExplicitIntent();
        JalviViaPrintService service = Robolectric.buildService(JalviViaPrintService.class, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(intent.getComponent(), service.onBind(intent));
    }

    @After
    public void stop() throws Exception {
        printer.close();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    static <T> T onWorker(java.util.concurrent.Callable<T> c) throws Exception {
        Object[] r = new Object[1];
        Thread t = new Thread(() -> {
            try {
                r[0] = c.call();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        t.start();
        t.join();
        @SuppressWarnings("unchecked") T v = (T) r[0];
        return v;
    }

    private int saved(String name) throws Exception {
        PrinterEntity p = new PrinterEntity();
        p.setName(name);
        p.setProtocol(2);
        p.setHost("127.0.0.1");
        p.setPort(printer.getPort());
        p.setProfileClass("esc_general");
        return onWorker(() -> (int) RawPrinterApp.getDatabase().printerDao().insert(p));
    }

    private static PrinterEntity load(int id) throws Exception {
        return onWorker(() -> RawPrinterApp.getDatabase().printerDao().getById(id));
    }

    private String received() throws Exception {
        return new String(printer.received(), StandardCharsets.ISO_8859_1);
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void m10SettingsListsPrintersAndOpensTheEditor() throws Exception {
        int id = saved("listed_printer");
        MainActivity main = open(MainActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_config, 0);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = main.findViewById(R.id.savedPrinterList);
        app.printer.list.PrinterListAdapter adapter = (app.printer.list.PrinterListAdapter) list.getAdapter();
        int[] row = {-1};
        await(() -> {
            for (int i = 0; i < adapter.getItemCount(); i++) {
                if (adapter.getCurrentList().get(i).getId() == id) row[0] = i;
            }
            return row[0] >= 0;
        });
        list.scrollToPosition(row[0]);
        await(() -> list.findViewHolderForAdapterPosition(row[0]) != null);
        RecyclerView.ViewHolder shown = list.findViewHolderForAdapterPosition(row[0]);
        assertEquals("listed_printer", ((android.widget.TextView) shown.itemView.findViewById(android.R.id.text1)).getText().toString());
        shown.itemView.performClick();
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(EditPrinterActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(id, edit.getIntExtra("id", -1));

        CheckBox preview = main.findViewById(R.id.cbPreviewMode);
        boolean before = PrinterSettings.getInstance().isPreviewMode();
        preview.performClick();
        assertEquals(!before, PrinterSettings.getInstance().isPreviewMode());
        preview.performClick();   // the settings outlive the test: leave preview mode as it was
    }

    @Test
    public void p1WizardConnectsPrintsAndSavesALanPrinter() throws Exception {
        Magic magic = open(Magic.class, new Intent());
        java.lang.reflect.Field f = Magic.class.getDeclaredField("binding");
        f.setAccessible(true);
        ActivityMagicBinding b = (ActivityMagicBinding) f.get(magic);
        magic.findViewById(R.id.radioTypeLan).performClick();
        type(b.editHost, "127.0.0.1");
        type(b.editPort, String.valueOf(printer.getPort()));
        connect(b);
        b.addTestPrint.performClick();
        await(() -> {
            try {
                return received().contains("It is work");
            } catch (Exception e) {
                return false;
            }
        });
        // Robolectric's spinner reports every re-render as a new choice, which drops the link: reconnect
        type(b.editPrinterName, "X");
        connect(b);
        b.addPrinter.performClick();
        await(() -> "Name is required".equals(ShadowToast.getTextOfLatestToast()));
        type(b.editPrinterName, "Shop LAN");
        connect(b);
        b.addPrinter.performClick();
        await(() -> shadowOf(magic).peekNextStartedActivity() != null);
        Intent edit = shadowOf(magic).getNextStartedActivity();
        assertEquals(EditPrinterActivity.class.getName(), edit.getComponent().getClassName());
        PrinterEntity p = load(edit.getIntExtra("id", -1));
        assertEquals("Shop LAN", p.getName());
        assertEquals("127.0.0.1", p.getHost());
        assertEquals(printer.getPort(), p.getPort());
        EditPrinterActivity editor = open(EditPrinterActivity.class, edit);
        await(() -> "Shop LAN".contentEquals(((android.widget.TextView) editor.findViewById(R.id.name)).getText()));
    }

    @Test
    public void p2EditorSavesOptionsPrintsAndDeletes() throws Exception {
        int id = saved("edited_printer");
        EditPrinterActivity editor = open(EditPrinterActivity.class, new Intent().putExtra("id", id));
        app.editor.binding.EditPrinterBinding b = editor.binding;
        await(() -> "edited_printer".contentEquals(b.name.getText()));
        b.currentCheck.setChecked(true);
        b.dotsEdit.setText("576");
        b.dotsSaveButton.performClick();
        b.density304.performClick();
        b.frameCheck.setChecked(!b.frameCheck.isChecked());
        boolean frame = b.frameCheck.isChecked();
        await(() -> {
            try {
                PrinterEntity p = load(id);
                return p.getDots_per_line() == 576 && p.getDensity() == 304 && p.isAddFrame() == frame
                        && onWorker(() -> RawPrinterApp.getDatabase().printerDao().getDefault().getId()) == id;
            } catch (Exception e) {
                return false;
            }
        });

        editor.findViewById(R.id.test_short).performClick();
        await(() -> {
            try {
                return received().contains("***** Short Test *****");
            } catch (Exception e) {
                return false;
            }
        });

        shadowOf(editor).clickMenuItem(R.id.delete_item);
        await(() -> {
            try {
                return load(id) == null;
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void p6UsbListReturnsThePickedDevice() {
        android.hardware.usb.UsbDevice usb = new android.hardware.usb.UsbDevice.Builder("/dev/bus/usb/001/002", 0x0483, 0x5740, 0, 0, 0,
                "ACME", "Label printer", "1.0", new android.hardware.usb.UsbConfiguration[0], "SN1",
                false, false, false, false, false).build(new android.hardware.usb.IUsbSerialReader.Stub() {
                    @Override public String getSerial(String pkg) { return "SN1"; }
                });
        shadowOf(app.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_USB_HOST, true);
        shadowOf((android.hardware.usb.UsbManager) app.getSystemService(android.hardware.usb.UsbManager.class)).addOrUpdateUsbDevice(usb, true);
        UsbListActivity list = open(UsbListActivity.class, new Intent());
        android.widget.ListView view = list.findViewById(R.id.listViewUsb);
        assertEquals(1, view.getAdapter().getCount());
        shadowOf(view).performItemClick(0);
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        assertEquals(usb.getDeviceName(), ((android.hardware.usb.UsbDevice) shadowOf(list).getResultIntent().getParcelableExtra("usbDevice")).getDeviceName());
    }

    @Test
    public void p3ProfileCutCommandIsSavedAndSent() throws Exception {
        int id = saved("profile_printer");
        ProfileEscActivity profile = open(ProfileEscActivity.class, new Intent().putExtra("id", id));
        android.widget.Spinner cut = profile.findViewById(2131297019);
        await(() -> cut.getAdapter() != null && cut.getAdapter().getCount() > 2);
        cut.setSelection(2);
        await(() -> {
            try {
                return load(id).getCutCommand() == 2;
            } catch (Exception e) {
                return false;
            }
        });
        // a job with a cut, as another app sends it: ESC i (cut mode 2)
        EditPrinterActivity editor = open(EditPrinterActivity.class, new Intent().putExtra("id", id));
        await(() -> "profile_printer".contentEquals(editor.binding.name.getText()));
        editor.findViewById(R.id.test_short).performClick();
        await(() -> {
            try {
                return received().contains("Short Test") && received().contains("\u001bi");
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void p4TemplateTextsAreSavedAndPrinted() throws Exception {
        int id = saved("template_printer");
        onWorker(() -> {
            RawPrinterApp.getDatabase().printerDao().setDefault(id);
            return null;
        });
        TemplatesActivity templates = open(TemplatesActivity.class, new Intent());
        ((android.widget.TextView) templates.findViewById(R.id.top_text)).setText("TOP OF RECEIPT");
        templates.findViewById(R.id.save_top_text).performClick();
        ((android.widget.TextView) templates.findViewById(R.id.bottom_text)).setText("THANK YOU");
        templates.findViewById(R.id.save_end_text).performClick();
        assertEquals("TOP OF RECEIPT", PrinterSettings.getInstance().getTemplateTopText());
        assertEquals("THANK YOU", PrinterSettings.getInstance().getTemplateBottomText());

        templates.findViewById(R.id.print_test_page).performClick();
        await(() -> {
            try {
                String got = received();
                return got.indexOf("TOP OF RECEIPT") >= 0 && got.indexOf("THANK YOU") > got.indexOf("TOP OF RECEIPT");
            } catch (Exception e) {
                return false;
            }
        });
    }

    private static void connect(ActivityMagicBinding b) throws InterruptedException {
        b.bindTest.performClick();
        await(() -> b.addPrinter.isShown() && b.addTestPrint.isEnabled());
    }

    private static void type(EditText field, String text) {
        field.requestFocus();
        field.setText(text);
        field.clearFocus();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void p2EditorPrintsRulerAndCodePageAndSavesLanguage() throws Exception {
        int id = saved("codepage_printer");
        EditPrinterActivity editor = open(EditPrinterActivity.class, new Intent().putExtra("id", id));
        await(() -> "codepage_printer".contentEquals(editor.binding.name.getText()));
        editor.binding.languageSpinner.setSelection(util.PrinterLanguages.languages.indexOf("de"));
        await(() -> {
            try {
                return "de".equals(load(id).getPrintLanguage());
            } catch (Exception e) {
                return false;
            }
        });
        editor.findViewById(R.id.test_codepage).performClick();
        awaitTicking(() -> printed().contains("***** Test codepage *****") && printed().contains("Victor jagt zw\u0094lf"));
        // the ruler shows for the legacy printers (ids below 2): printer 1 pointed at the LAN printer
        onWorker(() -> {
            PrinterEntity p = RawPrinterApp.getDatabase().printerDao().getById(1);
            p.setProtocol(2);
            p.setHost("127.0.0.1");
            p.setPort(printer.getPort());
            RawPrinterApp.getDatabase().printerDao().update(p);
            return null;
        });
        int before = printed().length();
        EditPrinterActivity legacy = open(EditPrinterActivity.class, new Intent().putExtra("id", 1));
        await(() -> legacy.binding.rulerGroup.getVisibility() == android.view.View.VISIBLE);
        legacy.findViewById(R.id.ruler_btn).performClick();
        // the service starts a job 5 s after the previous one ended (a delayed message): the clock must run
        awaitTicking(() -> printed().substring(before).contains("\u001dv0"));
    }

    private String printed() {
        try {
            return received();
        } catch (Exception e) {
            return "";
        }
    }

    private static void awaitTicking(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void p5TerminalSendsHexTextFileAndHistoryAndSharesTheLog() throws Exception {
        int id = saved("terminal_printer");
        EditPrinterActivity editor = open(EditPrinterActivity.class, new Intent().putExtra("id", id));
        await(() -> editor.binding.debugButton.isShown());
        editor.binding.debugButton.performClick();
        DebugActivity term = open(DebugActivity.class, shadowOf(editor).getNextStartedActivity());
        awaitTicking(() -> term.selectedPrinter != null && "terminal_printer".equals(term.selectedPrinter.getName()) && connected(term));
        EditText input = term.findViewById(R.id.inputField);
        // HEX mode: the ESC button, a token, the LF button
        term.findViewById(R.id.btnESC).performClick();
        input.append("@;");
        term.findViewById(R.id.btnLF).performClick();
        term.findViewById(R.id.btn_send).performClick();
        awaitTicking(() -> printed().equals("\u001b@\n"));
        // ASCII mode with a code page and the STX/ETX ending
        shadowOf(term).clickMenuItem(R.id.action_mode_hex);
        shadowOf(Looper.getMainLooper()).idle();
        ((android.widget.Spinner) term.findViewById(R.id.cpSpinner)).setSelection(DebugActivity.getCodePages().indexOf("Cp866"));
        ((android.widget.Spinner) term.findViewById(R.id.lineEndSpinner)).setSelection(4);
        shadowOf(Looper.getMainLooper()).idle();
        input.setText("\u041f\u0440\u0438\u0432\u0435\u0442");
        term.findViewById(R.id.btn_send).performClick();
        awaitTicking(() -> printed().endsWith("\u0002\u008f\u00e0\u00a8\u00a2\u00a5\u00e2\u0003"));
        // history: the hex command again, in hex mode
        android.widget.ListView used = term.findViewById(R.id.history_list);
        awaitTicking(() -> used.getAdapter().getCount() >= 2);
        int row = 0;
        while (((history.HistoryItem) used.getAdapter().getItem(row)).mode != 0) row++;
        shadowOf(used).performItemClick(row);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("ESC;@;LF;", input.getText().toString());
        term.findViewById(R.id.btn_send).performClick();
        awaitTicking(() -> printed().endsWith("\u0003\u001b@\n"));
        // a file, sent as it is
        File file = File.createTempFile("terminal", ".bin");
        java.nio.file.Files.write(file.toPath(), "FILE-BYTES".getBytes(StandardCharsets.ISO_8859_1));
        shadowOf(term).clickMenuItem(R.id.action_send_file);
        shadowOf(term).receiveResult(shadowOf(term).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(file)));
        awaitTicking(() -> printed().endsWith("FILE-BYTES"));
        // share the log, then clear it
        // FileProvider keeps each authority's roots in a static cache: drop the last test's, and ours after
        java.util.Map<?, ?> roots = org.robolectric.util.ReflectionHelpers.getStaticField(androidx.core.content.FileProvider.class, "sCache");
        roots.clear();
        shadowOf(term).clickMenuItem(R.id.action_share_log);
        awaitTicking(() -> shadowOf(term).peekNextStartedActivity() != null);
        Intent share = shadowOf(term).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        try (java.io.InputStream in = app.getContentResolver().openInputStream(share.getParcelableExtra(Intent.EXTRA_STREAM))) {
            String log = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(log, log.contains("INFO> \nterminal_printer connected"));
        }
        roots.clear();
        shadowOf(term).clickMenuItem(R.id.action_clear);
        assertEquals(0, ((android.widget.ListView) term.findViewById(R.id.console_list)).getAdapter().getCount());
        // disconnected: the send is refused
        shadowOf(term).clickMenuItem(R.id.action_disconnect);
        awaitTicking(() -> !connected(term));
        input.setText("1B 40");
        term.findViewById(R.id.btn_send).performClick();
        assertEquals(app.getString(R.string.err_not_connected), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void homeAndEditorShowAPrinterDisconnectOnTheMainThread() throws Exception {
        MainActivity main = open(MainActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        EditPrinterActivity editor = open(EditPrinterActivity.class, new Intent().putExtra("id", saved("console_printer")));
        String status = main.statusText.getText().toString(), connecting = editor.connectingText.getText().toString();
        // the service calls its consoles on its own thread; the views change only once the main thread runs
        onWorker(() -> {
            main.console.onPrinterDisconnect();
            editor.consoleCallback.onPrinterDisconnect();
            return null;
        });
        assertEquals(status, main.statusText.getText().toString());
        assertEquals(connecting, editor.connectingText.getText().toString());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.printer_disconnected), main.statusText.getText().toString());
        assertEquals(app.getString(R.string.printer_disconnect), editor.connectingText.getText().toString());
    }

    private static boolean connected(DebugActivity term) {
        return org.robolectric.util.ReflectionHelpers.getField(term, "connected");
    }

    @Test
    public void p4TemplateLogoAndDateAndExtendedSettingsArePrinted() throws Exception {
        int id = saved("logo_printer");
        onWorker(() -> {
            RawPrinterApp.getDatabase().printerDao().setDefault(id);
            return null;
        });
        PrinterSettings settings = PrinterSettings.getInstance();
        // the settings singleton outlives a test: m10 toggles the preview mode, which would send the shared text to the preview
        settings.setPreviewMode(false);
        MainActivity main = open(MainActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_config, 0);
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.btTemplates).performClick();
        TemplatesActivity templates = open(TemplatesActivity.class, shadowOf(main).getNextStartedActivity());
        File png = File.createTempFile("logo", ".png");
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(png)) {
            // black on the left, white on the right
            android.graphics.Bitmap black = android.graphics.Bitmap.createBitmap(64, 64, android.graphics.Bitmap.Config.ARGB_8888);
            black.eraseColor(android.graphics.Color.WHITE);
            new android.graphics.Canvas(black).drawRect(0, 0, 32, 64, new android.graphics.Paint());
            black.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        try {
            templates.findViewById(R.id.select_logo_image).performClick();
            shadowOf(templates).receiveResult(shadowOf(templates).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(png)));
            assertTrue(settings.hasUserLogo());
            tick(templates.findViewById(R.id.start_logo));
            tick(templates.findViewById(R.id.end_date));
            assertTrue(settings.isStartLogo() && settings.isEndDate());
            String today = java.text.DateFormat.getDateInstance().format(new java.util.Date());
            templates.findViewById(R.id.print_test_page).performClick();
            awaitTicking(() -> printed().contains(today));
            // the logo's raster (GS v 0, rows of black) before the test text, the date after it
            String got = printed(), text = util.PrinterLanguages.getSampleText(settings.getCpLanguage());
            int logo = got.indexOf("\u001dv0");
            assertTrue(got, logo >= 0 && got.startsWith("\u00ff\u00ff", logo + 8) && logo < got.indexOf(text) && got.indexOf(text) < got.indexOf(today));

            // extended settings: country code Germany (ESC R 2) and two copies, used by a shared text's job
            main.findViewById(R.id.btPrinterSettings).performClick();
            SettingExtActivity ext = open(SettingExtActivity.class, shadowOf(main).getNextStartedActivity());
            ((android.widget.Spinner) ext.findViewById(R.id.spinner0)).setSelection(3);
            android.widget.SeekBar copies = ext.findViewById(R.id.seekBar2);
            shadowOf(copies).getOnSeekBarChangeListener().onProgressChanged(copies, 2, true);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(3, settings.getInternationalChars());
            assertEquals(2, settings.getPrintCopies());
            PrintExtraActivity dialog = open(PrintExtraActivity.class, new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "EXT TEXT"));
            awaitTicking(() -> dialog.findViewById(R.id.printSend).isEnabled() || dialog.isFinishing());
            if (!dialog.isFinishing()) dialog.findViewById(R.id.printSend).performClick();
            awaitTicking(() -> printed().indexOf("EXT TEXT") != printed().lastIndexOf("EXT TEXT"));
            assertTrue(printed().contains("\u001bR\u0002EXT TEXT"));
        } finally {
            settings.setStartLogo(false);
            settings.setEndDate(false);
            settings.setInternationalChars(0);
            settings.setPrintCopies(1);
            new File(settings.getUserLogoPath()).delete();
        }
    }

    private static void tick(CheckBox box) {
        if (!box.isChecked()) box.performClick();
    }

    @Test
    public void m10SettingsListLeftBehindNoLongerFollowsThePrinters() throws Exception {
        MainActivity main = open(MainActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
        NavigationView nav = main.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(R.id.nav_config, 0);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.Adapter<?> left = ((RecyclerView) main.findViewById(R.id.savedPrinterList)).getAdapter();
        await(() -> left.getItemCount() > 0);
        int before = left.getItemCount();
        nav.getMenu().performIdentifierAction(R.id.nav_config, 0);   // the screen again: a new list
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.Adapter<?> shown = ((RecyclerView) main.findViewById(R.id.savedPrinterList)).getAdapter();
        saved("added_later");
        await(() -> shown.getItemCount() == before + 1);
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(before, left.getItemCount());
    }

    @Test
    public void p1WizardIsReadyOnceTheBluetoothOrUsbDeviceIsChosen() {
        app.printer.settings.PrinterSettingsViewModel wizard = new app.printer.settings.PrinterSettingsViewModel();
        wizard.setProtocol(1);
        wizard.setBluetoothDevice(android.bluetooth.BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55"));
        assertEquals(Boolean.TRUE, wizard.getPrintReadyLive().getValue());
        wizard.setBluetoothDevice(null);
        assertEquals(Boolean.FALSE, wizard.getPrintReadyLive().getValue());
        wizard.setProtocol(3);
        wizard.setUsbDevice(new android.hardware.usb.UsbDevice.Builder("/dev/bus/usb/001/002", 0x0483, 0x5740, 0, 0, 0,
                "ACME", "Label printer", "1.0", new android.hardware.usb.UsbConfiguration[0], "SN1",
                false, false, false, false, false).build(new android.hardware.usb.IUsbSerialReader.Stub() {
                    @Override public String getSerial(String pkg) { return "SN1"; }
                }));
        assertEquals(Boolean.TRUE, wizard.getPrintReadyLive().getValue());
    }
}
