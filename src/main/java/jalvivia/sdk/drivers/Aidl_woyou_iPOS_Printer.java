/*
 * Drives a printer reached through a bound Android service. connectPrinter binds the service and
 * waits briefly for the ServiceConnection to deliver its interface. After that, initialize, text,
 * graphics and scrollPaper forward their work to the service, all sharing one callback. Raw
 * ESC/POS bytes are not sent as bytes: bytes() runs them through an emulator that renders into a
 * file-backed pixel buffer, copies that into a Bitmap and passes it to printImage. IposService is
 * the shared state: the connection callbacks and disconnectPrinter set and clear it, and the
 * printing methods use it without a null check, so connectPrinter must succeed first.
 */
package jalvivia.sdk.drivers;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.RemoteException;

import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

import jalvivia.api.attributes.AttributesImage;
import jalvivia.api.attributes.AttributesString;
import jalvivia.sdk.dao.PrinterEntity;
import jalvivia.sdk.emulator.escpos.EscPosEmulator;
import jalvivia.sdk.emulator.escpos.PrinterCommand;
import jalvivia.sdk.transport.ConnectParameters;

import woyou.iposprinter.iposprinterservice.IPosPrinterCallback;
import woyou.iposprinter.iposprinterservice.IPosPrinterService;

public class Aidl_woyou_iPOS_Printer extends AbstractDriver implements IVirtualEscPos {
    private static final String TAG = "Aidl_iPOS_Printer";
    /**
     * Remote interface; it is non-null only between onServiceConnected and a disconnect.
     */
    private IPosPrinterService IposService;

    /**
     * Created in connectPrinter, so it is null until then, and passed to every service call; its
     * handlers ignore the results they receive.
     */
    private IPosPrinterCallback callback = null;
    final PrinterEntity printerProfile;

    public Aidl_woyou_iPOS_Printer(PrinterEntity printerProfile, Context context) {
        this.printerProfile = printerProfile;
        this.setContext(context);
    }


    /**
     * Receives the outcome of bindService and is the only place IposService gets a live interface.
     */
    private final ServiceConnection connectService = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            IposService = IPosPrinterService.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            IposService = null;
        }
    };

    private static final String SERVICE_PACKAGE = "woyou.iposprinter.iposprinterservice";
    private static final String SERVICE_ACTION = "woyou.iposprinter.iposprinterservice.IPosPrintService";

    /**
     * Emulator settings used by bytes(); injectVirtual replaces them, and the width defaults to
     * 384 dots.
     */
    private String virtual_code_page = "";
    private int virtual_width = 384;

    @Override
    public void bytes(byte[] bytes) {
        try {
            EscPosEmulator esc = new EscPosEmulator(this.getContext(),bytes, virtual_code_page, virtual_width);
            while (!esc.isEnd()){
                // Cleared before each command so the previous command's message is not seen as
                // this one's.
                esc.commandMessage = null;
                PrinterCommand command  = esc.getCommand();

                // A command that throws is skipped, and parsing resumes after it.
                try {
                    command.apply(esc);
                } catch (Exception | Error e) {
                }

                // Advances by the command's own length; the loop reaches isEnd only through this
                // step.
                esc.input_pointer = esc.input_pointer + command.get_length();
                // Rendering stops once the output passes 32000 rows, which bounds the Bitmap
                // below; any remaining input is dropped.
                if(esc.output_height > 32000){
                    break;
                }
            }

            if (esc.output_height > 0) {

                int width = esc.max_dots;
                int height = esc.output_height;
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

                FileChannel channel = esc.randomAccessFile.getChannel();
                // Maps rowBytes × height bytes of the emulator's file; for ARGB_8888 a 384-dot row
                // takes 1536 bytes.
                MappedByteBuffer map = channel.map(FileChannel.MapMode.READ_WRITE, 0, bitmap.getRowBytes() * bitmap.getHeight());
                bitmap.copyPixelsFromBuffer(map);
                channel.close();

                printImage(bitmap,new AttributesImage(0));
            }

            // Releases the emulator's backing file after the image has been handed on.
            esc.randomAccessFile.close();
            esc.file.delete();
            return;
        }catch (Exception e){
            e.printStackTrace();
        }
    }



    @Override
    public PrinterEntity getPrinterProfile() {
        return printerProfile;
    }


    @Override
    public String connectPrinter(ConnectParameters connectParameters) {

        callback = new IPosPrinterCallback.Stub() {
            @Override
            public void onRunResult(boolean isSuccess) {
            }

            @Override
            public void onReturnString(String value) {
            }
        };
        //bind service
        Intent intent = new Intent();
        intent.setPackage(SERVICE_PACKAGE);
        intent.setAction(SERVICE_ACTION);
        // Binding is asynchronous; the interface arrives later through connectService.
        getContext().bindService(intent, connectService, Context.BIND_IMPORTANT);



        try {
            // Gives the service half a second to connect. If it connects later, IposService still
            // gets set, but this call has already reported failure and isConnected stays false.
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // A non-empty string signals failure; an empty string signals success.
        if (IposService == null) {
            return "not binding";
        }
        isConnected = true;
        return "";
    }

    @Override
    public void disconnectPrinter() {
        isConnected = false;
        // Unbinds only while an interface is held, so a bind that never connected is not unbound
        // here.
        if (IposService != null) {
            getContext().unbindService(connectService);
            IposService = null;
        }
    }





    /**
     * Only a successful connectPrinter sets this flag, and disconnectPrinter clears it.
     */
    boolean isConnected = false;

    @Override
    public boolean isConnected() {
        return isConnected;
    }


    @Override
    public void initialize() {
        try {
            IposService.printerInit(callback);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void finish() {
    }

    @Override
    public void scrollPaper(int lines) {
        try {
            // Each line becomes 24 units, e.g. 3 lines → 72, passed to printerPerformPrint.
            int scrollUnits = lines * 24;
            IposService.printerPerformPrint(scrollUnits,callback);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void cutPaper() {
    }

    @Override
    public void text(String text, AttributesString printAttributes) {
        try {
            // printAttributes are not passed on; the service receives only the plain text.
            IposService.printText(text, callback);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }


    @Override
    protected void graphics(byte[] image,int width, int height) {
        try {
            // Input is one byte per dot and must hold at least width × height entries; the output
            // is one ARGB int per dot.
            int[] pixels = new int[width * height];

            int index = 0;
            for (int i = 0; i < height; ++i) {
                for (int j = 0; j < width; ++j) {
                    // A zero byte becomes white, and any other value becomes opaque black.
                    if(image[index] == 0x00)
                        pixels[index] = 0xFFFFFFFF;
                    else
                        pixels[index] = 0xFF000000;
                    index = index + 1;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
            int mode = 1;
            // The bitmap is queued first, then printerPerformPrint is called with 1, the same call
            // scrollPaper uses with its feed units.
            IposService.printBitmap(0,16, bitmap, callback);
            IposService.printerPerformPrint(mode, callback);
        } catch (Exception e) {
            // Any failure, including a null service, is reported through transportError instead of
            // being thrown.
            transportError(e.getLocalizedMessage());
        }
    }







    @Override
    public void injectVirtual(String code_page, int paper_width) {
        virtual_code_page = code_page;
        virtual_width = paper_width;
    }

    @Override
    public void receiveFromDevice(byte[] dataFromDevice) {
        // Device traffic is forwarded only while a job is running; otherwise it is dropped.
        if (jobTask != null) {
            jobTask.receiveFromDevice(dataFromDevice);
        }
    }

    @Override
    public void sentToDevice(byte[] dataToDevice) {
        if (jobTask != null) {
            jobTask.sentToDevice(dataToDevice);
        }
    }


}
