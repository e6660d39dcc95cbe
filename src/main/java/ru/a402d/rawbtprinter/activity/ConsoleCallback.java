/*
 * Receives console events from the print service over Binder and shows them in the owning
 * EditPrinterActivity. Status text and connect or disconnect states go into connectingText, and
 * byte counts add to the owner's counters, which beginPrintJob zeroes. Each view change is posted
 * through owner.mainHandler because Binder calls can arrive off the main thread.
 */
package ru.a402d.rawbtprinter.activity;

import java.util.Locale;

import jalvivia.sdk.IConsole;

import ru.a402d.rawbtprinter.R;

class ConsoleCallback extends IConsole.Stub {
    final EditPrinterActivity owner;
    ConsoleCallback(EditPrinterActivity owner) {
        this.owner = owner;
    }
    @Override
    public void onError(String errorMsg) {}

    @Override
    public void onNotify(String msg) {
        owner.mainHandler.post(() -> owner.connectingText.setText(msg));
    }

    @Override
    public void onPrinterConnect() {
        owner.mainHandler.post(() -> owner.connectingText.setText(R.string.printer_connect));
    }

    @Override
    public void onPrinterDisconnect() {
        owner.mainHandler.post(() -> owner.connectingText.setText(R.string.printer_disconnect));
    }

    @Override
    public void onDeviceSent(byte[] buff) {
        owner.bytesSent += buff.length;
        // The lambda reads both counters when it runs, so the text shows their totals at that
        // moment.
        owner.mainHandler.post(() -> owner.statsText.setText(String.format(Locale.US,"Sent: %s / Received: %s", owner.bytesSent, owner.bytesReceived)));
    }

    @Override
    public void onDeviceReceived(byte[] buff) {
        owner.bytesReceived += buff.length;
        owner.mainHandler.post(() -> owner.statsText.setText(String.format(Locale.US,"Sent: %s / Received: %s", owner.bytesSent, owner.bytesReceived)));
    }
}
