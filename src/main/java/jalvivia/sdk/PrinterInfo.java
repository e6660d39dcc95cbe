/*
 * A saved printer as IJalviViaPrintService.getPrinters reports it: its name and description.
 */
package jalvivia.sdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Crosses process boundaries as a Parcelable; the no-argument constructor leaves both fields null,
 * and writeString and readString carry a null through unchanged.
 */
public class PrinterInfo implements Parcelable {
    public String name;
    public String description;

    public PrinterInfo() {
    }

    /**
     * Reads name, then description, in the same order that writeToParcel writes them; changing one
     * order without the other would swap the two values.
     */
    protected PrinterInfo(Parcel in) {
        name = in.readString();
        description = in.readString();
    }

    public static final Creator<PrinterInfo> CREATOR = new Creator<PrinterInfo>() {
        @Override
        public PrinterInfo createFromParcel(Parcel in) {
            return new PrinterInfo(in);
        }

        @Override
        public PrinterInfo[] newArray(int size) {
            return new PrinterInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(description);
    }
}
