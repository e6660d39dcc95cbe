/*
 * How a text is printed: printer font (0 printer default, 1 font A, 2 font B, 3 font C, 4 TrueType
 * at truetypeFontSize), characters per inch and international character set (0 leaves the
 * printer's own), bold, underline, double width and height, alignment (left, center, right).
 * Parcelable so it can travel in Intent extras and instance state; Gson writes its fields.
 */
package jalvivia.api.attributes;

import android.os.Parcel;
import android.os.Parcelable;

public class AttributesString implements Parcelable {

    /**
     * printerFont 0 makes isFontA, isFontB and isFontC all false, and so does 4 for TrueType.
     */
    private int printerFont = 0;
    private int fontsCpi = 0;
    private int internationalChars = 0;
    /**
     * Stored and sent whatever the value of printerFont.
     */
    private int truetypeFontSize = 21;
    private boolean bold = false;
    private boolean underline = false;
    private boolean doubleWidth = false;
    private boolean doubleHeight = false;
    private String alignment = "left";

    public AttributesString() {
    }

    /**
     * Mirrors writeToParcel field for field: four ints, then four booleans as single bytes
     * (nonzero is true), then alignment. A change to one order must be made in the other as well.
     */
    protected AttributesString(Parcel in) {
        printerFont = in.readInt();
        fontsCpi = in.readInt();
        internationalChars = in.readInt();
        truetypeFontSize = in.readInt();
        bold = in.readByte() != 0;
        underline = in.readByte() != 0;
        doubleWidth = in.readByte() != 0;
        doubleHeight = in.readByte() != 0;
        alignment = in.readString();
    }

    /**
     * Found by name when an AttributesString is read back from a Parcel, as in Intent extras or
     * saved instance state.
     */
    public static final Creator<AttributesString> CREATOR = new Creator<AttributesString>() {
        @Override
        public AttributesString createFromParcel(Parcel in) {
            return new AttributesString(in);
        }

        @Override
        public AttributesString[] newArray(int size) {
            return new AttributesString[size];
        }
    };

    /**
     * 0 because nothing here is a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(printerFont);
        dest.writeInt(fontsCpi);
        dest.writeInt(internationalChars);
        dest.writeInt(truetypeFontSize);
        dest.writeByte((byte) (bold ? 1 : 0));
        dest.writeByte((byte) (underline ? 1 : 0));
        dest.writeByte((byte) (doubleWidth ? 1 : 0));
        dest.writeByte((byte) (doubleHeight ? 1 : 0));
        dest.writeString(alignment);
    }

    /**
     * A copy, so a caller can change it (e.g. its alignment) without touching this one.
     */
    public AttributesString build() {
        // Starts from a default object and then overwrites every field. A field added to the class
        // but not copied here would quietly fall back to its default in the copy;
        // truetypeFontSize, for example, would become 21.
        AttributesString a = new AttributesString();
        a.printerFont = printerFont;
        a.fontsCpi = fontsCpi;
        a.internationalChars = internationalChars;
        a.truetypeFontSize = truetypeFontSize;
        a.bold = bold;
        a.underline = underline;
        a.doubleWidth = doubleWidth;
        a.doubleHeight = doubleHeight;
        // Strings are immutable, so sharing the reference keeps the copy independent.
        a.alignment = alignment;
        return a;
    }

    public int getPrinterFont() {
        return printerFont;
    }

    public void setPrinterFont(int printerFont) {
        this.printerFont = printerFont;
    }

    /**
     * Example: printerFont 2 gives isFontA false, isFontB true and isFontC false. Nothing keeps
     * printerFont within 0 to 4.
     */
    public boolean isFontA() {
        return printerFont == 1;
    }

    public boolean isFontB() {
        return printerFont == 2;
    }

    public boolean isFontC() {
        return printerFont == 3;
    }

    public int getFontsCpi() {
        return fontsCpi;
    }

    public void setFontsCpi(int fontsCpi) {
        this.fontsCpi = fontsCpi;
    }

    public int getInternationalChars() {
        return internationalChars;
    }

    public void setInternationalChars(int internationalChars) {
        this.internationalChars = internationalChars;
    }

    public int getTruetypeFontSize() {
        return truetypeFontSize;
    }

    /**
     * Stored unchecked; it matters only when printerFont is 4.
     */
    public void setTruetypeFontSize(int truetypeFontSize) {
        this.truetypeFontSize = truetypeFontSize;
    }

    public boolean isBold() {
        return bold;
    }

    /**
     * Bold, underline and the two double sizes are independent flags, so any combination can be
     * set.
     */
    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public boolean isUnderline() {
        return underline;
    }

    public void setUnderline(boolean underline) {
        this.underline = underline;
    }

    public boolean isDoubleWidth() {
        return doubleWidth;
    }

    public void setDoubleWidth(boolean doubleWidth) {
        this.doubleWidth = doubleWidth;
    }

    public boolean isDoubleHeight() {
        return doubleHeight;
    }

    public void setDoubleHeight(boolean doubleHeight) {
        this.doubleHeight = doubleHeight;
    }

    public String getAlignment() {
        return alignment;
    }

    /**
     * Returns this so the call can be chained. For example,
     * defaults.build().setAlignment("center") gives a centred copy and leaves defaults unchanged.
     */
    public AttributesString setAlignment(String alignment) {
        this.alignment = alignment;
        return this;
    }
}
