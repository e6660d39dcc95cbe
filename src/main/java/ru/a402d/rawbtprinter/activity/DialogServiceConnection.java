/*
 * Handles binding events for the activity's print service and stores the service proxy in the
 * activity's shared printService field. On connect it registers the activity's print and console
 * callbacks, so job results and device traffic flow back into the dialog. On disconnect it clears
 * the field, so sendToPrinter goes back to waiting and retrying.
 */
package ru.a402d.rawbtprinter.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import jalvivia.sdk.IJalviViaPrintService;

class DialogServiceConnection implements ServiceConnection {
    final BasePrintActivity activity;

    DialogServiceConnection(BasePrintActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName className,
                                   IBinder service) {
        // This is called when the connection with the service has been
        // established, giving us the object we can use to
        // interact with the service.  We are communicating with our
        // service through an IDL interface, so get a client-side
        // representation of that from the raw service object.
        activity.printService = IJalviViaPrintService.Stub.asInterface(service);
        // If registration fails, the proxy stays set but no events arrive, so the error is shown
        // as status text.
        try {
            activity.printService.registerCallback(activity.printCallback);
            activity.printService.registerConsole(activity.consoleCallback);
        } catch (Exception e) {
            final String msg = e.getLocalizedMessage();
            activity.mainHandler.post(() -> activity.statusText.setText(msg));
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        // This is called when the connection with the service has been
        // unexpectedly disconnected -- that is, its process crashed.
        activity.printService = null;
    }


}
