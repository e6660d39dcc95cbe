package jalvivia.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Looper;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import jalvivia.api.attributes.AttributesBarcode;
import jalvivia.api.attributes.AttributesImage;
import jalvivia.api.attributes.AttributesQRcode;
import jalvivia.api.attributes.AttributesString;
import jalvivia.api.command.CommandBarcode;
import jalvivia.api.command.CommandCut;
import jalvivia.api.command.CommandDrawLine;
import jalvivia.api.command.CommandImageInBase64;
import jalvivia.api.command.CommandLeftRightText;
import jalvivia.api.command.CommandQRcode;
import jalvivia.api.command.CommandString;
import jalvivia.sdk.dao.PrinterEntity;
import jalvivia.sdk.drivers.PosDriverInterface;
import jalvivia.sdk.drivers.PrinterDriverFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import stubs.printer.TcpPrinter;
import stubs.vendor.JiuiV5Service;

/**
 * A job runs from the driver of each profile class to a LAN printer (or a file) and arrives there
 * in that printer's language; an integrated printer's job reaches its vendor's print service.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JalviviaPrintJobTest {

    private static final byte[] ESC_TEXT = {0x1C, 0x2E, 0x1B, 0x74, 17, 0x1B, 0x21, 0x08, 0x1B, 0x61, 1,
            (byte) 0x8F, (byte) 0xE0, (byte) 0xA8, (byte) 0xA2, (byte) 0xA5, (byte) 0xE2, ' ', 'H', 'i', '\n'};
    private static final byte[] ESC_CUT = {0x1D, 0x56, 0, 0};
    private static final byte[] BLACK_ROW = new byte[12];

    static {
        Arrays.fill(BLACK_ROW, (byte) 0xFF);
    }

    /** Records how the job ended. */
    static class Callback implements JalviviaPrintJob.JalviviaPrintJobCallback {
        final PrinterEntity printer;
        final boolean free;
        String result;

        Callback(PrinterEntity printer, boolean free) {
            this.printer = printer;
            this.free = free;
        }

        public boolean isFreeVersion() { return free; }
        public int getLimitPages() { return 0; }
        public int getLimitFileSize() { return 1 << 20; }
        public PosDriverInterface driver_get(String name) { return PrinterDriverFactory.getByProfile(printer, getContext()); }
        public void showProgress(String text) { }
        public void setProgress(String idJob, float progress) { }
        public boolean isCancelled() { return false; }
        public Context getContext() { return RuntimeEnvironment.getApplication(); }
        public void jobSuccess(String idJob) { result = "success"; }
        public void jobCancelled(String idJob) { result = "cancelled"; }
        public void showError(String idJob, String text) { result = "error: " + text; }
        public boolean isPrintAfterPageCut() { return false; }
        public void print_header(PosDriverInterface driver, String template) { }
        public void print_footer(PosDriverInterface driver, String template) { }
        public void print_free_note(PosDriverInterface driver) { }
    }

    // text, line, a 48x24 black image at a quarter of the width (96x48 dots), barcode, QR code, cut
    private static JalviviaPrintJob job() {
        JalviviaPrintJob job = new JalviviaPrintJob();
        job.setIdJob("job-1");
        AttributesString bold = new AttributesString().setAlignment("center");
        bold.setBold(true);
        job.add(new CommandString("Привет Hi\n", bold));
        job.add(new CommandDrawLine('-', new AttributesString()));
        Bitmap black = Bitmap.createBitmap(48, 24, Bitmap.Config.ARGB_8888);
        black.eraseColor(0xFF000000);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        black.compress(Bitmap.CompressFormat.PNG, 100, png);
        CommandImageInBase64 image = new CommandImageInBase64();
        image.setBase64(Base64.encodeToString(png.toByteArray(), Base64.DEFAULT));
        AttributesImage quarter = new AttributesImage(0);
        quarter.setScale(4);
        image.setAttributesImage(quarter);
        job.add(image);
        job.add(new CommandBarcode("4006381333931", new AttributesBarcode().setType("ean13")));
        job.add(new CommandQRcode("https://example.com", new AttributesQRcode()));
        job.add(new CommandCut());
        return job;
    }

    private static PrinterEntity printer(String profileClass, int protocol, int port) {
        PrinterEntity p = new PrinterEntity();
        p.setProfileClass(profileClass);
        p.setProtocol(protocol);
        p.setHost("127.0.0.1");
        p.setPort(port);
        p.setPrintLanguage("ru");
        p.setCutCommand(1);
        return p;
    }

    // on a worker thread, as PrintThread runs it (the drivers refuse the main thread)
    private static String run(JalviviaPrintJob job, Callback callback) throws Exception {
        Thread t = new Thread(() -> {
            try {
                job.execute(callback);
            } catch (Exception e) {
                callback.showError(job.getIdJob(), e.getLocalizedMessage());
            }
        });
        t.start();
        // the main looper delivers service connections meanwhile
        for (int i = 0; i < 6000 && t.isAlive(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            t.join(10);
        }
        return callback.result;
    }

    private static int indexOf(byte[] data, byte[] part) {
        for (int i = 0; i + part.length <= data.length; i++)
            if (Arrays.equals(Arrays.copyOfRange(data, i, i + part.length), part)) return i;
        return -1;
    }

    private static byte[] concat(String text, byte[] bytes) {
        byte[] t = text.getBytes(StandardCharsets.US_ASCII);
        byte[] r = Arrays.copyOf(t, t.length + bytes.length);
        System.arraycopy(bytes, 0, r, t.length, bytes.length);
        return r;
    }

    @Test
    public void eachProfileClassPrintsItsLanguageToALanPrinter() throws Exception {
        byte[] packetOfRows = {2, 0, 0, (byte) 0xF0, 3};  // Paperang PRINT_DATA, 21 rows of 48 bytes
        Object[][] table = {
                // profile class, byte sequences that must arrive, first bytes, last bytes
                {"esc_general", new byte[][]{ESC_TEXT, concat("--------------------------------\n", new byte[0]),
                        {0x1D, 0x76, 0x30, 0, 48, 0, 24, 0}}, new byte[]{0x1B, 0x40}, ESC_CUT},
                {"esc_gs_v_0", new byte[][]{{0x1D, 0x76, 0x30, 0, 48, 0, 48, 0}}, new byte[]{0x1D, 0x76, 0x30, 0}, null},
                {"tspl_general", new byte[][]{"SET RIBBON OFF\r".getBytes(), "BITMAP 0,0,48,".getBytes(), "PRINT 1,1\r".getBytes()}, null, null},
                {"zpl_general", new byte[][]{"482304230448FFFFFFFFFFFFFFFFFFFFFFFF00".getBytes()}, null, null},
                {"cpcl_general", new byte[][]{"200 200 4848 48FFFFFFFFFFFFFFFFFFFFFFFF00".getBytes()}, "200 200 ".getBytes(), null},
                {"epl_general", new byte[][]{concat("\nN\n\n384\n48,48,", BLACK_ROW)}, null, "\nP\n".getBytes()},
                {"dothan_printer", new byte[][]{concat("\u001F\u002B\u0000\u000C", BLACK_ROW)}, null, null},
                {"paperang", new byte[][]{packetOfRows}, new byte[]{2, 25, 0, 4, 0, 0x21, (byte) 0x95, 0x76, 0x35}, null},
                {"paperang2", new byte[][]{packetOfRows}, new byte[]{2, 25, 0, 4, 0, 0x21, (byte) 0x95, 0x76, 0x35}, null},
        };
        for (Object[] row : table) {
            String profileClass = (String) row[0];
            File out = File.createTempFile(profileClass, ".prn");
            out.delete();
            try (TcpPrinter tcp = new TcpPrinter(0, out)) {
                assertEquals(profileClass, "success", run(job(), new Callback(printer(profileClass, 2, tcp.getPort()), false)));
                byte[] received = new byte[0];
                for (int wait = 0; wait < 50; wait++) {
                    Thread.sleep(100);
                    byte[] now = tcp.received();
                    if (now.length > 0 && now.length == received.length) break;
                    received = now;
                }
                for (byte[] part : (byte[][]) row[1])
                    assertTrue(profileClass + " sends " + Arrays.toString(part), indexOf(received, part) >= 0);
                byte[] first = (byte[]) row[2], last = (byte[]) row[3];
                if (first != null)
                    assertArrayEquals(profileClass, first, Arrays.copyOf(received, first.length));
                if (last != null)
                    assertArrayEquals(profileClass, last, Arrays.copyOfRange(received, received.length - last.length, received.length));
            }
        }
    }

    // what a job to a print-to-file printer wrote
    private static byte[] printedFile(Callback callback) throws java.io.IOException {
        return Files.readAllBytes(new File(callback.getContext().getCacheDir(), "share/jalvivia_temp_prn.prn").toPath());
    }

    // the ink's {left, right, top, bottom} in the GS v 0 rasters of a job, stacked as printed
    private static int[] inkBox(byte[] data) {
        int[] box = {Integer.MAX_VALUE, -1, Integer.MAX_VALUE, -1};
        int top = 0;
        for (int i = indexOf(data, new byte[]{0x1D, 0x76, 0x30, 0}); i >= 0; ) {
            int w = (data[i + 4] & 0xFF) + 256 * (data[i + 5] & 0xFF), h = (data[i + 6] & 0xFF) + 256 * (data[i + 7] & 0xFF);
            for (int y = 0; y < h; y++)
                for (int x = 0; x < w * 8; x++)
                    if ((data[i + 8 + y * w + x / 8] & (0x80 >> (x % 8))) != 0)
                        box = new int[]{Math.min(box[0], x), Math.max(box[1], x), Math.min(box[2], top + y), Math.max(box[3], top + y)};
            top += h;
            int next = indexOf(Arrays.copyOfRange(data, i + 8 + w * h, data.length), new byte[]{0x1D, 0x76, 0x30, 0});
            i = next < 0 ? -1 : i + 8 + w * h + next;
        }
        return box;
    }

    @Test
    public void imageOnlyPrinterDrawsALineAndLeftRightTextOnOneFullWidthRow() throws Exception {
        JalviviaPrintJob line = new JalviviaPrintJob(), leftRight = new JalviviaPrintJob();
        line.add(new CommandDrawLine('=', new AttributesString()));
        leftRight.add(new CommandLeftRightText("TOTAL", 0, new AttributesString(), "37.50", 0, new AttributesString()));
        for (JalviviaPrintJob job : new JalviviaPrintJob[]{line, leftRight}) {
            Callback callback = new Callback(printer("esc_gs_v_0", 5, 0), false);
            assertEquals("success", run(job, callback));
            int[] box = inkBox(printedFile(callback));
            // from the left edge to the right edge of the 384 dots, on one row of text
            assertTrue(Arrays.toString(box), box[0] < 12 && box[1] > 372 && box[3] - box[2] < 24);
        }
        // the ESC/POS text printer still pads the text itself
        Callback callback = new Callback(printer("esc_general", 5, 0), false);
        assertEquals("success", run(leftRight, callback));
        byte[] file = printedFile(callback);
        String text = new String(file, StandardCharsets.ISO_8859_1);
        assertTrue(text, text.contains(String.format("%-27s", "TOTAL")) && text.endsWith("37.50\n"));

        // an empty left side: the right text alone, at the right edge
        JalviviaPrintJob rightOnly = new JalviviaPrintJob();
        rightOnly.add(new CommandLeftRightText("", 0, new AttributesString(), "37.50", 0, new AttributesString()));
        callback = new Callback(printer("esc_gs_v_0", 5, 0), false);
        assertEquals("success", run(rightOnly, callback));
        int[] box = inkBox(printedFile(callback));
        assertTrue(Arrays.toString(box), box[0] > 300 && box[1] > 372);
    }

    @Test
    public void printToFileWritesTheBytes() throws Exception {
        Callback callback = new Callback(printer("esc_general", 5, 0), false);
        assertFalse(callback.driver_get(null).isConnected());
        assertEquals("success", run(job(), callback));
        byte[] file = printedFile(callback);
        // no ESC @ into a file: the job starts with its text
        assertArrayEquals(ESC_TEXT, Arrays.copyOf(file, ESC_TEXT.length));
        assertArrayEquals(ESC_CUT, Arrays.copyOfRange(file, file.length - 4, file.length));
    }

    @Test
    public void freeVersionStopsAJobWithMoreImagesThanAllowed() throws Exception {
        Callback callback = new Callback(printer("esc_general", 5, 0), true);
        String result = run(job(), callback);
        byte[] file = printedFile(callback);
        assertEquals("error: " + callback.getContext().getString(R.string.ErrorOverImages), result);
        // the text before the image was printed, the cut after it was not
        assertTrue(indexOf(file, ESC_TEXT) == 0 && indexOf(file, ESC_CUT) < 0);
    }

    @Test
    public void integratedPrinterReachesTheVendorService() throws Exception {
        JiuiV5Service service = new JiuiV5Service();
        Intent intent = new Intent().setPackage(JiuiV5Service.PACKAGE).setAction(JiuiV5Service.ACTION);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(JiuiV5Service.PACKAGE, JiuiV5Service.class.getName()), service.onBind(intent));
        PrinterEntity p = printer(jalvivia.sdk.transport.Constant.DRIVER_AIDL_WOYOU_JIUIV5, 4, 0);

        assertEquals("success", run(job(), new Callback(p, false)));
        StringBuilder calls = new StringBuilder();
        for (Object[] call : service.calls) calls.append(call[0]).append(' ');
        assertTrue(calls.toString(), calls.toString().startsWith("printerInit printText"));
        assertTrue(calls.toString(), calls.toString().contains("printBitmap"));

        // the vendor's service goes away while the driver is connected: a print call reports an error
        PosDriverInterface driver = new Callback(p, false).driver_get(null);
        Thread connect = new Thread(() -> driver.connectPrinter(p.connectParameters));
        connect.start();
        while (connect.isAlive()) {
            shadowOf(Looper.getMainLooper()).idle();
            connect.join(10);
        }
        assertTrue(driver.isConnected());
        for (ServiceConnection c : shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections())
            c.onServiceDisconnected(null);
        driver.text("lost", new AttributesString());
        assertTrue(driver.isError());
    }
}
