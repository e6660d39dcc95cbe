/*
 * Relays the service's console output into the dialog. Notices replace the status text; errors
 * show the error view and hide status and progress. Device traffic adds to running byte totals
 * kept on the activity, which are updated on the calling thread and formatted on the main thread.
 */
package ru.a402d.rawbtprinter.activity;

import android.view.View;

import java.util.Locale;

import jalvivia.sdk.IConsole;

import ru.a402d.rawbtprinter.R;

class DialogConsoleCallback extends IConsole.Stub {
    final BasePrintActivity activity;

    DialogConsoleCallback(BasePrintActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNotify(String msg) {
        activity.mainHandler.post(() -> activity.statusText.setText(msg));
    }

    @Override
    public void onError(final String msg) {
        activity.mainHandler.post(() -> {
            // The status text and progress bar are hidden, so the error stays the only visible
            // message.
            activity.errorText.setText(msg);
            activity.errorText.setVisibility(View.VISIBLE);
            activity.statusText.setVisibility(View.GONE);
            activity.progressBar.setVisibility(View.GONE);
        });

    }

    @Override
    public void onDeviceSent(byte[] fragment) {
        // Totals grow for the life of the activity; three 512-byte fragments show "Sent: 1536".
        activity.bytesSent += fragment.length;
        activity.mainHandler.post(() -> activity.statsText.setText(String.format(Locale.US, "Sent: %s / Received: %s", activity.bytesSent, activity.bytesReceived)));
    }

    @Override
    public void onDeviceReceived(byte[] fragment) {
        activity.bytesReceived += fragment.length;
        activity.mainHandler.post(() -> activity.statsText.setText(String.format(Locale.US, "Sent: %s / Received: %s", activity.bytesSent, activity.bytesReceived)));
    }

    @Override
    public void onPrinterConnect() {
        activity.mainHandler.post(() -> activity.statusText.setText(R.string.printer_connected));

    }

    @Override
    public void onPrinterDisconnect() {
        activity.mainHandler.post(() -> activity.statusText.setText(R.string.printer_disconnected));
    }
}
