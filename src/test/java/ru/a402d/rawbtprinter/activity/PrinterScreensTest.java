/*
 * Starts the app's screens under Robolectric with native graphics and checks that each one comes
 * up from the intent it is given: saved-printer editors and profiles, the add-printer wizard,
 * settings and Bluetooth and USB device lists, the print dialogs and the .prn viewer. A @Before
 * hook creates the print service and registers its binder with the shadow application, so screens
 * that bind it get a connection. Every test goes through open, which sets up an activity and
 * drains the main looper. Results that come from background work are waited for with await, which
 * polls while running queued main-thread messages. Printers the screens look up by id are first
 * written to the app's Room database on a separate thread.
 */
package ru.a402d.rawbtprinter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import jalvivia.api.JalviviaApiHelper;
import jalvivia.sdk.dao.PrinterEntity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowBluetoothDevice;

import ru.a402d.prnviewer.ViewActivity;
import ru.a402d.rawbtprinter.JalviViaPrintService;
import ru.a402d.rawbtprinter.R;
import ru.a402d.rawbtprinter.RawPrinterApp;

/** Each printer-management screen, print dialog and the viewer opens with the intent it expects. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrinterScreensTest {
    /**
     * Robolectric's application; its shadow holds the bind-service mapping and, in the USB test,
     * the package manager's feature flag.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    // the host's part: Android would create the print service the screens bind
    @Before
    public void printService() {
        Intent intent = JalviviaApiHelper.createExplicitIntent();
        JalviViaPrintService service = Robolectric.buildService(JalviViaPrintService.class, intent).create().get();
        // Maps the explicit intent's component to the service's own binder, so a bindService from
        // any screen is answered with this in-process instance.
        shadowOf(app).setComponentNameAndServiceForBindService(intent.getComponent(), service.onBind(intent));
    }

    /**
     * Polls up to 1000 times at 10 ms apart, about ten seconds, idling the main looper each round
     * so callbacks posted from worker threads are delivered; the final assertion fails the test if
     * the condition never became true.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup drives the activity through create, start, resume and visible; the idle that
        // follows runs whatever those steps posted to the main thread.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    // a saved printer, inserted off the main thread as Room requires
    private static int savedPrinter(String name) throws InterruptedException {
        PrinterEntity printer = new PrinterEntity();
        printer.setName(name);
        printer.setProtocol(2);
        printer.setHost("127.0.0.1");
        printer.setPort(1);
        // A one-element array lets the lambda hand back the generated row id, narrowed from long;
        // join ensures the insert has finished before the id is read.
        int[] id = new int[1];
        Thread t = new Thread(() -> id[0] = (int) RawPrinterApp.getDatabase().printerDao().insert(printer));
        t.start();
        t.join();
        return id[0];
    }

    private static TextView text(Activity activity, int id) {
        return activity.findViewById(id);
    }

    @Test
    public void printerScreensOpenWithTheSavedPrinter() throws Exception {
        int id = savedPrinter("test_printer");
        Intent withId = new Intent().putExtra("id", id);

        EditPrinterActivity edit = open(EditPrinterActivity.class, withId);
        // The name field is filled only after the printer loads, so the check waits instead of
        // reading the field right after open.
        await(() -> "test_printer".contentEquals(text(edit, R.id.name).getText()));
        assertEquals(View.VISIBLE, edit.findViewById(R.id.profileButton).getVisibility());

        DebugActivity debug = open(DebugActivity.class, withId);
        // the title is the printer's name or, when the service connects last, the console's own
        await(() -> debug.selectedPrinter != null && "test_printer".equals(debug.selectedPrinter.getName()));

        Class<?>[] profiles = {ProfileEscActivity.class, ProfileZplActivity.class, ProfileCatActivity.class,
                ProfileMediumActivity.class, ProfileMinimalActivity.class, ProfilePeripageActivity.class,
                ProfilePaperangActivity.class};
        for (Class<?> profile : profiles) {
            // Each profile screen gets the same id extra; isFinishing being false shows it did not
            // close itself during creation, and the simple class name labels whichever assertion
            // fails.
            assertFalse(profile.getSimpleName(), open(profile.asSubclass(Activity.class), withId).isFinishing());
        }

        // A new PrinterEntity with only default fields; the expected label is what the calculator
        // shows for those defaults.
        CalcDotsActivity calc = open(CalcDotsActivity.class, new Intent().putExtra("printer", new PrinterEntity()));
        assertEquals("384 dots (203 dpi)", text(calc, R.id.calc_dots).getText().toString());
    }

    @Test
    public void addPrinterWizardShowsTheChosenConnection() {
        Magic magic = open(Magic.class, new Intent());
        assertEquals(View.GONE, magic.findViewById(R.id.LayoutLan).getVisibility());
        // The LAN fields start hidden; the click on the LAN option and the idle that runs its
        // handlers should make them visible.
        magic.findViewById(R.id.radioTypeLan).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, magic.findViewById(R.id.LayoutLan).getVisibility());
    }

    @Test
    public void settingsAndDeviceListsOpen() throws Exception {
        assertFalse(open(SettingExtActivity.class, new Intent()).isFinishing());
        assertFalse(open(TemplatesActivity.class, new Intent()).isFinishing());

        BluetoothAdapter bluetooth = BluetoothAdapter.getDefaultAdapter();
        // Bluetooth is enabled with exactly one bonded device, so the device list must hold a
        // single entry.
        shadowOf(bluetooth).setEnabled(true);
        BluetoothDevice paired = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        shadowOf(bluetooth).setBondedDevices(Collections.singleton(paired));
        ListView devices = open(DeviceListActivity.class, new Intent()).findViewById(R.id.device_list);
        assertEquals(1, devices.getAdapter().getCount());

        // The USB device is built directly; the serial reader stub answers the serial number query
        // with the same value passed to the builder.
        UsbDevice usb = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x0483, 0x5740, 0, 0, 0,
                "ACME", "Label printer", "1.0", new UsbConfiguration[0], "SN1",
                false, false, false, false, false).build(new android.hardware.usb.IUsbSerialReader.Stub() {
                    @Override public String getSerial(String pkg) { return "SN1"; }
                });
        // The USB host feature is declared and the device attached through the shadow UsbManager
        // before the list opens, so the list finds exactly one device.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_USB_HOST, true);
        shadowOf((UsbManager) app.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(usb, true);
        ListView usbList = open(UsbListActivity.class, new Intent()).findViewById(R.id.listViewUsb);
        assertEquals(1, usbList.getAdapter().getCount());

        // an attached printer that is not saved yet goes to the wizard
        UsbKnownActivity known = open(UsbKnownActivity.class, new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, usb));
        // The wizard is started only after the screen's own work completes, so the test waits for
        // a started intent; getNextStartedActivity then consumes it.
        await(() -> shadowOf(known).peekNextStartedActivity() != null);
        assertEquals(Magic.class.getName(), shadowOf(known).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void printDialogsPrepareTheirJob() throws Exception {
        // A temporary text file gives the content dialog a file URI to read.
        File txt = File.createTempFile("note", ".txt");
        Files.write(txt.toPath(), "hello".getBytes(StandardCharsets.UTF_8));
        Activity[] dialogs = {
                open(PrintExtraActivity.class, new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "hello")),
                open(PrintJalviViaActivity.class, new Intent("ru.a402d.rawbtprinter.action.PRINT_JALVIVIA").putExtra("ru.a402d.rawbtprinter.extra.DATA", "hello")),
                open(PrintContentActivity.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(txt)))};
        for (Activity dialog : dialogs) {
            // Each dialog enables its send button once its job is ready, so the enabled state
            // serves as the readiness signal.
            await(() -> dialog.findViewById(R.id.printSend).isEnabled());
        }
        // nothing listens on port 1: no job, the dialog stops loading
        Activity download = open(PrintDownloadActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1:1/note.txt")));
        await(() -> download.findViewById(R.id.loadingProgress).getVisibility() == View.GONE);
        // Loading stops after the failed download, but no job was prepared, so send stays
        // disabled.
        assertFalse(download.findViewById(R.id.printSend).isEnabled());
    }

    @Test
    public void viewerShowsThePreviewOfAPrnFile() throws Exception {
        File prn = File.createTempFile("job", ".prn");
        Files.write(prn.toPath(), "\u001b@Hello\n".getBytes(StandardCharsets.US_ASCII));
        ViewActivity viewer = open(ViewActivity.class, new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(prn)));
        // The hidden progress bar marks the end of parsing; a non-empty parse log shows the file
        // was read and processed.
        await(() -> viewer.findViewById(R.id.progressbar).getVisibility() == View.GONE);
        assertTrue(text(viewer, R.id.txtParseLog).getText().length() > 0);
    }
}
