/*
 * Decodes a barcode command from the emulator's stream, renders it with BarCodeDraw at the print
 * width and appends the image to the line buffer. apply reads a type byte: types below 65 carry
 * NUL-terminated data, and other types carry a length byte followed by that many bytes. Both forms
 * are decoded with the emulator's code page. The type is mapped to a name and stored on the
 * emulator's barcode settings before drawing. get_length derives the command size from the payload
 * count taken during apply.
 */
package jalvivia.sdk.emulator.escpos;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.UnsupportedEncodingException;

import jalvivia.sdk.barcode.BarCodeDraw;

public class CommandBarcode  extends BytesMultiPrinterCommand {

    private boolean isNullTerminated = false;
    private String payload = null;
    /**
     * Counts data bytes only, excluding the NUL or the length byte; it stays 0 until apply runs.
     */
    private int payload_length =0;

    /**
     * Builds the request from data and the emulator's barcode settings as they stand when called,
     * so earlier font, position and type settings shape the image.
     */
    public static Bitmap drawCode(EscPosEmulator escPosEmulator, String data){

        if(escPosEmulator.commandMessage==null)
            escPosEmulator.commandMessage="";

        jalvivia.api.command.CommandBarcode com = new jalvivia.api.command.CommandBarcode(data,escPosEmulator.barcode);
        return BarCodeDraw.drawCode(com,escPosEmulator.print_width,-1, Color.BLACK);

    }


    @Override
    public void apply(EscPosEmulator printer) {


        super.apply(printer);
        this.setParamPos(2);
        // The byte is masked to 0–255 so high values are not negative; the 65 threshold then
        // selects the data format.
        int codeType = readByte(printer) & 0xFF;

        if (codeType < 65)
            isNullTerminated = true;


        if (isNullTerminated) {

            StringBuilder str = new StringBuilder();

            // Each byte is decoded separately in the code page. An unsupported code page yields a
            // space, but the byte is still counted, so get_length stays in step with the stream.
            while (true) {
                byte b = readByte(printer);
                if (b == 0)
                    break;

                try {
                    str.append(new String(new byte[]{b}, printer.codePageName));
                } catch (UnsupportedEncodingException e) {
                    str.append(" ");
                }

                payload_length++;
            }
            payload = str.toString();

        } else {
            // The masked length byte allows from 0 to 255 data bytes.
            payload_length = readByte(printer) & 0xFF;
            try {
                payload = new String(readBytes(printer, payload_length), printer.codePageName);
            } catch (Exception e) {
                printer.commandMessage = "Code val. Error: " + e.getLocalizedMessage();
            }
        }

        String codeTypeName = null;
        String codeTypeTitle=null;
        // Types 0–5 and 65–70 share names, 6 and 71 both mean CODABAR, and 72–78 exist only in the
        // length-prefixed form; any other type leaves codeTypeName null.
        switch (codeType) {
            case 0:
            case 65:
                codeTypeTitle = "UPC-A";
                codeTypeName = "upc_a";
                break;
            case 1:
            case 66:
                codeTypeTitle = "UPC-E";
                codeTypeName = "upc_e";
                break;
            case 2:
            case 67:
                codeTypeTitle = "EAN13";
                codeTypeName = "ean13";
                break;
            case 3:
            case 68:
                codeTypeTitle = "EAN8";
                codeTypeName = "ean8";
                break;
            case 4:
            case 69:
                codeTypeTitle = "CODE39";
                codeTypeName = "code39";
                break;
            case 5:
            case 70:
                codeTypeTitle = "ITF";
                codeTypeName = "itf";
                break;
            case 6:
                codeTypeTitle = "CODABAR";
                codeTypeName = "codabar";
                break;
            case 71:
                codeTypeTitle = "CODABAR";
                codeTypeName = "codabar";
                break;
            case 72:
                codeTypeTitle = "CODE93";
                codeTypeName = "code93";
                break;
            case 73:
                codeTypeTitle = "CODE128";
                codeTypeName = "code128";
                break;
            case 74:
                codeTypeTitle = "GS1-128";
                codeTypeName = "gs1_128";
                break;
            case 75:
                codeTypeTitle = "GS1 DataBar Omnidirectional";
                codeTypeName = "databar_omni";
                break;
            case 76:
                codeTypeTitle = "GS1 DataBar Truncated";
                codeTypeName = "databar_trunc";
                break;
            case 77:
                codeTypeTitle = "GS1 DataBar Limited";
                codeTypeName = "databar_limit";
                break;
            case 78:
                codeTypeTitle = "GS1 DataBar Expanded";
                codeTypeName = "databar_expand";
        }


        if (codeTypeName != null) {

            printer.commandMessage = ("BarCode"+(isNullTerminated?"N":"")+" "+codeTypeTitle+": " + payload);
            printer.barcode.setType(codeTypeName);
            if (codeType == 73 || codeType == 74) payload = code128Text(payload);
            Bitmap codeBmp = drawCode(printer,payload);
            if(codeBmp != null){
                // The image is queued at x 0 with the bitmap's own width and height.
                LineDrawBufferItem i = new LineDrawBufferItem(0, codeBmp.getWidth(), codeBmp.getHeight(), codeBmp);
                printer.lineDrawBuffer.add(i);
                printer.lineDrawBuffer.flush_img();

            }


        } else {
            printer.commandMessage = "[!]BarCode unknown mode";
        }


    }

    /**
     * ESC/POS CODE128 data starts with a code set selector ({A, {B or {C) and may switch sets or
     * hold function codes ({1 FNC1, {2, {3, {4, {S shift) on the way. The barcode library picks the
     * code sets itself from plain text, so selectors and function codes are dropped, each code set
     * C byte becomes its two digits and {{ is a brace. For example "{BNo.{C" + 12, 34 gives
     * "No.1234".
     */
    static String code128Text(String data) {
        StringBuilder text = new StringBuilder();
        boolean setC = false;
        for (int i = 0; i < data.length(); i++) {
            char c = data.charAt(i);
            if (c == '{' && i + 1 < data.length()) {
                char f = data.charAt(++i);
                if (f == 'A' || f == 'B' || f == 'C') setC = f == 'C';
                else if (f == '{') text.append('{');
            } else if (setC) {
                text.append(c / 10).append(c % 10);
            } else {
                text.append(c);
            }
        }
        return text.toString();
    }

    /**
     * Two prefix bytes, the type byte, and the NUL or length byte add 4 to the data. For example,
     * type 73 with 5 data bytes gives 9.
     */
    @Override
    public int get_length() {
        return payload_length + 4;
    }
}
