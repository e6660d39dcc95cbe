/*
 * Binder stub returned by onBind. Each remote call runs on a binder thread and, apart from the
 * callback registrations and the printer list, only posts a message to the owner's handler, so the
 * real work happens on the handler and executors. Print jobs arrive as JSON, are parsed with Gson,
 * passed through injectDefaults, queued and then scheduled.
 */
package jalvivia.sdk;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import android.net.Uri;
import android.os.Message;
import android.os.RemoteException;

import java.util.List;

import jalvivia.api.command.JalviviaCommand;
import jalvivia.sdk.dao.PrinterEntity;

class PrintServiceBinder extends IJalviViaPrintService.Stub {

    final AbstractJalviViaPrintService owner;

    PrintServiceBinder(AbstractJalviViaPrintService owner) {
        this.owner = owner;
    }

    @Override
    public void sendFile(Uri file, boolean isUtfText, String needCP) {
        Message msg = owner.mHandler.obtainMessage(AbstractJalviViaPrintService.MyHandler.MSG_HANDLE_SEND_FILE, new AbstractJalviViaPrintService.SendFileTask(file, isUtfText, needCP));
        owner.mHandler.sendMessageDelayed(msg, 0);
    }

    @Override
    public boolean getPrinters(IGetPrintersCallback callback) {
        // A null callback returns false. Otherwise the list is built and delivered later on
        // executorNotify, so true only means the request was scheduled.
        if (callback == null) return false;
        owner.executorNotify.execute(() -> {
            final List<PrinterEntity> keys = owner.getPrintersList();
            PrinterInfo[] printers = new PrinterInfo[keys.size()];
            int i = 0;
            for (PrinterEntity entity : keys) {
                PrinterInfo pri = new PrinterInfo();
                pri.name = entity.getName();
                pri.description = entity.getDescription();
                printers[i++] = pri;
            }
            try {
                callback.onResult(printers);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        });
        return true;
    }

    @Override
    public void printJalviviaPrintJob(String jsonString) {

        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.registerTypeAdapter(JalviviaCommand.class, new JalviviaCommandInstanceCreator()); //fix error for abstract class
        Gson gson = gsonBuilder.create();

        // A new Gson with the JalviviaCommand creator is built for each call.
        JalviviaPrintJob jalviviaPrintJob = gson.fromJson(jsonString, JalviviaPrintJob.class);

        jalviviaPrintJob = owner.injectDefaults(jalviviaPrintJob);

        // The job is queued before the cancel check, so a job submitted during a cancel is drained
        // by the JOBS_CANCEL posted below and reported as cancelled.
        AbstractJalviViaPrintService.printQueue.add(jalviviaPrintJob);

        if (owner.isCancelled()) {
            Message msg = owner.mHandler.obtainMessage(AbstractJalviViaPrintService.MyHandler.MSG_HANDLE_JOBS_CANCEL, 0);
            owner.mHandler.sendMessageDelayed(msg, 0);
        } else {

            // While printing, only a notice is sent; onFinishThread starts the queued job later.
            if (owner.isPrint()) {
                owner.mHandler.sendMessageDelayed(owner.mHandler.obtainMessage(AbstractJalviViaPrintService.MyHandler.MSG_HANDLE_PRG, owner.getString(R.string.new_task)), 0);
            } else {
                // Keeps at least betweenTask between one job's end and the next start. A job
                // finished 2000 ms ago gives a delay of 3000 ms, and one finished 7000 ms ago
                // gives no delay.
                final long now = System.currentTimeMillis();
                final long timeOfStart = now - owner.previousTaskFinished;
                long timeOfNewStart = 0;
                if (timeOfStart < owner.betweenTask) {
                    timeOfNewStart = owner.betweenTask - timeOfStart;
                }
                Message msg = owner.mHandler.obtainMessage(AbstractJalviViaPrintService.MyHandler.MSG_HANDLE_JOB_START, 0);
                owner.mHandler.sendMessageDelayed(msg, timeOfNewStart);
            }
        }
    }

    @Override
    public void printerSend(byte[] bytes) {
        Message msg = owner.mHandler.obtainMessage(AbstractJalviViaPrintService.MyHandler.MSG_HANDLE_SEND, bytes);
        owner.mHandler.sendMessageDelayed(msg, 0);
    }

    @Override
    public void printerConnect() {
        Message msg = owner.mHandler.obtainMessage(AbstractJalviViaPrintService.MyHandler.MSG_HANDLE_CONNECT);
        owner.mHandler.sendMessageDelayed(msg, 0);
    }

    @Override
    public void printerConnectByName(String name) {
        Message msg = owner.mHandler.obtainMessage(AbstractJalviViaPrintService.MyHandler.MSG_HANDLE_CONNECT_BY_NAME, name);
        owner.mHandler.sendMessageDelayed(msg, 0);
    }

    @Override
    public void printerDisconnect() {
        Message msg = owner.mHandler.obtainMessage(AbstractJalviViaPrintService.MyHandler.MSG_HANDLE_DISCONNECT);
        owner.mHandler.sendMessageDelayed(msg, 0);
    }

    @Override
    public void registerCallback(ICallback callback) {
        // Null registrations and unregistrations are ignored.
        if (callback != null)
            owner.jalviviaNotifySender.mCallbacks.register(callback);
    }

    @Override
    public void unregisterCallback(ICallback callback) {
        if (callback != null)
            owner.jalviviaNotifySender.mCallbacks.unregister(callback);
    }


    @Override
    public void registerConsole(IConsole callback) {
        if (callback != null)
            owner.jalviviaNotifySender.mConsoles.register(callback);
    }

    @Override
    public void unregisterConsole(IConsole callback) {
        if (callback != null)
            owner.jalviviaNotifySender.mConsoles.unregister(callback);
    }


}
