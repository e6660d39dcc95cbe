/*
 * Prints a 1-byte-per-pixel image as a series of horizontal bands of up to 72 rows, each sent as
 * one ESC 'X' 52 command. graphics copies each full band from pixs into the reused scratch array
 * bm and converts it with GraphLibrary.rasterFormat. It then hands the band to sendBandle, which
 * writes it through the driver and waits before the next band goes out. Rows left after the full
 * bands go out as a final, shorter band.
 */
package jalvivia.sdk.drivers.esc_commands;

import jalvivia.sdk.drivers.EscGeneral;
import jalvivia.sdk.utils.GraphLibrary;

public class EscX4forStar implements GraphCommand {
    final EscGeneral drv;

    public EscX4forStar(final EscGeneral drv) {
        this.drv = drv;
    }


    /**
     * Builds a five-byte header of ESC, 'X', 52, then the width in bytes and the height in rows,
     * each cast to a single byte. The converted band follows the header. Nothing is sent while the
     * driver reports an error.
     */
    private void sendBandle(final byte[] bm, final int w, final int h) {
        if (!drv.isError() ) {
            byte[] command = new byte[bm.length + 5];

            command[0] = 27;
            command[1] = 'X'; // 88
            command[2] = 52;
            command[3] = (byte) (w);
            command[4] = (byte) (h);

            System.arraycopy(bm, 0, command, 5, bm.length);

            drv.bytes(command);
            drv.bytes(new byte[]{});
            drv.waitWhileDo();
        }
    }

    @Override
    public void graphics(final byte[] pixs, final int widthPixels, final int height) {

        int widthBytes = widthPixels / 8;
        // Scratch buffer reused for every band and never cleared. Only the first rows × width
        // entries are written for each band.
        byte[] bm = new byte[widthBytes * 144 * 128 ];

        try {

            final int bufferWidthPixels = 72;
            int bands = 0;

            if (height > bufferWidthPixels) {
                int y = 0;
                int p_y = 0;
                // The loop stops one band short of the end. For height 144 only y = 0 runs,
                // leaving rows 72–143 to the tail block; for height 100 the tail gets 28 rows.
                for (y = 0; y < height - bufferWidthPixels; y += bufferWidthPixels) {
                    for (int h = 0; h < bufferWidthPixels; h++) {
                        int o = h * widthPixels;
                        for (int w = 0; w < widthPixels; w++)
                            bm[o + w] = pixs[y * widthPixels + o + w];
                    }

                    byte[] forPR = GraphLibrary.rasterFormat(bm, widthPixels, bufferWidthPixels);
                    sendBandle(forPR, widthBytes, bufferWidthPixels);
                    // Progress is the band's start row as a percentage of the height. It is
                    // reported only when it exceeds the last report by more than 5.
                    int p = (y * 100) / height;
                    if (p > (p_y + 5)) {
                        p_y = p;
                        drv.stepPercent(p_y);
                    }
                    bands++;
                }
            }

            // rows not covered by full bands
            int start = bufferWidthPixels * bands;
            int h = height - start;

            if (h>0) {
                for (int p = 0; p < h; p++) {
                    int o = p * widthPixels;
                    for (int s = 0; s < widthPixels; s++)
                        bm[o + s] = pixs[start * widthPixels + o + s];
                }
                final byte[] forPR = GraphLibrary.rasterFormat(bm, widthPixels, h);
                sendBandle(forPR, widthBytes, h);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
