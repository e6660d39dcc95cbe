/*
 * Receives job events from the print service, which may arrive on binder threads. Every outcome
 * event clears the activity's printing flag. Only events carrying the activity's jobId change the
 * dialog, and that UI work is posted to the main handler.
 */
package ru.a402d.rawbtprinter.activity;

import android.view.View;

import jalvivia.sdk.ICallback;

class DialogPrintCallback extends ICallback.Stub {
    final BasePrintActivity activity;

    DialogPrintCallback(BasePrintActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPrintSuccess(final String idJob) {
        // Cleared before the id check, so an outcome for any job resets the flag.
        activity.printing = false;
        if (activity.jobId.equals(idJob)) {
            activity.mainHandler.post(() -> activity.finishWithResult(true, "ok"));
        }
    }

    @Override
    public void onPrintError(final String idJob, final String error) {
        activity.printing = false;
        if (activity.jobId.equals(idJob)) {
            // A caller gets the error as a failed result; otherwise the dialog stays open and
            // shows it.
            if (activity.hasCaller) {
                activity.mainHandler.post(() -> activity.finishWithResult(false, error));
            } else {
                activity.mainHandler.post(() -> activity.statusText.setText(error));
            }
        }
    }

    @Override
    public void onPrintCancel(final String idJob) {
        activity.printing = false;
        if (activity.jobId.equals(idJob)) {
            activity.mainHandler.post(() -> activity.finishWithResult(false, "cancel"));
        }
    }

    @Override
    public void onProgress(String idJob, float percent) {
        if (activity.jobId.equals((idJob))) {
            activity.mainHandler.post(() -> {
                activity.progressBar.setVisibility(View.VISIBLE);
                // The percent is treated as a fraction: 0.42 becomes 42 on the bar.
                activity.progressBar.setProgress((int) (percent * 100));
            });

        }
    }
}
