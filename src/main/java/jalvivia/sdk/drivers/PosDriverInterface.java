/*
 * What a print job asks of a printer driver: connect, initialize, print text, images, barcodes,
 * QR codes and lines, feed and cut, finish and disconnect, with error state and progress. A driver
 * is also the callback of its transport (Transport.CallBack).
 */
package jalvivia.sdk.drivers;

import android.graphics.Bitmap;

import jalvivia.api.attributes.AttributesImage;
import jalvivia.api.attributes.AttributesString;
import jalvivia.api.command.CommandBarcode;
import jalvivia.api.command.CommandDrawLine;
import jalvivia.api.command.CommandLeftRightText;
import jalvivia.api.command.CommandQRcode;
import jalvivia.sdk.transport.ConnectParameters;
import jalvivia.sdk.transport.Transport;

public interface PosDriverInterface extends Transport.CallBack {

    /**
     * Where a driver reports its traffic, progress and errors while a job or the console runs.
     */
    interface TaskForTransport {
        boolean isCancelled();
        void receiveFromDevice(byte[] bytes);
        void sentToDevice(byte[] bytes);
        void deviceProgress(String message);
        void deviceError(String message);
        void stepPercent(int percent);
    }

    /**
     * "ok" when connected, otherwise the error text.
     */
    String connectPrinter(ConnectParameters parameters);
    void disconnectPrinter();
    boolean isConnected();

    void initialize();
    void finish();

    /**
     * Raw bytes in the printer's language.
     */
    void bytes(byte[] data);
    void text(String text, AttributesString attributes);
    void text_as_image(String text, AttributesString attributes);
    void printImage(Bitmap bitmap, AttributesImage attributesImage);
    void barcode(CommandBarcode command);
    void qrcode(CommandQRcode command);
    void drawCharLine(CommandDrawLine command);
    void leftRight(CommandLeftRightText command);
    void scrollPaper(int lines);
    void cutPaper();

    String getErrorMessage();
    void resetError();
    void clearBuf();
    void interactiveTask(TaskForTransport task);
}
