/*
 * Holds the display labels for the graphics command choices. Each position matches the case of the
 * same number in EscGeneral.graphics(): position 0 is the default GS v 0 encoder, and position 12,
 * for example, is GS 8 L.
 */
package jalvivia.sdk.drivers;

import java.util.ArrayList;

public class EscGraphicsCommandList extends ArrayList<String> {

    public EscGraphicsCommandList() {
        add("GS v 0 - default");
        add("ESC * 33 - (24 dot)If GSv0 does not work");
        add("GS * - Attention! Read the printer manual before.");
        add("ESC X - STAR (24 dot) fine density bit image");
        add("ESC X 4 - STAR Define user-defined bit image ");
        add("ESC k - STAR (24 dot) fine density bit image");
        add("ESC * 39 - Epson 180x180 dpi");
        add("ESC * 0 - (8 dot) matrix printers");
        add("ESC * 5 - (8 dot) matrix printers");
        add("ESC * 73 - 48 dots printers");
        add("");
        add("GSv0 Alternative ");
        add("GS 8 L - Epson modern ");
        add("GS ( L - Epson modern ");
        add("ESC * a - raster format ");
        add("");
    }
}
