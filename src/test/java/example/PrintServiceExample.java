/*
 * Runs a client's side of the print service under Robolectric and prints what happens instead of
 * asserting. It saves a LAN printer that points at a local TcpPrinter and makes it the default,
 * then registers the service's binder with the shadow application so that bindService can deliver
 * it. It then binds, registers both listeners, sends the job JSON and idles the main looper until
 * a success, error or cancel callback sets done. Finally it reports how many bytes the TCP
 * listener received.
 */
package example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import jalvivia.api.JalviviaApiHelper;
import jalvivia.sdk.ICallback;
import jalvivia.sdk.IConsole;
import jalvivia.sdk.IJalviViaPrintService;
import jalvivia.sdk.dao.PrinterEntity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import ru.a402d.rawbtprinter.JalviViaPrintService;
import ru.a402d.rawbtprinter.RawPrinterApp;
import stubs.printer.TcpPrinter;

/**
 * Not a test: what another app does with the print service. It binds the service with
 * createExplicitIntent(), registers an ICallback and an IConsole, sends the job JSON of a file and
 * prints the callbacks it gets. The printer is the stand-in TCP printer on 127.0.0.1, saved as the
 * current printer. Run (README):
 *   mvn -q test -Dtest=PrintServiceExample -Dexample.job=src/test/resources/example/job.json
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrintServiceExample {
    /**
     * Set in onServiceConnected and only used after idleUntil has seen it set.
     */
    private IJalviViaPrintService service;
    /**
     * Volatile because the callbacks may run on a thread other than the one polling. Only success,
     * error and cancel set it; progress does not.
     */
    private volatile boolean done;

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Deleted first so the file holds only this run's bytes.
        File out = new File("target/example-printer.prn").getAbsoluteFile();
        out.delete();
        // Port 0 lets the system choose a free port; getPort() gives the one it chose, which the
        // saved printer then uses.
        TcpPrinter printer = new TcpPrinter(0, out);
        Thread save = new Thread(() -> {
            PrinterEntity lan = new PrinterEntity();
            lan.setName("example");
            lan.setProtocol(2);
            lan.setHost("127.0.0.1");
            lan.setPort(printer.getPort());
            lan.setProfileClass("esc_general");
            // Insert returns the new row id as a long; it is cast to int for setDefault, which
            // must run after the insert.
            int id = (int) RawPrinterApp.getDatabase().printerDao().insert(lan);
            RawPrinterApp.getDatabase().printerDao().setDefault(id);
        });
        save.start();
        // join() waits for both database writes, so the printer is the default before the service
        // is created.
        save.join();

        // The host's part: Android creates the service that the manifest names when it is bound.
        Intent intent = JalviviaApiHelper.createExplicitIntent();
        // create() runs the service's onCreate; its onBind result is the binder that the mapping
        // on the next line hands out.
        JalviViaPrintService created = Robolectric.buildService(JalviViaPrintService.class, intent).create().get();
        // Maps the intent's component to that binder, so the bindService call below connects to
        // this service instance.
        shadowOf(app).setComponentNameAndServiceForBindService(intent.getComponent(), created.onBind(intent));

        // What another app does.
        app.bindService(intent, new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // asInterface wraps the raw binder in the interface, and the calls that follow go
                // through it.
                service = IJalviViaPrintService.Stub.asInterface(binder);
                System.out.println("connected to " + name.flattenToShortString());
            }
            public void onServiceDisconnected(ComponentName name) { }
        }, Context.BIND_AUTO_CREATE);
        // The connection callback is posted to the main looper, so idling is what delivers it.
        idleUntil(() -> service != null);
        // The callback is registered before the job is sent, so no terminal result can be missed.
        service.registerCallback(new ICallback.Stub() {
            public void onPrintSuccess(String idJob) { System.out.println("success " + idJob); done = true; }
            public void onPrintError(String idJob, String error) { System.out.println("error " + idJob + ": " + error); done = true; }
            public void onPrintCancel(String idJob) { System.out.println("cancel " + idJob); done = true; }
            public void onProgress(String idJob, float progress) { System.out.println("progress " + idJob + " " + progress); }
        });
        service.registerConsole(new IConsole.Stub() {
            public void onNotify(String msg) { System.out.println("notice: " + msg); }
            public void onError(String msg) { System.out.println("console error: " + msg); }
            public void onDeviceSent(byte[] data) { System.out.println("sent " + data.length + " bytes"); }
            public void onDeviceReceived(byte[] data) { System.out.println("received " + data.length + " bytes"); }
            public void onPrinterConnect() { System.out.println("printer connected"); }
            public void onPrinterDisconnect() { System.out.println("printer disconnected"); }
        });

        String json = new String(Files.readAllBytes(new File(System.getProperty("example.job",
                "src/test/resources/example/job.json")).toPath()), StandardCharsets.UTF_8);
        service.printJalviviaPrintJob(json);
        // If no terminal callback arrives within the polling limit, the run still carries on and
        // reports whatever bytes arrived.
        idleUntil(() -> done);
        System.out.println("the printer got " + printer.received().length + " bytes: " + out);
        printer.close();
    }

    private static void idleUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // At most 6000 passes of an idle plus a 10 ms sleep. It returns silently on timeout and
        // asserts nothing.
        for (int i = 0; i < 6000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }
}
