package jalvivia.sdk.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GraphLibraryTest {

    @Test
    public void rasterAndColumnPacking() {
        // 16 x 2 dots, one byte per dot; the stale third row must not be read
        byte[] pix = {
                1, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 0, 0, 0, 0,
                0, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1,
                1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1};
        assertArrayEquals(new byte[]{(byte) 0x81, (byte) 0xF0, 0x40, 0x01}, GraphLibrary.rasterFormat(pix, 16, 2));
        // columns of one byte, top dot in the high bit: column 0 has rows 0 and 2, columns 1 and 15 rows 1 and 2
        byte[] columns = GraphLibrary.graphicsFormat(pix, 16, 3, 1);
        assertEquals((byte) 0xA0, columns[0]);
        assertEquals((byte) 0x60, columns[1]);
        assertEquals((byte) 0x60, columns[15]);
    }

    @Test
    public void greyAndDithering() {
        Bitmap red = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        int grey = GraphLibrary.toGrayscale(red).getPixel(0, 0);
        assertEquals(Color.red(grey), Color.green(grey));
        assertEquals(Color.red(grey), Color.blue(grey));

        // half grey dithers (Floyd-Steinberg) to every other dot; white, transparent and black
        // stay as they are under the plain threshold
        int[] half = new int[8];
        java.util.Arrays.fill(half, Color.rgb(128, 128, 128));
        byte[] mas = GraphLibrary.dithering(half, 2, 4, 0, null);
        int black = 0;
        for (byte b : mas) black += b;
        assertEquals(4, black);
        assertArrayEquals(new byte[]{0, 0, 1}, GraphLibrary.dithering(new int[]{Color.WHITE, Color.TRANSPARENT, Color.BLACK}, 1, 3, 9, null));
    }
}
