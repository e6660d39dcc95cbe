/*
 * Drives the app's print dialogs, file viewer and main screen under Robolectric, and checks what
 * reaches a TCP printer stub on a free local port that is registered as the default printer.
 * Before each test, the binder of a freshly created print service is registered for the service's
 * explicit intent, so a dialog's bindService reaches that instance. After each test, the stub is
 * closed and the static print queue is emptied, so jobs from one test cannot reach the next. The
 * tests poll with await, which moves the main looper's clock and sleeps. Printed output is checked
 * by searching the stub's received bytes for marker text.
 */
package ru.a402d.rawbtprinter.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import app.printer.settings2.PrinterSettings;
import jalvivia.api.JalviviaApiHelper;
import jalvivia.api.JalviviaPrintJob;
import jalvivia.sdk.AbstractJalviViaPrintService;
import jalvivia.sdk.dao.PrinterEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import ru.a402d.prnviewer.ViewActivity;
import ru.a402d.rawbtprinter.JalviViaPrintService;
import ru.a402d.rawbtprinter.R;
import ru.a402d.rawbtprinter.RawPrinterApp;
import stubs.printer.TcpPrinter;

/** The print dialogs other apps start print through the app's service to a printer on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrintDialogsTest {
    /**
     * The application is used to register the service binding and to look up string resources for
     * comparison with toasts and labels.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private TcpPrinter printer;

    /**
     * The static FileProvider cache is cleared first, so that content URIs are resolved against
     * this test's data directory rather than a directory from an earlier test.
     */
    @Before
    public void printerAndService() throws Exception {
        // FileProvider keeps its roots in a static cache, made with the data dir of the test that filled it
        ((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getStaticField(androidx.core.content.FileProvider.class, "sCache")).clear();
        // Port 0 lets the stub take any free port. The temp file is where it records the bytes
        // that arrived() and printer.received() read back.
        printer = new TcpPrinter(0, File.createTempFile("printer", ".prn"));
        // The printer row is written on a separate thread and joined, so it exists and is the
        // default before any dialog or service looks it up.
        Thread t = new Thread(() -> {
            PrinterEntity p = new PrinterEntity();
            p.setName("lan");
            p.setProtocol(2);
            p.setHost("127.0.0.1");
            p.setPort(printer.getPort());
            p.setProfileClass("esc_general");
            // insert returns the new row's id. It is narrowed to int and made the default, which
            // is the printer every dialog in these tests sends to.
            RawPrinterApp.getDatabase().printerDao().setDefault((int) RawPrinterApp.getDatabase().printerDao().insert(p));
        });
        t.start();
        t.join();
        // the host's part: Android would create the print service the dialogs bind
        Intent intent = JalviviaApiHelper.createExplicitIntent();
        // Only onCreate runs here. onBind is then called once, and its binder is handed to every
        // later bind for this component.
        JalviViaPrintService service = Robolectric.buildService(JalviViaPrintService.class, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(intent.getComponent(), service.onBind(intent));
    }

    @After
    public void close() throws Exception {
        printer.close();
        // printQueue is static and outlives the test, so leftover or cancelled jobs would
        // otherwise still be queued in the next test.
        AbstractJalviViaPrintService.printQueue.clear();
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        await(done, () -> "");
    }

    /**
     * The check runs before every step, so a condition that already holds costs nothing. The loop
     * gives up after 1500 rounds, each advancing the looper by 10 ms and sleeping 10 ms, which is
     * roughly 15 s of both clocks. The final assert checks once more and adds why's text to the
     * failure message.
     */
    private static void await(BooleanSupplier done, java.util.function.Supplier<String> why) throws InterruptedException {
        for (int i = 0; i < 1500 && !done.getAsBoolean(); i++) {
            // the main looper's clock follows real time, for the service's delayed messages
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue("timed out " + why.get(), done.getAsBoolean());
    }

    /**
     * ISO-8859-1 maps each byte to exactly one char, so a marker is found byte for byte even
     * inside binary printer commands. Any read failure, such as the file not being written yet,
     * counts as not arrived, and await keeps polling.
     */
    private boolean arrived(String text) {
        try {
            return new String(printer.received(), StandardCharsets.ISO_8859_1).contains(text);
        } catch (Exception e) {
            return false;
        }
    }

    // started for a result by another app, sent with the dialog's button; returns the result
    private static Intent print(Class<? extends BasePrintActivity> dialog, Intent intent) throws Exception {
        ActivityController<? extends BasePrintActivity> controller = Robolectric.buildActivity(dialog, intent);
        // Setting a calling activity makes the dialog believe it was started for a result, so it
        // sets a result code and intent that the assertions below can read.
        shadowOf(controller.get()).setCallingActivity(new ComponentName("other.app", "other.app.Main"));
        BasePrintActivity activity = controller.setup().get();
        // A dialog may finish by itself before the send button is ever enabled. The click happens
        // only when the dialog is still open, and RESULT_OK is required in both cases.
        await(() -> activity.findViewById(R.id.printSend).isEnabled() || activity.isFinishing());
        if (!activity.isFinishing()) activity.findViewById(R.id.printSend).performClick();
        // On timeout, the dialog's status and error texts are added to the message to show where
        // it stopped.
        await(activity::isFinishing, () -> activity.statusText.getText() + " / " + activity.errorText.getText());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent();
    }

    @Test
    public void x1SharedTextFileAndJalviviaExtraArePrinted() throws Exception {
        Intent result = print(PrintExtraActivity.class, new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "SHARED TEXT"));
        assertTrue(result.getBooleanExtra("result", false));
        assertEquals("ok", result.getStringExtra("message"));
        await(() -> arrived("SHARED TEXT"));

        File file = File.createTempFile("shared", ".txt");
        Files.write(file.toPath(), "SHARED FILE".getBytes(StandardCharsets.US_ASCII));
        result = print(PrintExtraActivity.class, new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file)));
        assertTrue(result.getBooleanExtra("result", false));
        await(() -> arrived("SHARED FILE"));

        result = print(PrintExtraActivity.class, new Intent(Intent.ACTION_SEND).putExtra("jalvivia", "EXTRA JALVIVIA"));
        assertTrue(result.getBooleanExtra("result", false));
        await(() -> arrived("EXTRA JALVIVIA"));
    }

    @Test
    public void x3JalviviaIntentsArePrinted() throws Exception {
        // Three entry forms are tried: a jalvivia: URI, the app's own action with a DATA extra,
        // and a job serialised to JSON by JalviviaPrintJob. The arrival of all three markers is
        // awaited once, at the end.
        assertTrue(print(PrintJalviViaActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("jalvivia:VIA_URI"))).getBooleanExtra("result", false));
        assertTrue(print(PrintJalviViaActivity.class, new Intent("ru.a402d.rawbtprinter.action.PRINT_JALVIVIA")
                .putExtra("ru.a402d.rawbtprinter.extra.DATA", "VIA DATA")).getBooleanExtra("result", false));
        JalviviaPrintJob job = new JalviviaPrintJob();
        job.println("VIA JSON");
        assertTrue(print(PrintJalviViaActivity.class, new Intent("jalvivia.action.PRINT")
                .putExtra("jalvivia.action.extra.JOB_JSON", job.GSON())).getBooleanExtra("result", false));
        await(() -> arrived("VIA_URI") && arrived("VIA DATA") && arrived("VIA JSON"));
    }

    @Test
    public void x2DownloadIsPrintedAndOverSizeIsRefused() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A one-element array lets the handler lambda, which runs on the server's thread, hand the
        // query string back to the test.
        String[] query = new String[1];
        server.createContext("/note.txt", exchange -> {
            query[0] = exchange.getRequestURI().getQuery();
            byte[] body = "DOWNLOADED".getBytes(StandardCharsets.US_ASCII);
            exchange.getResponseHeaders().add("Content-Type", "text/plain; charset=UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.createContext("/big.txt", exchange -> {
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(new byte[20000]);
            exchange.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        // The limit is 10000 bytes, between the 10-byte note and the 20000-byte big file. The
        // finally block sets it back to 512 * 1024 = 524288 for later tests.
        PrinterSettings.getInstance().setLimitDownloadFileSize(10000);
        try {
            Intent result = print(PrintDownloadActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(base + "/note.txt?id=7")));
            // this dialog's "result" is its success flag too
            assertTrue(result.getBooleanExtra("result", false));
            // The query is checked to reach the server unchanged.
            assertEquals("id=7", query[0]);
            await(() -> arrived("DOWNLOADED"));

            // This dialog is not started for a result. The test only waits for loading to end,
            // then checks that sending stays disabled and that the size toast was shown.
            BasePrintActivity big = Robolectric.buildActivity(PrintDownloadActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(base + "/big.txt"))).setup().get();
            await(() -> big.findViewById(R.id.loadingProgress).getVisibility() == View.GONE);
            assertFalse(big.findViewById(R.id.printSend).isEnabled());
            assertEquals(app.getString(R.string.err_ready_max_file_size), ShadowToast.getTextOfLatestToast());

            // a 404: its toast, then Close ends the dialog as cancelled
            ActivityController<PrintDownloadActivity> missing = Robolectric.buildActivity(PrintDownloadActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(base + "/missing.txt")));
            shadowOf(missing.get()).setCallingActivity(new ComponentName("other.app", "other.app.Main"));
            BasePrintActivity notFound = missing.setup().get();
            await(() -> notFound.findViewById(R.id.loadingProgress).getVisibility() == View.GONE);
            assertEquals(app.getString(R.string.err_file_not_found_remote), ShadowToast.getTextOfLatestToast());
            notFound.findViewById(R.id.close).performClick();
            assertTrue(notFound.isFinishing());
            // The default value is true, so this assertion also fails if the dialog leaves the
            // "result" extra out.
            assertFalse(shadowOf(notFound).getResultIntent().getBooleanExtra("result", true));
            assertEquals("canceled", shadowOf(notFound).getResultIntent().getStringExtra("message"));
        } finally {
            PrinterSettings.getInstance().setLimitDownloadFileSize(512 * 1024);
            server.stop(0);
        }
    }

    @Test
    public void v1ViewerPreviewsPrintsSavesAndShares() throws Exception {
        java.io.ByteArrayOutputStream prn = new java.io.ByteArrayOutputStream();
        prn.write("\u001b@VIEW TEXT\n".getBytes(StandardCharsets.US_ASCII));
        // an 8x8 black raster image, then a CODE39 barcode
        prn.write(new byte[]{0x1d, 'v', '0', 0, 1, 0, 8, 0, -1, -1, -1, -1, -1, -1, -1, -1});
        prn.write(new byte[]{0x1d, 'k', 4, '1', '2', '3', '4', 0});
        File file = File.createTempFile("job", ".prn");
        Files.write(file.toPath(), prn.toByteArray());
        ViewActivity viewer = Robolectric.buildActivity(ViewActivity.class, new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file))).setup().get();
        await(() -> viewer.findViewById(R.id.progressbar).getVisibility() == View.GONE);
        String hex = ((TextView) viewer.findViewById(R.id.txtHexLog)).getText().toString();
        String parse = ((TextView) viewer.findViewById(R.id.txtParseLog)).getText().toString();
        // The hex log may print the first bytes in upper or lower case, so both forms are
        // accepted.
        assertTrue(hex, hex.contains("1B 40") || hex.contains("1b 40"));
        assertTrue(parse, parse.length() > 0);
        assertTrue(((android.widget.ImageView) viewer.findViewById(R.id.imageViewer)).getDrawable() instanceof android.graphics.drawable.BitmapDrawable);

        // Print is clicked only after the viewer has bound the service, since a click before that
        // has nothing to send to.
        await(() -> viewer.printService != null);
        viewer.findViewById(R.id.button_print).performClick();
        await(() -> arrived("VIEW TEXT"));
        // Splitting with limit -1 keeps trailing empty pieces, so the piece count equals one plus
        // the number of raster prefixes even when the data ends with one. Printing again with
        // png_bt selected must raise that count.
        int rasters = new String(printer.received(), StandardCharsets.ISO_8859_1).split("\u001dv0", -1).length;
        ((android.widget.RadioButton) viewer.findViewById(R.id.png_bt)).setChecked(true);
        viewer.findViewById(R.id.button_print).performClick();
        await(() -> { try { return new String(printer.received(), StandardCharsets.ISO_8859_1).split("\u001dv0", -1).length > rasters; } catch (Exception e) { return false; } });

        viewer.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        await(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("content://"));
        viewer.onOptionsItemSelected(new RoboMenuItem(R.id.action_send));
        await(() -> shadowOf(viewer).peekNextStartedActivity() != null);
        assertEquals("image/png", shadowOf(viewer).getNextStartedActivity().getType());

        // a view intent with the file as its data is previewed the same way
        ViewActivity viewed = Robolectric.buildActivity(ViewActivity.class, new Intent(Intent.ACTION_VIEW, Uri.fromFile(file))).setup().get();
        await(() -> hex.contentEquals(((TextView) viewed.findViewById(R.id.txtHexLog)).getText()));
    }

    /**
     * Idling the main looper first lets pending fragment transactions commit before the container
     * is looked up.
     */
    private static androidx.fragment.app.Fragment shown(MainActivity activity) {
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getSupportFragmentManager().findFragmentById(R.id.container_layout);
    }

    @Test
    public void m11FreeVersionPastTwentyFiveUsesGetsTheLicenceScreen() {
        assertTrue(RawPrinterApp.isFreeVersion());
        // A counter of 26 is past the limit of 25 uses. The finally block sets it back to 0,
        // whatever the assertions do.
        PrinterSettings.getInstance().setCounter(26);
        try {
            // A shared text, a web URL and the preview action with a URI extra are each expected
            // to land on the donation screen instead of their usual screen.
            Intent[] incoming = {new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "hello"),
                    new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1/page.html")),
                    new Intent("NOT_EXPORTED_PREVIEW_ACTION").putExtra("URI", Uri.parse("file:///x.txt"))};
            for (Intent intent : incoming) {
                MainActivity activity = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
                assertTrue(intent.getAction(), shown(activity) instanceof app.ui.DonationFragment);
            }
            MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
            com.google.android.material.navigation.NavigationView nav = activity.findViewById(R.id.nav_view);
            nav.getMenu().performIdentifierAction(R.id.nav_config, 0);
            assertTrue(shown(activity) instanceof app.ui.DonationFragment);
            // billing answers nothing here: the unregistered state, with the way out past 25 uses
            assertEquals(activity.getString(R.string.unregistered_user), ((TextView) activity.findViewById(R.id.label)).getText().toString());
            assertEquals(View.VISIBLE, activity.findViewById(R.id.button_donate_close).getVisibility());
            // Closing resets the use counter to 0 and returns to the print menu.
            activity.findViewById(R.id.button_donate_close).performClick();
            assertEquals(0, PrinterSettings.getInstance().getCounter());
            assertTrue(shown(activity) instanceof app.ui.PrintMenuFragment);
        } finally {
            PrinterSettings.getInstance().setCounter(0);
        }
    }

    // what the screen started, newest first, choosers opened to the intent they offer
    private static String started(Activity activity) {
        StringBuilder out = new StringBuilder();
        // getNextStartedActivity removes each intent it returns, so one call empties the record. A
        // chooser is replaced by the intent it offers. Each intent is written as its data URI or,
        // if it has none, its component's short class name, followed by a space.
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (Intent.ACTION_CHOOSER.equals(i.getAction())) i = i.getParcelableExtra(Intent.EXTRA_INTENT);
            out.append(i.getData() != null ? i.getData().toString() : i.getComponent().getShortClassName()).append(' ');
        }
        return out.toString();
    }

    @Test
    public void m12InfoPagesButtonsWork() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        activity.showSupport();
        assertTrue(shown(activity) instanceof app.ui.SupportFragment);
        // The four buttons are clicked in this order, so the expected string lists their targets
        // in reverse.
        for (int id : new int[]{R.id.email_btn, R.id.permission_btn, R.id.youtube_btn, R.id.fourpda_btn}) {
            activity.findViewById(id).performClick();
        }
        // newest first
        assertEquals("https://4pda.to/forum/index.php?showtopic=886170 https://www.youtube.com/watch?v=AFjY6DX6y0I "
                + ".activity.PermissionsActivity mailto:support@mail.example ", started(activity));
        // Contact leaves the support screen in place, while help replaces it with the blank
        // fragment.
        activity.findViewById(R.id.contact).performClick();
        assertTrue(shown(activity) instanceof app.ui.SupportFragment);
        activity.findViewById(R.id.help).performClick();
        assertTrue(shown(activity) instanceof app.ui.BlankFragment);

        ((com.google.android.material.navigation.NavigationView) activity.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_footer_main, 0);
        assertTrue(shown(activity) instanceof app.ui.HelpFragment);
        activity.findViewById(R.id.btnRefund).performClick();
        activity.findViewById(R.id.btnBuy).performClick();
        String pages = started(activity);
        // Only a prefix is checked, so whatever language value follows it does not matter.
        assertTrue(pages, pages.contains("https://support.google.com/googleplay/answer/2479637?hl="));
    }
}
