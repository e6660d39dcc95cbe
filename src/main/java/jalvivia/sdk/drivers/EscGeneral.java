/*
 * Drives an ESC/POS or Star-style receipt printer by turning text, feed, cut and image requests
 * into command bytes chosen from a PrinterEntity profile. The profile's print language type picks
 * the text path: render as image, UTF mode, a code page set once, or a code page per call with
 * per-character encoding. Its graphics command picks a GraphCommand encoder, and its cut command
 * picks the cut bytes. initialize() resets the printer and, for language types 2 and 4, sets the
 * code page that later text relies on. waitWhileDo() and receiveFromDevice() share the status
 * field, so the code can pause until the printer answers or a delay passes.
 */
package jalvivia.sdk.drivers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import jalvivia.api.attributes.AttributesImage;
import jalvivia.api.attributes.AttributesString;
import jalvivia.sdk.dao.PrinterEntity;
import jalvivia.sdk.drivers.esc_commands.EscAsterisk;
import jalvivia.sdk.drivers.esc_commands.EscAsterisk0;
import jalvivia.sdk.drivers.esc_commands.EscAsterisk39;
import jalvivia.sdk.drivers.esc_commands.EscAsterisk5;
import jalvivia.sdk.drivers.esc_commands.EscAsterisk73;
import jalvivia.sdk.drivers.esc_commands.EscAsteriskA;
import jalvivia.sdk.drivers.esc_commands.EscGsS;
import jalvivia.sdk.drivers.esc_commands.EscX4forStar;
import jalvivia.sdk.drivers.esc_commands.EscXforStar;
import jalvivia.sdk.drivers.esc_commands.EsckForStar;
import jalvivia.sdk.drivers.esc_commands.GS8L;
import jalvivia.sdk.drivers.esc_commands.GS_L;
import jalvivia.sdk.drivers.esc_commands.GSv0old;
import jalvivia.sdk.drivers.esc_commands.GraphCommand;
import jalvivia.sdk.drivers.esc_commands.GsAsterisk;
import jalvivia.sdk.drivers.esc_commands.Gsv0;
import jalvivia.sdk.drivers.esc_commands.Gsv0AndEscJ;
import jalvivia.sdk.transport.BLE;
import jalvivia.sdk.transport.BlePrinterInterface;
import jalvivia.sdk.transport.PrintToFile;
import jalvivia.sdk.utils.JalviviaHelper;

public class EscGeneral extends AbstractDriverWithTransport implements BlePrinterInterface {

    /**
     * Prefix bytes shared by the command sequences built in this class.
     */
    static final byte FS = 0x1C;
    static final byte GS = 0x1D;
    static final byte ESC = 0x1B;
    /**
     * Handshake flag for waitWhileDo. It is -1 while waiting and -2 after a status request is
     * sent, and receiveFromDevice sets it to 0 when the printer replies. Any value of 0 or above
     * ends the wait.
     */
    int status = -1;
    final PrinterEntity printerProfileGeneralEsc;
    /**
     * Arguments for ESC M in font().
     */
    private static final int FONT_B = 0x1;
    private static final int FONT_C = 0x2;
    private static final int FONT_A = 0x0;

    public EscGeneral(PrinterEntity printerProfileGeneralEsc, Context context) {
        this.printerProfileGeneralEsc = printerProfileGeneralEsc;
        setContext(context);
    }

    /**
     * Sends the style bytes in a fixed order: ESC ! flags, ESC a alignment, ESC M font, CPI, then
     * ESC R. A null argument sends nothing, so the printer keeps whatever was set before.
     */
    private void applyStringAttr(AttributesString a) {
        if(a==null)
            return;
        multiAttr(a);
        align(a.getAlignment());
        // Only one font is chosen. B wins over A and A over C when several flags are set, and with
        // none set no ESC M goes out.
        if (a.isFontB()) {
            font(FONT_B);
        } else if (a.isFontA()) {
            font(FONT_A);
        } else if ( a.isFontC()) {
            font(FONT_C);
        }
        // CPI and international-character values are stored one higher than the printer argument,
        // so 0 means unset. For example, a CPI of 2 sends 1 and a CPI of 0 sends nothing.
        if (a.getFontsCpi() > 0) {
            cpi(a.getFontsCpi()-1);
        }
        if (a.getInternationalChars()>0) {
           escR(a.getInternationalChars()-1);
        }
    }

    // ESC R <номер>
    private void escR(int n) {
        // ESC R selects the international character set. n is cast to one byte, so only its low 8
        // bits reach the printer.
        byte[] b = new byte[3];
        b[0]=ESC;
        b[1]='R';
        b[2] = (byte) n;
        bytes(b);
    }

    private void cpi(int n) {
        byte[] b = new byte[3];
        b[0]=ESC;
        // -63 is the signed form of the byte 0xC1.
        b[1]=-63;
        b[2] = (byte) n;
        bytes(b);
    }

    @Override
    public void initialize() {
        if( transport instanceof BLE) {
            // The MTU must hold 11 bytes plus one dot line. 576 dots gives 83 and 384 gives 59,
            // with 23 as the floor.
            int mtu = 11+(printerProfileGeneralEsc.getDots_per_line()/8);
            if(mtu<23)
                mtu=23;
            ((BLE) transport).setMtu(mtu);
        }
        // File output gets no ESC @ reset and no status wait, but still receives the code page and
        // init bytes.
        if(!( transport instanceof PrintToFile)) {
            transport_write(new byte[]{ESC,'@'});     // init printer
            waitWhileDo();
        }
        // Language types 2 and 4 set the code page only here, because text() does not repeat it
        // for them. A negative encoding value skips it.
        if(isOldInitMethod() && printerProfileGeneralEsc.getEncoding().getValue()>-1)
            codePage( printerProfileGeneralEsc.getEncoding().getValue() );
        // Sent after the ESC @ reset, so the reset does not clear these settings.
        bytes(JalviviaHelper.getBytes(printerProfileGeneralEsc.getBytes_init()));
    }

    @Override
    public void text(String data, AttributesString a) {
        // Language type 1 renders the text as an image instead of sending characters.
        if(printerProfileGeneralEsc.getPrintLanguageType()==1) {
            text_as_image(data, a);
        } else {
            if(isUtfSupported()) {
                // Attributes are sent after entering UTF mode, and the text goes as UTF-8. Type 5
                // takes this path with empty start and end sequences, so no mode switch is sent.
                transport_write(startUtfMode());
                applyStringAttr(a);
                transport_write(data.getBytes(StandardCharsets.UTF_8));
                transport_write(endUtfMode());
            } else if(isOldInitMethod()) {
                applyStringAttr(a);
                // The whole string is encoded at once in the profile charset. If that fails, the
                // error is printed and no text is sent.
                try {
                    transport_write(data.getBytes( printerProfileGeneralEsc.getEncoding().getEncoding() ));
                } catch (Exception ignored){
                    ignored.printStackTrace();
                }
            } else {
                // Every type reaching this branch except 10 first leaves Kanji mode, then resends
                // the code page on each call.
                if( printerProfileGeneralEsc.getPrintLanguageType() != 10 ) {         // Star
                    transport_write(new byte[]{FS,'.'}); //FS . -- FS .    Cancels Kanji print mode.
                }
                codePage( printerProfileGeneralEsc.getEncoding().getValue() );
                applyStringAttr(a);
                byte[] byteArray;
                // Builds exactly one byte per char, so the byte count equals data.length(). An
                // empty string sends no text bytes, though the code page and attributes have
                // already gone out.
                int len = data.length();
                if (len >= 1) {
                    byteArray = new byte[len];
                    for (int i = 0; i < len; i++) {
                        char currentChar = data.charAt(i);
                        // Ukrainian letters missing from single-byte code pages are replaced by close equivalents
                        switch (currentChar) {
                            case '\u0490': {
                                currentChar = '\u0413';
                                break;
                            }
                            case '\u0491': {
                                currentChar = '\u0433';
                                break;
                            }
                        }
                        if(currentChar<0x80)
                            byteArray[i] = (byte) currentChar;
                        else if(currentChar == '\u0406')
                            byteArray[i] = (byte)'I';
                        else if(currentChar == '\u0456')
                            byteArray[i] = (byte)'i';
                        else {
                            String s = String.valueOf(currentChar);
                            try {
                                byteArray[i] = s.getBytes(printerProfileGeneralEsc.getEncoding().getEncoding())[0];
                            } catch (UnsupportedEncodingException e1) {
                                byteArray[i] = '?';
                            }
                        }
                    }
                    transport_write(byteArray);
                }
            }
        }
    }

    /**
     * Types 4 and 10 use Star command forms, such as ESC GS t in codePage().
     */
    public boolean isStar() {
        return printerProfileGeneralEsc.getPrintLanguageType() == 4 || printerProfileGeneralEsc.getPrintLanguageType()==10;
    }

    /**
     * Types 5 to 9 send text as UTF-8 in text().
     */
    public boolean isUtfSupported() {
        return printerProfileGeneralEsc.getPrintLanguageType() == 5 || printerProfileGeneralEsc.getPrintLanguageType()==6 || printerProfileGeneralEsc.getPrintLanguageType()==7 || printerProfileGeneralEsc.getPrintLanguageType()==8 || printerProfileGeneralEsc.getPrintLanguageType()==9;
    }

    /**
     * Types 2 and 4 set the code page once in initialize() and encode each string whole in text().
     */
    public boolean isOldInitMethod() {
        return printerProfileGeneralEsc.getPrintLanguageType() == 2  || printerProfileGeneralEsc.getPrintLanguageType() == 4;
    }

    /**
     * Returns the bytes that put the printer into UTF-8 or Kanji text for the profile's language
     * type. Types 7 and 8 share one sequence, and type 9 sends FS w 1.
     */
    public byte[] startUtfMode() {
        if(printerProfileGeneralEsc.getPrintLanguageType()==6) {
            return new byte[]{FS,38,FS,67,FS,119,FS,0};
            // FS & FS C FS w 0
            // Allows Kanji mode printing; sets automatic Kanji (2-byte) code recognition too.
        } else
        if(printerProfileGeneralEsc.getPrintLanguageType()==7) {
            return new byte[]{GS, 99, 48, 1, FS, 46};
        } else
        if(printerProfileGeneralEsc.getPrintLanguageType()==8) {
            return new byte[]{GS,99,48,1, FS, 46};
        }  else
        if (printerProfileGeneralEsc.getPrintLanguageType() == 9) {
            return new byte[]{FS,119,1};
        }  else
            return new byte[0];    // no UTF'8
    }

    /**
     * Returns the sequence written after the text. Type 6 ends with a single zero byte, types 7
     * and 8 with FS . to cancel Kanji, and type 9 repeats its start sequence. Other types get an
     * empty array, which sends nothing.
     */
    public byte[] endUtfMode() {
        if(printerProfileGeneralEsc.getPrintLanguageType()==6) {
            return new byte[]{0};
        }  else
        if(printerProfileGeneralEsc.getPrintLanguageType()==7) {
            return new byte[]{FS,46};
        }  else
        if(printerProfileGeneralEsc.getPrintLanguageType()==8) {
            return   new byte[]{FS,46};
        }  else
        if (printerProfileGeneralEsc.getPrintLanguageType()==9) {
            return new byte[]{FS,119,1};
        } else
            return new byte[0];
    }

    /**
     * Resets status before an optional ESC v 0 request, so an earlier reply cannot end this wait.
     */
    public void waitWhileDo() {
        setStatus(-1);
        if(printerProfileGeneralEsc.get_abs_mode()==1) {
            setStatus(-2);
            transport.write(new byte[]{ESC,118,0});  // ESC v 0 -- status
        }

        long mills = System.currentTimeMillis()+printerProfileGeneralEsc.get_lan_delay();
        // Polls every millisecond until the profile delay in milliseconds has passed or status
        // turns non-negative. An interrupt is printed and polling goes on.
        while (System.currentTimeMillis()<mills && getStatus()<0) try {Thread.sleep(1L); }  catch (InterruptedException ex){ex.printStackTrace();}
    }

    /**
     * For example, bold with double width gives 0x28. This is sent on every call, so flags left
     * false clear styles set by earlier text.
     */
    private void multiAttr(AttributesString a) {
        byte[] b = new byte[3];
        b[0] = ESC;
        b[1] = 0x21;
        int s = 0;
        if (a.isBold()) s += 0x08;
        if (a.isDoubleHeight()) s += 0x10;
        if (a.isDoubleWidth()) s += 0x20;
        if (a.isUnderline()) s += 0x80;
        b[2] = (byte) s;
        bytes(b);
    }

    /**
     * The new array is zero-filled, so any value other than "center" and "right" sends 0, which is
     * left alignment.
     */
    private void align(String s) {
        byte[] b = new byte[3];
        b[0] = ESC;
        b[1] = 0x61;
        switch (s) {
            case "center": {
                b[2] = 0x01;
                break;
            }
            case "right": {
                b[2] = 0x02;
                break;
            }
        }
        bytes(b);
    }

    private void font(int f) {
        byte[] b = new byte[3];
        b[0]=ESC;
        b[1]=0x4d;
        b[2] = (byte) f;
        bytes(b);
    }

    /**
     * Star profiles use the four-byte ESC GS t n, others ESC t n. cp is cut to its low 8 bits.
     */
    private void codePage(int cp) {
        byte[] b;
        if(isStar()){
            b = new byte[4];
            b[0] = ESC;
            b[1] = GS;
            b[2] = 0x74;
            b[3] = (byte)cp;
        } else {
            b = new byte[3];
            b[0] = ESC;
            b[1] = 0x74;
            b[2] = (byte)cp;
        }
        bytes(b);
    }

    @Override
    public void cutPaper() {
        // Picks the cut sequence from the profile's cut mode. A mode of 0 or any value outside 1
        // to 8 sends nothing. Mode 7 sends ESC d 2, which feeds two lines.
        int cutMode = printerProfileGeneralEsc.getCutCommand();
        switch (cutMode) {
            case 1: {
                bytes(new byte[] {GS,0x56,(byte)0,(byte)0});
                break;
            }
            case 2: {
                bytes( new byte[] {ESC,0x69});
                break;
            }
            case 3: {
                bytes( new byte[] {ESC,0x6d});
                break;
            }
            case 4: {
                bytes( new byte[] {ESC,0x77});
                break;
            }
            case 5: {
                bytes( new byte[] {ESC,0x56});
                break;
            }
            case 6: {
                bytes( new byte[] {ESC,0x69});
                break;
            }
            case 7: {
                bytes(new byte[] {ESC, 0x64, 2});
                break;
            }
            case 8: {
                bytes(new byte[] {ESC,104});
                break;
            }
        }
    }

    @Override
    public void scrollPaper(int n) {
        // Zero or negative n feeds nothing.
        if(n>0) {
            if(getPrinterProfile().isPrintTextAsImage()) {
                // Image-only profiles feed by printing a blank white bitmap 8 dots wide with 32
                // rows per unit, so n = 3 gives 96 rows. Scaling is turned off so that height is
                // kept.
                Bitmap empty_dot = Bitmap.createBitmap(8, n * 32, Bitmap.Config.ARGB_8888);
                empty_dot.eraseColor(Color.WHITE);
                printImage(empty_dot, new AttributesImage(0).setDoScale(false));
                return;
            }
            if(n>1)
                bytes( new byte[] {ESC,63 });
            // ESC J feeds 8 dots per unit. The cast keeps only the low 8 bits, so n = 32 gives
            // 256, which is sent as 0.
            bytes( new byte[] {ESC,74,(byte) (8*n)});
        }
    }

    @Override
    public void graphics(byte[] data, int w, int h) {
        GraphCommand g;
        // The profile's graphics command selects the encoder. Its values match positions in
        // EscGraphicsCommandList, and 0 or any unlisted value uses Gsv0.
        switch (this.printerProfileGeneralEsc.getGraphicsCommand()) {
            case 1: {
                g = new EscAsterisk(this);
                break;
            }
            case 2: {
                g = new GsAsterisk(this);
                break;
            }
            case 3: {
                g = new EscXforStar(this);
                break;
            }
            case 4: {
                g = new EscX4forStar(this);
                break;
            }
            case 5: {
                g = new EsckForStar(this);
                break;
            }
            case 6: {
                g = new EscAsterisk39(this);
                break;
            }
            case 7: {
                g = new EscAsterisk0(this);
                break;
            }
            case 8: {
                g = new EscAsterisk5(this);
                break;
            }
            case 9: {
                g = new EscAsterisk73(this);
                break;
            }
            case 10: {
                g = new EscGsS(this);
                break;
            }
            case 11: {
                g = new GSv0old(this);
                break;
            }
            case 12: {
                g = new GS8L(this);
                break;
            }
            case 13: {
                g = new GS_L(this);
                break;
            }
            case 14: {
                g = new EscAsteriskA(this);
                break;
            }
            case 15: {
                g = new Gsv0AndEscJ(this);
                break;
            }
            default: {
                g = new Gsv0(this);
                break;
            }
        }
        g.graphics(data, w, h);
    }

    @Override
    public void sentToDevice(byte[] d) {
        // Forwards outgoing bytes to the current job. With no job set, nothing is forwarded.
        if( jobTask!=null)
            jobTask.sentToDevice(d);
    }

    @Override
    public PrinterEntity getPrinterProfile() {
        return printerProfileGeneralEsc;
    }

    @Override
    public void receiveFromDevice(byte[] d) {
        // Any reply sets status to 0, which ends a pending waitWhileDo early, before the bytes go
        // to the job.
        setStatus(0);
        if( jobTask!=null)
            jobTask.receiveFromDevice(d);
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    @Override
    public void finish() {
        // Sends the profile's finish bytes through bytes(), as initialize() does with the init
        // bytes.
        bytes(JalviviaHelper.getBytes(printerProfileGeneralEsc.getBytes_finish()));
    }

    @Override
    public UUID[] getWriteUuid() {
        return new UUID[]{UUID.fromString(""), UUID.fromString("")};
    }

    @Override
    public UUID[] getNotifyUuid() {
        return new UUID[]{UUID.fromString(""), UUID.fromString("")};
    }

}
