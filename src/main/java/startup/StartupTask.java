package startup;

import ru.a402d.rawbtprinter.RawPrinterApp;

/**
 * Start-up chores that MainActivity runs on its worker thread.
 */
public class StartupTask {

    /**
     * Loads the saved printers and the licence state (RawPrinterApp.printers, isUnregistered()),
     * which the licence screen and the drawer read.
     */
    public static void run() {
        RawPrinterApp.checkLicense(() -> { });
    }
}
