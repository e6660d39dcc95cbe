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
 * Receives printer bytes and events from the print service. View changes are posted to the main
 * thread through the activity's handler.
 */
class PaperangConsoleCallback extends IConsole.Stub {

    final ProfilePaperangActivity activity;

    PaperangConsoleCallback(ProfilePaperangActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDeviceReceived(byte[] data) {

        // The new bytes are appended, and the whole accumulated buffer is parsed each time. A
        // reply already shown can therefore be parsed again and its view set again.
        activity.responseBuffer.add(data);

        byte[] responseCopy = activity.responseBuffer.getBuffer();

        // The parser must match the driver chosen in PrinterConnection via protocolVersion.
        ArrayList<IResponse> reaponces = (activity.protocolVersion == 2) ? PaperangP2Driver.parseResponse(
            responseCopy) : PaperangP1Driver.parseResponse(responseCopy);

        for (IResponse responce : reaponces) {
            if (responce instanceof SerialNumberResponse) {
                final SerialNumberResponse x_ = (SerialNumberResponse) responce;
                String sn = x_.getSn();
                activity.handler.post(() -> {
                    ((TextView) activity.findViewById(R.id.profile_paperang_serial)).setText(sn);
                });
            }

            if (responce instanceof ModelResponse) {

                final ModelResponse x_ = (ModelResponse) responce;
                String m = x_.getModel();
                activity.handler.post(() -> {
                    ((TextView) activity.findViewById(R.id.profile_paperang_model)).setText(m);
                });
            }

            if (responce instanceof ModelVersionResponse) {

                final ModelVersionResponse x_ = (ModelVersionResponse) responce;
                final String m = x_.getModelVersion();
                activity.handler.post(() -> {
                    ((TextView) activity.findViewById(R.id.profile_paperang_model_version)).setText(m);
                });
            }

            if (responce instanceof BatteryResponse) {

                final BatteryResponse x_ = (BatteryResponse) responce;
                final int p = x_.getPercent();
                // Battery also ends the loading indicator.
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
        activity.handler.post(() -> {
            Toast.makeText(activity.context, s, Toast.LENGTH_SHORT).show();
            // An error ends the loading indicator too, so it does not spin forever.
            activity.findViewById(R.id.profile_paperang_loading).setVisibility(View.GONE);
        });
    }

    @Override
    public void onPrinterConnect() {

        activity.handler.post(() -> activity.findViewById(R.id.test_action).setVisibility(View.VISIBLE));

        // The buffer is cleared first so replies from an earlier connection do not mix in. The CRC
        // key is registered before any query. Each command's bytes are sent at once, with 200 ms
        // between commands.
        activity.executor.execute(() -> {
            try {

                activity.responseBuffer.clear();
                activity.driver.registerCrcKey();
                activity.printService.printerSend(activity.transport.getBuffer());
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
                e.printStackTrace();
            }
        });

    }

    @Override
    public void onPrinterDisconnect() {
        activity.handler.post(() -> {
            activity.findViewById(R.id.test_action).setVisibility(View.GONE);
        });
    }
}
