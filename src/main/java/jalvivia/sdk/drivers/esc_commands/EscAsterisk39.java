/*
 * Prints an image with ESC * mode 39 in bands 24 dots high, each packed by
 * GraphLibrary.graphicsFormat at 3 bytes per column and sent with a trailing line feed.
 */
package jalvivia.sdk.drivers.esc_commands;

import jalvivia.sdk.drivers.EscGeneral;
import jalvivia.sdk.utils.GraphLibrary;

public class EscAsterisk39 implements GraphCommand {
    final EscGeneral drv;

    public EscAsterisk39(EscGeneral caller) {
        drv = caller;
    }

    /**
     * Frames one band as ESC * 39, width low byte then high byte, data, LF; e.g. width 576 gives
     * 64 and 2. Sending and waiting both happen only while the driver is not in error.
     */
    private void sendRow(byte[] row, int w) {
        if (!drv.isError()) {
            byte[] cmd = new byte[row.length+6];
            cmd[0]=27;
            cmd[1]='*';
            cmd[2]=39;
            cmd[3]=(byte)(w%256);
            cmd[4]=(byte)(w/256);
            System.arraycopy(row,0, cmd, 5,  row.length);
            cmd[5+ row.length]=10;
            drv.bytes(cmd);
            drv.waitWhileDo();
        }
    }
    @Override
    public void graphics(byte[] pixForGraphics, int mWidth, int length) {



        // Empty writes come before the first band and after the last, and the closing one runs
        // even if banding throws.
        drv.bytes(new byte[]{});

        try {

            int seria_size = 24 * mWidth;
            byte[] _bandForGraphics = new byte[seria_size];

            int percent = 0;

            // Rows at or past length are zero-filled, e.g. length 30 gives bands at rows 0 and 24,
            // the second with 6 real rows.
            for (int i = 0; i < length; i += 24) {

                // Copy band, zero-padding rows past the end
                for (int j = 0; j < 24; j++)
                    // Iterate each dots line
                    for (int k = 0; k < mWidth; k++)
                        if (i+ j < length)
                            _bandForGraphics[j * mWidth + k] = pixForGraphics[i * mWidth + j * mWidth + k];
                        else
                            _bandForGraphics[j * mWidth + k] = 0;

                byte[] forGraphics;
                forGraphics = GraphLibrary.graphicsFormat(_bandForGraphics, mWidth, 24, 3);

                sendRow(forGraphics, mWidth);

                // Progress is the band's start row as a percentage, reported only when it rises
                // more than 5 points, so it stays below 100.
                int percent_new = (i * 100 / length);
                if (percent_new > (percent + 5)) {
                    drv.stepPercent(percent_new);
                    percent = percent_new;
                }

            }


        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
        drv.bytes(new byte[]{});

    }
}
