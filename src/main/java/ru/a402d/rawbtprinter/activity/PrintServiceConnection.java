/*
 * Connects EditPrinterActivity to the print service. On connect it wraps the binder as
 * IJalviViaPrintService, stores it in owner.printService and registers the job and console
 * callbacks; a registration failure is shown in connectingText. On disconnect the reference is
 * cleared, so later prints find null.
 */
package ru.a402d.rawbtprinter.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import jalvivia.sdk.IJalviViaPrintService;

class PrintServiceConnection implements ServiceConnection {
    final EditPrinterActivity owner;

    PrintServiceConnection(EditPrinterActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {
        owner.printService = IJalviViaPrintService.Stub.asInterface(service);
        try {
            owner.printService.registerCallback(owner.printCallback);
            owner.printService.registerConsole(owner.consoleCallback);
        } catch (Exception ee) {
            String msg =  ee.getLocalizedMessage();
            owner.mainHandler.post(() -> owner.connectingText.setText(msg));
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName className) {
        owner.printService = null;
    }
}
