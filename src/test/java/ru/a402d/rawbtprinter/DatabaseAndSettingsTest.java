/*
 * Boots RawPrinterApp through Robolectric and checks its Room printer database. It also checks
 * that a PrinterSettings value survives a new singleton, and reads the licence flags after
 * checkLicense runs with no purchase. Every DAO call goes through onWorker. The database tests
 * rely on a new database holding built-in printers with ids 1 and 2, which is why an inserted
 * printer gets id 3.
 */
package ru.a402d.rawbtprinter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import app.printer.settings2.PrinterSettings;
import jalvivia.sdk.dao.PrinterEntity;
import jalvivia.sdk.dao.PrintersModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The Application from the manifest, its printers database, the settings and the licence state. */
@RunWith(RobolectricTestRunner.class)
public class DatabaseAndSettingsTest {

    // The DAO blocks its thread, and Room refuses that on the main thread, as the app's callers do.
    private static <T> T onWorker(Callable<T> call) throws Exception {
        // Each call gets a new single-thread executor, shut down in finally. get waits at most 20
        // s, throws TimeoutException after that, and wraps a failure of the call in
        // ExecutionException.
        ExecutorService worker = Executors.newSingleThreadExecutor();
        try {
            return worker.submit(call).get(20, TimeUnit.SECONDS);
        } finally {
            worker.shutdown();
        }
    }

    @Test
    public void applicationFromTheManifestStarts() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof RawPrinterApp);
        // getAppContext must hand back the same application that the manifest started.
        assertEquals("ru.a402d.rawbtprinter", RawPrinterApp.getAppContext().getPackageName());
    }

    @Test
    public void newDatabaseHasTheBuiltInPrinters() throws Exception {
        PrintersModel dao = RawPrinterApp.getDatabase().printerDao();
        PrinterEntity virtual = onWorker(() -> dao.getById(1));
        PrinterEntity gallery = onWorker(() -> dao.getById(2));
        assertEquals(5, virtual.getProtocol());
        assertEquals(7, gallery.getProtocol());
        assertEquals(384, virtual.getDots_per_line());
        assertEquals(1, (int) onWorker(() -> dao.getDefault().getId()));
        // The built-in rows are not in getReal, while the printer inserted in the next test is,
        // which gives a size of 1 there.
        assertTrue(onWorker(dao::getReal).isEmpty());
    }

    @Test
    public void insertedPrinterReadsBack() throws Exception {
        PrintersModel dao = RawPrinterApp.getInstance().getPrinterDao();
        PrinterEntity p = new PrinterEntity();
        p.setName("kitchen");
        p.setProtocol(3);
        p.setVid("1046");
        p.setPid("20497");
        p.setDensity(304);
        // insert returns a boxed long. The (long) cast unboxes it before the narrowing to int, and
        // 3 is the next id after the two built-in ones.
        int id = (int) (long) onWorker(() -> dao.insert(p));
        assertEquals(3, id);
        assertEquals("kitchen", onWorker(() -> dao.getById(id)).getName());
        assertEquals(304, onWorker(() -> dao.getByName("kitchen")).getDensity());
        // The lambda returns null to fit Callable, since setDefault has no result.
        onWorker(() -> { dao.setDefault(id); return null; });
        assertEquals(id, onWorker(dao::getDefault).getId());
        // getByUsbParam takes the pid first and then the vid, matching p's pid 20497 and vid 1046.
        assertEquals(id, onWorker(() -> dao.getByUsbParam("20497", "1046")).getId());
        // A pid that no printer has gives null, even though the vid matches.
        assertNull(onWorker(() -> dao.getByUsbParam("1", "1046")));
        assertEquals(1, onWorker(dao::getReal).size());
    }

    @Test
    public void printerSettingsKeepAValueAcrossANewInstance() throws Exception {
        Field instance = PrinterSettings.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clearing the singleton makes the next getInstance build a new object, so 26 must come
        // from stored settings and not from the old object's memory.
        instance.set(null, null);
        PrinterSettings.getInstance().setCounter(26);
        instance.set(null, null);
        assertEquals(26, PrinterSettings.getInstance().getCounter());
    }

    @Test
    public void withoutAPurchaseTheAppIsFreeAndUnregistered() throws Exception {
        CountDownLatch checked = new CountDownLatch(1);
        // The callback counts the latch down. Awaiting it means the flags below are read only
        // after the check has finished.
        RawPrinterApp.checkLicense(checked::countDown);
        assertTrue(checked.await(20, TimeUnit.SECONDS));
        assertFalse(RawPrinterApp.billingEnabled);
        assertFalse(RawPrinterApp.permanentLicense);
        assertNull(RawPrinterApp.getRegistrationExpiry());
        assertTrue(RawPrinterApp.isUnregistered());
        assertTrue(RawPrinterApp.isFreeVersion());
        // A free, unregistered state also reports night mode as on.
        assertTrue(RawPrinterApp.isNightMode());
        assertFalse(RawPrinterApp.isFullVersion());
        assertFalse(RawPrinterApp.isExtrasEnabled());
        assertTrue(RawPrinterApp.isDialogLogoLocked());
        assertTrue(RawPrinterApp.showWatermark());
    }
}
