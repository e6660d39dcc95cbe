/*
 * Drives a printer over the inherited transport, with extra setup when that transport is BLE,
 * sending images one row at a time. ESC/POS input to bytes() is rendered by an emulator into a
 * Bitmap, and text is drawn into a Bitmap; both go to printImage. graphics() walks the image row
 * by row, keeping the pending row in imageByteArray and counting identical rows that follow it.
 * Each distinct row goes out through encodeLine, followed by a blank-lines command for the
 * repeats. encodeLine reads only imageByteArray, so that field must hold the row to send before
 * each call.
 */
package jalvivia.sdk.drivers;

import android.content.Context;
import android.graphics.Bitmap;

import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.util.Arrays;
import java.util.UUID;

import jalvivia.api.attributes.AttributesImage;
import jalvivia.api.attributes.AttributesString;
import jalvivia.sdk.dao.PrinterEntity;
import jalvivia.sdk.emulator.escpos.EscPosEmulator;
import jalvivia.sdk.emulator.escpos.PrinterCommand;
import jalvivia.sdk.transport.BLE;
import jalvivia.sdk.transport.BlePrinterInterface;
import jalvivia.sdk.utils.BytesBuffer;
import jalvivia.sdk.utils.GraphLibrary;

public class DothanTechDriver extends AbstractDriverWithTransport implements IVirtualEscPos, BlePrinterInterface {
    final PrinterEntity printerProfile;
    /**
     * Pending row, one byte per dot; graphics writes it and encodeLine reads it.
     */
    byte[] imageByteArray;

    public DothanTechDriver(final PrinterEntity printerProfile, Context context) {
        this.printerProfile = printerProfile;
        this.setContext(context);
    }

    /**
     * Finds the first and last non-zero dot in imageByteArray, then sends either the whole row or
     * only the 8-dot bytes spanning that range.
     */
    private void encodeLine(final int nBytesForImage) {
        int imageStartByte = 0;
        int imageLastByte = nBytesForImage - 1;
        // Skips leading blank dots but stops at imageLastByte, so an all-blank row cannot run past
        // the array.
        while (imageStartByte < imageLastByte && imageByteArray[imageStartByte] == 0) {
            ++imageStartByte;
        }
        // Skips trailing blank dots, never going below index 1.
        while (imageLastByte > 1 && imageByteArray[imageLastByte] == 0) {
            --imageLastByte;
        }
        // Catches an all-blank row: for 384 zero dots, start ends at 383 and last at 1, so an
        // empty array is written instead of raster data.
        if (imageStartByte > imageLastByte) {
            transport.write(new byte[]{});
            return;
        }
        // A late start or a wide span uses the full-row form; everything else uses the partial
        // form.
        if ((imageStartByte >= 1528) || (imageLastByte - imageStartByte >= 1512)) {
            // whole line
            final BytesBuffer bb = new BytesBuffer();
            final byte[] rasterImage;
            rasterImage = GraphLibrary.rasterFormat(imageByteArray, nBytesForImage, 1);
            // 0x1F 0x2A, then the row length as two bytes, low byte first, e.g. 384 → 0x80, 0x01.
            bb.add(new byte[]{0x1F, 0x2A, (byte) (nBytesForImage % 256), (byte) (nBytesForImage / 256)});
            bb.add(rasterImage);
            transport.write(bb.getBuffer());

        } else {
            // only the bytes between the first and the last dark pixel
            int bytesWithinRange = (imageLastByte / 8) - (imageStartByte / 8);
            final BytesBuffer bb = new BytesBuffer();
            // 0x1F 0x2B, then the start byte index and the byte count; dots 20..100 give 2 and 11.
            bb.add(new byte[]{0x1F, 0x2B, (byte) (imageStartByte / 8), (byte) (bytesWithinRange + 1)});
            int size = (bytesWithinRange + 1) * 8;
            // Copies from the byte-aligned start (dot 16 in that example) for 88 dots; copyOfRange
            // pads with zeros past the end of the row.
            final byte[] rasterImage = GraphLibrary.rasterFormat(Arrays.copyOfRange(imageByteArray, (imageStartByte / 8) * 8, (imageStartByte / 8) * 8 + size), size, 1);
            bb.add(rasterImage);
            transport.write(bb.getBuffer());
        }
    }

    @Override
    public void bytes(byte[] bytes) {
        try {
            // The emulator parses the input with the code page and width set by injectVirtual.
            EscPosEmulator esc = new EscPosEmulator(this.getContext(), bytes, virtual_code_page, virtual_width);
            while (!esc.isEnd()) {
                esc.commandMessage = null;
                PrinterCommand command = esc.getCommand();

                try {
                    // A command that throws is skipped, and parsing resumes after it.
                    command.apply(esc);
                } catch (Exception | Error e) {
                }

                // Advances by the command's own length; the loop reaches isEnd only through this
                // step.
                esc.input_pointer = esc.input_pointer + command.get_length();
                // Rendering stops once the output passes 32000 rows, which bounds the Bitmap; any
                // remaining input is dropped.
                if (esc.output_height > 32000) {
                    break;
                }
            }

            if (esc.output_height > 0) {

                int width = esc.max_dots;
                int height = esc.output_height;
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

                FileChannel channel = esc.randomAccessFile.getChannel();
                // Maps rowBytes × height bytes of the emulator's file into the Bitmap, e.g. 1536
                // bytes per 384-dot row.
                MappedByteBuffer map = channel.map(FileChannel.MapMode.READ_WRITE, 0, bitmap.getRowBytes() * bitmap.getHeight());
                bitmap.copyPixelsFromBuffer(map);
                channel.close();

                printImage(bitmap, new AttributesImage(0));
            }

            // Releases the emulator's backing file after the image has been handed on.
            esc.randomAccessFile.close();
            esc.file.delete();
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public UUID[] getNotifyUuid() {
        return new UUID[]{UUID.fromString(""), UUID.fromString("")};
    }

    @Override
    public PrinterEntity getPrinterProfile() {
        return printerProfile;
    }


    @Override
    public void text(String text, AttributesString attributes) {
        text_as_image(text, attributes);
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
                setErrorMessage("out of memory");
            }
        }
    }

    @Override
    public UUID[] getWriteUuid() {
        return new UUID[]{UUID.fromString(""), UUID.fromString("")};
    }

    @Override
    public void graphics(byte[] bitsImage, int width, int height) {        
        // bitsImage holds one byte per dot, width bytes per row, for height rows.
        int progress = 0;
        int progress_prev = 0;
        int skip = 0;
        int line_print = 0;
        // Row 0 becomes the pending row, and the loop compares every later row with it.
        imageByteArray = Arrays.copyOf(bitsImage, width);
        for (int y = 1; y < height; y++) {
            if ( isError() ||isCancelled() ){
                break;
            }
            byte[] buffer_row = Arrays.copyOfRange(bitsImage, y * width, (y + 1) * width);
            // A row equal to the pending one is counted instead of sent, up to 192 repeats before
            // the pending row is flushed.
            if (Arrays.equals(imageByteArray, buffer_row) && skip <= 191) {
                skip += 1;
            } else {
                // Flushes the pending row; when skip exceeds 1, skip − 1 goes out as a blank-lines
                // count, e.g. 5 → 0x1F 0x2E 4.
                encodeLine(width);
                if (skip > 1) {
                    skip -= 1;
                    transport.write(new byte[]{0x1f, 0x2e, (byte) (skip)}); // Blank Lines
                }
                // The differing row becomes the new pending row, and the count restarts below.
                imageByteArray = Arrays.copyOf(buffer_row, width);
                // Progress is reported only after it rises by more than 5 percent, e.g. at 6, 12,
                // 18.
                progress = y * 100 / height;
                if (progress > progress_prev + 5) {
                    progress_prev = progress;
                    stepPercent(progress);
                }
                // Pauses for the profile delay once more than 8 rows have passed since the last
                // pause, pacing the writes.
                if (y > line_print + 8) {
                    waitWhileDo();
                    line_print = y;
                }
                skip = 0;
            }
        }
        // Runs after the loop, including after a cancel break, so the last pending row and its
        // repeats are still sent.
        encodeLine(width);


        if (skip > 1) { // Blank Lines
            skip -= 1;
            transport.write(new byte[]{0x1f, 0x2e, (byte) (skip)});
        }
    }

    public void waitWhileDo() {
        // get_lan_delay() is added to currentTimeMillis, so it counts milliseconds; the wait polls
        // in 1 ms sleeps, and an interrupt does not end it.
        long end_wait_point = System.currentTimeMillis() + printerProfile.get_lan_delay();
        while (end_wait_point > System.currentTimeMillis()) {
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
    @Override
    public void initialize() {
        if (transport instanceof BLE) {
            // For BLE, delays above 99 are cut to 10; this changes the shared profile object
            // itself.
            if (printerProfile.get_lan_delay() > 99) {
                printerProfile.setLan_delayMS(10);
            }
            // one raster row plus 4 header bytes, never below the BLE default of 23
            int mtu_to_set = printerProfile.getDots_per_line()/8+4;
            // For example, 384 dots → 52, while 96 dots → 16, which is raised to 23.
            if (mtu_to_set < 23) {
                mtu_to_set = 23;
            }
            ((BLE) transport).setMtu(mtu_to_set);
        }
        transport.write(new byte[]{});
        int widthInstructionByte = (printerProfile.getDots_per_line() + 7) / 8;
        transport.write(new byte[]{});
    }


    @Override
    public void finish() {
    }

    @Override
    public void scrollPaper(int lines) {
        // 32 units per line, sent as ESC J feeds of at most 255 each, e.g. 10 lines = 320 → 255
        // then 65.
        int feed_lines = lines * 32;
        while (feed_lines > 0) {
            int feed = feed_lines;
            if (feed > 255) {
                feed = 255;
            }
            feed_lines -= feed;
            transport_write(new byte[]{0x1B, 0x4A, (byte) feed});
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

    /**
     * Emulator settings used by bytes(); injectVirtual replaces them, and the width defaults to
     * 384 dots.
     */
    private String virtual_code_page = "";
    private int virtual_width = 384;

    @Override
    public void injectVirtual(String code_page, int paper_width) {
        virtual_code_page = code_page;
        virtual_width = paper_width;
    }
}
