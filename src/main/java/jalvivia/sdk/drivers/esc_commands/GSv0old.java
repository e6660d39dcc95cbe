/*
 * Turns a 1-byte-per-pixel image into one GS v 0 command per pixel row and sends them all in a
 * single driver write. There is no banding, progress reporting or error check. eachLinePixToCmd
 * packs each group of eight pixels into one byte through the bit tables and returns the whole
 * command list.
 */
package jalvivia.sdk.drivers.esc_commands;

import jalvivia.sdk.drivers.EscGeneral;

public class GSv0old implements GraphCommand {

    EscGeneral drv;
    public GSv0old(EscGeneral drv){
        this.drv = drv;
    }

    /**
     * Each table maps a pixel value of 0 or 1 to its bit weight. The lowest bit adds the pixel
     * value directly, so pixels must be exactly 0 or 1.
     */
    private static final int[] bit7Table = {0, 128};
    private static final int[] bit6Table = {0, 64};
    private static final int[] bit5Table = {0, 32};
    private static final int[] bit4Table = {0, 16};
    private static final int[] bit3Table = {0, 8};
    private static final int[] bit2Table = {0, 4};
    private static final int[] bit1Table = {0, 2};


    // one GS v 0 command with an 8-byte header per pixel row
    private static byte[] eachLinePixToCmd(byte[] data, int width) {
        // The row count comes from data.length / width. For example, 576 × 3 entries give 3 rows
        // of 72 data bytes, each 80 bytes with its header.
        int newSize = data.length / width;
        int widthBytes = width / 8;
        int lineLength = widthBytes + 8;
        // packaging
        byte[] cmdList = new byte[lineLength * newSize];

        int z = 0;
        for (int t = 0; t < newSize; t++) {
            int index = t * lineLength;
            cmdList[index + 0] = (byte) 29;
            cmdList[index + 1] = (byte) 118;
            cmdList[index + 2] = (byte) 48;
            cmdList[index + 3] = (byte) 0;
            cmdList[index + 4] = (byte) (widthBytes % 256);
            cmdList[index + 5] = (byte) (widthBytes / 256);
            cmdList[index + 6] = (byte) 1;
            cmdList[index + 7] = (byte) 0;
            for (int i = 0; i < widthBytes; i++) {
                cmdList[i + index + 8] = (byte) (bit7Table[data[z]] + bit6Table[data[z + 1]] +
                        bit5Table[data[z + 2]] + bit4Table[data[z + 3]] +
                        bit3Table[data[z + 4]] + bit2Table[data[z + 5]] +
                        bit1Table[data[z + 6]] + data[z + 7]);

                z += 8;
            }
        }
        return cmdList;
    }

    @Override
    public void graphics(byte[] pixs, int widthPixels, int heightPixels) {
        byte[] command = eachLinePixToCmd(pixs, widthPixels);
        drv.bytes(command);
    }
}
