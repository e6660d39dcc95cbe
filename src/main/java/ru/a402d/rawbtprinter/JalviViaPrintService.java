/*
 * The app's print service, which the app's screens and other apps bind (JalviviaApiHelper.
 * createExplicitIntent()). The queue, the print thread and the console are the SDK's
 * (AbstractJalviViaPrintService); this class gives them the app's parts: the printers of the
 * database and their drivers, the settings' limits and templates, and the licence state.
 */
package ru.a402d.rawbtprinter;

import android.graphics.Bitmap;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;

import app.printer.settings2.PrinterSettings;
import jalvivia.api.attributes.AttributesString;
import jalvivia.sdk.AbstractJalviViaPrintService;
import jalvivia.sdk.dao.PrinterEntity;
import jalvivia.sdk.drivers.PosDriverInterface;
import jalvivia.sdk.drivers.PrinterDriverFactory;
import jalvivia.sdk.templates.DocumentTemplate;
import jalvivia.sdk.transport.Constant;
import jalvivia.sdk.utils.PreviewImageTask;

public class JalviViaPrintService extends AbstractJalviViaPrintService {

    // The printer of that name, else the current one.
    private PrinterEntity printer(String name) {
        PrinterEntity printer = RawPrinterApp.getDatabase().printerDao().getByName(name);
        return printer != null ? printer : RawPrinterApp.getDatabase().printerDao().getDefault();
    }

    private PosDriverInterface driver(PrinterEntity printer) {
        if (printer == null) return null;
        PosDriverInterface driver = PrinterDriverFactory.getByProfile(printer, this);
        driver.interactiveTask(taskIteration);
        return driver;
    }

    // A job's driver, which the job connects; "raw_transfer" asks for the console's driver.
    @Override
    public PosDriverInterface driver_get(String drivername) {
        if (Constant.DRIVER_RAW_TRANSFER.equals(drivername)) return raw_driver_get(drivername);
        return driver(printer(drivername));
    }

    // The console's driver: connected, and it sends its bytes through unchanged.
    @Override
    public PosDriverInterface raw_driver_get(String drivername) {
        PrinterEntity printer = printer(drivername);
        if (printer == null) return null;
        printer.setProfileClass(Constant.DRIVER_RAW_TRANSFER);
        PosDriverInterface driver = driver(printer);
        String status = driver.connectPrinter(printer.connectParameters);
        if (!"ok".equals(status)) throw new IllegalStateException(status);
        return driver;
    }

    @Override
    public List<PrinterEntity> getPrintersList() {
        return RawPrinterApp.getDatabase().printerDao().getAll();
    }

    @Override
    public int getLimitPages() {
        return PrinterSettings.getInstance().getLimitPages();
    }

    @Override
    public int getLimitFileSizes() {
        return PrinterSettings.getInstance().getLimitFileSize();
    }

    @Override
    public boolean isPrintAfterPageCut() {
        return PrinterSettings.getInstance().isPageCut();
    }

    // "none" prints nothing around the job; any other name is the template of the settings.
    @Override
    public DocumentTemplate get_template(String currentTemplate) {
        if ("none".equals(currentTemplate)) return new DocumentTemplate("", "", null, false);
        PrinterSettings settings = PrinterSettings.getInstance();
        Bitmap logo = null;
        if (settings.isStartLogo() && settings.getLogoDrawable() != null) {
            logo = new PreviewImageTask(this, settings.getLogoDrawable(), settings.getDotsPerLine(), settings.getGraphicsModeBmp(), false).call();
        }
        String bottom = settings.getTemplateBottomText();
        if (settings.isEndDate()) {
            String date = DateFormat.getDateTimeInstance().format(new Date());
            bottom = bottom.isEmpty() ? date : bottom + "\n" + date;
        }
        return new DocumentTemplate(settings.getTemplateTopText(), bottom, logo, settings.isTemplatePaperCut());
    }

    @Override
    public boolean isFreeVersion() {
        return RawPrinterApp.isFreeVersion();
    }

    @Override
    public void print_free_note(PosDriverInterface posDriverInterface) {
        posDriverInterface.text(getString(R.string.free_version_note) + "\n", new AttributesString().setAlignment("center"));
    }

    // The use counter that MainActivity's licence gate reads.
    @Override
    protected void countSuccessJob() {
        PrinterSettings settings = PrinterSettings.getInstance();
        settings.setCounter(settings.getCounter() + 1);
    }
}
