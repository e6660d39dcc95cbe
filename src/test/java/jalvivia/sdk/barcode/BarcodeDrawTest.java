/*
 * Draws a Code 128, an EAN-13 and a QR symbol through BarCodeDraw and QrCodeDraw and checks each
 * one pixel by pixel against an Okapi Barcode symbol built from the same content. It also checks
 * that bad input reaches AlignedBarcodeTask's result as an error and not as a bitmap. Barcodes are
 * compared along one row, with the reference's horizontal quiet zone added to each bar. The QR
 * code is compared at the centre of each module block.
 */
package jalvivia.sdk.barcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Color;

import app.barcode.BarcodeFactory;
import app.render.AlignedBarcodeTask;

import jalvivia.api.attributes.AttributesBarcode;
import jalvivia.api.attributes.AttributesQRcode;
import jalvivia.api.command.CommandBarcode;
import jalvivia.api.command.CommandQRcode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import uk.org.okapibarcode.backend.Ean;
import uk.org.okapibarcode.backend.QrCode;
import uk.org.okapibarcode.backend.Symbol;
import uk.org.okapibarcode.graphics.Rectangle;

/** Barcodes and QR codes are drawn module for module as the library encodes the same data. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BarcodeDrawTest {

    /**
     * The references below get module width 2 and bar height 40, so this helper must keep the same
     * two values or every pixel comparison shifts.
     */
    private static CommandBarcode barcode(String type, String data) {
        AttributesBarcode a = new AttributesBarcode().setType(type);
        a.setWidth(2);
        a.setHeight(40);
        a.setHri("none");
        return new CommandBarcode(data, a);
    }

    /** Row y of the bitmap is ink exactly where the reference symbol has a bar. */
    private static void assertRowFollows(Symbol reference, Bitmap bm, int y) {
        // Widths are checked first, because a bitmap of another width would make the per-dot loop
        // compare shifted bars.
        assertEquals(reference.getWidth(), bm.getWidth());
        for (int x = 0; x < bm.getWidth(); x++) {
            boolean bar = false;
            for (Rectangle r : reference.getRectangles()) {
                // The quiet zone is added to each rectangle's x, so bars are compared at their
                // place in the full bitmap width, while y is used unchanged.
                double rx = r.x + reference.getQuietZoneHorizontal();
                // The interval is half open: a bar at rx 10 with width 2 covers dots 10 and 11,
                // but not 12.
                if (x >= rx && x < rx + r.width && y >= r.y && y < r.y + r.height) bar = true;
            }
            assertEquals("x=" + x, bar ? Color.BLACK : Color.WHITE, bm.getPixel(x, y));
        }
    }

    @Test
    public void code128AndEan13FollowTheirEncoding() {
        Bitmap code128 = BarCodeDraw.drawCode(barcode("code128", "Hello-42"), 0, Color.WHITE, Color.BLACK);
        Symbol ref = BarcodeFactory.createEncoder(20);
        ref.setModuleWidth(2);
        ref.setBarHeight(40);
        ref.setContent("Hello-42");
        // Row 20 lies inside every bar of height 40 that starts at y 0.
        assertRowFollows(ref, code128, 20);

        // the check digit given with the data is dropped and computed again
        Bitmap ean = BarCodeDraw.drawCode(barcode("ean13", "4006381333931"), 0, Color.WHITE, Color.BLACK);
        Ean refEan = new Ean();
        refEan.setMode(Ean.Mode.EAN13);
        refEan.setModuleWidth(2);
        refEan.setBarHeight(40);
        // The reference gets only the first 12 of the 13 digits the drawn command got, so a match
        // shows that the drawing does not depend on the digit that was passed in.
        refEan.setContent("400638133393");
        assertRowFollows(refEan, ean, 20);
    }

    @Test
    public void qrCodeModulesFollowTheEncoding() {
        AttributesQRcode a = new AttributesQRcode();
        // Each module becomes a 4 by 4 dot block, so the bitmap is 4 times the reference width.
        a.setMultiply(4);
        Bitmap bm = QrCodeDraw.drawQR(new CommandQRcode("https://example.org/?q=1", a), 0, Color.WHITE, Color.BLACK);
        QrCode ref = new QrCode();
        ref.setContent("https://example.org/?q=1");
        assertEquals(ref.getWidth() * 4, bm.getWidth());
        // Holds one flag per module, with rows indexed first, filled from the rectangles' double
        // bounds cast to int.
        boolean[][] dark = new boolean[ref.getHeight()][ref.getWidth()];
        for (Rectangle r : ref.getRectangles()) {
            for (int y = (int) r.y; y < r.y + r.height; y++) {
                for (int x = (int) r.x; x < r.x + r.width; x++) dark[y][x] = true;
            }
        }
        for (int y = 0; y < dark.length; y++) {
            for (int x = 0; x < dark[y].length; x++) {
                // Each module is sampled at its block centre, away from the edges: module (3, 5)
                // is read at dot (14, 22).
                assertEquals(x + "," + y, dark[y][x] ? Color.BLACK : Color.WHITE, bm.getPixel(x * 4 + 2, y * 4 + 2));
            }
        }
        // too narrow for one dot per module: no bitmap
        assertNull(QrCodeDraw.drawQR(new CommandQRcode("https://example.org/?q=1", a), ref.getWidth() - 1, Color.WHITE, Color.BLACK));
    }

    @Test
    public void badInputGivesTheTaskError() {
        AttributesBarcode a = new AttributesBarcode().setType("ean13");
        // call() runs the task on this thread and returns the result directly, so no waiting is
        // needed.
        AlignedBarcodeTask.BarcodeResult letters = new AlignedBarcodeTask("ABC", a, RuntimeEnvironment.getApplication()).call();
        assertNull(letters.bitmap);
        assertNotNull(letters.errorMessage);

        AlignedBarcodeTask.BarcodeResult unknown = new AlignedBarcodeTask("123", new AttributesBarcode().setType("nope"), RuntimeEnvironment.getApplication()).call();
        // Ties the test to the exact wording of the message for an unknown type.
        assertEquals("Barcode is null", unknown.errorMessage);
    }
}
