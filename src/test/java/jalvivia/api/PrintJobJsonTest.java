/*
 * Tests that a job built with every command kind on the api side survives being serialised to JSON
 * and read back by the sdk-side job class, using the same Gson setup as the service. The first
 * test checks the class of each command that comes back and compares the re-serialised JSON with
 * the original string. The second test writes sample files to the cache directory and checks which
 * content type JalviviaMediaTypes.detectContentType reports for each, including for a name without
 * an extension.
 */
package jalvivia.api;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jalvivia.api.attributes.AttributesBarcode;
import jalvivia.api.attributes.AttributesImage;
import jalvivia.api.attributes.AttributesQRcode;
import jalvivia.api.attributes.AttributesString;
import jalvivia.api.command.CommandBarcode;
import jalvivia.api.command.CommandBytesInBase64;
import jalvivia.api.command.CommandCut;
import jalvivia.api.command.CommandDrawLine;
import jalvivia.api.command.CommandImageInBase64;
import jalvivia.api.command.CommandLeftRightText;
import jalvivia.api.command.CommandNewLine;
import jalvivia.api.command.CommandParcelable;
import jalvivia.api.command.CommandQRcode;
import jalvivia.api.command.CommandString;
import jalvivia.api.command.JalviviaCommand;
import jalvivia.sdk.JalviviaCommandInstanceCreator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A job survives its trip as JSON to the service; file contents are told apart. */
@RunWith(RobolectricTestRunner.class)
public class PrintJobJsonTest {

    @Test
    public void jobReadBackByTheServiceHasTheSameCommands() {
        AttributesString bold = new AttributesString();
        bold.setBold(true);
        bold.setDoubleHeight(true);
        bold.setPrinterFont(2);
        bold.setAlignment("center");
        AttributesImage img = new AttributesImage(9);
        img.setScale(8);
        img.setAlignment("right");
        AttributesQRcode qr = new AttributesQRcode();
        qr.setMultiply(6);

        JalviviaPrintJob job = new JalviviaPrintJob();
        job.setPrinter("Shop printer");
        job.setTemplate("none");
        job.setCopies(2);
        job.setIdJob("job-1");
        job.setDefaultAttrString(new AttributesString());
        // println adds a single CommandString and ln(2) a single CommandNewLine; they are the
        // first two entries of the expected class list.
        job.println("Receipt", bold);
        job.ln(2);
        job.add(new CommandDrawLine('=', bold));
        job.add(new CommandLeftRightText("Tea", 1, new AttributesString(), "1.50", 0, bold));
        CommandImageInBase64 png = new CommandImageInBase64();
        png.setBase64("iVBORw0KGgo=");
        png.setAttributesImage(img);
        job.add(png);
        job.barcode("4006381333931", new AttributesBarcode().setType("ean13"));
        job.qrcode("https://example.com", qr);
        job.add(new CommandCut());
        job.add(new CommandBytesInBase64(new byte[]{0x1b, 0x40, 0x0a}));
        // An image given as a Uri comes back as a CommandParcelable, which is why that class
        // appears twice at the end of the expected list.
        job.image(Uri.parse("content://files/pic.png"), img);
        job.add(new CommandParcelable(Uri.parse("file:///cache/job.prn"), Constant.JALVIVIA_CONTENT_TYPE.prn));

        String json = job.GSON();

        // the service's Gson setup (PrintServiceBinder.printJalviviaPrintJob)
        GsonBuilder gson = new GsonBuilder();
        // The adapter is registered for the declared element type of the command list, so it
        // decides which concrete class each element becomes; the class list below checks that
        // choice.
        gson.registerTypeAdapter(JalviviaCommand.class, new JalviviaCommandInstanceCreator());
        Gson gsone = gson.create();
        jalvivia.sdk.JalviviaPrintJob back = gsone.fromJson(json, jalvivia.sdk.JalviviaPrintJob.class);

        List<Class<?>> classes = new ArrayList<>();
        for (JalviviaCommand c : back.commands) classes.add(c.getClass());
        // 11 classes, one for each command added above, in the same order.
        assertEquals(Arrays.asList(CommandString.class, CommandNewLine.class, CommandDrawLine.class,
                CommandLeftRightText.class, CommandImageInBase64.class, CommandBarcode.class,
                CommandQRcode.class, CommandCut.class, CommandBytesInBase64.class,
                CommandParcelable.class, CommandParcelable.class), classes);
        // Comparing whole JSON strings also checks every field that went through the trip, such as
        // attributes, base64 data and Uris, not just the classes.
        assertEquals(json, back.GSON());
    }

    @Test
    public void detectContentTypeTellsFilesApart() throws Exception {
        // ISO-8859-1 turns each character into exactly one byte, so the header's non-ASCII marker
        // characters are written as single bytes.
        assertEquals(Constant.JALVIVIA_CONTENT_TYPE.pdf, detect("doc.pdf", "%PDF-1.4\n%\u00e2\u00e3\n1 0 obj\n".getBytes("ISO-8859-1")));
        assertEquals(Constant.JALVIVIA_CONTENT_TYPE.image, detect("pic.png", new byte[]{(byte) 0x89, 'P', 'N', 'G', 0x0d, 0x0a, 0x1a, 0x0a, 0, 0, 0, 0x0d}));
        assertEquals(Constant.JALVIVIA_CONTENT_TYPE.txt, detect("note.txt", "Hello,\r\nworld\n".getBytes("UTF-8")));
        assertEquals(Constant.JALVIVIA_CONTENT_TYPE.html, detect("page.html", "<!DOCTYPE html>\n<html><body>Hi</body></html>".getBytes("UTF-8")));
        assertEquals(Constant.JALVIVIA_CONTENT_TYPE.prn, detect("job.prn", new byte[]{0x1b, '@', 'H', 'i', 0x0a, 0x1d, 'V', 0x41, 0}));
        // no name to go by: the content decides
        assertEquals(Constant.JALVIVIA_CONTENT_TYPE.pdf, detect("download", "%PDF-1.7\n".getBytes("ISO-8859-1")));
        assertEquals(Constant.JALVIVIA_CONTENT_TYPE.prn, detect("download", new byte[]{0x1b, '@', 'H', 'i', 0x0a}));
    }

    /**
     * Writes the bytes to a cache file with the given name and asks for the type through a file
     * Uri.
     */
    private static Constant.JALVIVIA_CONTENT_TYPE detect(String name, byte[] content) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        File f = new File(context.getCacheDir(), name);
        Files.write(f.toPath(), content);
        return JalviviaMediaTypes.detectContentType(context, Uri.fromFile(f), null);
    }
}
