/*
 * "stream": a file given by its Uri and what it holds (prn, txt, image, pdf ...); the service
 * reads it. The Uri is kept as a String, which Gson can write. Attributes that are not set leave
 * the job's default ones to the service.
 */
package jalvivia.api.command;

import android.os.Parcelable;

import jalvivia.api.Constant;
import jalvivia.api.attributes.AttributesImage;
import jalvivia.api.attributes.AttributesPdf;
import jalvivia.api.attributes.AttributesString;

public class CommandParcelable extends JalviviaCommand {

    private String uri;
    private Constant.JALVIVIA_CONTENT_TYPE contentType;
    private AttributesString attributesString;
    private AttributesImage attributesImage;
    private AttributesPdf attributesPdf;

    public CommandParcelable() {
        super("stream");
    }

    public CommandParcelable(Parcelable uri, Constant.JALVIVIA_CONTENT_TYPE contentType) {
        this();
        this.uri = uri.toString();
        this.contentType = contentType;
    }

    public void setAttributesString(AttributesString attributesString) {
        this.attributesString = attributesString;
    }

    public void setAttributesImage(AttributesImage attributesImage) {
        this.attributesImage = attributesImage;
    }

    public void setAttributesPdf(AttributesPdf attributesPdf) {
        this.attributesPdf = attributesPdf;
    }

    public String getUri() {
        return uri;
    }

    public Constant.JALVIVIA_CONTENT_TYPE getContentType() {
        return contentType;
    }

    public AttributesString getAttributesString() {
        return attributesString;
    }

    public AttributesImage getAttributesImage() {
        return attributesImage;
    }

    public AttributesPdf getAttributesPdf() {
        return attributesPdf;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }
}
