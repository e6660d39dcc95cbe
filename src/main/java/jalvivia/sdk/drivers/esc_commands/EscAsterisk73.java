/*
 * Prints an image with ESC * mode 73 in bands 48 dots high, each packed by
 * GraphLibrary.graphicsFormat at 6 bytes per column and sent without a trailing line feed.
 */
package jalvivia.sdk.drivers.esc_commands;

import jalvivia.sdk.drivers.EscGeneral;
import jalvivia.sdk.utils.GraphLibrary;

public class EscAsterisk73 implements GraphCommand {
    final EscGeneral drv;

    public EscAsterisk73(EscGeneral caller) {
        drv = caller;
    }
    /**
     * Frames one band as ESC * 73, width low byte then high byte, then data with no LF, so the
     * command is row.length + 5 bytes; e.g. width 384 gives 128 and 1.
     */
    private void sendRow(byte[] row, int w) {
        if (!drv.isError()) {
            byte[] cmd = new byte[row.length+5];
            cmd[0]=27;
            cmd[1]='*';
            cmd[2]=73;
            cmd[3]=(byte)(w%256);
            cmd[4]=(byte)(w/256);
            System.arraycopy(row,0, cmd, 5,  row.length);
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



            int seria_size = 48 * mWidth;
            byte[] _bandForGraphics = new byte[seria_size];

            int percent = 0;

            // Rows at or past length are zero-filled, e.g. length 100 gives bands at rows 0, 48
            // and 96, the last with 4 real rows.
            for (int i = 0; i < length; i += 48) {

                // Copy band, zero-padding rows past the end
                for (int j = 0; j < 48; j++)
                    // Iterate each dots line
                    for (int k = 0; k < mWidth; k++) {
                        if (i+ j < length)
                            _bandForGraphics[j * mWidth + k] = pixForGraphics[i * mWidth + j * mWidth + k];
                        else
                            _bandForGraphics[j * mWidth + k] = 0;
                    }

                byte[] forGraphics;
                forGraphics = GraphLibrary.graphicsFormat(_bandForGraphics, mWidth, 48, 6);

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
