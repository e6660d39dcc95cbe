/*
 * Runs one JalviviaPrintJob on a worker thread while acting as that job's callback. Limits, settings,
 * drivers and templates come straight from the AbstractJalviViaPrintService. Progress, success and
 * cancellation are posted as messages to the service's mHandler, so they are handled on the
 * handler's thread. After the job, with or without an exception, temp files are removed and the
 * service is told that the thread has finished.
 */
package jalvivia.sdk;

import android.content.Context;
import android.os.Looper;
import android.os.Message;

import jalvivia.sdk.drivers.PosDriverInterface;
import jalvivia.sdk.utils.File;

class PrintThread implements Runnable, JalviviaPrintJob.JalviviaPrintJobCallback {

    private final JalviviaPrintJob job;
    private final AbstractJalviViaPrintService callback;

    PrintThread(JalviviaPrintJob job, AbstractJalviViaPrintService service) {
        callback = service;
        this.job = job;
    }

    // Getter для организации доступа CallBack
    public AbstractJalviViaPrintService getCallback() {
        return callback;
    }

    @Override
    public boolean isFreeVersion() {
        return callback.isFreeVersion();
    }

    @Override
    public int getLimitPages() {
        return callback.getLimitPages();
    }

    @Override
    public int getLimitFileSize() {
        return callback.getLimitFileSizes();
    }

    @Override
    public PosDriverInterface driver_get(String id) {
        return callback.driver_get(id);
    }

    @Override
    public void showProgress(String text) {
        // Posted as MSG_HANDLE_PRG with the text as payload. A zero delay just queues the message
        // without waiting.
        final Message m = callback.mHandler.obtainMessage(AbstractJalviViaPrintService.MyHandler.MSG_HANDLE_PRG, text);
        callback.mHandler.sendMessageDelayed(m, 0);
    }

    @Override
    public void setProgress(String text, final float p) {

        // The text and the fraction are bundled in one JobInfo because a Message carries a single
        // object payload.
        final AbstractJalviViaPrintService.JobInfo jobInfo= new AbstractJalviViaPrintService.JobInfo(text,p);
        final Message m = callback.mHandler.obtainMessage(AbstractJalviViaPrintService.MyHandler.MSG_HANDLE_JOBS_PROGRESS, jobInfo);
        callback.mHandler.sendMessageDelayed(m, 0);
    }

    @Override
    public boolean isCancelled() {
        return callback.isCancelled();
    }

    @Override
    public Context getContext() {
        return callback.getContext();
    }

    @Override
    public void jobSuccess(final String id) {
        // MSG_HANDLE_JOB_SUCCESS and MSG_HANDLE_JOBS_CANCELED tell success from cancellation for
        // the same job id.
        final Message m = callback.mHandler.obtainMessage(AbstractJalviViaPrintService.MyHandler.MSG_HANDLE_JOB_SUCCESS, id);
        callback.mHandler.sendMessageDelayed(m, 0);
    }

    @Override
    public void jobCancelled(final String id) {
        final Message m = callback.mHandler.obtainMessage(AbstractJalviViaPrintService.MyHandler.MSG_HANDLE_JOBS_CANCELED, id);
        callback.mHandler.sendMessageDelayed(m, 0);
    }

    @Override
    public void showError(final String id, final String text) {
        // Unlike the progress events, the error is passed on directly and runs on this worker
        // thread rather than being posted to the handler.
        callback.showError(id,text);
    }


    @Override
    public boolean isPrintAfterPageCut() {
        return callback.isPrintAfterPageCut();
    }


    @Override
    public void print_header(PosDriverInterface driver, String template) {
        callback.get_template(template).head(driver);
    }

    @Override
    public void print_footer(PosDriverInterface driver,  String template) {
        callback.get_template(template).footer(driver);
    }

    @Override
    public void print_free_note(PosDriverInterface driver) {
        callback.print_free_note(driver);
    }

    @Override
    public void run() {

        // The check is needed because Looper.prepare throws if the thread already has a Looper.
        // Preparing one lets code inside the job create handlers on this thread.
        if (Looper.myLooper() == null)
            Looper.prepare();

        try {
            job.execute(PrintThread.this);
        } catch (Exception e) {
            e.printStackTrace();
            // An Exception thrown by the job is reported as an error under the job's id instead of
            // ending the thread.
            callback.showError(job.getIdJob(), e.getLocalizedMessage());
        }

        // Cleanup runs both after normal completion and after a caught Exception, so temp files go
        // before the service hears the thread has finished.
        File.deleteTempFiles(job);
        callback.onFinishThread();
    }

}
