/*
 * Prints a 1-byte-per-pixel image as GS v 0 raster commands in bands of 24 rows. graphics cuts
 * each band from pixs with Arrays.copyOfRange and converts it with GraphLibrary.rasterFormat.
 * sendRow adds an 8-byte header with the width in bytes and the height in rows, writes it and
 * waits on the driver. Bands are skipped once the driver reports an error or cancellation. Rows
 * after the last full band form a shorter final band.
 */
package jalvivia.sdk.drivers.esc_commands;

import java.util.Arrays;

import jalvivia.sdk.drivers.EscGeneral;
import jalvivia.sdk.utils.GraphLibrary;

public class Gsv0 implements GraphCommand {
    final EscGeneral drv;
    public Gsv0(final EscGeneral drv) {
        this.drv=drv;
    }
    private void sendRow( byte[] bm, int w, int h) {
        if (!drv.isError() && !drv.isCancelled()) {
            byte[] command = new byte[bm.length + 8];
            command[0] = 0x1D;
            command[1] = 0x76;
            command[2] = (byte) '0'; // =48
            command[3] = 0;
            command[4] = (byte) (w % 256);
            command[5] = (byte) (w / 256);
            command[6] = (byte) (h % 256);
            command[7] = (byte) (h / 256);
            System.arraycopy(bm, 0, command, 8, bm.length);
            drv.bytes(command);
            drv.waitWhileDo();
        }
    }

    @Override
    public void graphics(final byte[] pixs, final int widthBits, final int heightBits) {
        final int bufferLineHeight = 24;
        byte[] forPR;
        // Shifting by 3 divides by 8, so 576 pixels give 72 bytes per row.
        final int widthBytes = widthBits >> 3;
        final int strLen = widthBits * bufferLineHeight;
        int i = 0;
        try {
            if (heightBits > bufferLineHeight) {
                int p_y = 0;
                // The loop stops one band early, so height 48 sends rows 0–23 here and rows 24–47
                // as the tail.
                for (int y = 0; y < heightBits - bufferLineHeight; y += bufferLineHeight) {
                    i++;
                    byte[] b = Arrays.copyOfRange(pixs, strLen * (i - 1), strLen * i);

                    forPR = GraphLibrary.rasterFormat(b, widthBits, bufferLineHeight);
                    sendRow(forPR, widthBytes, bufferLineHeight);

                    int p = (y * 100) / heightBits;
                    if (p > (p_y + 5)) {
                        p_y = p;
                        drv.stepPercent(p_y);
                    }
                }
            }

            // i full bands were sent, so h is the number of rows still left. With height 24 or
            // less, h is the whole height.
            int h = heightBits - bufferLineHeight * (i);
            if (h>0) {
                byte[] b = Arrays.copyOfRange(pixs, widthBits * bufferLineHeight * i, widthBits * (h + bufferLineHeight * i));
                forPR = GraphLibrary.rasterFormat(b, widthBits, h);
                sendRow(forPR, widthBytes, h);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
