/*
 * Stand-in for the jiuiv5 printer service (package woyou.aidlservice.jiuiv5) that Aidl_jiuiv5
 * binds. It records each call and answers onRunResult(true) on the callback.
 */
package stubs.vendor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.RemoteException;

import woyou.aidlservice.jiuiv5.ICallback;
import woyou.aidlservice.jiuiv5.IWoyouService;

/**
 * One binder per service object is returned from each onBind; a call whose callback is null is
 * still recorded but gets no onRunResult.
 */
public class JiuiV5Service extends VendorPrinterService {
    public static final String PACKAGE = "woyou.aidlservice.jiuiv5";
    public static final String ACTION = "woyou.aidlservice.jiuiv5.IWoyouService";

    private final IWoyouService.Stub binder = new IWoyouService.Stub() {
        @Override
        public void printerInit(ICallback callback) throws RemoteException {
            record("printerInit");
            done(callback);
        }

        @Override
        public void printText(String text, ICallback callback) throws RemoteException {
            record("printText", text);
            done(callback);
        }

        @Override
        public void printBitmap(Bitmap bitmap, ICallback callback) throws RemoteException {
            record("printBitmap", bitmap);
            done(callback);
        }

        @Override
        public void lineWrap(int n, ICallback callback) throws RemoteException {
            record("lineWrap", n);
            done(callback);
        }
    };

    private static void done(ICallback callback) throws RemoteException {
        if (callback != null) callback.onRunResult(true);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
