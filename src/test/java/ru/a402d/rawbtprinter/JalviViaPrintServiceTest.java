/*
 * Binds the app's print service through the explicit intent and AIDL stub that another app would
 * use. It then drives print jobs, the console and the printer list through that interface against
 * a TcpPrinter stub, whose received bytes the tests inspect. Before each test, two printers are
 * stored: a default one on the stub's port and one named "offline" on port 1. The callback and
 * console stubs turn every notice into a short string in a shared list, and await polls that list
 * while running the main looper so that posted service work can proceed. After each test the stub
 * is closed and the static print queue is emptied, so no job carries over into the next test.
 */
package ru.a402d.rawbtprinter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.util.Base64;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import app.printer.settings2.PrinterSettings;
import jalvivia.api.JalviviaApiHelper;
import jalvivia.api.JalviviaPrintJob;
import jalvivia.api.attributes.AttributesBarcode;
import jalvivia.api.attributes.AttributesImage;
import jalvivia.api.attributes.AttributesQRcode;
import jalvivia.api.attributes.AttributesString;
import jalvivia.api.command.CommandBytesInBase64;
import jalvivia.api.command.CommandCut;
import jalvivia.api.command.CommandDrawLine;
import jalvivia.api.command.CommandImageInBase64;
import jalvivia.api.command.CommandLeftRightText;
import jalvivia.sdk.AbstractJalviViaPrintService;
import jalvivia.sdk.ICallback;
import jalvivia.sdk.IConsole;
import jalvivia.sdk.IGetPrintersCallback;
import jalvivia.sdk.IJalviViaPrintService;
import jalvivia.sdk.PrinterInfo;
import jalvivia.sdk.dao.PrinterEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubs.printer.TcpPrinter;

/** The print service, bound as other apps bind it, prints jobs and runs the console. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JalviViaPrintServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A copy-on-write list, so that callbacks can add entries while the test thread is iterating
     * over it in contains or toString.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();
    /**
     * Collects every byte the console reports as sent. The file test polls this to learn when the
     * file's content has gone out.
     */
    private final ByteArrayOutputStream consoleSent = new ByteArrayOutputStream();
    private TcpPrinter printer;
    private IJalviViaPrintService service;

    /**
     * Only the job id and the kind of event are recorded, and the error text is dropped. Progress
     * may fire many times, so tests check entries with contains and never count them.
     */
    private final ICallback.Stub callback = new ICallback.Stub() {
        public void onPrintSuccess(String idJob) { events.add("success " + idJob); }
        public void onPrintError(String idJob, String error) { events.add("error " + idJob); }
        public void onPrintCancel(String idJob) { events.add("cancel " + idJob); }
        public void onProgress(String idJob, float progress) { events.add("progress " + idJob); }
    };

    /**
     * Only connect, disconnect and error notices become events. Notify and received data are
     * ignored.
     */
    private final IConsole.Stub console = new IConsole.Stub() {
        public void onNotify(String msg) { }
        public void onError(String msg) { events.add("console error " + msg); }
        public synchronized void onDeviceSent(byte[] data) { consoleSent.write(data, 0, data.length); }
        public void onDeviceReceived(byte[] data) { }
        public void onPrinterConnect() { events.add("connect"); }
        public void onPrinterDisconnect() { events.add("disconnect"); }
    };

    /**
     * Makes up to 3000 rounds of running the main looper's queued tasks and sleeping 10 ms, which
     * is about 30 s plus the time the tasks take. On timeout it fails with the events so far in
     * the message.
     */
    private void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out: " + events, done.getAsBoolean());
    }

    /**
     * Runs r to completion on a new thread. An exception thrown inside r goes to that thread's
     * uncaught handler and is not rethrown by join.
     */
    private static void onWorker(Runnable r) throws InterruptedException {
        Thread t = new Thread(r);
        t.start();
        t.join();
    }

    /**
     * Builds a printer record on the loopback host with the given name and port. Protocol 2 and
     * profile esc_general are stored exactly as given.
     */
    private static PrinterEntity lan(String name, int port) {
        PrinterEntity p = new PrinterEntity();
        p.setName(name);
        p.setProtocol(2);
        p.setHost("127.0.0.1");
        p.setPort(port);
        p.setProfileClass("esc_general");
        return p;
    }

    @Before
    public void bind() throws Exception {
        // The stub's listening port is read back with getPort when the printer record is stored.
        printer = new TcpPrinter(0, File.createTempFile("printer", ".prn"));
        onWorker(() -> {
            // Insert returns the new row id as a long, narrowed here to int. The first printer is
            // made the default, so jobs that name no printer, like the all-commands job, reach the
            // stub.
            int id = (int) RawPrinterApp.getDatabase().printerDao().insert(lan("lan", printer.getPort()));
            RawPrinterApp.getDatabase().printerDao().setDefault(id);
            // Nothing is expected to answer on port 1, and the failing-connection tests rely on
            // this.
            RawPrinterApp.getDatabase().printerDao().insert(lan("offline", 1));
        });
        // the host's part: Android would create the service named in the manifest for the bind
        Intent intent = JalviviaApiHelper.createExplicitIntent();
        // Robolectric does not create a bound service by itself. The service is therefore built
        // here, and its binder is registered for the intent's component, so that bindService hands
        // over that binder.
        JalviViaPrintService svc = Robolectric.buildService(JalviViaPrintService.class, intent).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(intent.getComponent(), svc.onBind(intent));
        // onServiceConnected is delivered through the main looper, so service stays null until
        // await idles it.
        app.bindService(intent, new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = IJalviViaPrintService.Stub.asInterface(binder);
            }
            public void onServiceDisconnected(ComponentName name) { }
        }, Context.BIND_AUTO_CREATE);
        await(() -> service != null);
        // Registering both stubs before any test runs means every job and console notice in the
        // tests reaches the shared event list.
        service.registerCallback(callback);
        service.registerConsole(console);
    }

    @After
    public void close() throws Exception {
        printer.close();
        // printQueue is static and so outlives this test instance. Clearing it stops a queued or
        // cancelled job from running in the next test.
        AbstractJalviViaPrintService.printQueue.clear();
    }

    /**
     * Returns a two-page PDF, each page 100 by 100 with a black square, as Base64 without line
     * breaks. This is the form the pdf64 command's base64 property takes.
     */
    private static String pdf64TwoPages() throws Exception {
        PdfDocument doc = new PdfDocument();
        Paint ink = new Paint();
        ink.setColor(Color.BLACK);
        for (int i = 1; i <= 2; i++) {
            PdfDocument.Page page = doc.startPage(new PdfDocument.PageInfo.Builder(100, 100, i).create());
            page.getCanvas().drawRect(10, 10, 90, 90, ink);
            doc.finishPage(page);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        doc.writeTo(out);
        doc.close();
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    @Test
    public void jobOfEveryCommandPrintsAndCounts() throws Exception {
        JalviviaPrintJob job = new JalviviaPrintJob();
        job.setIdJob("all");
        job.println("Hello printer");
        job.add(new CommandDrawLine('=', new AttributesString()));
        job.add(new CommandLeftRightText("Total", 0, new AttributesString(), "42.00", 0, new AttributesString()));
        Bitmap black = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
        black.eraseColor(Color.BLACK);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        black.compress(Bitmap.CompressFormat.PNG, 100, png);
        CommandImageInBase64 image = new CommandImageInBase64();
        image.setBase64(Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP));
        image.setAttributesImage(new AttributesImage(0));
        job.add(image);
        job.barcode("4006381333931", new AttributesBarcode().setType("ean13"));
        job.qrcode("https://example.org", new AttributesQRcode());
        job.add(new CommandBytesInBase64("RAW-BYTES".getBytes(StandardCharsets.US_ASCII)));
        job.add(new CommandCut());
        // pdf64 before the barcode, as another app writes it in JSON
        JsonObject json = JsonParser.parseString(job.GSON()).getAsJsonObject();
        JsonObject pdf = new JsonObject();
        pdf.addProperty("command", "pdf64");
        pdf.addProperty("base64", pdf64TwoPages());
        json.getAsJsonArray("commands").add(pdf);
        // The counter is read before printing, because a successful job must raise it by exactly
        // one.
        int counter = PrinterSettings.getInstance().getCounter();

        service.printJalviviaPrintJob(json.toString());
        // Waiting for either outcome lets an error fail at once with the events in the message,
        // instead of running into the timeout.
        await(() -> events.contains("success all") || events.contains("error all"));

        assertTrue(events.toString(), events.contains("success all"));
        assertTrue(events.contains("progress all"));
        // ISO-8859-1 maps each byte to one char, so raw command bytes survive and contains and
        // split work on them byte for byte.
        String received = new String(printer.received(), StandardCharsets.ISO_8859_1);
        assertTrue(received.contains("Hello printer"));
        assertTrue(received.contains("Total"));
        assertTrue(received.contains("42.00"));
        assertTrue(received.contains("RAW-BYTES"));
        // the image, the barcode, the QR code and the two pages are raster images (GS v 0)
        assertTrue(received.split("\u001dv0", -1).length - 1 >= 5);
        assertEquals(counter + 1, PrinterSettings.getInstance().getCounter());
    }

    @Test
    public void failingConnectionReportsAnError() throws Exception {
        // The job names the "offline" printer, so connecting fails. The counter must stay as it
        // was, because only successful jobs count.
        JalviviaPrintJob job = new JalviviaPrintJob();
        job.setIdJob("offline");
        job.setPrinter("offline");
        job.println("lost");
        int counter = PrinterSettings.getInstance().getCounter();

        service.printJalviviaPrintJob(job.GSON());
        await(() -> events.contains("error offline") || events.contains("success offline"));

        assertTrue(events.toString(), events.contains("error offline"));
        assertEquals(counter, PrinterSettings.getInstance().getCounter());
    }

    @Test
    public void consoleConnectsSendsAndDisconnects() throws Exception {
        // Connects by name to the default stub printer. Sends wait for the connect notice, raw
        // bytes follow, and then a file.
        service.printerConnectByName("lan");
        await(() -> events.contains("connect"));
        service.printerSend(new byte[]{0x1B, 0x40, 'O', 'K'});
        File file = File.createTempFile("send", ".txt");
        Files.write(file.toPath(), "FROM FILE".getBytes(StandardCharsets.US_ASCII));
        service.sendFile(Uri.fromFile(file), false, "cp437");
        // Disconnecting only after the console reports the file's text as sent keeps the
        // disconnect from cutting off the file transfer.
        await(() -> new String(consoleSent.toByteArray(), StandardCharsets.ISO_8859_1).contains("FROM FILE"));
        service.printerDisconnect();
        await(() -> events.contains("disconnect"));

        String received = new String(printer.received(), StandardCharsets.ISO_8859_1);
        assertTrue(received, received.contains("\u001b@OK"));
        assertTrue(received.contains("FROM FILE"));
    }

    @Test
    public void aConsoleThatThrowsLeavesTheOthersTheirNotices() throws Exception {
        // A second console whose onError throws. The failing job makes the service send it an
        // error, and the original console must still receive the connect and disconnect notices
        // that follow.
        service.registerConsole(new IConsole.Stub() {
            public void onNotify(String msg) { }
            public void onError(String msg) { throw new IllegalStateException(msg); }
            public void onDeviceSent(byte[] data) { }
            public void onDeviceReceived(byte[] data) { }
            public void onPrinterConnect() { }
            public void onPrinterDisconnect() { }
        });
        JalviviaPrintJob job = new JalviviaPrintJob();
        job.setIdJob("offline");
        job.setPrinter("offline");
        job.println("lost");
        service.printJalviviaPrintJob(job.GSON());
        await(() -> events.contains("error offline"));

        service.printerConnectByName("lan");
        await(() -> events.contains("connect"));
        service.printerDisconnect();
        await(() -> events.contains("disconnect"));
    }

    @Test
    public void getPrintersListsTheSavedPrinters() throws Exception {
        // getPrinters is called from a worker thread, and its callback fills names. Waiting for
        // "offline" and then checking "lan" confirms that both stored records are listed.
        List<String> names = new CopyOnWriteArrayList<>();
        onWorker(() -> {
            try {
                service.getPrinters(new IGetPrintersCallback.Stub() {
                    public void onResult(PrinterInfo[] printers) {
                        for (PrinterInfo p : printers) names.add(p.name);
                    }
                });
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        });
        await(() -> names.contains("offline"));
        assertTrue(names.toString(), names.contains("lan"));
    }

    @Test
    public void cancelBroadcastCancelsRunningAndQueuedJobs() throws Exception {
        // Thirty 384x400 grey images make the first job large, so that it is still printing when
        // the cancel broadcast arrives. The second job waits in the queue behind it.
        Bitmap grey = Bitmap.createBitmap(384, 400, Bitmap.Config.ARGB_8888);
        grey.eraseColor(Color.GRAY);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        grey.compress(Bitmap.CompressFormat.PNG, 100, png);
        JalviviaPrintJob running = new JalviviaPrintJob();
        running.setIdJob("first");
        for (int i = 0; i < 30; i++) {
            CommandImageInBase64 image = new CommandImageInBase64();
            image.setBase64(Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP));
            image.setAttributesImage(new AttributesImage(0));
            running.add(image);
        }
        JalviviaPrintJob queued = new JalviviaPrintJob();
        queued.setIdJob("second");
        queued.println("second");
        service.printJalviviaPrintJob(running.GSON());
        service.printJalviviaPrintJob(queued.GSON());
        // Cancelling only after the first progress notice means the first job is already running,
        // and the second one is still queued.
        await(() -> events.contains("progress first"));

        // One ACTION_CANCEL broadcast must cancel both the running job and the queued one, and
        // neither may report success.
        app.sendBroadcast(new Intent(AbstractJalviViaPrintService.ACTION_CANCEL));
        await(() -> events.contains("cancel first") && events.contains("cancel second"));
        assertTrue(events.toString(), !events.contains("success first") && !events.contains("success second"));
    }
}
