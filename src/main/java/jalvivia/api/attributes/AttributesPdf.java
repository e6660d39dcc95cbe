/*
 * How a PDF is printed: page (-1 for all pages, else the page index), rotation in degrees, width
 * truncate mode, roll paper, cropping of the top and of a frame (with their sizes), clearing of a
 * viewer's header and footer, and a paper cut after each page. Parcelable so it can travel in
 * Intent extras and fragment arguments; Gson writes its fields.
 */
package jalvivia.api.attributes;

import android.os.Parcel;
import android.os.Parcelable;

public class AttributesPdf implements Parcelable {

    /**
     * With these defaults every page is printed unrotated, with nothing cropped, cleared or cut.
     */
    private int page = -1;
    private int rotate = 0;
    private int widthTruncateMode = 0;
    private boolean roll = false;
    private boolean cutTop = false;
    private int cutTopVal = 0;
    private boolean cutFrame = false;
    private int cutFrameVal = 0;
    private boolean clearHeaderAndFooter = false;
    private boolean paperCutAfterEachPage = false;

    public AttributesPdf() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them. A Parcel carries no names,
     * so adding or moving a field in one method without the other shifts every later value.
     * Booleans arrive as one byte each, and any nonzero byte reads as true.
     */
    protected AttributesPdf(Parcel in) {
        page = in.readInt();
        rotate = in.readInt();
        widthTruncateMode = in.readInt();
        roll = in.readByte() != 0;
        cutTop = in.readByte() != 0;
        cutTopVal = in.readInt();
        cutFrame = in.readByte() != 0;
        cutFrameVal = in.readInt();
        clearHeaderAndFooter = in.readByte() != 0;
        paperCutAfterEachPage = in.readByte() != 0;
    }

    /**
     * Android looks this field up by name to rebuild the object from a Parcel, for example when it
     * comes out of Intent extras.
     */
    public static final Creator<AttributesPdf> CREATOR = new Creator<AttributesPdf>() {
        @Override
        public AttributesPdf createFromParcel(Parcel in) {
            return new AttributesPdf(in);
        }

        @Override
        public AttributesPdf[] newArray(int size) {
            return new AttributesPdf[size];
        }
    };

    /**
     * 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here is the wire format: the int page comes first and paperCutAfterEachPage
        // comes last.
        dest.writeInt(page);
        dest.writeInt(rotate);
        dest.writeInt(widthTruncateMode);
        dest.writeByte((byte) (roll ? 1 : 0));
        dest.writeByte((byte) (cutTop ? 1 : 0));
        dest.writeInt(cutTopVal);
        dest.writeByte((byte) (cutFrame ? 1 : 0));
        dest.writeInt(cutFrameVal);
        dest.writeByte((byte) (clearHeaderAndFooter ? 1 : 0));
        dest.writeByte((byte) (paperCutAfterEachPage ? 1 : 0));
    }

    /**
     * Takes -1 or a page index; no range is checked here.
     */
    public void setPage(int page) {
        this.page = page;
    }

    public int getRotate() {
        return rotate;
    }

    public void setRotate(int rotate) {
        this.rotate = rotate;
    }

    public int getWidthTruncateMode() {
        return widthTruncateMode;
    }

    public void setWidthTruncateMode(int widthTruncateMode) {
        this.widthTruncateMode = widthTruncateMode;
    }

    public void setRoll(boolean roll) {
        this.roll = roll;
    }

    public void setCutTop(boolean cutTop) {
        this.cutTop = cutTop;
    }

    /**
     * Stored even when cutTop is false. Both values travel on their own in the Parcel and in the
     * JSON.
     */
    public void setCutTopVal(int cutTopVal) {
        this.cutTopVal = cutTopVal;
    }

    public void setCutFrame(boolean cutFrame) {
        this.cutFrame = cutFrame;
    }

    public void setCutFrameVal(int cutFrameVal) {
        this.cutFrameVal = cutFrameVal;
    }

    public void setClearHeaderAndFooter(boolean clearHeaderAndFooter) {
        this.clearHeaderAndFooter = clearHeaderAndFooter;
    }

    public void setPaperCutAfterEachPage(boolean paperCutAfterEachPage) {
        this.paperCutAfterEachPage = paperCutAfterEachPage;
    }

    /**
     * Returns -1 unless setPage or a Parcel has set another value.
     */
    public int getPage() {
        return page;
    }

    public boolean isPaperCutAfterEachPage() {
        return paperCutAfterEachPage;
    }
}
