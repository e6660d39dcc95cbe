/*
 * Drives a printer reached through a bound Android service, where status codes steer every step.
 * statusNotify turns a code into an error message, or for busy, into a signal to keep waiting.
 * connectPrinter binds and polls until connectService fills iPosService. initialize and finish
 * poll the status through getPrinterStatus before their own service calls. text, graphics and
 * scrollPaper send content directly with the shared callback. Raw ESC/POS bytes are rendered by
 * EscPosEmulator into one bitmap handed to printImage.
 */
package jalvivia.sdk.drivers;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.IBinder;
import android.os.RemoteException;

import com.iposprinter.iposprinterservice.IPosPrinterCallback;
import com.iposprinter.iposprinterservice.IPosPrinterService;

import java.nio.channels.FileChannel;

import jalvivia.api.attributes.AttributesImage;
import jalvivia.api.attributes.AttributesString;
import jalvivia.sdk.dao.PrinterEntity;
import jalvivia.sdk.emulator.escpos.EscPosEmulator;
import jalvivia.sdk.emulator.escpos.PrinterCommand;
import jalvivia.sdk.transport.ConnectParameters;

public class Aidl_iPOS_Printer extends AbstractDriver implements IVirtualEscPos {


    private final static String SERVICE_PACKAGE = "com.iposprinter.iposprinterservice";
    private final static String SERVICE_ACTION = "com.iposprinter.iposprinterservice.IPosPrintService";

    private String virtual_code_page = "cp437";
    private int virtual_width = 384;

    /**
     * Returns true only for status 4 (busy), the one case callers keep waiting on. Codes 1, 2, 3
     * and 5 set an error message and return false. Code 0 or an unknown code returns false with no
     * message.
     */
    private boolean statusNotify(int switch_status) {
        switch (switch_status) {
            case 0:
                return false;
            case 1:
                setErrorMessage("Paper less");
                return false;
            case 2:
                setErrorMessage("Thermal head high temperature");
                return false;
            case 3:
                setErrorMessage("Motor high temperature");
                return false;
            case 4:
                transportMessage("Printer is busy");
                return true;
            case 5:
                setErrorMessage("Printer abnormal");
                return false;
        }
        return false;
    }

    private IPosPrinterService iPosService;
    final PrinterEntity printerProfile;

    /**
     * Passed to every service call. onReturnString ignores its string and rereads the status
     * through getPrinterStatus, so any problem is reported via statusNotify.
     */
    private final IPosPrinterCallback callback = new IPosPrinterCallback.Stub() {
        @Override
        public void onRunResult(final boolean isSuccess) {
        }

        @Override
        public void onReturnString(final String result) {
            try {
                statusNotify(iPosService.getPrinterStatus());
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    };

    public Aidl_iPOS_Printer(PrinterEntity ap, Context context) {
        printerProfile = ap;
        setContext(context);
    }

    private final ServiceConnection connectService = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            iPosService = IPosPrinterService.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            iPosService = null;
        }
    };


    @Override
    public void text(String text, AttributesString attr) {
        // Text is trimmed first, so a line of only spaces prints nothing.
        text = text.trim();
        if (text.length() < 1) return;

        // The size is chosen with later rules overriding earlier ones: 24 by default, 16 for font
        // 2, 32 when either doubling is set, and 48 when both are. For example, font 2 with double
        // width gives 32.
        int printer_font = attr.getPrinterFont();
        int fontSize = 24; // font A
        if (printer_font == 2) fontSize = 16; // font B
        if (attr.isDoubleWidth() || attr.isDoubleHeight()) fontSize = 32;
        if (attr.isDoubleWidth() && attr.isDoubleHeight()) fontSize = 48;

        // Alignment center maps to 1, right maps to 2, and anything else stays 0.
        int ali = 0;

        switch (attr.getAlignment()) {
            case "center":
                ali = 1;
                break;
            case "right":
                ali = 2;
                break;
        }

        try {
            iPosService.PrintSpecFormatText(
                    text,
                    "ST",
                    fontSize,
                    ali,
                    callback);
        } catch (RemoteException e) {
            e.printStackTrace();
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

            iPosService.printBitmap(0, 16, img, callback);
        } catch (Exception e) {
            transportError(e.getLocalizedMessage());
        }
    }

    @Override
    public void initialize() {
        try {
            // Polls up to 30 times, 500 ms apart, but only while the status is busy. Any other
            // non-zero status returns at once with its message already set. A status still busy
            // after the last try is reported as not ready.
            int status = 0;
            // wait
            for (int i = 0; i < 30; i++) {
                status = iPosService.getPrinterStatus();
                if (status == 0) {
                    break;
                }
                if (statusNotify(status)) {
                    Thread.sleep(500L);
                } else {
                    return;
                }
            }
            if (status != 0) {
                transportError("Printer not ready");
                return;
            }
            // Reached only after the status read 0.
            iPosService.printerInit(callback);
        } catch (Exception e) {
            transportError(e.getLocalizedMessage());
        }
    }

    @Override
    public void scrollPaper(int r) {
        try {
            // The service receives r times 24, so scrolling 3 lines passes 72.
            iPosService.printerPerformPrint(r * 24, callback);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void cutPaper() {
    }

    @Override
    public void finish() {
        try {
            // Waits up to 90 polls, about 45 seconds, while busy, and a non-busy error ends finish
            // right away. i counts the polls that saw a non-zero status, so i is 0 only if the
            // first read was 0.
            int printer_status = 0;
            int i = 0;
            // wait
            for (; i < 90; i++) {
                printer_status = iPosService.getPrinterStatus();
                if (printer_status == 0) {
                    break;
                }
                if ((statusNotify(printer_status))) {
                    Thread.sleep(500L);
                } else {
                    return;
                }
            }
            // feed only when the printer was ready without waiting
            if (i < 1) {
                // i is still 0 here, so the second wait allows up to 30 polls after
                // printerPerformPrint(0, callback). A non-busy status only ends the loop, because
                // nothing follows it.
                iPosService.printerPerformPrint(0, callback);
                int status = 0;
                // wait
                for (; i < 30; i++) {
                    status = iPosService.getPrinterStatus();
                    if (status == 0) {
                        break;
                    }
                    if (statusNotify(status)) {
                        Thread.sleep(500L);
                    } else {
                        break;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void sentToDevice(byte[] data) {
        if (jobTask != null) jobTask.sentToDevice(data);
    }

    @Override
    public void receiveFromDevice(byte[] data) {
        if (jobTask != null) jobTask.receiveFromDevice(data);
    }

    /**
     * Set only after a binder is seen and cleared by disconnectPrinter. It does not follow
     * onServiceDisconnected.
     */
    boolean isConnected = false;

    @Override
    public String connectPrinter(ConnectParameters params) {
        Intent intent = new Intent();
        intent.setPackage(SERVICE_PACKAGE);
        intent.setAction(SERVICE_ACTION);
        // Only BIND_IMPORTANT is passed, without BIND_AUTO_CREATE, so the bind completes only once
        // the service has been created some other way.
        getContext().bindService(intent, connectService, Context.BIND_IMPORTANT);

        try {
            int tries = 0;
            // Polls every 500 ms for up to 30 tries, about 15 seconds, and ends early on cancel or
            // interrupt. iPosService is set by connectService, so that callback must run on a
            // thread other than this wait.
            while (iPosService == null && tries < 30 && !isCancelled()) {
                Thread.sleep(500L);
                tries++;
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (iPosService == null) {
            return "not binding";
        }

        isConnected = true;
        return "ok";

    }

    @Override
    public void disconnectPrinter() {
        isConnected = false;
        // Unbinds only when a binder was received.
        if (iPosService != null) {
            getContext().unbindService(connectService);
            iPosService = null;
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
                // A command that throws is skipped silently. The pointer still advances by its
                // length, so the next command is read.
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
