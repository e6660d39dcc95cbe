/*
 * "image": an encoded image (PNG, JPEG ...) as Base64 text, with its attributes.
 */
package jalvivia.api.command;

import jalvivia.api.attributes.AttributesImage;

/**
 * Image step built by setters. The no-argument constructor sets only the key, so base64 and
 * attributesImage stay null until they are set.
 */
public class CommandImageInBase64 extends JalviviaCommand {

    private String base64;
    private AttributesImage attributesImage;

    public CommandImageInBase64() {
        super("image");
    }

    public void setBase64(String base64) {
        this.base64 = base64;
    }

    public void setAttributesImage(AttributesImage attributesImage) {
        this.attributesImage = attributesImage;
    }

    public String getBase64() {
        return base64;
    }

    /**
     * Null here makes the service's print job use the job's default image attributes, and if those
     * are null too, a new AttributesImage().
     */
    public AttributesImage getAttributesImage() {
        return attributesImage;
    }
}
