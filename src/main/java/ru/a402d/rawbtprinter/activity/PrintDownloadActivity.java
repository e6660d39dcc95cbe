/*
 * Downloads the file named by the launching intent's data Uri into the app cache and wraps it in a
 * single-command JalviviaPrintJob. createPrintJob copies the response body in 8 KiB chunks. Between
 * chunks it checks the configured size cap and the cancelled flag. It then picks a content type
 * from the file extension, or from the Content-Type header when that header names an image, text
 * or PDF type. onCancel and the download loop share the cancelled and downloading flags: while a
 * download runs, onCancel only raises the flag and the loop finishes the activity itself.
 */
package ru.a402d.rawbtprinter.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.TrafficStats;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Objects;

import jalvivia.api.Constant;
import jalvivia.api.JalviviaMediaTypes;
import jalvivia.api.command.CommandParcelable;
import jalvivia.sdk.JalviviaPrintJob;

import ru.a402d.rawbtprinter.R;
import ru.a402d.rawbtprinter.RawPrinterApp;

public class PrintDownloadActivity extends BasePrintActivity {

    /**
     * Set by onCancel and read by the download loop between chunks, so a cancel takes effect after
     * at most one more chunk.
     */
    private volatile boolean cancelled = false;
    /**
     * True only while the body is being copied; onCancel uses it to leave finishing the activity
     * to the download code.
     */
    private volatile boolean downloading = false;

    @Override
    protected boolean shouldLoadDirect() {
        return false;
    }

    @Override
    protected JalviviaPrintJob createPrintJob() {
        Intent intent = getIntent();
        if (intent == null) return null;

        Uri fileUri = intent.getData();
        if (fileUri == null) return null;

        try {
            downloading = true;
            PrintDownloadActivity.this.mainHandler.post(() ->
                    statusText.setText("Downloading ...")
            );
            // Scheme, host, port, path and query are passed to URL; a fragment of the incoming
            // Uri is not part of the request.
            String protocol = fileUri.getScheme();
            String authority = fileUri.getHost();
            String file = fileUri.getEncodedPath() + (fileUri.getEncodedQuery() == null ? "" : "?" + fileUri.getEncodedQuery());
            URL url = new URL(protocol, authority, fileUri.getPort(), file);
            // Tags network traffic from this thread with the thread's id.
            TrafficStats.setThreadStatsTag((int) Thread.currentThread().getId());
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            try {
                String ext = jalvivia.sdk.utils.File.getFileExtension(fileUri, "unknown", RawPrinterApp.getAppContext());
                // Extensions that are empty or longer than 7 characters fall back to prn; for
                // example "pdf" is kept, while a 12-character extension becomes "prn".
                if (ext.isEmpty() || ext.length() > 7) {
                    ext = "prn";
                }

                Uri downloadedUri;
                // The fixed name means each download overwrites the previous temporary file of the
                // same extension.
                File f = new File(Objects.requireNonNull(RawPrinterApp.getAppContext()).getCacheDir(), "download_temp." + ext);
                InputStream in = new BufferedInputStream(urlConnection.getInputStream());
                OutputStream out = new BufferedOutputStream(new FileOutputStream(f));
                int chunkSize = 1024 * 8;

                byte[] buffer = new byte[chunkSize];
                long realSize = 0;
                boolean running = true;
                // Status updates are posted through mainHandler so the view is changed on that
                // handler's thread; the 10 ms sleep per chunk slows the copy.
                while (isNotCancelled() && running) {
                    int bytesRead = in.read(buffer);
                    realSize += bytesRead;
                    // The running total is checked before writing, so a body over getMaxFileSize
                    // aborts: both streams are closed, the partial file is deleted and no job is
                    // built.
                    if (realSize > settings.getLimitDownloadFileSize()) {
                        RawPrinterApp.showMessage(Objects.requireNonNull(RawPrinterApp.getAppContext()).getString(R.string.err_ready_max_file_size));
                        in.close();
                        out.close();
                        //noinspection ResultOfMethodCallIgnored
                        f.delete();
                        downloading = false;
                        return null;
                    }
                    if (bytesRead < 0) {
                        running = false;
                    } else {
                        out.write(buffer, 0, bytesRead);
                        String is = "Load: " + realSize;
                        PrintDownloadActivity.this.mainHandler.post(() ->
                                statusText.setText(is)
                        );
                        Thread.sleep(10);
                    }
                }

                in.close();
                out.close();
                downloading = false;
                // A cancel during the copy ends the loop early; the finish is posted here because
                // onCancel skipped it while downloading was true.
                if (isNotCancelled()) {
                    downloadedUri = Uri.fromFile(f);
                } else {
                    PrintDownloadActivity.this.mainHandler.post(() ->
                            finishWithResult(false, "canceled")
                    );
                    return null;
                }

                String mimeTypeByExt = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
                String mimeType = urlConnection.getContentType();
                // Each ';'-separated part is trimmed and lowercased; for "text/plain;
                // charset=UTF-8" only "text/plain" matches and replaces the extension-based type,
                // and a later matching part would win.
                if (mimeType != null) {
                    String[] mimeTypeStr = mimeType.split(";");
                    for (String mime : mimeTypeStr) {
                        mime = mime.trim().toLowerCase();
                        if (mime.startsWith("image/")
                                || mime.startsWith("text/")
                                || "application/pdf".equals(mime)) {
                            mimeTypeByExt = mime; // trust mime type if is known
                        }
                    }
                }

                JalviviaPrintJob rawJob = new JalviviaPrintJob();
                rawJob.setCopies(settings.getPrintCopies());

                rawJob.setDefaultAttrImage(settings.createImageAttributes());
                rawJob.setDefaultAttrPdf(settings.createPdfAttributes());
                rawJob.setDefaultAttrString(settings.createStringAttributes());

                Constant.JALVIVIA_CONTENT_TYPE ct = JalviviaMediaTypes.detectContentType(RawPrinterApp.getAppContext(), downloadedUri, mimeTypeByExt);

                // replace txt
                if (!settings.isPrintTxtAsText() && ct == Constant.JALVIVIA_CONTENT_TYPE.txt) {
                    ct = Constant.JALVIVIA_CONTENT_TYPE.prn;
                }

                // Only image, txt and pdf commands get per-command attributes; prn and other types
                // rely on the job defaults set above.
                CommandParcelable rawCmd = new CommandParcelable(downloadedUri, ct);
                switch (ct) {
                    case image:
                        rawCmd.setAttributesImage(settings.createImageAttributes());
                        break;
                    case txt:
                        rawCmd.setAttributesString(settings.createStringAttributes());
                        break;
                    case pdf:
                        rawCmd.setAttributesPdf(settings.createPdfAttributes());
                        break;
                    default:
                        break;
                }
                rawJob.add(rawCmd);
                return rawJob;
            } finally {
                // Runs on every return path, including the size-cap and cancel exits.
                urlConnection.disconnect();
            }

        } catch (FileNotFoundException e) {
            // Either a failure to open the remote body or a failure to create the cache file lands
            // here and shows the remote-not-found message.
            RawPrinterApp.showMessage(Objects.requireNonNull(RawPrinterApp.getAppContext()).getString(R.string.err_file_not_found_remote));
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            // Exceptions without a localized message are only printed, with nothing shown to the
            // user.
            String textException = e.getLocalizedMessage();
            if (textException != null) {
                RawPrinterApp.showMessage(textException);
            }
        }
        downloading = false;
        return null;

    }

    @Override
    protected void onCancel() {
        // While printing, the job is cancelled through the CANCEL broadcast; while downloading,
        // only the flag is set; otherwise the activity finishes at once.
        cancelled = true;
        statusText.setText(R.string.cancel);
        if (printing) {
            Intent intent = new Intent();
            intent.setAction("ru.a402d.rawbtprinter.action.CANCEL");
            sendBroadcast(intent);
        } else if (!downloading) {
            finishWithResult(false, "canceled");
        }
    }

    private boolean isNotCancelled() {
        return !cancelled;
    }

    /**
     * The error flag travels in the "result" extra, and the result code is always RESULT_OK, so
     * callers must read the extras to tell failure from success.
     */
    @Override
    void finishWithResult(boolean error, String message) {
        Intent result = new Intent();
        result.putExtra("result", error);
        result.putExtra("message", message);
        setResult(Activity.RESULT_OK, result);
        finish();
    }


}
