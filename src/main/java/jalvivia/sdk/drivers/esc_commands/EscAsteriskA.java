/*
 * Prints an image in raster bands of at most 24 rows, each packed with GraphLibrary.rasterFormat
 * and sent by sendRow behind a GS L, GS W and ESC * a header. Full bands are cut out of the pixel
 * buffer by offset with Arrays.copyOfRange, and a last band takes whatever rows remain. Unlike the
 * column-format commands, no empty writes wrap the job.
 */
package jalvivia.sdk.drivers.esc_commands;

import java.util.Arrays;

import jalvivia.sdk.drivers.EscGeneral;
import jalvivia.sdk.utils.GraphLibrary;

public class EscAsteriskA implements GraphCommand {
    final EscGeneral drv;

    public EscAsteriskA(EscGeneral caller) {
        drv = caller;
    }
    private void sendRow(byte[] row, int w, int h) {
        if (!drv.isError()) {
            // GS L 0 0, GS W w, ESC * a h, then the raster band


            byte[] cmd = new byte[row.length+13];
            // 13 header bytes come before the data; w and h are each written low byte first, e.g.
            // h 24 gives 24 and 0.
            cmd[0]=29;
            cmd[1]='L';
            cmd[2]=0;
            cmd[3]=0;
            cmd[4]=29;
            cmd[5]='W';
            cmd[6]=(byte)(w%256);
            cmd[7]=(byte)(w/256);

            cmd[8]=27;
            cmd[9]='*';
            cmd[10]='a';
            cmd[11]=(byte)(h % 256);
            cmd[12]=(byte)(h / 256);

            int j = 13;
            for (byte aRow : row) cmd[(j++)] = aRow;

            drv.bytes(cmd);
            drv.waitWhileDo();
        }

    }


    @Override
    public void graphics(byte[] pixForGraphics, int mWidth, int mHeight) {


        try {
            byte[] forGraphics;
            int seria_size = 24 * mWidth;
            byte[] _bandForGraphics;
            int percent = 0;

            int iHeight = 0;
            if (mHeight > 24) {
                // Full bands are sent only while more than 24 rows remain, so the last band always
                // has 1 to 24 rows: mHeight 48 sends one full band then 24 rows, mHeight 50 two
                // full bands then 2.
                for (int i = 0; i < mHeight - 24; i += 24) {
                    // Band n starts at n * 24 * mWidth, one entry per pixel.
                    _bandForGraphics = Arrays.copyOfRange(pixForGraphics, iHeight * seria_size, (iHeight + 1) * seria_size);

                    iHeight++;
                    forGraphics = GraphLibrary.rasterFormat(_bandForGraphics, mWidth, 24);
                    sendRow(forGraphics, mWidth, 24);


                    // Progress is the band's start row as a percentage, reported only when it
                    // rises more than 5 points.
                    int percent_new = (i * 100 / mHeight);
                    if (percent_new > (percent + 5)) {
                        drv.stepPercent(percent_new);
                        percent = percent_new;
                    }

                }
            }

            // Rows left after the full bands; it is 0 or less only when mHeight is, and then
            // nothing is sent.
            final int h1 = mHeight - (24 * iHeight);
            if (h1 > 0) {
                _bandForGraphics = Arrays.copyOfRange(pixForGraphics, iHeight * seria_size, (iHeight * seria_size) + (h1 * mWidth));
                forGraphics = GraphLibrary.rasterFormat(_bandForGraphics, mWidth, h1);

                sendRow(forGraphics, mWidth, h1);
            }

        } catch (Exception ignored) {
            ignored.printStackTrace();
        }


    }
}
