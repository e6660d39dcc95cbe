/*
 * Prints by building byte streams and passing them to bytes() for the inherited transport. An
 * image goes out as one block: newline-separated fields, a numeric header, the packed raster, and
 * the N and P characters on their own lines. Text is first drawn into a Bitmap and handed to
 * printImage. scrollPaper builds a similar N … P block, and initialize and finish send byte
 * strings kept in the printer profile.
 */
package jalvivia.sdk.drivers;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

import jalvivia.api.attributes.AttributesImage;
import jalvivia.api.attributes.AttributesString;
import jalvivia.sdk.dao.PrinterEntity;
import jalvivia.sdk.utils.GraphLibrary;
import jalvivia.sdk.utils.JalviviaHelper;

/**
 * Драйвер, печатающий в EPL
 */
public class EplDriver extends AbstractDriverWithTransport {
    final PrinterEntity printerProfile;


    public EplDriver(PrinterEntity printerProfile, Context context) {
        setContext(context);
        this.printerProfile = printerProfile;
    }

    @Override
    public void finish() {
        final String print_finish = printerProfile.getBytes_finish();
        final byte[] p = JalviviaHelper.getBytes(print_finish);
        bytes(p);
    }

    @Override
    public PrinterEntity getPrinterProfile() {
        return printerProfile;
    }


    @Override
    public void text(String text, AttributesString printAttributes) {
        text_as_image(text, printAttributes);
    }


    /**
     * @param width  in pixels
     * @param height in pixels
     */
    @Override
    protected void graphics(byte[] bytes, int width, int height) {
        // Nothing is sent once the job has failed or been cancelled.
        if (isError() || isCancelled()) {
            return;
        }
        // Bytes per raster row; integer division drops a partial byte, e.g. 388 dots → 48.
        final int w = width / 8;


        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();

            // The block is built in memory so that it goes out in a single bytes() call.
            stream.write(LN);

            final char N = (char) 78;
            stream.write(N);

            stream.write(LN);

            stream.write(("" + "").getBytes());

            stream.write(LN);

            // The width in dots, as decimal text on its own line.
            stream.write(("" + width + "").getBytes());
            stream.write(LN);

            // Row bytes and row count as decimal text, e.g. 384 × 100 → "48,100,", with the raster
            // following the last comma.
            stream.write(("" + w + "," + height + ",").getBytes());


            // The packed raster from GraphLibrary is written directly after the header, with no
            // separator.
            stream.write(GraphLibrary.rasterFormat(bytes, width, height));

            stream.write(LN);

            // P on its own line closes the block that N opened.
            final char P = (char) 80;
            stream.write(P);


            stream.write(LN);


            byte data[] = stream.toByteArray();

            bytes(data);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void initialize() {
        bytes(JalviviaHelper.getBytes(printerProfile.getBytes_init()));
    }


    @Override
    public void scrollPaper(int lines) {

        int dens = printerProfile.getDensity();
        // Scales 32 by density / 203, e.g. 203 → 32, which makes l equal to 31.
        int pt = dens * 32 / 203;
        final int h = 1;
        final int d = 1;
        final int l = (pt - 1);
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();

            stream.write(LN);

            final char N = (char) 78;
            stream.write(N);

            stream.write(LN);

            stream.write(("" + "").getBytes());

            stream.write(LN);

            // Written as "l,d,h,", e.g. "31,1,1," at density 203, followed by a single zero byte.
            final String ps_string = "" + l + "," + d + "," + h + ",";
            stream.write((ps_string).getBytes());
            stream.write((byte) 0);
            stream.write(LN);

            final char P = (char) 80;
            stream.write(P);


            stream.write(LN);


            byte data[] = stream.toByteArray();
            // The whole block goes out in one bytes() call.
            bytes(data);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void cutPaper() {
        // n.a.
    }


    @Override
    public void receiveFromDevice(byte[] dataFromDevice) {
        if (jobTask != null) {
            jobTask.receiveFromDevice(dataFromDevice);
        }
    }

    @Override
    public void sentToDevice(byte[] dataToDevice) {
        if (jobTask != null) {
            jobTask.sentToDevice(dataToDevice);
        }
    }


    @Override
    public final void text_as_image(String line, AttributesString attributes) {
        // The line is trimmed first, so blank or whitespace-only lines print nothing.
        line = line.trim();
        if (line.length() >= 1) {
            AttributesImage imgAtt = new AttributesImage(0);
            try {
                Bitmap bitmap = drawText(line, attributes, getPrinterProfile());
                printImage(bitmap, imgAtt);
            } catch (OutOfMemoryError ei) {
                ei.printStackTrace();
                // A failed bitmap allocation becomes the job's error message instead of
                // propagating.
                setErrorMessage("out of memory");
            }
        }
    }

    /**
     * The single byte 10, a line feed, separating the fields of every block.
     */
    private static final byte[] LN = {10};
}
