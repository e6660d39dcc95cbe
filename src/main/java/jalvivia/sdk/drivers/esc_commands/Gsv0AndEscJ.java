/*
 * Prints a 1-byte-per-pixel image in 24-row bands. Each band is sent as a GS v 0 raster command
 * followed by ESC J with the band height as its feed amount. Both are written straight to the
 * transport rather than through the driver's bytes method. graphics skips conversion for all-zero
 * bands and writes an empty array for them instead. The leftover rows are sent as one final band,
 * and sendRow does nothing once the driver reports an error or cancellation.
 */
package jalvivia.sdk.drivers.esc_commands;

import java.util.Arrays;

import jalvivia.sdk.drivers.EscGeneral;
import jalvivia.sdk.utils.GraphLibrary;

public class Gsv0AndEscJ implements GraphCommand {
    final EscGeneral drv;

    public Gsv0AndEscJ(final EscGeneral drv) {
        this.drv = drv;
    }


    private void sendRow(final byte[] bm, final int w, final int h) {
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
            drv.transport_write( command);
            // ESC J feeds paper by h, the number of rows just sent.
            drv.transport_write( new byte[] {0x1b, 0x4a, (byte) h});
            drv.waitWhileDo();
         }
    }

    @Override
    public void graphics(final byte[] pixs, final int widthBits, final int heightBits) {
        final int bflh = 24;// bufferLineHeight
        byte[] forPR;
        final int widthBytes = widthBits >> 3;
        final int strLen = widthBits * bflh;
        int i = 0;
        try {
            if (heightBits > bflh) {
                int p_y = 0;
                // i advances with y even for blank bands, so the copy range and the tail start
                // stay aligned with pixs.
                for (int y = 0; y < heightBits - bflh; y += bflh,i++) {
                    byte[] b = Arrays.copyOfRange(pixs, strLen * i, strLen * (i + 1));
                    // The scan stops at the first nonzero pixel. An all-zero band is neither
                    // converted nor sent as an image.
                    boolean hasNotEmpty = false;
                    for (int j = 0; !hasNotEmpty && j < b.length; j++)
                        if (b[j] != 0) hasNotEmpty = true;
                    if (hasNotEmpty) {
                        forPR = GraphLibrary.rasterFormat(b, widthBits, bflh);
                        sendRow(forPR, widthBytes, bflh);
                    } else {
                        drv.transport_write( new byte[]{});
                    }

                    int p = (y * 100) / heightBits;
                    if (p > (p_y + 5)) {
                        p_y = p;
                        drv.stepPercent(p_y);
                    }
                }
            }

            // These are the rows left after the loop. With height 24 or less the loop is skipped
            // and the whole image goes out here.
            int h = heightBits - bflh * i;
            if (h>0){
                byte[] b = Arrays.copyOfRange(pixs, strLen * i, strLen * i + widthBits * h);
                forPR = GraphLibrary.rasterFormat(b, widthBits, h);
                sendRow(forPR, widthBytes, h);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
