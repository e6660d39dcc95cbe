/*
 * Shows print-service console events in the main activity's status bar. As an AIDL stub its
 * methods are invoked from outside the UI thread, so each one posts its widget update to the
 * activity's main-thread handler. The sent and received counters live on the activity, where
 * startJob resets them, and each update re-renders both totals together.
 */
package ru.a402d.rawbtprinter.activity;

import java.util.Locale;

import jalvivia.sdk.IConsole;

import ru.a402d.rawbtprinter.R;

// Receives console events from the print service
class ConsoleListener extends IConsole.Stub {

    /**
     * Activity whose handler, status views and byte counters every callback uses; it is fixed at
     * construction.
     */
    final MainActivity mainActivity;

    ConsoleListener(MainActivity mainActivity) {
        super();
        this.mainActivity = mainActivity;
    }

    @Override
    public void onNotify(String message) {
        mainActivity.handler.post(() -> mainActivity.statusText.setText(message));
    }

    @Override
    public void onPrinterConnect() {
        mainActivity.handler.post(() -> mainActivity.statusText.setText(R.string.printer_connected));
    }

    @Override
    public void onPrinterDisconnect() {
        mainActivity.handler.post(() -> mainActivity.statusText.setText(R.string.printer_disconnected));
    }

    @Override
    public void onError(String message) {
    }

    @Override
    public void onDeviceSent(byte[] data) {
        // The counter is added to before posting, and the posted lambda reads both fields only
        // when it runs. It therefore shows the totals at that moment, for example Sent: 300 /
        // Received: 12.
        mainActivity.bytesSent += data.length;
        mainActivity.handler.post(() ->
            mainActivity.statsText.setText(String.format(Locale.US, "Sent: %s / Received: %s", mainActivity.bytesSent, mainActivity.bytesReceived))
        );
    }

    @Override
    public void onDeviceReceived(byte[] data) {
        mainActivity.bytesReceived += data.length;
        mainActivity.handler.post(() ->
            mainActivity.statsText.setText(
                String.format(
                    Locale.US,
                    "Sent: %s / Received: %s",
                    mainActivity.bytesSent, mainActivity.bytesReceived
                )
            )
        );
    }
}
