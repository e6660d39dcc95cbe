/*
 * "qrcode": data with the QR code attributes it is drawn with.
 */
package jalvivia.api.command;

import jalvivia.api.attributes.AttributesQRcode;

/**
 * QR code step. The service's print job passes this object unchanged to the driver's qrcode, with
 * no default attributes filled in.
 */
public class CommandQRcode extends JalviviaCommand {

    private String data;
    private AttributesQRcode attributesQRcode;

    public CommandQRcode() {
        super("qrcode");
    }

    public CommandQRcode(String data, AttributesQRcode attributesQRcode) {
        this();
        this.data = data;
        this.attributesQRcode = attributesQRcode;
    }

    public String getData() {
        return data;
    }

    /**
     * Both attribute getters dereference attributesQRcode, so they throw NullPointerException
     * while it is null, as after the no-argument constructor.
     */
    public int getMultiply() {
        return attributesQRcode.getMultiply();
    }

    public String getAlignment() {
        return attributesQRcode.getAlignment();
    }
}
