/*
 * "pdf64": a PDF document as Base64 text; its pages are printed as images.
 */
package jalvivia.api.command;

import jalvivia.api.attributes.AttributesImage;
import jalvivia.api.attributes.AttributesPdf;

public class CommandPdfInBase64 extends JalviviaCommand {

    private String base64;
    private AttributesPdf attributesPdf;
    private AttributesImage attributesImage;

    public CommandPdfInBase64() {
        super("pdf64");
    }

    public String getBase64() {
        return base64;
    }

    public AttributesPdf getAttributesPdf() {
        return attributesPdf;
    }

    public AttributesImage getAttributesImage() {
        return attributesImage;
    }
}
