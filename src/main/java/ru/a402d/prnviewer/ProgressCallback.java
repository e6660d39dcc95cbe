/*
 * Relays preview rendering progress into ViewActivity's widgets by appending HTML log fragments to
 * its two log views and moving its progress bar.
 */
package ru.a402d.prnviewer;

import android.text.Html;

import jalvivia.sdk.emulator.common.PreviewTaskCallback;

class ProgressCallback implements PreviewTaskCallback {
    final ViewActivity viewActivity;

    ProgressCallback(ViewActivity viewActivity) {
        this.viewActivity = viewActivity;
    }

    @Override
    public void updateProgress(final int position, final int total, final String hex, final String log) {

        // Widgets may only change on the UI thread, so every update is posted there; a null
        // fragment appends nothing.
        viewActivity.runOnUiThread(() -> {
            if (log != null) viewActivity.parseLogText.append(Html.fromHtml(log));
            if (hex != null) viewActivity.hexLogText.append(Html.fromHtml(hex));
            viewActivity.progressBar.setMax(total);
            viewActivity.progressBar.setProgress(position);
        });
    }
}
