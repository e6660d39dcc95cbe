/*
 * Renders a prn file (ESC/POS bytes) the way the printer would print it: the EscPosEmulator runs
 * over the file with the printer's dots per line and code page, the callback gets a hex log line
 * (offset and bytes) and a parse log line (the command's message, warnings in red) per command,
 * and call returns the printed picture, with a grey frame if asked and in the options' colours.
 * Any failure returns a message picture instead.
 */
package jalvivia.sdk.emulator.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.channels.FileChannel;

import jalvivia.sdk.emulator.escpos.EscPosEmulator;
import jalvivia.sdk.emulator.escpos.PrinterCommand;
import jalvivia.sdk.utils.GraphLibrary;

public class PreviewTask {

    /**
     * Colours of the preview: ink (printed dots) and paper.
     */
    public static class Options {
        public int colorBurn = Color.BLACK;
        public int colorPaper = Color.WHITE;
    }

    /**
     * Commands per progress call; the hex log shows at most this many bytes of one command.
     */
    private static final int STEP = 64;

    private final PreviewTaskCallback callback;
    /**
     * Held as a Parcelable but cast to Uri in call; any other type throws ClassCastException
     * there, which call turns into an error picture.
     */
    private final Parcelable uri;
    private final int dots;
    private final String encoding;
    private final boolean addFrame;
    private final Context context;
    private final Options options;

    public PreviewTask(PreviewTaskCallback callback, Parcelable uri, int dots, String encoding, boolean addFrame, Context context, Options options) {
        this.callback = callback;
        this.uri = uri;
        this.dots = dots;
        this.encoding = encoding;
        this.addFrame = addFrame;
        this.context = context;
        this.options = options;
    }

    public Bitmap call() {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (InputStream in = context.getContentResolver().openInputStream((Uri) uri)) {
                byte[] buf = new byte[8192];
                int n;
                // The whole file is read into memory in 8 KB chunks before parsing; a null stream
                // from the resolver makes read throw, which ends in the error picture.
                while ((n = in.read(buf)) > 0)
                    bytes.write(buf, 0, n);
            }
            byte[] data = bytes.toByteArray();

            EscPosEmulator emulator = new EscPosEmulator(context, data, encoding, dots);
            StringBuilder hex = new StringBuilder();
            StringBuilder log = new StringBuilder();
            int count = 0;
            while (!emulator.isEnd()) {
                emulator.commandMessage = null;
                PrinterCommand command = emulator.getCommand();
                try {
                    command.apply(emulator);
                } catch (Exception | Error e) {
                    emulator.commandMessage = "[!] " + e;
                }
                // The pointer moves only after apply, by the command's own length, so start is the
                // command's offset: a 3-byte command at 0x10 logs "000010:" and three bytes.
                int start = emulator.input_pointer;
                emulator.input_pointer += command.get_length();
                hex.append(String.format("%06X:", start));
                // The bound stays inside the data when a length runs past the end and caps the
                // dump at 64 bytes: a 200-byte command shows 64, then " …".
                for (int i = start; i < Math.min(emulator.input_pointer, Math.min(data.length, start + STEP)); i++)
                    hex.append(String.format(" %02X", data[i]));
                hex.append(emulator.input_pointer - start > STEP ? " …<br>" : "<br>");
                if (emulator.commandMessage != null) {
                    // HTML-escaped before wrapping, so < or & in printed text cannot break the
                    // markup; only messages starting with [!] turn red.
                    String line = TextUtils.htmlEncode(emulator.commandMessage);
                    log.append(line.startsWith("[!]") ? "<font color='red'>" + line + "</font><br>" : line + "<br>");
                }
                // Every 64th command the buffers are sent and emptied, so each callback gets only
                // the lines added since the previous call.
                if (++count % STEP == 0) {
                    callback.updateProgress(Math.min(emulator.input_pointer, data.length), data.length, hex.toString(), log.toString());
                    hex.setLength(0);
                    log.setLength(0);
                }
                // Parsing stops once the picture is over 32000 rows high; the rest of the file is
                // skipped, and the final progress then shows a position below total.
                if (emulator.output_height > 32000)
                    break;
            }
            callback.updateProgress(Math.min(emulator.input_pointer, data.length), data.length, hex.toString(), log.toString());

            Bitmap bitmap = null;
            if (emulator.output_height > 0) {
                bitmap = Bitmap.createBitmap(emulator.max_dots, emulator.output_height, Bitmap.Config.ARGB_8888);
                FileChannel channel = emulator.randomAccessFile.getChannel();
                // Maps rowBytes × height bytes of the emulator's backing file, with ARGB_8888
                // normally 4 bytes a dot: 384 dots by 100 rows is 153,600 bytes.
                bitmap.copyPixelsFromBuffer(channel.map(FileChannel.MapMode.READ_WRITE, 0, bitmap.getRowBytes() * bitmap.getHeight()));
                channel.close();
            }
            emulator.randomAccessFile.close();
            emulator.file.delete();
            if (bitmap == null)
                return GraphLibrary.messageBmp(" Nothing printed ", dots);

            // The else-if converts each pixel at most once, so swapping the two colours works;
            // pixels that are neither exact black nor exact white keep their colour.
            if (options.colorBurn != Color.BLACK || options.colorPaper != Color.WHITE) {
                int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
                bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
                for (int i = 0; i < pixels.length; i++) {
                    if (pixels[i] == Color.BLACK) pixels[i] = options.colorBurn;
                    else if (pixels[i] == Color.WHITE) pixels[i] = options.colorPaper;
                }
                bitmap.setPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
            }
            if (addFrame) {
                Paint paint = new Paint();
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(Color.GRAY);
                // Drawn after recolouring so the frame stays grey; the right and bottom edges at
                // width-1 and height-1 keep the one-pixel stroke inside the bitmap.
                new Canvas(bitmap).drawRect(0, 0, bitmap.getWidth() - 1, bitmap.getHeight() - 1, paint);
            }
            return bitmap;
        } catch (Exception | OutOfMemoryError e) {
            e.printStackTrace();
            return GraphLibrary.messageBmp("Error " + e.getLocalizedMessage(), dots);
        }
    }
}
