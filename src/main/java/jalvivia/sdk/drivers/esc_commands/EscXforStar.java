/*
 * Prints a 1-byte-per-pixel image in strips of 24 rows, each packed by
 * GraphLibrary.graphicsFormat. sendRow sends each strip as ESC 'X' with the pixel width as low and
 * high bytes, then the data in a separate write, and waits on the driver. graphics brackets the
 * strips with empty driver writes and reports progress in steps above 5 percent.
 */
package jalvivia.sdk.drivers.esc_commands;

import jalvivia.sdk.drivers.EscGeneral;
import jalvivia.sdk.utils.GraphLibrary;

public class EscXforStar implements GraphCommand {
    final EscGeneral drv;

    public EscXforStar(final EscGeneral drv) {
        this.drv = drv;
    }


    private void sendRow(final byte[] bm, final int w) {
        if (!drv.isError()) {
            // The width is split into low and high bytes, e.g. 576 gives 64 and 2.
            int n1 = w % 256;
            int n2 = w / 256;
            byte[] command = {27, 'X', (byte) (n1), (byte) (n2)};

            drv.bytes(command);
            drv.bytes(bm);
            drv.waitWhileDo();
        }
    }


    @Override
    public void graphics(final byte[] pixs, final int widthPixels, final int height) {

        drv.bytes(new byte[]{});
        try {
            final int bufferWidthPixels = 24;
            final byte[] bm = new byte[widthPixels * bufferWidthPixels];

            int p_y = 0;
            // Every strip is a full 24 rows, and rows past the image bottom are zero-filled. So
            // height 30 sends two strips, the second holding 6 real rows and 18 blank ones.
            for (int y = 0; y < height; y += bufferWidthPixels) {

                for (int h = 0; h < bufferWidthPixels; h++) {
                    int o = h * widthPixels;
                    for (int w = 0; w < widthPixels; w++)
                        if (y + h < height)
                            bm[o + w] = pixs[y * widthPixels + o + w];
                        else
                            bm[h * widthPixels + w]=0;
                }

                final byte[] forPR = GraphLibrary.graphicsFormat(bm, widthPixels, bufferWidthPixels, 3);
                sendRow(forPR, widthPixels);

                int p = (y * 100) / height;
                if (p > (p_y + 5)) {
                    p_y = p;
                    drv.stepPercent(p_y);
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        drv.bytes(new byte[]{});
    }


}
