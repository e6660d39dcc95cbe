/*
 * The service's side of a print job: read from the JSON of jalvivia.api.JalviviaPrintJob.GSON().
 * execute(JalviviaPrintJobCallback) prints it: it takes the printer's driver from the callback,
 * connects, initializes, prints the template's head, every command once per copy, the template's
 * foot and, in the free version, the free note, then finishes and disconnects. After every command
 * it checks for cancel and driver errors and reports the progress; at the end it reports success,
 * the error or the cancel. The free version's limits stop the job with an error: more images or
 * PDF pages than getLimitPages(), or data larger than getLimitFileSize() bytes.
 */
package jalvivia.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Base64;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import jalvivia.api.attributes.AttributesImage;
import jalvivia.api.attributes.AttributesPdf;
import jalvivia.api.attributes.AttributesString;
import jalvivia.api.command.CommandBarcode;
import jalvivia.api.command.CommandBytesInBase64;
import jalvivia.api.command.CommandCut;
import jalvivia.api.command.CommandDrawLine;
import jalvivia.api.command.CommandImageInBase64;
import jalvivia.api.command.CommandLeftRightText;
import jalvivia.api.command.CommandNewLine;
import jalvivia.api.command.CommandParcelable;
import jalvivia.api.command.CommandPdfInBase64;
import jalvivia.api.command.CommandQRcode;
import jalvivia.api.command.CommandString;
import jalvivia.api.command.JalviviaCommand;
import jalvivia.sdk.drivers.PosDriverInterface;
import jalvivia.sdk.utils.File;
import jalvivia.sdk.utils.GraphLibrary;

/**
 * Adds the service-side logic to the API job class. The commands and job settings come from the
 * superclass, and images is the only state this class adds, reset at each execute.
 */
public class JalviviaPrintJob extends jalvivia.api.JalviviaPrintJob {

    /**
     * What a running job needs from the service (PrintThread): the driver, the settings, limits
     * and templates, and where it reports its progress and its end.
     */
    public interface JalviviaPrintJobCallback {
        /**
         * Gates the free-version checks in data, image and pdf, and the free note printed at the
         * job's end.
         */
        boolean isFreeVersion();
        /**
         * One limit serves two counts: images are counted over the whole run, copies included, and
         * PDF pages are counted per document.
         */
        int getLimitPages();
        /**
         * Maximum size in bytes of each decoded payload or file that was read, checked in data
         * only when isFreeVersion is true.
         */
        int getLimitFileSize();
        PosDriverInterface driver_get(String printer);
        void showProgress(String text);
        void setProgress(String idJob, float progress);
        /**
         * Polled before every command and between PDF pages. A true result ends the job without
         * the footer or finish.
         */
        boolean isCancelled();
        Context getContext();
        void jobSuccess(String idJob);
        void jobCancelled(String idJob);
        void showError(String idJob, String text);
        /**
         * When true, the paper is cut after each PDF page, just as when the PDF attributes ask for
         * a cut after each page.
         */
        boolean isPrintAfterPageCut();
        void print_header(PosDriverInterface driver, String template);
        void print_footer(PosDriverInterface driver, String template);
        void print_free_note(PosDriverInterface driver);
    }

    // images printed so far, for the free version's limit
    private transient int images;

    /**
     * Returns the job's own list object, not a copy.
     */
    public List<JalviviaCommand> getCommands() {
        return commands;
    }

    /**
     * An exception from a command, such as a free limit, a decoding failure or a stream error,
     * leaves through the throws clause after the finally has disconnected. In that case this
     * method calls none of jobCancelled, showError or jobSuccess, so the caller must report it.
     */
    public void execute(JalviviaPrintJobCallback callback) throws Exception {
        final String id = getIdJob();
        PosDriverInterface driver = callback.driver_get(getPrinter());
        callback.showProgress(callback.getContext().getString(R.string.connecting_to_socket));
        // Clears the driver's error state before connecting, since isError is checked after each
        // command of this run.
        driver.resetError();
        String answer = driver.connectPrinter(driver.getPrinterProfile().connectParameters);
        // Any answer other than exactly "ok" is taken as the error text. The job then returns
        // before the try, so disconnectPrinter is not called and nothing is printed.
        if (!"ok".equals(answer)) {
            callback.showError(id, answer);
            return;
        }
        String error = null;
        boolean cancelled = false;
        // The image count restarts for each run, so the free limit applies per run of execute.
        images = 0;
        try {
            driver.initialize();
            callback.print_header(driver, getTemplate());
            // Progress denominator. With 2 copies of 3 commands, total is 6, and after the fourth
            // command setProgress gets 4/6, about 0.67. With no commands or no copies the loops
            // never run, so no division by zero happens.
            int total = getCopies() * commands.size();
            int done = 0;
            copies:
            for (int copy = 0; copy < getCopies(); copy++) {
                for (JalviviaCommand command : commands) {
                    // Cancellation is seen only between commands: a running command finishes
                    // first, and the header already printed stays printed.
                    if (callback.isCancelled()) {
                        cancelled = true;
                        break copies;
                    }
                    // the driver's own progress within the command, through the service
                    if (callback instanceof PrintThread)
                        ((PrintThread) callback).getCallback().initCommandProgress(id, (double) done / total, 1.0 / total);
                    print(command, driver, callback);
                    // A driver error ends both loops at once through the copies label. The free
                    // note, footer and finish are then skipped, and the message goes to showError.
                    if (driver.isError()) {
                        error = driver.getErrorMessage();
                        break copies;
                    }
                    // Reported only after a command finished without a driver error, so the
                    // fraction never counts a failed command.
                    callback.setProgress(id, (float) ++done / total);
                }
            }
            if (error == null && !cancelled) {
                // The free note is printed before the template's foot.
                if (callback.isFreeVersion()) callback.print_free_note(driver);
                callback.print_footer(driver, getTemplate());
                // the printer's "skip lines after job"
                if (driver.getPrinterProfile().getSkipLinesAfterJob() > 0) driver.scrollPaper(driver.getPrinterProfile().getSkipLinesAfterJob());
                driver.finish();
                // finish can itself fail, and the job then ends with that error rather than
                // success.
                if (driver.isError()) error = driver.getErrorMessage();
            }
        } finally {
            // Disconnects on every path after a successful connect, also when a command throws.
            driver.disconnectPrinter();
        }
        // Exactly one outcome is reported: cancel first, then error, then success.
        if (cancelled) callback.jobCancelled(id);
        else if (error != null) callback.showError(id, error);
        else callback.jobSuccess(id);
    }

    /**
     * Dispatches on the command's class. Commands of classes not listed here, such as
     * CommandEmulate or CommandDelimiterImages, fall through every branch and print nothing, yet
     * still count toward progress.
     */
    private void print(JalviviaCommand command, PosDriverInterface driver, JalviviaPrintJobCallback callback) throws Exception {
        if (command instanceof CommandString) {
            CommandString c = (CommandString) command;
            driver.text(c.getText(), orDefault(c.getAttributesString()));
        } else if (command instanceof CommandNewLine) {
            driver.scrollPaper(((CommandNewLine) command).getLines());
        } else if (command instanceof CommandDrawLine) {
            CommandDrawLine c = (CommandDrawLine) command;
            // Line and left/right commands are rebuilt with default attributes in place of null
            // ones, so the driver gets no null text attributes for them. Barcode and QR code
            // commands go to the driver unchanged.
            driver.drawCharLine(new CommandDrawLine(c.getCh(), orDefault(c.getAttributesString())));
        } else if (command instanceof CommandLeftRightText) {
            CommandLeftRightText c = (CommandLeftRightText) command;
            driver.leftRight(new CommandLeftRightText(c.getLeftText(), c.getLeftIndent(), orDefault(c.getLeftAttr()),
                    c.getRightText(), c.getRightIndent(), orDefault(c.getRightAttr())));
        } else if (command instanceof CommandBarcode) {
            driver.barcode((CommandBarcode) command);
        } else if (command instanceof CommandQRcode) {
            driver.qrcode((CommandQRcode) command);
        } else if (command instanceof CommandCut) {
            driver.cutPaper();
        } else if (command instanceof CommandBytesInBase64) {
            // Base64 text is decoded first, and the size limit applies to the decoded bytes. For
            // example, a 4000-character Base64 text gives about 3000 bytes.
            driver.bytes(data(Base64.decode(((CommandBytesInBase64) command).getBase64(), Base64.DEFAULT), callback));
        } else if (command instanceof CommandImageInBase64) {
            CommandImageInBase64 c = (CommandImageInBase64) command;
            image(data(Base64.decode(c.getBase64(), Base64.DEFAULT), callback), orDefault(c.getAttributesImage()), driver, callback);
        } else if (command instanceof CommandPdfInBase64) {
            CommandPdfInBase64 c = (CommandPdfInBase64) command;
            pdf(data(Base64.decode(c.getBase64(), Base64.DEFAULT), callback), orDefault(c.getAttributesPdf()), orDefault(c.getAttributesImage()), driver, callback);
        } else if (command instanceof CommandParcelable) {
            CommandParcelable c = (CommandParcelable) command;
            byte[] content;
            // The content resolver stream is closed by this try before the driver is used, and the
            // whole file is held in memory as content.
            try (InputStream is = callback.getContext().getContentResolver().openInputStream(Uri.parse(c.getUri()))) {
                content = data(File.readBinary(is), callback);
            }
            switch (c.getContentType()) {
                case prn:
                    driver.bytes(content);
                    break;
                case txt:
                    // txt files are decoded as UTF-8 and printed as one text, with the command's
                    // string attributes or the job's defaults.
                    driver.text(new String(content, StandardCharsets.UTF_8), orDefault(c.getAttributesString()));
                    break;
                case image:
                    image(content, orDefault(c.getAttributesImage()), driver, callback);
                    break;
                case pdf:
                    pdf(content, orDefault(c.getAttributesPdf()), orDefault(c.getAttributesImage()), driver, callback);
                    break;
            }
        }
    }

    // file data within the free version's size limit
    private static byte[] data(byte[] data, JalviviaPrintJobCallback callback) throws Exception {
        // Checked only in the free version. With a limit of 1000, a 1000-byte payload passes and a
        // 1001-byte one throws.
        if (callback.isFreeVersion() && data.length > callback.getLimitFileSize())
            throw new Exception(callback.getContext().getString(R.string.ErrorOverFileSize));
        return data;
    }

    private void image(byte[] data, AttributesImage attributesImage, PosDriverInterface driver, JalviviaPrintJobCallback callback) throws Exception {
        // The short-circuit && counts images only in the free version, before decoding and across
        // copies. With a limit of 3, one image printed in 4 copies throws at the fourth copy.
        if (callback.isFreeVersion() && ++images > callback.getLimitPages())
            throw new Exception(callback.getContext().getString(R.string.ErrorOverImages));
        driver.printImage(BitmapFactory.decodeByteArray(data, 0, data.length), attributesImage);
    }

    // every page (or the one of attributesPdf), rendered at the printer's width
    private static void pdf(byte[] data, AttributesPdf attributesPdf, AttributesImage attributesImage, PosDriverInterface driver, JalviviaPrintJobCallback callback) throws Exception {
        Context context = callback.getContext();
        // PdfRenderer needs a seekable file descriptor, so the bytes are first written to a
        // temporary file in the app's cache directory.
        java.io.File tmp = java.io.File.createTempFile("jalvivia_pdf", ".pdf", context.getCacheDir());
        try {
            try (FileOutputStream out = new FileOutputStream(tmp)) {
                out.write(data);
            }
            PdfRenderer renderer = new PdfRenderer(ParcelFileDescriptor.open(tmp, ParcelFileDescriptor.MODE_READ_ONLY));
            try {
                // A negative page means every page. Any other value selects one page, which counts
                // as 1 toward the limit even if the document has fewer pages.
                int pages = attributesPdf.getPage() < 0 ? renderer.getPageCount() : 1;
                if (callback.isFreeVersion() && pages > callback.getLimitPages())
                    throw new Exception(context.getString(R.string.ErrorOverPages));
                // The loop also stops early on cancel or a driver error, and execute sees the flag
                // or the error once this command returns.
                for (int i = 0; i < renderer.getPageCount() && !callback.isCancelled() && !driver.isError(); i++) {
                    // When one page is selected, every other index is skipped, so a page index
                    // past the end prints nothing and raises no error.
                    if (attributesPdf.getPage() >= 0 && attributesPdf.getPage() != i) continue;
                    PdfRenderer.Page page = renderer.openPage(i);
                    Bitmap bitmap = GraphLibrary.myRenderPdfPage(context, page, attributesPdf, attributesImage,
                            driver.getPrinterProfile().getDots_per_line(), Color.WHITE, Color.BLACK, null);
                    // Closed before printing because PdfRenderer allows only one open page at a
                    // time, and the next iteration opens another.
                    page.close();
                    if (bitmap != null) driver.printImage(bitmap, attributesImage);
                    // The cut happens even when rendering returned null and nothing was printed
                    // for that page.
                    if (callback.isPrintAfterPageCut() || attributesPdf.isPaperCutAfterEachPage()) driver.cutPaper();
                }
            } finally {
                renderer.close();
            }
        } finally {
            // The temporary file is removed even when writing, rendering or the limit check
            // throws.
            tmp.delete();
        }
    }

    // attributes a command brings, else the job's default ones, else the plain defaults
    private AttributesString orDefault(AttributesString a) {
        // Fallback order: the command's own attributes, then the job's defaults, then a new
        // AttributesString. For example, a CommandString with null attributes in a job without
        // defaults prints with new AttributesString().
        if (a != null) return a;
        return getDefaultAttrString() != null ? getDefaultAttrString() : new AttributesString();
    }

    private AttributesImage orDefault(AttributesImage a) {
        if (a != null) return a;
        return getDefaultAttrImage() != null ? getDefaultAttrImage() : new AttributesImage();
    }

    private AttributesPdf orDefault(AttributesPdf a) {
        if (a != null) return a;
        return getDefaultAttrPdf() != null ? getDefaultAttrPdf() : new AttributesPdf();
    }
}
