/*
 * Receives job status from the print service and updates EditPrinterActivity's progress panel.
 * Every finish callback (cancel, error or success) clears owner.printing whatever the id. View
 * changes happen only when the id equals owner.printJobId, which beginPrintJob sets. An error
 * opens ErrorActivity with the message as EXTRA_SUBJECT. All UI work is posted to
 * owner.mainHandler, since Binder calls can arrive off the main thread.
 */
package ru.a402d.rawbtprinter.activity;

import android.content.Intent;
import android.view.View;

import jalvivia.sdk.ICallback;

class PrintCallback extends ICallback.Stub {
    final EditPrinterActivity owner;
    PrintCallback(EditPrinterActivity owner) {
        this.owner = owner;
    }

    @Override
    public void onPrintCancel(String idJob) {
        owner.printing = false;
        if (owner.printJobId.equals(idJob)) {
            owner.mainHandler.post(() -> owner.progressContainer.setVisibility(View.GONE));
        }
    }

    @Override
    public void onPrintError(String idJob, String msg) {
        owner.printing = false;
        if (owner.printJobId.equals(idJob)) {
            // The flags let the error screen start as a new task and document even though this
            // runs outside an activity call.
            owner.errorIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NEW_DOCUMENT | Intent.FLAG_ACTIVITY_NO_ANIMATION);
            owner.errorIntent.putExtra(Intent.EXTRA_SUBJECT, msg);
            owner.mainHandler.post(() -> {
                owner.progressContainer.setVisibility(View.GONE);
                owner.startActivity(owner.errorIntent);
            });
        }
    }

    @Override
    public void onPrintSuccess(String idJob) {
        owner.printing = false;
        if (owner.printJobId.equals(idJob)) {
            owner.mainHandler.post(() -> owner.progressContainer.setVisibility(View.GONE));
        }
    }

    @Override
    public void onProgress(String idJob, float progress) {
        if (owner.printJobId.equals(idJob)) {
            owner.mainHandler.post(() -> {
                owner.progressBar.setVisibility(View.VISIBLE);
                // A fraction of 0.25 becomes bar position 25; the int cast truncates any
                // remainder.
                owner.progressBar.setProgress((int) (progress * 100));
            });
        }
    }
}
