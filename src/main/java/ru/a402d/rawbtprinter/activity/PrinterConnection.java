/*
 * Binds ProfilePaperangActivity to the print service. Once the binder arrives, it registers the
 * activity's console, then on the executor waits for the current printer entity, picks the P1 or
 * P2 Paperang driver and the matching protocolVersion from its profile class, wires the driver to
 * the activity's transport and connects to the printer by name.
 */
package ru.a402d.rawbtprinter.activity;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;
import android.widget.Toast;

import jalvivia.sdk.IJalviViaPrintService;
import jalvivia.sdk.dao.PrinterEntity;
import jalvivia.sdk.drivers.PaperangP1Driver;
import jalvivia.sdk.drivers.PaperangP2Driver;
import jalvivia.sdk.profiles.PrinterProfilePaperang;
import ru.a402d.rawbtprinter.R;

class PrinterConnection implements  ServiceConnection {


    final ProfilePaperangActivity activity;


    PrinterConnection(ProfilePaperangActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName className, IBinder service) {

        // Получить доступ к Binder API
        activity.printService = IJalviViaPrintService.Stub.asInterface(service);

        try {
            // The console is registered before the printer is connected so the replies to the
            // first queries reach PaperangConsoleCallback.
            activity.printService.registerConsole(activity.console);

            // The wait below may sleep for seconds, so it runs on the executor and not on the
            // thread that delivers this callback.
            activity.executor.execute(() -> {
                try {
                    PrinterEntity protocolProfile = activity.viewModel.getCurrentPrinterLive().getValue();
                    int wait =0;
                    // Polls the LiveData value every 10 ms up to 1000 times, so it gives up after
                    // about 10 seconds if no printer entity has been loaded.
                    while (protocolProfile == null && wait<1000) {
                        Thread.sleep(10);
                        protocolProfile =  activity.viewModel.getCurrentPrinterLive().getValue();
                        wait++;
                    }
                    if (protocolProfile != null) {
                        // Only the exact class "paperang" picks protocol 1 and the P1 driver;
                        // every other class, null included, keeps protocolVersion at 2 and uses
                        // the P2 driver.
                        if ("paperang".equals(protocolProfile.getProfileClass())) {
                            activity.protocolVersion = 1;
                            activity.driver = new PaperangP1Driver(new PrinterProfilePaperang(), activity);
                        } else {
                            activity.driver = new PaperangP2Driver(new PrinterProfilePaperang(), activity);
                        }
                        // The driver must write into the same transport that onPrinterConnect and
                        // the test click read with getBuffer, and it must be set before
                        // connecting, since those paths run only after a connection.
                        activity.driver.setTransport(activity.transport);
                        activity.printService.printerConnectByName(protocolProfile.getName());



                    } else {
                        // With no entity after the wait, the user gets a toast and the loading
                        // indicator is hidden, and no printer connection is tried.
                        activity.handler.post(() -> {
                            Toast.makeText(activity.context, "db model not response", Toast.LENGTH_SHORT).show();
                            activity.findViewById(R.id.profile_paperang_loading).setVisibility(View.GONE);
                        });

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            });

        } catch (RemoteException e) {
            // A failure to register the console skips the driver setup and connection as well.
            activity.handler.post(() -> {
                Toast.makeText(activity.context, e.getLocalizedMessage(), Toast.LENGTH_SHORT).show();
                activity.findViewById(R.id.profile_paperang_loading).setVisibility(View.GONE);
            });
        }

    }

    // Вызывается при отсоединении от сервиса
    @Override
    public void onServiceDisconnected(ComponentName className) {
        // With printService null, onPause skips the disconnect.
        activity.printService = null;
    }
}
