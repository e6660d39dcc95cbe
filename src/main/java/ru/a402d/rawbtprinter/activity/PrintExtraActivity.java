package ru.a402d.rawbtprinter.activity;

import util.PrinterLanguages;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.IOException;

import jalvivia.api.Constant;
import jalvivia.api.JalviviaMediaTypes;
import jalvivia.sdk.JalviviaPrintJob;
import jalvivia.sdk.utils.JalviviaHelper;

import ru.a402d.rawbtprinter.RawPrinterApp;

public class PrintExtraActivity extends BasePrintActivity {

    /**
     * Returns true only for SEND or SENDTO intents whose EXTRA_STREAM Uri, together with the
     * intent's MIME type, is detected as image content.
     */
    private boolean isImageIntent(Intent intent) {
        if (intent == null) {
            return false;
        }
        String action = intent.getAction();
        String type = intent.getType();
        Bundle extras = intent.getExtras();
        if (action.equals(Intent.ACTION_SEND) || action.equals(Intent.ACTION_SENDTO)) {
            Uri uri = extras.getParcelable(Intent.EXTRA_STREAM);
            if (uri != null) {
                Constant.JALVIVIA_CONTENT_TYPE ct = JalviviaMediaTypes.detectContentType(RawPrinterApp.getAppContext(), uri, type);
                return ct == Constant.JALVIVIA_CONTENT_TYPE.image;
            }
        }
        return false;
    }

    @Override
    protected boolean shouldLoadDirect() {
        // Unlike the download and raw activities, this path follows the user's load-direct
        // setting.
        return settings.isPreviewMode();
    }

    @Override
    protected JalviviaPrintJob createPrintJob() throws IOException {
        Intent intent = getIntent();
        JalviviaPrintJob rawJob = null;
        String action = intent.getAction();
        Bundle extras = intent.getExtras();

        /*
          handle jalvivia extra
         */
        if (extras != null && extras.containsKey("jalvivia")) {
            // A present key with a null or non-string value leaves rawJob null, so the method
            // returns null.
            String param = extras.getString("jalvivia");
            if (param != null) {
                rawJob = buildJob(param);
            }
        } else {
            /*
              Handle http urls: open them in MainActivity
             */
            if (Intent.ACTION_SEND.equals(action)
                    || Intent.ACTION_SENDTO.equals(action)) {

                String url = intent.getStringExtra(Intent.EXTRA_TEXT);
                if (url == null) {
                    CharSequence cs = intent.getCharSequenceExtra(Intent.EXTRA_TEXT);
                    if (cs != null) {
                        url = cs.toString();
                    }
                }

                // An image share that also carries a URL in EXTRA_TEXT is printed as an image
                // instead of being opened.
                if (url != null && !isImageIntent(intent)) {
                    if (url.startsWith("http://") || url.startsWith("https://")) {
                        Intent intent_my = new Intent(this, MainActivity.class);
                        intent_my.setAction(Intent.ACTION_VIEW);
                        intent_my.setData(Uri.parse(url));
                        startActivity(intent_my);
                        // finish is posted instead of called so it runs after this method has
                        // returned null.
                        mainHandler.post(this::finish);
                        return null;
                    }
                }
            }

            // Every intent that is not redirected above, including those without SEND actions,
            // reaches this point.
            rawJob = PrinterLanguages.jobFromIntent(intent, settings);
        }

        // apply settings
        if (rawJob != null) {
            rawJob.setCopies(settings.getPrintCopies());

            rawJob.setDefaultAttrImage(settings.createImageAttributes());
            rawJob.setDefaultAttrPdf(settings.createPdfAttributes());
            rawJob.setDefaultAttrString(settings.createStringAttributes());

            // Settings are applied before prepareJob, so it sees the final copies and default
            // attributes.
            return JalviviaHelper.prepareJob(rawJob, this);
        }

        return null;
    }

}
