/*
 * Supplies the pixels of one printer-font glyph, cut from strip bitmaps that are decoded from
 * drawable resources and cached in static fields shared by every caller. getPixels first reloads
 * the two ASCII strips when the size changes. It then reloads the regular and bold upper strips
 * when the code page or size changes, records the pair it loaded, and copies one cell from the
 * strip chosen by code range and the emulator's bold flag. Codes 0–127 come from the ASCII strips,
 * and codes 128 and up come from the code-page strips.
 */
package jalvivia.sdk.emulator.escpos;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.Objects;

import jalvivia.sdk.R;

/**
 * The class has no instance state, so a reload made for one caller replaces the glyphs that every
 * caller sees.
 */
class BitmapFont {

    /**
     * Regular strip for codes 128 and up in the current code page; it is null before the first
     * call, which forces the first load.
     */
    static private Bitmap bitmap;
    /**
     * Regular and bold ASCII strips depend only on the size, not on the code page, so a code-page
     * switch alone keeps them.
     */
    static private Bitmap bitmap_ascii;
    static private Bitmap bitmap_ascii_bold;
    static private Bitmap bitmap_b;
    /**
     * Code page and size the cached strips were decoded for; -1 differs from any non-negative
     * size, so the first call with such a size loads the ASCII strips.
     */
    static private String fontCp = "unknown";
    static private int fontSize = -1;

    /**
     * Returns char_width*char_height pixel values in row-major order for one glyph. Size 0 selects
     * the 12x32 cell and any other value the 9x22 cell. Whenever a reload is needed the emulator
     * must have a context, otherwise requireNonNull throws.
     */
    static int[] getPixels(int char_code, EscPosEmulator emulator, int averageFontSize) {

        if (averageFontSize != fontSize) { // font change - reload all

            // Old strips are recycled before they are replaced, so their native pixel memory is
            // released without waiting for collection.
            if (bitmap_ascii != null) {
                bitmap_ascii.recycle();
                bitmap_ascii = null;
            }
            if (bitmap_ascii_bold != null) {
                bitmap_ascii_bold.recycle();
                bitmap_ascii_bold = null;
            }


            // Size 0 uses the a-suffixed resources and every other size the b-suffixed ones; the
            // same split repeats for each code page below.
            if (averageFontSize == 0) {
                bitmap_ascii = BitmapFactory.decodeResource(Objects.requireNonNull(emulator.getContext()).getResources(), R.drawable.ascii_ar);
                bitmap_ascii_bold = BitmapFactory.decodeResource(Objects.requireNonNull(emulator.getContext()).getResources(), R.drawable.ascii_ab);
            }else{
                bitmap_ascii = BitmapFactory.decodeResource(Objects.requireNonNull(emulator.getContext()).getResources(), R.drawable.ascii_br);
                bitmap_ascii_bold = BitmapFactory.decodeResource(Objects.requireNonNull(emulator.getContext()).getResources(), R.drawable.ascii_bb);
            }

        }

        int char_width;
        int char_height;


        // This test still sees the old fontSize because fontSize is only updated after both
        // checks, so a size change reloads the ASCII strips and the code-page strips in the same
        // call.
        if ((bitmap == null) || !(emulator.codePageName.equals(fontCp)) || (averageFontSize != fontSize)) {

            int resIdB;
            int resId;

            // Each listed name maps to a regular and bold resource pair; any other name falls
            // through to the cp437 pair.
            switch (emulator.codePageName) {
                case "cp1251":
                    if (averageFontSize == 0) {
                        resId = R.drawable.cp1251_ar;
                        resIdB = R.drawable.cp1251_ab;
                    }else{
                        resId = R.drawable.cp1251_br;
                        resIdB = R.drawable.cp1251_bb;
                    }
                    break;

                case "cp1252":
                    if (averageFontSize == 0) {
                        resId = R.drawable.cp1252_ar;
                        resIdB = R.drawable.cp1252_ab;
                    }else{
                        resId = R.drawable.cp1252_br;
                        resIdB = R.drawable.cp1252_bb;
                    }
                    break;

                case "cp1253":
                    if (averageFontSize == 0) {
                        resId = R.drawable.cp1253_ar;
                        resIdB = R.drawable.cp1253_ab;
                    }else{
                        resId = R.drawable.cp1253_br;
                        resIdB = R.drawable.cp1253_bb;
                    }
                    break;

                case "cp1257":
                    if (averageFontSize == 0) {
                        resId = R.drawable.cp1257_ar;
                        resIdB = R.drawable.cp1257_ab;
                    }else{
                        resId = R.drawable.cp1257_br;
                        resIdB = R.drawable.cp1257_bb;
                    }
                    break;

                case "cp850":
                    if (averageFontSize == 0) {
                        resId = R.drawable.cp850_ar;
                        resIdB = R.drawable.cp850_ab;
                    }else{
                        resId = R.drawable.cp850_br;
                        resIdB = R.drawable.cp850_bb;
                    }
                    break;
                case "cp852":
                    if (averageFontSize == 0) {
                        resId = R.drawable.cp852_ar;
                        resIdB = R.drawable.cp852_ab;
                    }else{
                        resId = R.drawable.cp852_br;
                        resIdB = R.drawable.cp852_bb;
                    }
                    break;
                case "cp858":
                    if (averageFontSize == 0) {
                        resId = R.drawable.cp858_ar;
                        resIdB = R.drawable.cp858_ab;
                    }else{
                        resId = R.drawable.cp858_br;
                        resIdB = R.drawable.cp858_bb;
                    }
                    break;
                case "cp866":
                    if (averageFontSize == 0) {
                        resId = R.drawable.cp866_ar;
                        resIdB = R.drawable.cp866_ab;
                    }else{
                        resId = R.drawable.cp866_br;
                        resIdB = R.drawable.cp866_bb;
                    }
                    break;
                case "cp863":
                    if (averageFontSize == 0) {
                        resId = R.drawable.cp863_ar;
                        resIdB = R.drawable.cp863_ab;
                    }else{
                        resId = R.drawable.cp863_br;
                        resIdB = R.drawable.cp863_bb;
                    }
                    break;

                case "cp865":
                    if (averageFontSize == 0) {
                        resId = R.drawable.cp865_ar;
                        resIdB = R.drawable.cp865_ab;
                    }else{
                        resId = R.drawable.cp865_br;
                        resIdB = R.drawable.cp865_bb;
                    }
                    break;
                case "cp860":
                    if (averageFontSize == 0) {
                        resId = R.drawable.cp860_ar;
                        resIdB = R.drawable.cp860_ab;
                    }else{
                        resId = R.drawable.cp860_br;
                        resIdB = R.drawable.cp860_bb;
                    }
                    break;
                case "cp775":
                    if (averageFontSize == 0) {
                        resId = R.drawable.cp775_ar;
                        resIdB = R.drawable.cp775_ab;
                    }else{
                        resId = R.drawable.cp775_br;
                        resIdB = R.drawable.cp775_bb;
                    }
                    break;
                case "cp737":
                    if (averageFontSize == 0) {
                        resId = R.drawable.cp737_ar;
                        resIdB = R.drawable.cp737_ab;
                    }else{
                        resId = R.drawable.cp737_br;
                        resIdB = R.drawable.cp737_bb;
                    }
                    break;
                default:
                    if (averageFontSize == 0) {
                        resId = R.drawable.cp437_ar;
                        resIdB = R.drawable.cp437_ab;
                    }else{
                        resId = R.drawable.cp437_br;
                        resIdB = R.drawable.cp437_bb;
                    }
                    break;
            }

            // Both strips are replaced together from the same chosen pair, so bitmap and bitmap_b
            // always match one code page and size.
            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }

            if (bitmap_b != null) {
                bitmap_b.recycle();
                bitmap_b = null;
            }

            bitmap = BitmapFactory.decodeResource(Objects.requireNonNull(emulator.getContext()).getResources(), resId);
            bitmap_b = BitmapFactory.decodeResource(Objects.requireNonNull(emulator.getContext()).getResources(), resIdB);

        }

        // This is recorded unconditionally, after both reload checks; doing it earlier would make
        // the checks compare against the new values and skip reloads.
        fontCp = emulator.codePageName;
        fontSize = averageFontSize;



        // Each glyph is read as a char_width-wide block starting at x = code * char_width,
        // covering rows 0 to char_height-1 of its strip.
        if(averageFontSize == 0){
            char_width = 12;
            char_height = 32;
        }else{
            char_width = 9;
            char_height = 22;
        }



        // The stride passed below equals char_width, so the array holds exactly one cell with no
        // padding; at size 0 that is 12*32 = 384 values.
        int[] pixels = new int[char_width * char_height];

        // For example, code 65 at size 0 reads columns 780 to 791 of an ASCII strip (65*12 = 780).
        if (char_code < 128) {
            if (emulator.bold) {
                bitmap_ascii_bold.getPixels(pixels, 0, char_width, char_code * char_width, 0, char_width, char_height);
                return pixels;
            } else {
                bitmap_ascii.getPixels(pixels, 0, char_width, char_code * char_width, 0, char_width, char_height);
                return pixels;
            }

        }

        // The code-page strip starts with code 128. For example, code 200 at a non-zero size reads
        // from x = (200-128)*9 = 648.
        char_code -= 128;
        if (emulator.bold) {
            bitmap_b.getPixels(pixels, 0, char_width, char_code * char_width, 0, char_width, char_height);
        } else {
            bitmap.getPixels(pixels, 0, char_width, char_code * char_width, 0, char_width, char_height);
        }
        return pixels;
    }


}
