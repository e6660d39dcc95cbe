/*
 * Builds a print job from one of three intent actions. ACTION_VIEW uses the data Uri's encoded
 * scheme-specific part, PRINT_JALVIVIA uses a string extra, and jalvivia.action.PRINT carries the whole
 * job as JSON. Any other action yields null.
 */
package ru.a402d.rawbtprinter.activity;

import android.content.Intent;
import android.net.Uri;

import jalvivia.api.command.JalviviaCommand;
import jalvivia.sdk.JalviviaCommandInstanceCreator;
import jalvivia.sdk.JalviviaPrintJob;

public class PrintJalviViaActivity extends BasePrintActivity {

    @Override
    protected boolean shouldLoadDirect() {
        return false;
    }

    @Override
    protected JalviviaPrintJob createPrintJob() {
        Intent intent = getIntent();
        String action = intent.getAction();

        if (Intent.ACTION_VIEW.equals(action)) {
            Uri fileUri = intent.getData();
            if (fileUri == null) return null;
            // The encoded scheme-specific part is everything after the scheme's colon, still
            // percent-encoded, and it is passed to buildJob unchanged.
            return buildJob(fileUri.getEncodedSchemeSpecificPart());

        } else if ("ru.a402d.rawbtprinter.action.PRINT_JALVIVIA".equals(action)) {
            return buildJob(intent.getStringExtra("ru.a402d.rawbtprinter.extra.DATA"));

        } else if ("jalvivia.action.PRINT".equals(action)) {
            // The JSON in jalvivia.action.extra.JOB_JSON is passed to the builder with a
            // JalviviaCommandInstanceCreator paired with the JalviviaCommand class.
            com.google.gson.GsonBuilder builder = new com.google.gson.GsonBuilder();
            builder.registerTypeAdapter(JalviviaCommand.class, new JalviviaCommandInstanceCreator());
            return builder.create().fromJson(intent.getStringExtra("jalvivia.action.extra.JOB_JSON"), JalviviaPrintJob.class);
        }

        return null;
    }

}
