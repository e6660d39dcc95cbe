/*
 * How a QR code is drawn: module size in printer dots (multiply) and alignment (left, center,
 * right). Parcelable so it can travel in instance state; Gson writes its fields.
 */
package jalvivia.api.attributes;

import android.os.Parcel;
import android.os.Parcelable;

public class AttributesQRcode implements Parcelable {

    private int multiply = 3;
    private String alignment = "left";

    public AttributesQRcode() {
    }

    protected AttributesQRcode(Parcel in) {
        multiply = in.readInt();
        alignment = in.readString();
    }

    public static final Creator<AttributesQRcode> CREATOR = new Creator<AttributesQRcode>() {
        @Override
        public AttributesQRcode createFromParcel(Parcel in) {
            return new AttributesQRcode(in);
        }

        @Override
        public AttributesQRcode[] newArray(int size) {
            return new AttributesQRcode[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(multiply);
        dest.writeString(alignment);
    }

    public int getMultiply() {
        return multiply;
    }

    public void setMultiply(int multiply) {
        this.multiply = multiply;
    }

    public String getAlignment() {
        return alignment;
    }

    public void setAlignment(String alignment) {
        this.alignment = alignment;
    }
}
