/*
 * "barcode": data with the barcode attributes it is drawn with.
 */
package jalvivia.api.command;

import jalvivia.api.attributes.AttributesBarcode;

/**
 * Job step for a barcode. The no-argument constructor sets only the key, and data and
 * attributesBarcode stay null until they are filled from outside.
 */
public class CommandBarcode extends JalviviaCommand {

    private String data;
    private AttributesBarcode attributesBarcode;

    public CommandBarcode() {
        super("barcode");
    }

    public CommandBarcode(String data, AttributesBarcode attributesBarcode) {
        this();
        this.data = data;
        this.attributesBarcode = attributesBarcode;
    }

    public String getData() {
        return data;
    }

    /**
     * Every getter from here on reads through attributesBarcode. Each one throws
     * NullPointerException while that field is null, as after the no-argument constructor.
     */
    public String getType() {
        return attributesBarcode.getType();
    }

    public int getWidth() {
        return attributesBarcode.getWidth();
    }

    public int getHeight() {
        return attributesBarcode.getHeight();
    }

    public int getFont() {
        return attributesBarcode.getFont();
    }

    public String getHri() {
        return attributesBarcode.getHri();
    }

    public String getAlignment() {
        return attributesBarcode.getAlignment();
    }
}
