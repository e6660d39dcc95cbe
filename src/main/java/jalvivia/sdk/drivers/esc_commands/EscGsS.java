/*
 * Converts the whole image with one GraphLibrary.eachLinePixForStar call and sends it as a single
 * write, with no banding, progress or error check.
 */
package jalvivia.sdk.drivers.esc_commands;

import jalvivia.sdk.drivers.EscGeneral;
import jalvivia.sdk.utils.GraphLibrary;

public class EscGsS  implements GraphCommand {
    final EscGeneral drv;

    public EscGsS(EscGeneral caller) {
        drv = caller;
    }

    @Override
    public void graphics(byte[] dataPixels, int mWidth, int mHeight) {
            byte[] cmd = GraphLibrary.eachLinePixForStar(dataPixels, mWidth);
            drv.bytes(cmd);
    }
}
