/*
 * Stand-in for the Atol "drivers10" service (package ru.atol.drivers10.service) that Aidl_Atol10
 * binds. It records each JSON task it is given.
 */
package stubs.vendor;

import android.content.Intent;
import android.os.IBinder;

import Y2.a_2;

public class AtolService extends VendorPrinterService {
    public static final String PACKAGE = "ru.atol.drivers10.service";
    public static final String ACTION = "ru.atol.drivers10.service.SERVICE";

    private final a_2.Stub binder = new a_2.Stub() {
        @Override
        public void i(String json) {
            record("i", json);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
