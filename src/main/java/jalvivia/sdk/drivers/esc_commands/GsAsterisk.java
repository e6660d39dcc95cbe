/*
 * Prints a 1-byte-per-pixel image as GS * commands in bands of 24 rows, after one fixed setup
 * write that also carries the pixel width as low and high bytes. graphics copies each band into
 * the reused buffer bm and packs it with GraphLibrary.graphicsFormat. sendBandle prepends GS '*'
 * with the width in bytes and the height in 8-row units, writes the result and waits. Rows after
 * the full bands go out as a final band.
 */
package jalvivia.sdk.drivers.esc_commands;

import jalvivia.sdk.drivers.EscGeneral;
import jalvivia.sdk.utils.GraphLibrary;

public class GsAsterisk implements GraphCommand {
    final EscGeneral drv;

    public GsAsterisk(final EscGeneral drv) {
        this.drv = drv;
    }


    private void sendBandle(final byte[] bm, final int w, final int h) {
        if (!drv.isError()) {
            // Both sizes are single-byte fields: w is bytes across and h is in units of 8 rows. A
            // 24-row band 576 pixels wide gives 72 and 3.
            int nL = w;
            int nH = h;
            byte[] command = new byte[bm.length + 4];

            command[0] = 0x1D;
            command[1] = '*';
            command[2] = (byte) (nL);
            command[3] = (byte) (nH);

            System.arraycopy(bm, 0, command, 4, bm.length);

            drv.bytes(command);
            drv.bytes(new byte[]{});
            drv.waitWhileDo();
        }
    }

    @Override
    public void graphics(final byte[] data, final int widthPixels, final int height) {

        int widthBytes = widthPixels / 8;

        drv.bytes(new byte[]{27, 64, 29, 76, 0, 0, 29, 87, (byte) (widthPixels % 256), (byte) (widthPixels / 256)});


        // Holds up to 768 rows at this width. It is reused and not cleared between bands.
        byte[] bm = new byte[widthBytes * 768];

        try {

            final int bufferWidthPixels = 24;
            int bands = 0;

            if (height > bufferWidthPixels) {
                int y = 0;
                int p_y = 0;
                // The loop stops one band early, so height 48 sends one band here and 24 rows in
                // the tail.
                for (y = 0; y < height - bufferWidthPixels; y += bufferWidthPixels) {
                    for (int h = 0; h < bufferWidthPixels; h++) {
                        int o = h * widthPixels;
                        for (int w = 0; w < widthPixels; w++)
                            bm[o + w] = data[y * widthPixels + o + w];
                    }

                    byte[] forPR = GraphLibrary.graphicsFormat(bm, widthPixels, bufferWidthPixels, bufferWidthPixels / 8);
                    sendBandle(forPR, widthBytes, bufferWidthPixels / 8);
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
                        bm[o + s] = data[start * widthPixels + o + s];
                }
                // The tail height is divided by 8 with truncation, e.g. 20 leftover rows give 2
                // units.
                final byte[] forPR = GraphLibrary.graphicsFormat(bm, widthPixels, h, h / 8);
                sendBandle(forPR, widthBytes, h / 8);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
