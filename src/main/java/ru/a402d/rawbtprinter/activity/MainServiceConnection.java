/*
 * Stores the print service proxy in MainActivity's shared printService field once bound and
 * registers the activity's job callback and console, so events flow back; on disconnect the field
 * is cleared.
 */
package ru.a402d.rawbtprinter.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import jalvivia.sdk.IJalviViaPrintService;

// Service connection callback
class MainServiceConnection implements ServiceConnection {

    final MainActivity mainActivity;

    MainServiceConnection(MainActivity mainActivity) {
        this.mainActivity = mainActivity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        mainActivity.printService = IJalviViaPrintService.Stub.asInterface(service);
        // If either registration throws, the proxy stays set but events may not arrive, so the
        // message is shown as status text.
        try {
            mainActivity.printService.registerCallback(mainActivity.printCallback);
            mainActivity.printService.registerConsole(mainActivity.console);
        } catch (Exception ex) {
            final String msg = ex.getLocalizedMessage();
            mainActivity.handler.post(() -> mainActivity.statusText.setText(msg));
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        mainActivity.printService = null;
    }
}
