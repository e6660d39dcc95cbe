/*
 * Stand-in for the iPOS printer service (package com.iposprinter.iposprinterservice) that
 * Aidl_iPOS_Printer binds. It records each print call, answers onRunResult(true) on the callback,
 * and reports the printer status held in status (0 ready, 1 paper out, 2 and 3 overheated,
 * 4 busy, 5 fault) each time it is asked.
 */
package stubs.vendor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.RemoteException;

import com.iposprinter.iposprinterservice.IPosPrinterCallback;
import com.iposprinter.iposprinterservice.IPosPrinterService;

public class IposService extends VendorPrinterService {
    public static final String PACKAGE = "com.iposprinter.iposprinterservice";
    public static final String ACTION = "com.iposprinter.iposprinterservice.IPosPrintService";

    public volatile int status = 0;

    private final IPosPrinterService.Stub binder = new IPosPrinterService.Stub() {
        @Override
        public int getPrinterStatus() {
            return status;
        }

        @Override
        public void printerInit(IPosPrinterCallback callback) throws RemoteException {
            record("printerInit");
            done(callback);
        }

        @Override
        public void PrintSpecFormatText(String text, String typeface, int fontsize, int alignment, IPosPrinterCallback callback) throws RemoteException {
            record("PrintSpecFormatText", text, typeface, fontsize, alignment);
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
