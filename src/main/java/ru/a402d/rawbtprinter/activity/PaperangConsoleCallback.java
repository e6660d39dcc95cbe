/*
 * Receives the printer's replies through the print service's console interface and shows the
 * parsed model, version, battery and serial number on the owning ProfilePaperangActivity. When the
 * printer connects, it sends a fixed series of queries on the activity's single-thread executor,
 * each built by the activity's driver into its memory transport and then sent through the print
 * service. Incoming bytes pile up in the activity's responseBuffer, and the whole buffer is parsed
 * on each arrival. All view changes are posted to the activity's main-thread handler.
 */
package ru.a402d.rawbtprinter.activity;

import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Locale;

import jalvivia.sdk.IConsole;
import jalvivia.sdk.drivers.PaperangP1Driver;
import jalvivia.sdk.drivers.PaperangP2Driver;
import jalvivia.sdk.drivers.responses.BatteryResponse;
import jalvivia.sdk.drivers.responses.IResponse;
import jalvivia.sdk.drivers.responses.ModelResponse;
import jalvivia.sdk.drivers.responses.ModelVersionResponse;
import jalvivia.sdk.drivers.responses.SerialNumberResponse;
import ru.a402d.rawbtprinter.R;

/**
 * Reads and writes the activity's package-private fields directly, so it needs those fields set up
 * as PrinterConnection and ProfilePaperangActivity set them.
 */
class PaperangConsoleCallback extends IConsole.Stub {

    final ProfilePaperangActivity activity;

    PaperangConsoleCallback(ProfilePaperangActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDeviceReceived(byte[] data) {

        // Data is appended before parsing, so a reply split across several calls is parsed once
        // its remaining bytes arrive; the buffer is cleared only in onPrinterConnect, so each call
        // parses everything received since then.
        activity.responseBuffer.add(data);

        byte[] responseCopy = activity.responseBuffer.getBuffer();

        // protocolVersion is 1 only for the "paperang" profile class, which gives the P1 parser;
        // any other value uses the P2 parser.
        ArrayList<IResponse> responses = (activity.protocolVersion == 2) ? PaperangP2Driver.parseResponse(
            responseCopy) : PaperangP1Driver.parseResponse(responseCopy);

        for (IResponse response : responses) {
            if (response instanceof SerialNumberResponse) {
                final SerialNumberResponse serialResponse = (SerialNumberResponse) response;
                String sn = serialResponse.getSn();
                // Views may be touched only on the main thread, so each update is posted through
                // the activity's main-looper handler rather than applied here.
                activity.handler.post(() -> {
                    ((TextView) activity.findViewById(R.id.profile_paperang_serial)).setText(sn);
                });
            }

            if (response instanceof ModelResponse) {

                final ModelResponse modelResponse = (ModelResponse) response;
                String m = modelResponse.getModel();
                activity.handler.post(() -> {
                    ((TextView) activity.findViewById(R.id.profile_paperang_model)).setText(m);
                });
            }

            if (response instanceof ModelVersionResponse) {

                final ModelVersionResponse versionResponse = (ModelVersionResponse) response;
                final String m = versionResponse.getModelVersion();
                activity.handler.post(() -> {
                    ((TextView) activity.findViewById(R.id.profile_paperang_model_version)).setText(m);
                });
            }

            if (response instanceof BatteryResponse) {

                final BatteryResponse batteryResponse = (BatteryResponse) response;
                final int p = batteryResponse.getPercent();
                // For a reading of 87 the label shows "87%"; Locale.ENGLISH keeps the digits in
                // ASCII whatever the device locale. The loading indicator is hidden on the battery
                // reply.
                activity.handler.post(() -> {
                    ((TextView) activity.findViewById(R.id.profile_paperang_battery)).setText(String.format(Locale.ENGLISH,"%d%%", p));
                    activity.findViewById(R.id.profile_paperang_loading).setVisibility(View.GONE);

                });
            }

        }
    }


    @Override
    public void onDeviceSent(byte[] data) {
    }

    @Override
    public void onNotify(String s) {

    }

    @Override
    public void onError(String s) {
        // A toast shows the error text and the loading indicator is hidden, so the screen does not
        // keep waiting.
        activity.handler.post(() -> {
            Toast.makeText(activity.context, s, Toast.LENGTH_SHORT).show();
            activity.findViewById(R.id.profile_paperang_loading).setVisibility(View.GONE);
        });
    }

    @Override
    public void onPrinterConnect() {

        // The test button stays hidden from onResume until this point, which is after
        // PrinterConnection has set the driver and transport that the test click uses.
        activity.handler.post(() -> activity.findViewById(R.id.test_action).setVisibility(View.VISIBLE));

        // Runs on the executor so the pauses do not block the caller, and so the queries never
        // interleave with a test page job on the same single thread.
        activity.executor.execute(() -> {
            try {

                // Clearing first stops bytes from an earlier session from being parsed together
                // with the new replies.
                activity.responseBuffer.clear();
                // Each driver call writes its command into the transport, so it must come before
                // getBuffer, whose bytes are what printerSend delivers.
                activity.driver.registerCrcKey();
                activity.printService.printerSend(activity.transport.getBuffer());
                // A 200 ms pause separates each query from the next; five queries take at least
                // 800 ms.
                Thread.sleep(200);

                activity.driver.getHardwareModel();
                activity.printService.printerSend(activity.transport.getBuffer());
                Thread.sleep(200);

                activity.driver.getHardwareVersion();
                activity.printService.printerSend(activity.transport.getBuffer());
                Thread.sleep(200);

                activity.driver.getBattery();
                activity.printService.printerSend(activity.transport.getBuffer());
                Thread.sleep(200);

                activity.driver.getSerialNumber();
                activity.printService.printerSend(activity.transport.getBuffer());
            } catch (Exception e) {
                // Any failure, such as a RemoteException or an interrupted sleep, skips the rest
                // of the queries; it is only printed.
                e.printStackTrace();
            }
        });

    }

    @Override
    public void onPrinterDisconnect() {
        // Hides the test button again so no test page can be queued without a connected printer.
        activity.handler.post(() -> {
            activity.findViewById(R.id.test_action).setVisibility(View.GONE);
        });
    }
}
