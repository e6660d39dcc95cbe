package ru.a402d.rawbtprinter.activity;

import util.PrinterLanguages;

import java.io.IOException;

import jalvivia.sdk.JalviviaPrintJob;
import jalvivia.sdk.utils.JalviviaHelper;

/**
 * The print dialog for a file opened with the app (ACTION_VIEW of a content or file Uri): the
 * file is printed by what it holds, or shown in the preview when the settings ask for it.
 */
public class PrintContentActivity extends BasePrintActivity {

    @Override
    protected boolean shouldLoadDirect() {
        return settings.isPreviewMode();
    }

    @Override
    protected JalviviaPrintJob createPrintJob() throws IOException {
        JalviviaPrintJob job = PrinterLanguages.jobFromIntent(getIntent(), settings);
        if (job == null) return null;
        job.setCopies(settings.getPrintCopies());
        job.setDefaultAttrImage(settings.createImageAttributes());
        job.setDefaultAttrPdf(settings.createPdfAttributes());
        job.setDefaultAttrString(settings.createStringAttributes());
        return JalviviaHelper.prepareJob(job, this);
    }
}
