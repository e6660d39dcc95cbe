/*
 * Feeds a stream of ESC/POS commands to EscPosEmulator and steps through it until isEnd, then
 * reads the rendered picture back from the emulator's backing file. It checks the logged command
 * names, the area where the centred double-size text puts ink, the raster image dot for dot, and
 * that the barcode band equals what BarCodeDraw draws on its own.
 */
package jalvivia.sdk.emulator.escpos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import jalvivia.api.attributes.AttributesBarcode;
import jalvivia.api.command.CommandBarcode;
import jalvivia.sdk.barcode.BarCodeDraw;

/** An ESC/POS receipt is rendered to the picture the printer would print, command by command. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EscPosEmulatorTest {

    @Test
    public void receiptWithTextImageBarcodeAndCut() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // ESC ! 0x38, logged as 56, sets the size for "AB". ESC ! 0 and ESC a 0 then restore
        // normal text and left alignment, so the image and barcode that follow start at x 0.
        out.write(new byte[]{0x1B, '@', 0x1B, 'a', 1, 0x1B, '!', 0x38, 'A', 'B', 0x0A, 0x1B, '!', 0, 0x1B, 'a', 0});
        // GS v 0: 16 x 2 dots
        out.write(new byte[]{0x1D, 'v', '0', 0, 2, 0, 2, 0, (byte) 0xF0, 0x0F, (byte) 0x81, 0x00});
        // GS k 73, CODE128 in code set B
        out.write(new byte[]{0x1D, 'k', 73, 7, '{', 'B', 'H', 'e', 'l', 'l', 'o'});
        out.write(new byte[]{0x1D, 'V', 0});

        // The emulator gets code page cp437 and 384 dots a line, the width the finished bitmap is
        // expected to have.
        EscPosEmulator emulator = new EscPosEmulator(RuntimeEnvironment.getApplication(), out.toByteArray(), "cp437", 384);
        List<String> log = new ArrayList<>();
        while (!emulator.isEnd()) {
            // Cleared before each command, so a command that sets no message logs null and not the
            // previous message.
            emulator.commandMessage = null;
            PrinterCommand command = emulator.getCommand();
            command.apply(emulator);
            // The caller advances input_pointer by each command's length, for example 3 for the GS
            // V 0 bytes, so the next getCommand reads the following command.
            emulator.input_pointer += command.get_length();
            log.add(emulator.commandMessage);
        }
        Bitmap bitmap = Bitmap.createBitmap(emulator.max_dots, emulator.output_height, Bitmap.Config.ARGB_8888);
        FileChannel channel = emulator.randomAccessFile.getChannel();
        // ARGB_8888 takes 4 bytes a pixel, so a row here is 384 × 4 = 1536 bytes, and the mapping
        // covers rows times height.
        bitmap.copyPixelsFromBuffer(channel.map(FileChannel.MapMode.READ_WRITE, 0, bitmap.getRowBytes() * bitmap.getHeight()));
        // The file is closed and deleted only after the pixels have been copied out of the
        // mapping.
        emulator.randomAccessFile.close();
        emulator.file.delete();

        String joined = String.join("\n", log);
        // contains is run on the joined log, so each name may appear anywhere inside a message and
        // in any order.
        for (String name : new String[]{"ESC @", "ESC a 1", "ESC ! 56", "Text: AB", "LF", "GS v 0", "BarCode CODE128: {BHello", "GS V 0 - Cut"})
            assertTrue(name + " in\n" + joined, joined.contains(name));
        assertEquals(384, bitmap.getWidth());

        // the double size text line is 64 rows high, its two 24-dot cells centred
        boolean ink = false;
        for (int y = 0; y < 64; y++)
            for (int x = 0; x < 384; x++) {
                boolean black = bitmap.getPixel(x, y) == Color.BLACK;
                ink |= black;
                // Ink may fall only in x 168 to 215: two 24-dot cells make 48 dots, and (384 − 48)
                // / 2 = 168.
                assertTrue("x=" + x, !black || (x >= 168 && x < 216));
            }
        // Without this check, a blank text band would pass the bounds test.
        assertTrue(ink);

        // the raster image, left aligned, dot for dot
        String[] rows = {"1111000000001111", "1000000100000000"};
        // The image rows sit at y 64 and 65, directly under the text line. The data bytes are read
        // high bit first, so 0xF0 0x0F gives 1111000000001111.
        for (int y = 0; y < 2; y++)
            for (int x = 0; x < 16; x++)
                assertEquals(x + "," + y, rows[y].charAt(x) == '1' ? Color.BLACK : Color.WHITE, bitmap.getPixel(x, 64 + y));

        // the barcode as BarCodeDraw draws "Hello"
        Bitmap code = BarCodeDraw.drawCode(new CommandBarcode("Hello", new AttributesBarcode().setType("code128")), 384, -1, Color.BLACK);
        // The barcode band starts at row 66, right after the two image rows.
        for (int y = 0; y < code.getHeight(); y++)
            for (int x = 0; x < code.getWidth(); x++)
                assertEquals(x + "," + y, code.getPixel(x, y), bitmap.getPixel(x, 66 + y));
        // The page ends 2 rows below the barcode.
        assertEquals(66 + code.getHeight() + 2, bitmap.getHeight());
    }
}
