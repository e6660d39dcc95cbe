/*
 * Prints a 1-byte-per-pixel image as GS ( L raster-graphics commands in bands of up to 128 rows.
 * Each band is cut from pixs with Arrays.copyOfRange and converted by GraphLibrary.rasterFormat.
 * sendRow prepends a 15-byte header holding a two-byte length, the pixel width and the band
 * height, then writes it and waits on the driver. The remaining rows form a final, shorter band.
 * Any exception is printed and recorded as the driver's error message.
 */
package jalvivia.sdk.drivers.esc_commands;

import java.util.Arrays;

import jalvivia.sdk.drivers.EscGeneral;
import jalvivia.sdk.utils.GraphLibrary;

public class GS_L implements GraphCommand {
    final EscGeneral drv;

    public GS_L(final EscGeneral drv) {
        this.drv = drv;
    }

    private void sendRow(final byte[] bm, final int widthPixels, final int height) {

        // The two-byte length counts the data plus the 10 header bytes from m through the height.
        // For example, 9216 data bytes give 9226, sent as 10 and 36.
        int n = bm.length + 10;
        int n1 = n % 256;
        int n2 = n / 256;
        int n3 = (widthPixels) % 256;
        int n4 = (widthPixels) / 256;
        int n5 = height % 256;
        int n6 = height / 256;

        if (!drv.isError()) {

            byte[] command = new byte[bm.length + 15];

            command[0] = 0x1D;
            command[1] = 0x28;
            command[2] = 0x4C;
            command[3] = (byte) (n1);
            command[4] = (byte) (n2);
            command[5] = (byte) (0x30);  // m == 48
            command[6] = (byte) (0x70);  // fn
            command[7] = (byte) (0x30);
            command[8] = (byte) (0x01);
            command[9] = (byte) (0x01);
            command[10] = (byte) (0x31);
            command[11] = (byte) (n3);    //widthPixels
            command[12] = (byte) (n4);
            command[13] = (byte) (n5);
            command[14] = (byte) (n6);

            System.arraycopy(bm, 0, command, 15, bm.length);

            drv.bytes(command);
            drv.bytes(new byte[]{});
            drv.waitWhileDo();
        }
    }

    @Override
    public void graphics(final byte[] pixs, final int widthPixels, final int height) {

        int i = 0;
        try {

            final int bufferWidthPixels = 128;

            if (height > bufferWidthPixels) {
                int y = 0;
                int p_y = 0;
                // The loop stops one band early, so height 256 sends one band here and 128 rows in
                // the tail.
                for (y = 0; y < height - bufferWidthPixels; y += bufferWidthPixels) {
                    i++;
                    byte[] bm = Arrays.copyOfRange(pixs, widthPixels * bufferWidthPixels * (i - 1), widthPixels * bufferWidthPixels * i);
                    final byte[] forPR = GraphLibrary.rasterFormat(bm, widthPixels, bufferWidthPixels);
                    sendRow(forPR, widthPixels, bufferWidthPixels);
                    int p = (y * 100) / height;
                    if (p > (p_y + 5)) {
                        p_y = p;
                        drv.stepPercent(p_y);
                    }
                }
            }
            // i is the number of full bands already sent, so h is the count of rows still left.
            int h = height - bufferWidthPixels * (i);

            if (h>0) {
                int start = widthPixels*bufferWidthPixels*(i);
                int end = start+widthPixels*(h);
                byte[] bm = Arrays.copyOfRange(pixs, start,end);
                final byte[] forPR = GraphLibrary.rasterFormat(bm, widthPixels, h);
                sendRow(forPR, widthPixels, h);
            }

        } catch (Exception e) {
            e.printStackTrace();
            drv.setErrorMessage(e.getLocalizedMessage());
        }

    }

}
