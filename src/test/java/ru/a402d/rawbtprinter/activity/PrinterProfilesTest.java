package ru.a402d.rawbtprinter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.os.Parcelable;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import app.editor.binding.ActivityMagicBinding;
import jalvivia.api.JalviviaApiHelper;
import jalvivia.sdk.dao.PrinterEntity;
import jalvivia.sdk.drivers.PaperangP1Driver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBluetoothDevice;

import ru.a402d.rawbtprinter.JalviViaPrintService;
import ru.a402d.rawbtprinter.R;
import ru.a402d.rawbtprinter.RawPrinterApp;
import stubs.printer.TcpPrinter;
import stubs.vendor.JiuiV5Service;

/** The profile screens (from the editor's profile button) and the wizard's device choices. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrinterProfilesTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private TcpPrinter printer;
    private EditPrinterActivity editor;
    private int id;
    private final JiuiV5Service vendor = new JiuiV5Service();

    @Before
    public void start() throws Exception {
        // spinners tell their listener of a new choice as on Android, not of every setSelection
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        printer = new TcpPrinter(0, File.createTempFile("printer", ".prn"));
        Intent intent = JalviviaApiHelper.createExplicitIntent();
        JalviViaPrintService service = Robolectric.buildService(JalviViaPrintService.class, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(intent.getComponent(), service.onBind(intent));
        Intent integrated = new Intent().setPackage(JiuiV5Service.PACKAGE).setAction(JiuiV5Service.ACTION);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(integrated,
                new ComponentName(JiuiV5Service.PACKAGE, JiuiV5Service.class.getName()), vendor.onBind(integrated));
    }

    @After
    public void stop() throws Exception {
        System.clearProperty("robolectric.useRealSpinnerSelection");
        printer.close();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private static void awaitSaved(int id, Predicate<PrinterEntity> saved) throws InterruptedException {
        await(() -> {
            try {
                return saved.test(PrinterManagementTest.onWorker(() -> RawPrinterApp.getDatabase().printerDao().getById(id)));
            } catch (Exception e) {
                return false;
            }
        });
    }

    private void awaitReceived(Predicate<String> got) throws InterruptedException {
        await(() -> {
            try {
                return got.test(new String(printer.received(), StandardCharsets.ISO_8859_1));
            } catch (Exception e) {
                return false;
            }
        });
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** A saved printer of that profile class, its editor, and the profile screen its profile button opens. */
    private <T extends Activity> T profile(PrinterEntity p, String profileClass, Class<T> screen) throws Exception {
        p.setName(profileClass + "_printer");
        p.setProfileClass(profileClass);
        if (p.getProtocol() == 0) {
            p.setProtocol(2);
            p.setHost("127.0.0.1");
            p.setPort(printer.getPort());
        }
        id = PrinterManagementTest.onWorker(() -> (int) RawPrinterApp.getDatabase().printerDao().insert(p));
        editor = open(EditPrinterActivity.class, new Intent().putExtra("id", id));
        await(() -> p.getName().contentEquals(editor.binding.name.getText()));
        editor.binding.profileButton.performClick();
        Intent intent = shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertEquals(id, intent.getIntExtra("id", -1));
        return open(screen, intent);
    }

    private void editorTestPrint() {
        editor.findViewById(R.id.test_short).performClick();
    }

    @Test
    public void escInitAndFinishBytesFrameItsShortTest() throws Exception {
        Activity esc = profile(new PrinterEntity(), "esc_general", ProfileEscActivity.class);
        // the ESC layout's ids, as the screen names them: init and finish bytes, save, short test
        ((EditText) esc.findViewById(2131296589)).setText("\"<INIT>\"");
        ((EditText) esc.findViewById(2131296588)).setText("\"<END>\"");
        esc.findViewById(2131296946).performClick();
        awaitSaved(id, p -> "\"<INIT>\"".equals(p.getBytes_init()) && "\"<END>\"".equals(p.getBytes_finish()));
        esc.findViewById(2131297090).performClick();
        awaitReceived(s -> s.matches("(?s).*<INIT>.*Short Test.*<END>.*"));
    }

    @Test
    public void zplInitAndFinishBytesFrameTheJob() throws Exception {
        Activity zpl = profile(new PrinterEntity(), "zpl_general", ProfileZplActivity.class);
        ((EditText) zpl.findViewById(R.id.bytes_init)).setText("\"^XA^LL400\"");
        ((EditText) zpl.findViewById(R.id.bytes_finish)).setText("\"^XZ\"");
        zpl.findViewById(R.id.buttonSave).performClick();
        awaitSaved(id, p -> "\"^XA^LL400\"".equals(p.getBytes_init()) && "\"^XZ\"".equals(p.getBytes_finish()));
        editorTestPrint();
        awaitReceived(s -> s.startsWith("^XA^LL400") && s.endsWith("^XZ"));
    }

    @Test
    public void catAbsModeAsksTheStatusAndDarknessIsSaved() throws Exception {
        Activity cat = profile(new PrinterEntity(), "cat_printer", ProfileCatActivity.class);
        cat.findViewById(R.id.darkness_high).performClick();
        cat.findViewById(R.id.set_abs_mode).performClick();
        awaitSaved(id, p -> p.get_abs_mode() == 1 && p.getDarkness() == 2);
        editorTestPrint();
        // ESC v 0: the status request of the abs mode
        awaitReceived(s -> s.contains("Short Test") && s.startsWith("\u001b@\u001bv\u0000"));
    }

    @Test
    public void mediumSkipLinesFeedAfterTheJob() throws Exception {
        Activity medium = profile(new PrinterEntity(), "dothan_printer", ProfileMediumActivity.class);
        ((Spinner) medium.findViewById(2131297026)).setSelection(3);
        awaitSaved(id, p -> p.getSkipLinesAfterJob() == 3);
        editorTestPrint();
        // ESC J 96: 3 lines of 32 dots
        awaitReceived(s -> s.endsWith("\u001bJ\u0060"));
    }

    @Test
    public void peripageSkipLinesFeedAfterTheJobAndDarknessIsSaved() throws Exception {
        Activity peripage = profile(new PrinterEntity(), "peripage", ProfilePeripageActivity.class);
        peripage.findViewById(R.id.radio_darkness_hight).performClick();
        ((Spinner) peripage.findViewById(R.id.spinner_skip_lines)).setSelection(2);
        awaitSaved(id, p -> p.getSkipLinesAfterJob() == 2 && p.getDarkness() == 2);
        editorTestPrint();
        // ESC ? then ESC J 16: 2 lines
        awaitReceived(s -> s.contains("Short Test") && s.endsWith("\u001b?\u001bJ\u0010"));
    }

    @Test
    public void minimalSkipLinesReachTheIntegratedPrinter() throws Exception {
        PrinterEntity p = new PrinterEntity();
        p.setProtocol(4);
        Activity minimal = profile(p, "DRIVER_AIDL_WOYOU_JIUIV5", ProfileMinimalActivity.class);
        ((Spinner) minimal.findViewById(R.id.spinner_skip_lines)).setSelection(4);
        awaitSaved(id, e -> e.getSkipLinesAfterJob() == 4);
        editorTestPrint();
        await(() -> vendor.calls.stream().anyMatch(c -> "lineWrap".equals(c[0]) && Integer.valueOf(4).equals(c[1])));
    }

    @Test
    public void paperangShowsItsInfoPrintsItsTestPageAndSavesPresets() throws Exception {
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bluetooth).setEnabled(true);
        PrinterEntity p = new PrinterEntity();
        p.setProtocol(1);
        p.setMac("00:11:22:33:44:55");
        Activity paperang = profile(p, "paperang", ProfilePaperangActivity.class);
        // the Bluetooth socket the app opens (Robolectric gives every device the same one)
        android.bluetooth.BluetoothSocket socket = bluetooth.getRemoteDevice("00:11:22:33:44:55").createRfcommSocketToServiceRecord(UUID.randomUUID());
        InputStream sent = shadowOf(socket).getOutputStreamSink();
        await(() -> {
            try {
                return sent.available() >= 50; // the CRC key and the four queries
            } catch (Exception e) {
                return false;
            }
        });
        sent.skip(sent.available());
        Method packet = PaperangP1Driver.class.getDeclaredMethod("packet", int.class, byte[].class);
        packet.setAccessible(true);
        for (Object[] reply : new Object[][]{{7, "P1"}, {5, "\u0001\u0002"}, {18, "\u0050"}, {12, "SN42"}}) {
            shadowOf(socket).getInputStreamFeeder().write((byte[]) packet.invoke(null, reply[0], ((String) reply[1]).getBytes(StandardCharsets.ISO_8859_1)));
        }
        await(() -> "80%".contentEquals(((TextView) paperang.findViewById(R.id.profile_paperang_battery)).getText()));
        assertEquals("P1", ((TextView) paperang.findViewById(R.id.profile_paperang_model)).getText().toString());
        assertEquals("1.2", ((TextView) paperang.findViewById(R.id.profile_paperang_model_version)).getText().toString());
        assertEquals("SN42", ((TextView) paperang.findViewById(R.id.profile_paperang_serial)).getText().toString());

        // the test page button shows once the printer is connected
        await(() -> paperang.findViewById(R.id.test_action).isShown());
        paperang.findViewById(R.id.test_action).performClick();
        byte[] testPage = (byte[]) packet.invoke(null, 28, new byte[]{1});
        await(() -> {
            try {
                return sent.available() >= testPage.length;
            } catch (Exception e) {
                return false;
            }
        });
        byte[] got = new byte[testPage.length];
        assertEquals(testPage.length, sent.read(got));
        assertEquals(java.util.Arrays.toString(testPage), java.util.Arrays.toString(got));

        paperang.findViewById(R.id.radio_darkness_hight).performClick();
        paperang.findViewById(R.id.profile_paperang_setting_p2_p1).performClick();
        assertTrue(paperang.isFinishing());
        awaitSaved(id, e -> e.getDarkness() == 2 && e.getDensity() == 304 && e.getDots_per_line() == 576 && e.getSleepAfter() == 3000);

        // the screen, once left, sends no queries to the printer the terminal connects next
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false); // as on Android
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnPause(paperang);
        PrinterEntity lan = new PrinterEntity();
        lan.setName("terminal_lan");
        lan.setProtocol(2);
        lan.setHost("127.0.0.1");
        lan.setPort(printer.getPort());
        int lanId = PrinterManagementTest.onWorker(() -> (int) RawPrinterApp.getDatabase().printerDao().insert(lan));
        DebugActivity term = open(DebugActivity.class, new Intent().putExtra("id", lanId));
        await(() -> org.robolectric.util.ReflectionHelpers.<Boolean>getField(term, "connected"));
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertEquals(0, printer.received().length);
    }

    // ---- the wizard's device choices

    private static ActivityMagicBinding binding(Magic magic) throws Exception {
        java.lang.reflect.Field f = Magic.class.getDeclaredField("binding");
        f.setAccessible(true);
        return (ActivityMagicBinding) f.get(magic);
    }

    /** Connects, saves and returns the saved printer. */
    private static PrinterEntity connectAndSave(Magic magic, ActivityMagicBinding b) throws Exception {
        if (!b.addPrinter.isShown()) b.bindTest.performClick();
        await(() -> b.addPrinter.isShown());
        b.addPrinter.performClick();
        await(() -> shadowOf(magic).peekNextStartedActivity() != null);
        int id = shadowOf(magic).getNextStartedActivity().getIntExtra("id", -1);
        return PrinterManagementTest.onWorker(() -> RawPrinterApp.getDatabase().printerDao().getById(id));
    }

    /** The device list screen the wizard opens, picking its first row, and its answer to the wizard. */
    private static void pick(Magic magic, android.view.View opener, Class<? extends Activity> list, int listId) {
        opener.performClick();
        Intent request = shadowOf(magic).getNextStartedActivityForResult().intent;
        shadowOf(magic).getNextStartedActivity();
        assertEquals(list.getName(), request.getComponent().getClassName());
        Activity screen = open(list, request);
        ListView rows = screen.findViewById(listId);
        assertEquals(1, rows.getAdapter().getCount());
        shadowOf(rows).performItemClick(0);
        shadowOf(magic).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void wizardBluetoothListsThePairedPrinterAndSavesItsAddress() throws Exception {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH, true);
        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bluetooth).setEnabled(true);
        BluetoothDevice paired = ShadowBluetoothDevice.newInstance("00:11:22:33:AB:CD");
        shadowOf(paired).setName("MPT-II");
        shadowOf(bluetooth).setBondedDevices(Collections.singleton(paired));
        Magic magic = open(Magic.class, new Intent());
        ActivityMagicBinding b = binding(magic);
        magic.findViewById(R.id.radioTypeBt).performClick();
        pick(magic, b.layoutBluetooth, DeviceListActivity.class, R.id.device_list);
        assertEquals("00:11:22:33:AB:CD", b.textViewMac.getText().toString());
        PrinterEntity saved = connectAndSave(magic, b);
        assertEquals(1, saved.getProtocol());
        assertEquals("00:11:22:33:AB:CD", saved.getMac());
        assertEquals("esc_general", saved.getProfileClass());
    }

    /** A USB printer or serial adapter: bulk OUT 0x01 and IN 0x82. */
    private UsbDevice attachUsb() {
        UsbInterface data = new UsbInterface(0, 0, "data", UsbConstants.USB_CLASS_CDC_DATA, 0, 0);
        data.setEndpoints(new Parcelable[]{new UsbEndpoint(0x01, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0),
                new UsbEndpoint(0x82, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0)});
        UsbConfiguration cfg = new UsbConfiguration(1, "cfg", 0, 50);
        cfg.setInterfaces(new Parcelable[]{data});
        UsbDevice usb = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x0483, 0x5740, 0, 0, 0, "ACME", "Label printer",
                "1.0", new UsbConfiguration[]{cfg}, "SN1", false, false, false, false, false)
                .build(new android.hardware.usb.IUsbSerialReader.Stub() {
                    @Override public String getSerial(String pkg) { return "SN1"; }
                });
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_USB_HOST, true);
        shadowOf((UsbManager) app.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(usb, true);
        return usb;
    }

    @Test
    public void wizardUsbListsTheDeviceAndSavesItsIds() throws Exception {
        attachUsb();
        Magic magic = open(Magic.class, new Intent());
        ActivityMagicBinding b = binding(magic);
        magic.findViewById(R.id.radioTypeUsb).performClick();
        pick(magic, b.layoutUsb, UsbListActivity.class, R.id.listViewUsb);
        assertEquals("VID:1155 PID:22336", b.textViewUsbIds.getText().toString());
        PrinterEntity saved = connectAndSave(magic, b);
        assertEquals(3, saved.getProtocol());
        assertEquals("1155", saved.getVid());
        assertEquals("22336", saved.getPid());
        assertEquals("usb_1155_22336", saved.getName());
    }

    @Test
    public void wizardSerialSavesTheAdapterBaudAndDriver() throws Exception {
        attachUsb();
        Magic magic = open(Magic.class, new Intent());
        ActivityMagicBinding b = binding(magic);
        magic.findViewById(R.id.radioTypeUsb).performClick();
        pick(magic, b.layoutUsb, UsbListActivity.class, R.id.listViewUsb);
        b.radioUsbSerial.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(android.view.View.VISIBLE, b.layoutCom.getVisibility());
        PrinterEntity saved = connectAndSave(magic, b);
        assertEquals(8, saved.getProtocol());
        assertEquals("1155", saved.getVid());
        assertEquals("22336", saved.getPid());
        assertTrue(saved.getBaud() > 0);
    }

    @Test
    public void wizardIntegratedPrinterConnectsToTheVendorServiceAndIsSaved() throws Exception {
        Magic magic = open(Magic.class, new Intent());
        ActivityMagicBinding b = binding(magic);
        magic.findViewById(R.id.radioTypeAidl).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(android.view.View.VISIBLE, b.spinnerAidl.getVisibility());
        assertEquals(4, b.spinnerAidl.getAdapter().getCount());
        b.spinnerAidl.setSelection(3); // woyou..jiuiv5
        shadowOf(Looper.getMainLooper()).idle();
        b.bindTest.performClick();
        await(() -> b.addTestPrint.isShown() && b.addTestPrint.isEnabled());
        b.addTestPrint.performClick();
        await(() -> vendor.calls.stream().anyMatch(c -> "printText".equals(c[0]) && String.valueOf(c[1]).contains("It is work")));
        PrinterEntity saved = connectAndSave(magic, b);
        assertEquals(4, saved.getProtocol());
        assertEquals("DRIVER_AIDL_WOYOU_JIUIV5", saved.getProfileClass());
        assertEquals("aidl_printer", saved.getName());
    }
}
