/*
 * Drives a printer reached through a bound Android service. connectPrinter binds by package and
 * action, then waits until connectService stores the binder in atolService. Every print path wraps
 * its content in a fresh nonFiscal document, runs it through toJson of new GsonBuilder().create(),
 * and passes the result to the service's i. Text goes out as one itemText per call. Graphics are
 * cut into bands of rows, and each band goes out as an itemPicture. Raw ESC/POS bytes are first
 * rendered by EscPosEmulator into one bitmap, which is handed to printImage.
 */
package jalvivia.sdk.drivers;

import com.google.gson.GsonBuilder;

import Y2.a_2;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.util.Base64;

import java.nio.channels.FileChannel;
import java.util.ArrayList;

import jalvivia.api.attributes.AttributesImage;
import jalvivia.api.attributes.AttributesString;
import jalvivia.sdk.dao.PrinterEntity;
import jalvivia.sdk.emulator.escpos.EscPosEmulator;
import jalvivia.sdk.emulator.escpos.PrinterCommand;
import jalvivia.sdk.transport.ConnectParameters;

// удаленный принтер
public class Aidl_Atol10 extends AbstractDriver implements IVirtualEscPos {


    private final static String SERVICE_PACKAGE = "ru.atol.drivers10.service";
    private final static String SERVICE_ACTION = "ru.atol.drivers10.service.SERVICE";

    /**
     * Code page and dot width that bytes gives to EscPosEmulator; these defaults hold until
     * injectVirtual replaces them.
     */
    private String virtual_code_page = "cp437";
    private int virtual_width = 384;


    /**
     * Binder proxy stored by connectService. It is null until the service connects and again after
     * a disconnect or unbind, and every print call dereferences it.
     */
    private volatile a_2 atolService;
    final PrinterEntity printerProfile;


    public Aidl_Atol10(PrinterEntity ap, Context context) {
        printerProfile = ap;
        setContext(context);
    }

    private final ServiceConnection connectService = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            atolService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            atolService = a_2.Stub.asInterface(service);
        }
    };

    abstract static class docItems {
    }

    /**
     * Picture entry holding the raster bytes, Base64-encoded with flag 0 (Base64.DEFAULT), plus
     * the row width in pixels. Scale, alignment and type keep their fixed defaults.
     */
    static class itemPicture extends docItems {
        public final String pixels;
        public String type = "pixels";
        public int scale = 100;
        public String aligment = "left";
        public final int width;

        itemPicture(byte[] bytes, int w) {
            pixels = Base64.encodeToString(bytes, Base64.DEFAULT);
            width = w;
        }
    }


    static class itemText extends docItems {
        public String type = "text";
        public final String text;
        public String aligment = "left";
        public String wrap = "chars";
        public int font = 0;
        public boolean doubleWidth = false;
        public boolean doubleHeight = false;

        itemText(String str) {
            text = str;
        }
    }

    /**
     * One document per service call, with the footer off. Both text() and printPixels build a
     * fresh one holding a single item.
     */
    static class nonFiscal {
        public String type = "nonFiscal";
        final ArrayList<docItems> items = new ArrayList<>();
        public boolean printFooter = false;
    }

    @Override
    public void text(String text, AttributesString attr) {
        try {
            nonFiscal nf = new nonFiscal();
            itemText it = new itemText(text);
            it.aligment = attr.getAlignment();
            it.doubleHeight = attr.isDoubleHeight();
            it.doubleWidth = attr.isDoubleWidth();
            // Printer fonts count from 1 here and item fonts from 0. Only results 1 to 3 are kept,
            // so printer font 2 becomes font 1, while font 1 or any font above 4 leaves the
            // default 0.
            int f = attr.getPrinterFont() - 1;
            if (f > 0 && f < 4) {
                it.font = f;
            }
            nf.items.add(it);
            // A null atolService or any failure in the conversion or the call ends in the catch,
            // which reports the message through transportError.
            atolService.i(new GsonBuilder().create().toJson(nf));
        } catch (Exception e) {
            transportError(e.getLocalizedMessage());
        }
    }

    /**
     * Sends one band of raster bytes as its own document. width is pixels per row, and data must
     * hold whole rows.
     */
    private void printPixels(byte[] data, int width) {
        try {
            nonFiscal nf = new nonFiscal();
            nf.items.add(new itemPicture(data, width));
            atolService.i(new GsonBuilder().create().toJson(nf));
        } catch (Exception e) {
            transportError(e.getLocalizedMessage());
        }
    }

    @Override
    public void graphics(byte[] data, int width, int height) {
        try {
            int chunk_height = 384;
            // One buffer is reused for every full band. This works because itemPicture encodes the
            // bytes in its constructor, before the next copy overwrites them.
            byte[] chunk = new byte[width * chunk_height];
            int last_percent = 0;

            int cd = 0;
            if (height > chunk_height) {
                // Full bands are sent only while more than one band's worth of rows remains, so
                // the final 1 to 384 rows always go through the tail below. For height 1000, bands
                // start at rows 0 and 384, and the tail prints the last 232 rows.
                for (; cd < height - chunk_height; cd += chunk_height) {
                    // копируем в чанк
                    for (int y = 0; y < chunk_height; y++) {
                        for (int k = 0; k < width; k++) {
                            chunk[y * width + k] = data[(cd * width) + (y * width) + k];
                        }
                    }

                    // печатаем
                    printPixels(chunk, width);


                    // Progress is reported only after it grows by more than 5 points. With height
                    // 1000, the band at row 384 reports 38.
                    int percent = cd * 100 / height;
                    if (percent > last_percent + 5) {
                        last_percent = percent;
                        stepPercent(last_percent);
                    }
                }
            }

            // cd is the first unsent row and done is its byte offset. For height 300 the loop
            // never ran, so the whole image goes out here.
            int done = cd * width;
            int lastH = height - cd;
            if (lastH > 0) {
                byte[] lastChunk = new byte[width * lastH];
                for (int y = 0; y < lastH; y++) {
                    for (int k = 0; k < width; k++) {
                        lastChunk[y * width + k] = data[done + (y * width) + k];
                    }
                }
                printPixels(lastChunk, width);
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    @Override
    public void initialize() {

    }

    @Override
    public void scrollPaper(int r) {
        // Each blank line is a separate empty text document, so r lines cost r service calls.
        for (int i = 0; i < r; i++) {
            text("", new AttributesString());
        }
    }


    @Override
    public void cutPaper() {
    }

    @Override
    public void finish() {
    }

    @Override
    public void sentToDevice(byte[] data) {
        if (jobTask != null)
            jobTask.sentToDevice(data);
    }

    @Override
    public void receiveFromDevice(byte[] data) {
        if (jobTask != null)
            jobTask.receiveFromDevice(data);
    }

    boolean isConnected = false;

    @Override
    public String connectPrinter(ConnectParameters conn_params) {
        Intent intent = new Intent();
        intent.setPackage(SERVICE_PACKAGE);
        intent.setAction(SERVICE_ACTION);
        transportMessage("binding ...");
        getContext().bindService(intent, connectService, Context.BIND_AUTO_CREATE);
        try {
            int tries = 0;
            // Polls every 500 ms for up to 30 tries, about 15 seconds, and ends early on cancel or
            // interrupt. The field is set by the connection callback, so this wait needs that
            // callback to run on a thread other than this one.
            while (atolService == null && tries < 30 && !isCancelled()) {
                Thread.sleep(500L);
                tries++;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (atolService == null) {
            getContext().unbindService(connectService);
            return "not binding";
        }
        transportMessage("bind ok");

        isConnected = true;
        return "ok";

    }

    @Override
    public void disconnectPrinter() {
        isConnected = false;
        // Unbinds only when a binder was received. Clearing the field makes later print calls end
        // in their catch rather than reach an old proxy.
        if (atolService != null) {
            getContext().unbindService(connectService);
            atolService = null;
        }
    }


    @Override
    public PrinterEntity getPrinterProfile() {
        return printerProfile;
    }

    @Override
    public boolean isConnected() {
        return isConnected;
    }


    @Override
    public void injectVirtual(String code_page, int virtual_width) {
        virtual_code_page = code_page;
        this.virtual_width = virtual_width;
    }

    @Override
    public void bytes(byte[] d) {
        // принтер не поддерживает стиль, эмулируем команды
        try {
            EscPosEmulator emul = new EscPosEmulator(getContext(), d, virtual_code_page, virtual_width);
            while (!emul.isEnd()) {
                emul.commandMessage = null;
                PrinterCommand command = emul.getCommand();
                // A command that throws is skipped silently. The pointer still advances by the
                // command's length, so the next command is read.
                try {
                    command.apply(emul);
                } catch (Exception | Error e) {
                }
                emul.input_pointer += command.get_length();
                if (emul.output_height > 32000) {
                    // ограничение на один чек до 32к точек
                    break;
                }
            }
            int height = emul.output_height;
            if (height > 0) {
                // The raster file is read as ARGB_8888, four bytes per pixel. For example,
                // max_dots 384 and height 100 give 1536 row bytes times 100, so 153600 bytes are
                // mapped.
                Bitmap prnBmp = Bitmap.createBitmap(emul.max_dots, height, Bitmap.Config.ARGB_8888);
                FileChannel fc = emul.randomAccessFile.getChannel();
                prnBmp.copyPixelsFromBuffer(fc.map(FileChannel.MapMode.READ_WRITE, 0, prnBmp.getRowBytes() * prnBmp.getHeight()));
                fc.close();
                printImage(prnBmp, new AttributesImage(0));
            }
            // The temporary raster file is closed and deleted whether or not anything was printed.
            emul.randomAccessFile.close();
            emul.file.delete();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
