/*
 * How an image is printed: graphic filter (the dithering mode), scale in sixteenths of the print
 * width (16 is the full width), whether a narrower image is stretched to that width (doScale; a
 * wider one is always shrunk), inverse colours, rotation, squeezing and alignment (left, center,
 * right). Parcelable so it can travel in Intent extras and instance state; Gson writes its fields.
 */
package jalvivia.api.attributes;

import android.os.Parcel;
import android.os.Parcelable;

public class AttributesImage implements Parcelable {

    private int graphicFilter;
    private int scale = 16;
    private boolean doScale = true;
    private boolean inverseColor = false;
    private boolean rotateImage = false;
    private boolean squeezeImage = false;
    private String alignment = "left";

    public AttributesImage() {
        this(1);
    }

    public AttributesImage(int graphicFilter) {
        this.graphicFilter = graphicFilter;
    }

    protected AttributesImage(Parcel in) {
        graphicFilter = in.readInt();
        scale = in.readInt();
        doScale = in.readByte() != 0;
        inverseColor = in.readByte() != 0;
        rotateImage = in.readByte() != 0;
        squeezeImage = in.readByte() != 0;
        alignment = in.readString();
    }

    public static final Creator<AttributesImage> CREATOR = new Creator<AttributesImage>() {
        @Override
        public AttributesImage createFromParcel(Parcel in) {
            return new AttributesImage(in);
        }

        @Override
        public AttributesImage[] newArray(int size) {
            return new AttributesImage[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(graphicFilter);
        dest.writeInt(scale);
        dest.writeByte((byte) (doScale ? 1 : 0));
        dest.writeByte((byte) (inverseColor ? 1 : 0));
        dest.writeByte((byte) (rotateImage ? 1 : 0));
        dest.writeByte((byte) (squeezeImage ? 1 : 0));
        dest.writeString(alignment);
    }

    public int getGraphicFilter() {
        return graphicFilter;
    }

    public void setGraphicFilter(int graphicFilter) {
        this.graphicFilter = graphicFilter;
    }

    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public boolean isDoScale() {
        return doScale;
    }

    public AttributesImage setDoScale(boolean doScale) {
        this.doScale = doScale;
        return this;
    }

    public boolean isInverseColor() {
        return inverseColor;
    }

    public void setInverseColor(boolean inverseColor) {
        this.inverseColor = inverseColor;
    }

    public boolean isRotateImage() {
        return rotateImage;
    }

    public void setRotateImage(boolean rotateImage) {
        this.rotateImage = rotateImage;
    }

    public boolean isSqueezeImage() {
        return squeezeImage;
    }

    public void setSqueezeImage(boolean squeezeImage) {
        this.squeezeImage = squeezeImage;
    }

    public String getAlignment() {
        return alignment;
    }

    public void setAlignment(String alignment) {
        this.alignment = alignment;
    }
}
