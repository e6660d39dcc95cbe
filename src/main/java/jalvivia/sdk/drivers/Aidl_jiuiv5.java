/*
 * Drives a printer through a bound Android service whose calls all take one callback, created in
 * connectPrinter. Text goes to the service unchanged, graphics become a black-and-white bitmap,
 * and scrolling and initialization are single service calls. Raw ESC/POS bytes are rendered by
 * EscPosEmulator into a bitmap handed to printImage. connectPrinter must run first: it creates the
 * callback and binds, and woyouService stays null until connectService stores the binder.
 */
package jalvivia.sdk.drivers;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.IBinder;

import java.nio.channels.FileChannel;

import jalvivia.api.attributes.AttributesImage;
import jalvivia.api.attributes.AttributesString;
import jalvivia.sdk.dao.PrinterEntity;
import jalvivia.sdk.emulator.escpos.EscPosEmulator;
import jalvivia.sdk.emulator.escpos.PrinterCommand;
import jalvivia.sdk.transport.ConnectParameters;

import woyou.aidlservice.jiuiv5.ICallback;
import woyou.aidlservice.jiuiv5.IWoyouService;

public class Aidl_jiuiv5 extends AbstractDriver implements IVirtualEscPos {
    private static final String TAG = "Aidl_jiuiv5";
    private final static String SERVICE_PACKAGE = "woyou.aidlservice.jiuiv5";
    private final static String SERVICE_ACTION = "woyou.aidlservice.jiuiv5.IWoyouService";
    /**
     * Null until connectPrinter builds it, so any service call made earlier passes null.
     */
    private ICallback callback = null;
    private String virtual_code_page = "cp437";
    private int virtual_width = 384;

    private IWoyouService woyouService;
    final PrinterEntity printerProfile;


    public Aidl_jiuiv5(PrinterEntity ap, Context context) {
        printerProfile = ap;
        setContext(context);
    }

    private final ServiceConnection connectService = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            woyouService = IWoyouService.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            woyouService = null;
        }
    };


    @Override
    public void text(String text, AttributesString attr) {
        try {
            // The attributes are not applied; the text is sent as given, and a failure, such as a
            // service that has gone away, is reported as "not print text".
            woyouService.printText(text, callback);
        } catch (Exception e) {
            transportError("not print text");
        }
    }

    @Override
    protected void graphics(byte[] data, int width, int height) {
        try {
            // Each input byte is one pixel in row-major order, 0 white and any other value black,
            // so data must hold width times height bytes.
            int[] pix = new int[width * height];
            int y = 0;
            for (int l = 0; l < height; l++) {
                for (int w = 0; w < width; w++) {
                    if (data[y] == 0) {
                        pix[y] = Color.WHITE;
                    } else {
                        pix[y] = Color.BLACK;
                    }
                    y++;
                }
            }
            Bitmap img = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            img.setPixels(pix, 0, width, 0, 0, width, height);

            woyouService.printBitmap(img, callback);
        } catch (Exception e) {
            transportError(e.getLocalizedMessage());
        }
    }

    @Override
    public void initialize() {
        try {
            woyouService.printerInit(callback);
        } catch (Exception e) {
            transportError("not init");
        }

    }

    @Override
    public void scrollPaper(int r) {
        try {
            // The line count r is passed through unchanged.
            woyouService.lineWrap(r, callback);
        } catch (Exception e) {
            transportError("not line scroll");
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
        if (jobTask != null) jobTask.sentToDevice(data);
    }

    @Override
    public void receiveFromDevice(byte[] data) {
        if (jobTask != null) jobTask.receiveFromDevice(data);
    }

    boolean isConnected = false;

    @Override
    public String connectPrinter(ConnectParameters params) {
        // A new callback is made on every connect. Only onRaiseException reports anything, through
        // transportError.
        this.callback = new ICallback.Stub() {
            @Override
            public void onRunResult(final boolean isSuccess) {
            }

            @Override
            public void onReturnString(final String result) {
            }

            @Override
            public void onRaiseException(int code, String msg) {
                // если ошибка
                transportError("raise exception");
            }

            @Override
            public void onPrintResult(int code, String msg) {
                // если удачно
            }
        };

        Intent intent = new Intent();
        intent.setPackage(SERVICE_PACKAGE);
        intent.setAction(SERVICE_ACTION);
        // Only BIND_IMPORTANT is passed, without BIND_AUTO_CREATE, so the bind completes only once
        // the service has been created some other way.
        getContext().bindService(intent, connectService, Context.BIND_IMPORTANT);

        try {
            // This sleeps once for 500 ms rather than polling. If connectService has not stored
            // the binder by then, connect unbinds and returns "not binding".
            Thread.sleep(500L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        if (woyouService == null) {
            getContext().unbindService(connectService);
            return "not binding";
        }

        isConnected = true;
        return "ok";

    }

    @Override
    public void disconnectPrinter() {
        isConnected = false;
        // Unbinds only when a binder was received, then clears the field.
        if (woyouService != null) {
            getContext().unbindService(connectService);
            woyouService = null;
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
            // The emulator interprets the bytes with the injected code page and width and draws
            // into a file-backed raster.
            EscPosEmulator emul = new EscPosEmulator(getContext(), d, virtual_code_page, virtual_width);
            while (!emul.isEnd()) {
                // сброс
                emul.commandMessage = null;
                PrinterCommand command = emul.getCommand();
                try {
                    // A command that throws is skipped silently. The pointer still advances by its
                    // length, so the next command is read.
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
                // max_dots 384 and height 100 map 153600 bytes.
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
