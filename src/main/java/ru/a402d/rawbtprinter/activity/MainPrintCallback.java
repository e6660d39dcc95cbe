/*
 * Receives job outcome and progress events from the print service, which can arrive off the main
 * thread, and hides MainActivity's cancel panel when the tracked job ends. Cancel and error clear
 * the printing flag for any job id, while success clears it only for the tracked job. View changes
 * and the error screen start are posted to the activity's handler.
 */
package ru.a402d.rawbtprinter.activity;

import android.content.Intent;
import android.view.View;

import jalvivia.sdk.ICallback;

// Receives print job callbacks from the print service
class MainPrintCallback extends ICallback.Stub {

    final MainActivity mainActivity;

    MainPrintCallback(MainActivity mainActivity) {
        super();
        this.mainActivity = mainActivity;
    }

    @Override
    public void onPrintCancel(String newJobId) {
        mainActivity.printing = false;
        if (mainActivity.jobId.equals(newJobId))
            mainActivity.handler.post(() -> mainActivity.cancelPanel.setVisibility(View.GONE));
    }

    @Override
    public void onPrintError(String newJobId, String err) {
        mainActivity.printing = false;
        if (mainActivity.jobId.equals(newJobId)) {
            // errorIntent is a shared field, so each error overwrites its flags and subject; the
            // flags open the error screen as a new document task without animation.
            mainActivity.errorIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            mainActivity.errorIntent.putExtra(Intent.EXTRA_SUBJECT, err);

            mainActivity.handler.post(() -> {
                mainActivity.cancelPanel.setVisibility(View.GONE);
                mainActivity.startActivity(mainActivity.errorIntent);
            });
        }
    }

    @Override
    public void onPrintSuccess(String newJobId) {
        if (mainActivity.jobId.equals(newJobId)) {
            // only the panel's own job ends it: after an earlier job its job may still be queued
            mainActivity.printing = false;
            mainActivity.handler.post(() -> mainActivity.cancelPanel.setVisibility(View.GONE));
        }
    }

    @Override
    public void onProgress(String newJobId, final float progress) {
        if (mainActivity.jobId.equals(newJobId))
            mainActivity.handler.post(() -> {
                mainActivity.progressBar.setVisibility(View.VISIBLE);
                // The progress is treated as a fraction: 0.42 shows as 42.
                mainActivity.progressBar.setProgress((int) (progress * 100));
            });
    }
}
