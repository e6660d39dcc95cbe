/*
 * Base of the stand-ins for the vendor printer services that the Aidl_* drivers bind: a plain
 * Service whose binder records every call it is asked to make, in order, as {method, args...}.
 * A run hands the binder to Robolectric for the vendor's component, e.g.
 *   JiuiV5Service svc = Robolectric.buildService(JiuiV5Service.class).create().get();
 *   shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
 *           new ComponentName(JiuiV5Service.PACKAGE, JiuiV5Service.class.getName()), svc.onBind(intent));
 * where intent has the driver's package and action; the driver's bindService then gets it.
 */
package stubs.vendor;

import android.app.Service;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class VendorPrinterService extends Service {
    /** Every call the service received, as {method name, arguments...}. */
    public final List<Object[]> calls = Collections.synchronizedList(new ArrayList<>());

    void record(Object... call) {
        calls.add(call);
    }
}
