/*
 * GS ( k pL pH cn fn ... for QR codes (cn 49): function 67 sets the module size, 80 stores the data
 * (bytes taken one to one as ISO-8859-1 characters, so the symbol holds the same bytes) and 81
 * prints the symbol, drawn by QrCodeDraw within the print width. Model (65) and error correction
 * (69) are only logged, as are the other symbologies.
 */
package jalvivia.sdk.emulator.escpos;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.nio.charset.StandardCharsets;

import jalvivia.api.attributes.AttributesQRcode;
import jalvivia.api.command.CommandQRcode;
import jalvivia.sdk.barcode.QrCodeDraw;

class CommandQrCode extends BytesMultiPrinterCommand {

    CommandQrCode(EscPosEmulator parent) {
        super(parent, null);
    }

    @Override
    public void apply(EscPosEmulator printer) {
        super.apply(printer);
        setParamPos(3);
        int p = read16(printer);
        int cn = readByte(printer) & 0xFF;
        int fn = readByte(printer) & 0xFF;
        if (cn != 49) {
            printer.commandMessage = "[!] GS ( k cn " + cn + " - only QR Code is emulated";
            return;
        }
        switch (fn) {
            case 67:
                printer.qrSize = readByte(printer);
                printer.commandMessage = "GS ( k - QR Code: module size " + printer.qrSize;
                break;
            case 80:
                readByte(printer);
                printer.qrData = new String(readBytes(printer, p - 3), StandardCharsets.ISO_8859_1);
                printer.commandMessage = "GS ( k - QR Code: store data " + printer.qrData;
                break;
            case 81:
                AttributesQRcode attributes = new AttributesQRcode();
                attributes.setMultiply(printer.qrSize);
                Bitmap bmp = QrCodeDraw.drawQR(new CommandQRcode(printer.qrData, attributes), printer.print_width, Color.BLACK, Color.WHITE);
                printer.lineDrawBuffer.add(new LineDrawBufferItem(printer.lineDrawBuffer.x, bmp.getWidth(), bmp.getHeight(), bmp));
                printer.lineDrawBuffer.flush_img();
                printer.commandMessage = "GS ( k - QR Code: print";
                break;
            default:
                printer.commandMessage = "GS ( k fn " + fn + " - QR Code setting";
        }
    }
}
