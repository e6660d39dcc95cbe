/*
 * Makes the driver of a saved printer from its profile class (Constant.DRIVER_*). The driver opens
 * its transport (TransportFactory, by the printer's protocol) when it connects. Integrated
 * printers have the key of their vendor service as profile class. Profile classes without a
 * driver of their own (raw_transfer, cat_printer, peripage) get the ESC/POS driver, which passes
 * raw bytes through unchanged.
 */
package jalvivia.sdk.drivers;

import android.content.Context;

import jalvivia.sdk.dao.PrinterEntity;
import jalvivia.sdk.transport.Constant;

public class PrinterDriverFactory {

    public static PosDriverInterface getByProfile(PrinterEntity printer, Context context) {
        printer.initEncoding(context);
        AbstractDriver driver;
        switch (printer.getProfileClass()) {
            case Constant.DRIVER_GSv0:
                driver = new GSv0Driver(printer, context);
                break;
            case Constant.DRIVER_TSPL:
                driver = new TsplDriver(printer, context);
                break;
            case Constant.DRIVER_ZPL:
                driver = new ZplDriver(printer, context);
                break;
            case Constant.DRIVER_CPCL:
                driver = new CpclDriver(printer, context);
                break;
            case Constant.DRIVER_EPL:
                driver = new EplDriver(printer, context);
                break;
            case Constant.DRIVER_DOTHAN_TECH:
                driver = new DothanTechDriver(printer, context);
                break;
            case Constant.DRIVER_PAPERANG:
                driver = new PaperangP1Driver(printer, context);
                break;
            case Constant.DRIVER_PAPERANG2:
                driver = new PaperangP2Driver(printer, context);
                break;
            case Constant.DRIVER_AIDL_COM_IPOS:
                driver = new Aidl_iPOS_Printer(printer, context);
                break;
            case Constant.DRIVER_AIDL_WOYOU_IPOS:
                driver = new Aidl_woyou_iPOS_Printer(printer, context);
                break;
            case Constant.DRIVER_AIDL_WOYOU_JIUIV5:
                driver = new Aidl_jiuiv5(printer, context);
                break;
            case Constant.DRIVER_AIDL_ATOL10:
                driver = new Aidl_Atol10(printer, context);
                break;
            default:
                driver = new EscGeneral(printer, context);
        }
        // raw ESC/POS bytes sent to a non-ESC/POS printer are rendered in the printer's code page
        // and width
        if (driver instanceof IVirtualEscPos)
            ((IVirtualEscPos) driver).injectVirtual(printer.getEncoding().getName(), printer.getDots_per_line());
        return driver;
    }
}
