/*
 * Drives TSPL label printers by turning every print request into a pixel image and sending it as
 * TSPL BITMAP jobs over the transport. Text is rendered to a bitmap in text_as_image, and raw
 * ESC/POS bytes are replayed through an ESC/POS emulator into a bitmap in bytes; both then go to
 * printImage. graphics receives a packed pixel buffer, inverts it and cuts tall images into bands
 * of at most 512 rows, preferring a cut at a row where no source value was 1. sendBandle wraps
 * each band in its own SIZE/GAP/BITMAP/PRINT job. injectVirtual stores the code page and width
 * that later bytes calls hand to the emulator.
 */
package jalvivia.sdk.drivers;

import android.content.Context;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

import jalvivia.api.attributes.AttributesImage;
import jalvivia.api.attributes.AttributesString;
import jalvivia.sdk.dao.PrinterEntity;
import jalvivia.sdk.emulator.escpos.EscPosEmulator;
import jalvivia.sdk.emulator.escpos.PrinterCommand;
import jalvivia.sdk.utils.GraphLibrary;
import jalvivia.sdk.utils.JalviviaHelper;

/**
 * TSC label printers
 * */
public class TsplDriver extends AbstractDriverWithTransport
        implements  IVirtualEscPos {

    /**
     * Supplies the init and finish bytes, dots per line and density used by every command built
     * here.
     */
    final PrinterEntity printerProfile;

    @Override
    public PrinterEntity getPrinterProfile() {
        return printerProfile;
    }

    public TsplDriver(PrinterEntity printerProfile, Context ctx) {
        setContext(ctx);
        this.printerProfile = printerProfile;
    }

    @Override
    public void initialize() {
        // Profile init bytes go out first, then the TSPL setup block below as a separate write.
        transport_write(
                JalviviaHelper.getBytes(printerProfile.getBytes_init())
        );
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The block starts with a carriage return and ends each command with one, so every
            // setup command sits on its own line.
            out.write(LN);
            out.write(("SET RIBBON OFF").getBytes());
            out.write(LN);
            out.write(("SET TEAR OFF").getBytes());
            out.write(LN);
            out.write(("SET PEEL OFF").getBytes());
            out.write(LN);
            out.write(("SET CUTTER OFF").getBytes());
            out.write(LN);
            out.write(("SET PARTIAL_CUTTER OFF").getBytes());
            out.write(LN);
            out.write(("DIRECTION 1,0").getBytes());
            out.write(LN);
            out.write(("REFERENCE 0,0").getBytes());
            out.write(LN);
            out.write(("OFFSET 0 mm").getBytes());
            out.write(LN);
            out.write(("SHIFT 0").getBytes());
            out.write(LN);
            transport_write(
                    out.toByteArray()
            );

        } catch (Exception ignored) {
            // A failure building or writing the block is only printed; the init bytes already sent
            // stay sent.
            ignored.printStackTrace();
        }

    }

    @Override
    public void finish() {
        transport_write(
                JalviviaHelper.getBytes(printerProfile.getBytes_finish())
        );
    }

    @Override
    public void text(String text, AttributesString attr) {
        text_as_image(text, attr);
    }

    @Override
    public final void text_as_image(String _text, AttributesString attr) {
        // Trims first, so text that is only whitespace prints nothing; a null _text throws
        // NullPointerException here.
        String text = _text.trim();
        if (text.length() < 1) return;

        AttributesImage attrImg = new AttributesImage(0);
        try {
            Bitmap bmp = AbstractDriver.drawText(text, attr, getPrinterProfile());
            printImage(bmp, attrImg);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            setErrorMessage("out of memory");
        }
    }


    @Override
    protected void graphics(byte[] imgBitmapBuff, int mWidth, int mHeight) {
         // Nothing is sent when the driver has failed, the job is cancelled, or the image has no
         // rows.
         if (isError() || isCancelled() || mHeight <= 0) return;
         // Invert pixels
        byte[] newbuff = new byte[imgBitmapBuff.length];
        // Each entry equal to 1 becomes 0 and every other value becomes 1, so the working buffer
        // holds only 0s and 1s.
        for (int i = 0, len = imgBitmapBuff.length; i < len; i++)
         newbuff[i] = (byte) (imgBitmapBuff[i] == 1 ? 0 : 1);

        // Bytes per row at 8 pixels per byte; band buffers below are sized mWidthByte * rows * 8,
        // one entry per pixel when mWidth is a multiple of 8.
        int mWidthByte = (mWidth >> 3);
        try {
            int i = 0;
            // Images of 512 rows or fewer skip banding and go out whole through the remainder step
            // below.
            if (mHeight > 512) {

                // Cuts bands only while more than 512 rows remain, so row i + 512, the first row
                // the search reads, always exists.
                for (; i < mHeight - 512; ) {
                    int flagCount = 512;
                    boolean flag = true;

                    // Look for a fully set row to split the band at
                    while (flag && flagCount > 0) {
                        int sum = 0;

                        for (int j = 0; j < mWidth; ++j)
                            if (newbuff[(i + flagCount) * mWidth + j] == 1)
                                sum++;

                        // The search walks back from 512 rows ahead toward i; the first row whose
                        // inverted entries are all 1 fixes the band height flagCount.
                        if (sum == mWidth)
                            flag = false;
                        else
                            --flagCount;

                    }
                    // A cut nearer than 24 rows, including no row found (flagCount 0), falls back
                    // to a fixed 512-row band; e.g. a fully set row at offset 300 gives a 300-row
                    // band, at offset 10 a 512-row band.
                    if (flagCount < 24)
                        flagCount = 512;


                    byte[] b = new byte[mWidthByte * flagCount * 8];

                    for (int j = 0; j < flagCount; ++j)
                        if (mWidth >= 0)
                            System.arraycopy(
                                    newbuff,
                                    (i + j) * mWidth,
                                    b,
                                    mWidth * j, mWidth
                            );


                    sendBandle(b, mWidth, flagCount);
                    // The next search starts right after this band.
                    i += flagCount;
                }
            }

            // Sends the rows left after banding, or the whole image; e.g. 1200 rows cut after 300
            // and then 512 rows leave 388 here.
            if (i < mHeight) {
                int newh = mHeight - i;
                byte[] b = new byte[mWidthByte * newh* 8];

                for (int j = 0; j < newh; ++j)
                    for (int k = 0; k < mWidth; ++k)
                        b[mWidth * j + k] = newbuff[mWidth * i + mWidth * j + k];

                sendBandle(b, mWidth, newh);
            }
        } catch (Exception ignored) {
            // Exceptions are only printed; bands already sent stay sent.
            ignored.printStackTrace();
        }
    }

    @Override
    public void cutPaper() {
    }

    @Override
    public void scrollPaper(int n) {
        // Feeds 32 dots per unit of n, so n of 0 or less sends nothing; e.g. n = 3 gives a 96-dot
        // SIZE, FEED 96 and PRINT 1,1.
        int dots = n * 32;
        if (dots > 0)
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                out.write(("SIZE " + printerProfile.getDots_per_line() + " dot, " + dots + " dot").getBytes());
                out.write(LN);
                out.write("".getBytes());
                out.write(LN);
                out.write(("FEED " + dots).getBytes());
                out.write(LN);
                out.write("PRINT 1,1".getBytes());
                out.write(LN);
                transport_write(
                        out.toByteArray()
                );
            } catch (Exception ignored) {
            }
    }

    /**
     * Sends one band as a complete TSPL job: SIZE, GAP 0,0, a blank line, BITMAP with the packed
     * raster, then PRINT 1,1.
     */
    void sendBandle(byte[] buff, int width, int h) {
        // Divisor from dots to label units: 8 when the profile density is 203, 12 for any other
        // density.
        int densityUnit = printerProfile.getDensity()==203?8:12;
        if (isError() || isCancelled() || h <= 0) return;
        try {
            // Reverse byte order
            byte[] newbuff = new byte[buff.length];
            // buff holds rows in order, so reversing the whole array turns the band upside down
            // and mirrors every row, a 180-degree rotation.
            for (int i = 0, len = buff.length; i < len; i++) {
                newbuff[i] = buff[len - i - 1];
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Label height is the band height in units plus one, e.g. 300 rows at density 203 give
            // 300 / 8 + 1 = 38.
            out.write(("SIZE " + (printerProfile.getDots_per_line()/densityUnit) + "" + ((h / densityUnit)+1) + "").getBytes());
            out.write(LN);
            out.write(("GAP 0,0").getBytes());
            out.write(LN);
            out.write("".getBytes());
            out.write(LN);
            // BITMAP takes the width in bytes, the height in dots and mode 0, and the packed
            // raster bytes follow on the same line.
            out.write(("BITMAP 0,0," + (width / 8) + "," + h + ",0,").getBytes());
            out.write(GraphLibrary.rasterFormat(newbuff, width, h));
            out.write(LN);
            out.write("PRINT 1,1".getBytes());
            out.write(LN);
            transport_write(
                    out.toByteArray()
            );
        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * Carriage return that ends each TSPL command line.
     */
    private static final byte[] LN = new byte[]{13};

    /**
     * Code page and paper width given to the ESC/POS emulator in bytes; injectVirtual replaces
     * them for all later calls, and the width is 384 dots until then.
     */
    private String virtual_code_page = "";
    private int virtual_width = 384;

    @Override
    public void injectVirtual(String enc, int width) {
        this.virtual_code_page=enc;
        this.virtual_width=width;
    }

    @Override
    public void bytes(byte[] bytes) {
        try {
            // Each call emulates its bytes on a fresh emulator, which renders into a temporary
            // file reached through emu.randomAccessFile and emu.file.
            EscPosEmulator emu = new EscPosEmulator(getContext(), bytes, virtual_code_page, virtual_width);
            while (!emu.isEnd()) {

                // Cleared before each command so a message left by the previous command does not
                // carry over.
                emu.commandMessage=null;
                PrinterCommand command = emu.getCommand();

                // A failing command is skipped: any Exception or Error from apply is dropped and
                // the pointer still advances by the command's length.
                try {
                    //TODO: текст как текст
                    //TODO: штрихкод, верт. горизонт. размеры
                    command.apply(emu);
                } catch (Exception | Error ignored) {}

                emu.input_pointer += command.get_length();

                // Stops once the rendered image passes 32000 rows; any input after that point is
                // dropped.
                if (emu.output_height>32000) break;
            }

            // Input that rendered no rows prints nothing, though the temporary file is still
            // closed and deleted below.
            if (emu.output_height>0) {
                Bitmap finalImg = Bitmap.createBitmap(
                        emu.max_dots,
                        emu.output_height,
                        Bitmap.Config.ARGB_8888
                );

                ByteBuffer buffer1;
                FileChannel file1;

                file1 = emu.randomAccessFile.getChannel();

                // Maps exactly rowBytes * height bytes of the emulator's file, the size of a
                // max_dots by output_height ARGB_8888 bitmap, so the file contents are copied in
                // as raw pixels.
                buffer1 = file1.map(
                        FileChannel.MapMode.READ_WRITE,
                        0,
                        finalImg.getRowBytes() * finalImg.getHeight()
                );

                finalImg.copyPixelsFromBuffer(buffer1);
                file1.close();


                this.printImage(finalImg, new AttributesImage(0));
            }


            emu.randomAccessFile.close();
            emu.file.delete();


        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void receiveFromDevice(byte[] bytes) {
        // Device traffic goes to the current job task when one is set and is dropped otherwise.
        if (jobTask !=null) jobTask.receiveFromDevice(bytes);
    }

    @Override
    public void sentToDevice(byte[] bytes) {
        if (jobTask !=null) jobTask.sentToDevice(bytes);
    }
}
