/*
 * Stand-in for the iPOS printer service under its older package
 * (woyou.iposprinter.iposprinterservice) that Aidl_woyou_iPOS_Printer binds. It records each call
 * and answers onRunResult(true) on the callback.
 */
package stubs.vendor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.RemoteException;

import woyou.iposprinter.iposprinterservice.IPosPrinterCallback;
import woyou.iposprinter.iposprinterservice.IPosPrinterService;

/**
 * The same binder is returned from each onBind, whatever the intent; each call is recorded before
 * its callback is answered, and a null callback gets no answer.
 */
public class WoyouIposService extends VendorPrinterService {
    public static final String PACKAGE = "woyou.iposprinter.iposprinterservice";
    public static final String ACTION = "woyou.iposprinter.iposprinterservice.IPosPrintService";

    private final IPosPrinterService.Stub binder = new IPosPrinterService.Stub() {
        @Override
        public void printerInit(IPosPrinterCallback callback) throws RemoteException {
            record("printerInit");
            done(callback);
        }

        @Override
        public void printText(String text, IPosPrinterCallback callback) throws RemoteException {
            record("printText", text);
            done(callback);
        }

        @Override
        public void printBitmap(int alignment, int bitmapSize, Bitmap mBitmap, IPosPrinterCallback callback) throws RemoteException {
            record("printBitmap", alignment, bitmapSize, mBitmap);
            done(callback);
        }

        @Override
        public void printerPerformPrint(int feedlines, IPosPrinterCallback callback) throws RemoteException {
            record("printerPerformPrint", feedlines);
            done(callback);
        }
    };

    private static void done(IPosPrinterCallback callback) throws RemoteException {
        if (callback != null) callback.onRunResult(true);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
