/*
 * Prints everything as images, writing text-based commands through the inherited transport via
 * bytes(). text() draws the line into a Bitmap and passes it to printImage. graphics() packs the
 * one-byte-per-dot image into raster rows and sends them hex-encoded after a numeric header.
 * initialize and finish send byte strings stored in the printer profile.
 */
package jalvivia.sdk.drivers;

import android.content.Context;
import android.graphics.Bitmap;

import jalvivia.api.attributes.AttributesImage;
import jalvivia.api.attributes.AttributesString;
import jalvivia.sdk.R;
import jalvivia.sdk.dao.PrinterEntity;
import jalvivia.sdk.utils.GraphLibrary;
import jalvivia.sdk.utils.JalviviaHelper;

/**
 * Драйвер, печатающий в CPCL
 */
public class CpclDriver extends AbstractDriverWithTransport {
    final PrinterEntity printerProfile;


    public CpclDriver(PrinterEntity printerProfile, Context context) {
        setContext(context);
        this.printerProfile = printerProfile;
    }

    @Override
    public void finish() {
        // The finish sequence comes from the profile as a string and is turned into bytes by
        // JalviviaHelper.getBytes.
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
        int dens = printerProfile.getDensity();
        // Rounds the density down to a multiple of 100, e.g. 203 → 200.
        int ps = dens / 100 * 100;
        // Bytes per raster row; integer division drops a partial byte, e.g. 388 dots → 48.
        final int w = width / 8;

        final int h = height;
        try {
            byte data[] = GraphLibrary.rasterFormat(bytes, width, height);

            String pt_string = "" + ps + " " + ps + " " + h + "" + w + " " + h + "";

            String ps_string = "";

            // Hex-encodes exactly w × height bytes of the packed raster after the header values.
            ps_string += pt_string + JalviviaHelper.bytesToHex(data, w * height) + "";
            bytes(ps_string.getBytes());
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
        int ps = dens / 100 * 100;

        // Scales 32 by density / 203, e.g. 203 → 32 and 300 → 47, so the feed tracks the profile
        // density.
        final int length_in_pix = dens * 32 / 203;

        String ps_string = ("" + ps + " " + ps + " " + length_in_pix + "" + (length_in_pix - 1) + "");

        bytes(ps_string.getBytes());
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
                setErrorMessage(this.getContext().getString(R.string.out_of_memory));
            }
        }
    }


}
