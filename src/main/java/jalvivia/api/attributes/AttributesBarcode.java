/*
 * How a barcode is drawn: type (upc_a, upc_e, ean13, ean8, code39, itf, codabar, code93, code128,
 * gs1_128, databar_omni, databar_trunc, databar_limit, databar_expand), module width and height in
 * printer dots, HRI font (1 or 2) and HRI position (none, above, below, both), alignment. The
 * defaults are those of an ESC/POS printer after reset (width 3, height 162, font A, no HRI); the
 * type has none. Parcelable so it can travel in instance state; Gson writes its fields.
 */
package jalvivia.api.attributes;

import android.os.Parcel;
import android.os.Parcelable;

public class AttributesBarcode implements Parcelable {

    private String type = null;
    private int width = 3;
    private int height = 162;
    private int font = 1;
    private String hri = "none";
    private String alignment = "left";

    public AttributesBarcode() {
    }

    protected AttributesBarcode(Parcel in) {
        type = in.readString();
        width = in.readInt();
        height = in.readInt();
        font = in.readInt();
        hri = in.readString();
        alignment = in.readString();
    }

    public static final Creator<AttributesBarcode> CREATOR = new Creator<AttributesBarcode>() {
        @Override
        public AttributesBarcode createFromParcel(Parcel in) {
            return new AttributesBarcode(in);
        }

        @Override
        public AttributesBarcode[] newArray(int size) {
            return new AttributesBarcode[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(font);
        dest.writeString(hri);
        dest.writeString(alignment);
    }

    public String getType() {
        return type;
    }

    public AttributesBarcode setType(String type) {
        this.type = type;
        return this;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getFont() {
        return font;
    }

    public void setFont(int font) {
        this.font = font;
    }

    public String getHri() {
        return hri;
    }

    public void setHri(String hri) {
        this.hri = hri;
    }

    public String getAlignment() {
        return alignment;
    }

    public void setAlignment(String alignment) {
        this.alignment = alignment;
    }
}
