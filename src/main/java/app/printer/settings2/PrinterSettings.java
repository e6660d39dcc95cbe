/*
 * Keeps the app's printer and behavior settings in one lazily created instance, loaded from the
 * private SharedPreferences file "printer_settings" and written back one key at a time. setContext
 * must run before the first getInstance, because the constructor opens the preferences through
 * appContext and reads every key there, with a default for each. Getters return the cached fields
 * without touching storage, and the setters update a field and commit its key synchronously. The
 * create*Attributes methods copy the current fields into attribute objects for text, image and PDF
 * output. The option-list methods build the label lists for the settings pickers.
 */
package app.printer.settings2;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Objects;
import java.util.TreeMap;

import jalvivia.api.attributes.AttributesImage;
import jalvivia.api.attributes.AttributesPdf;
import jalvivia.api.attributes.AttributesString;
import jalvivia.sdk.PrinterEncoding;

import ru.a402d.rawbtprinter.R;

/**
 * Reached only through getInstance, since the constructor is private. Each field mirrors one
 * preferences key, and that key string must match exactly in the constructor read and in the
 * setter, or a saved value would not come back after a restart.
 */
public class PrinterSettings {

    /**
     * Filled on the first getInstance call and never cleared in this class, so later setContext
     * calls do not reload any settings.
     */
    static private PrinterSettings instance = null;
    /**
     * Read by the constructor and, on every call, by the methods that load string resources,
     * assets or app directories. If it is still null when the constructor runs, the first
     * preferences read fails and loading jumps to the catch block.
     */
    static private Context appContext;

    /**
     * Loaded from TRANSPORT_TYPE with default 0 and read-only here, since the class has no setter
     * for it.
     */
    private int transportType;

    public int getAidlDriver() {
        return aidlDriver;
    }

    /**
     * Stores the context for later use. Call it before getInstance; once the instance exists, the
     * settings are already loaded from whatever context was current then.
     */
    public static void setContext(Context context) {
        PrinterSettings.appContext = context;
    }

    public String getTransportMac() {
        return transportMac;
    }

    public String getTransportHost() {
        return transportHost;
    }

    public int getTransportPort() {
        return transportPort;
    }

    public String getTransportPid() {
        return transportPid;
    }

    public String getTransportVid() {
        return transportVid;
    }

    public int getTransportType() {
        return transportType;
    }

    public int getComBaud() {
        return comBaud;
    }

    public String getComDriver() {
        return comDriver;
    }

    public String getPrinterDriver() {
        return printerDriver;
    }

    public int getLanDelayMs() {
        return lanDelayMs;
    }

    /**
     * The field is an int, so it widens to long here; its loaded default is 3000, not the
     * initializer's 0.
     */
    public long getDriverFcSleepAfter() {
        return driverFcSleepAfter;
    }

    public int getDriverFcAbsMode() {
        return driverFcAbsMode;
    }

    public int getDotsPerLine() {
        return dotsPerLine;
    }

    public int getDotsPerInch() {
        return dotsPerInch;
    }

    public int getDriverDarkness() {
        return driverDarkness;
    }

    public int getAppEndLines() {
        return appEndLines;
    }

    public int getDriver() {
        return driver;
    }

    /**
     * Returns the field loaded from APP_END_CUT; the getter name differs from the field and key
     * names.
     */
    public int getEndCut() {
        return appEndCut;
    }

    public String getAppBytesInit() {
        return appBytesInit;
    }

    public String getAppBytesFinish() {
        return appBytesFinish;
    }

    public int getCpType() {
        return cpType;
    }

    public int getInternalPrinterFonts() {
        return internalPrinterFonts;
    }

    public int getInternalPrinterCpi() {
        return internalPrinterCpi;
    }

    public int getTruetypeFontSize() {
        return truetypeFontSize;
    }

    public int getInternationalChars() {
        return internationalChars;
    }

    public String getCpLanguage() {
        return cpLanguage;
    }

    public String getCodepage() {
        return codepage;
    }

    public int getGraphicsModeBmp() {
        return graphicsModeBmp;
    }

    public boolean isGraphSqueeze() {
        return graphSqueeze;
    }

    public boolean isMozillaTruncate() {
        return mozillaTruncate;
    }

    public boolean isCutTop() {
        return cutTop;
    }

    public int getCutTopVal() {
        return cutTopVal;
    }

    public boolean isCutFrame() {
        return cutFrame;
    }

    public int getCutFrameVal() {
        return cutFrameVal;
    }

    public boolean isPageCut() {
        return pageCut;
    }

    public int getPdfWidthTruncated() {
        return pdfWidthTruncated;
    }

    public boolean isPdfRoll() {
        return pdfRoll;
    }

    public String getTemplateTopText() {
        return templateTopText;
    }

    public String getTemplateBottomText() {
        return templateBottomText;
    }

    public boolean isEndDate() {
        return endDate;
    }

    public boolean isTemplatePaperCut() {
        return templatePaperCut;
    }

    public int getPrintCopies() {
        return printCopies;
    }




    /**
     * Setter pattern shared by nearly every setter below. An equal value returns early, so no disk
     * write happens. Otherwise the field changes first and commit() writes the key synchronously
     * before returning, so the value survives even if the process ends right after the call.
     */
    public void setInternalPrinterFonts(int fontType) {
        if (this.internalPrinterFonts == fontType)
            return;
        this.internalPrinterFonts = fontType;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("INTERNAL_PRINTER_FONTS", this.internalPrinterFonts);
        editor.commit();
    }

    public void setInternalPrinterCpi(int cpi) {
        if (this.internalPrinterCpi == cpi)
            return;
        this.internalPrinterCpi = cpi;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("INTERNAL_PRINTER_CPI", this.internalPrinterCpi);
        editor.commit();
    }

    /**
     * Loaded from the same key with default 21, and passed on by createStringAttributes.
     */
    public void setTruetypeFontSize(int temp) {
        if (this.truetypeFontSize == temp)
            return;
        this.truetypeFontSize = temp;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("APP_TRUETYPE_FONT_SIZE", this.truetypeFontSize);
        editor.commit();
    }

    public void setInternationalChars(int charSet) {
        if (this.internationalChars == charSet)
            return;
        this.internationalChars = charSet;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("INTERNATIONAL_CHARS", this.internationalChars);
        editor.commit();
    }

    /**
     * Feeds the image filter in createImageAttributes; the loaded default is 1.
     */
    public void setGraphicsModeBmp(int graphicsModeBmp) {
        if (this.graphicsModeBmp == graphicsModeBmp)
            return;
        this.graphicsModeBmp = graphicsModeBmp;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("APP_GRAPHICS_MODE_BMP", this.graphicsModeBmp);
        editor.commit();
    }

    /**
     * This key is lowercase, unlike most others, and must stay identical to the string the
     * constructor reads.
     */
    public void setGraphSqueeze(boolean graphSqueeze) {
        if (this.graphSqueeze == graphSqueeze)
            return;
        this.graphSqueeze = graphSqueeze;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("app_graph_squeeze", this.graphSqueeze);
        editor.commit();
    }

    /**
     * The key is spelled MOZILA_TRUNCATE in both the constructor read and this write, and the two
     * must stay identical.
     */
    public void setMozillaTruncate(boolean mozillaTruncate) {
        if (this.mozillaTruncate == mozillaTruncate)
            return;
        this.mozillaTruncate = mozillaTruncate;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("MOZILA_TRUNCATE", this.mozillaTruncate);
        editor.commit();
    }

    public void setCutTop(boolean cutTop) {
        if (this.cutTop == cutTop)
            return;
        this.cutTop = cutTop;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("APP_CUT_TOP", this.cutTop);
        editor.commit();
    }

    /**
     * Loaded with default 36 and handed to createPdfAttributes together with the cutTop flag.
     */
    public void setCutTopVal(int cutTopVal) {
        if (this.cutTopVal == cutTopVal)
            return;
        this.cutTopVal = cutTopVal;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("APP_CUT_TOP_VAL", this.cutTopVal);
        editor.commit();
    }

    public void setCutFrame(boolean cutFrame) {
        if (this.cutFrame == cutFrame)
            return;
        this.cutFrame = cutFrame;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("APP_CUT_FRAME", this.cutFrame);
        editor.commit();
    }

    /**
     * Loaded with default 5 and passed with cutFrame into the PDF attributes.
     */
    public void setCutFrameVal(int cutFrameVal) {
        if (this.cutFrameVal == cutFrameVal)
            return;
        this.cutFrameVal = cutFrameVal;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("APP_CUT_FRAME_VAL", this.cutFrameVal);
        editor.commit();
    }

    public void setPageCut(boolean pageCut) {
        if (this.pageCut == pageCut)
            return;
        this.pageCut = pageCut;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("APP_PAGE_CUT", this.pageCut);
        editor.commit();
    }

    /**
     * Once this writes PDF_WIDTH_TRUNCATED, the stored int wins over the default that the
     * constructor derives from PDF_TRUNCATE.
     */
    public void setPdfWidthTruncated(int truncated) {
        if (this.pdfWidthTruncated == truncated)
            return;
        this.pdfWidthTruncated = truncated;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("PDF_WIDTH_TRUNCATED", this.pdfWidthTruncated);
        editor.commit();
    }

    public void setPdfRoll(boolean pdfRoll) {
        if (this.pdfRoll == pdfRoll)
            return;
        this.pdfRoll = pdfRoll;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("PDF_ROLL", this.pdfRoll);
        editor.commit();
    }

    /**
     * Compares with equals on the current field, which the constructor loads with an empty-string
     * default, so passing an equal text skips the write.
     */
    public void setTemplateTopText(String templateText) {
        if (this.templateTopText.equals(templateText))
            return;
        this.templateTopText = templateText;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("TEMPLATE_TOP_TEXT", this.templateTopText);
        editor.commit();
    }

    public void setTemplateBottomText(String templateText) {
        if (this.templateBottomText.equals(templateText))
            return;
        this.templateBottomText = templateText;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("TEMPLATE_BOTTOM_TEXT", this.templateBottomText);
        editor.commit();
    }

    public void setEndDate(boolean print) {
        if (this.endDate == print)
            return;
        this.endDate = print;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("APP_END_DATE", this.endDate);
        editor.commit();
    }

    public void setTemplatePaperCut(boolean cut) {
        if (this.templatePaperCut == cut)
            return;
        this.templatePaperCut = cut;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("TEMPLATE_PAPER_CUT", this.templatePaperCut);
        editor.commit();
    }

    /**
     * Loaded with default 1; getCopyNumbers offers the labels 1 through 10 for picking this.
     */
    public void setPrintCopies(int printCopies) {
        if (this.printCopies == printCopies)
            return;
        this.printCopies = printCopies;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("APP_PRINT_COPIES", this.printCopies);
        editor.commit();
    }




    /**
     * The initializers in this block only remain if the constructor's try block fails before
     * reaching a field; otherwise the preference defaults apply. Some of them differ from those
     * defaults, for example appEndLines, which starts at 0 here but loads as 2.
     */
    private String transportMac;
    private String transportHost;
    private int transportPort;
    private String transportPid;
    private String transportVid;
    private int comBaud;
    private String comDriver;
    private int aidlDriver;
    /**
     * Overwritten by the constructor with the same default, so both paths agree on this one.
     */
    private String printerDriver = "esc_general";
    private int lanDelayMs;
    private int driverFcSleepAfter = 0;
    private int driverFcAbsMode = 0;
    /**
     * Initializers 384 and 203 match the defaults the constructor uses for DOTS_PER_LINE and
     * DOTS_PER_INCH.
     */
    private int dotsPerLine = 384;
    private int dotsPerInch = 203;
    private int driverDarkness = 1;
    private int appEndLines = 0;
    /**
     * No initializer, so these stay null if loading stops early; the loaded default is an empty
     * string.
     */
    private String appBytesInit;
    private String appBytesFinish;
    private int driver = 0;
    private int appEndCut = 0;


    /**
     * When this is 1, createStringAttributes forces font code 4, overriding internalPrinterFonts.
     */
    private int cpType = 0;
    private int internalPrinterFonts =0;
    private int internalPrinterCpi = 0;
    private int truetypeFontSize = 21;
    private int internationalChars;
    /**
     * Both strings stay null if the constructor fails before reading them; neither has a setter in
     * this class.
     */
    private String cpLanguage;
    private String codepage;

    private int graphicsModeBmp;
    private boolean graphSqueeze = false;
    private boolean mozillaTruncate = false;
    private boolean cutTop = false;
    private int cutTopVal;
    private boolean cutFrame= false;
    private int cutFrameVal;
    private boolean pageCut = false;

    /**
     * No initializer here; the constructor loads it with default true.
     */
    private boolean pdfRoll;
    private int pdfWidthTruncated;
    /**
     * Loaded with default true, the opposite of the implicit false a failed load would leave.
     */
    private boolean utfAscii;
    private boolean startLogo = false;
    private boolean endDate = false;

    private boolean templatePaperCut = true;
    private String templateTopText = "";
    private String templateBottomText = "";
    /**
     * Without an initializer this is 0 until loaded; the loaded default is 1.
     */
    private int printCopies;


    /**
     * Builds ten localized labels from the resources charset0 to charset9, in that order, on every
     * call, so appContext must be set. The list is returned as a raw ArrayList.
     */
    public ArrayList getGraphicFilterNames (){
        ArrayList<String> res = new ArrayList<>();
        res.add( appContext.getString(R.string.charset0) );
        res.add( appContext.getString(R.string.charset1) );
        res.add( appContext.getString(R.string.charset2) );
        res.add( appContext.getString(R.string.charset3) );
        res.add( appContext.getString(R.string.charset4) );
        res.add( appContext.getString(R.string.charset5) );
        res.add( appContext.getString(R.string.charset6) );
        res.add( appContext.getString(R.string.charset7) );
        res.add( appContext.getString(R.string.charset8) );
        res.add( appContext.getString(R.string.charset9) );
        return res;
    }

    /**
     * Sixteen labels where index i stands for (i+1)/16. For example, index 3 is 4/16 shown as 25%,
     * and index 15 is 16/16 shown as 100%. Quarter steps are shown as percentages and the rest as
     * fractions.
     */
    public static ArrayList getScaleOptions (){
        ArrayList<String> res = new ArrayList<>();
        res.add( "1/16" );
        res.add( "2/16" );
        res.add( "3/16" );
        res.add( "  25%" );
        res.add( "5/16" );
        res.add( "6/16" );
        res.add( "7/16" );
        res.add( "  50%" );
        res.add( "9/16" );
        res.add( "10/16" );
        res.add( "11/16" );
        res.add( "  75%" );
        res.add( "13/16" );
        res.add( "14/16" );
        res.add( "15/16" );
        res.add( "100%" );
        return res;
    }







    /**
     * Sixteen entries: a localized label first, then codes 00 through 0E. A code's list index is
     * its value plus one, so France, code 01, sits at index 2.
     */
    public ArrayList getCountryCodes (){
        ArrayList<String> res = new ArrayList<>();
        res.add( appContext.getString(R.string.country_code_00) );
        res.add( "ESC;R;00 - USA" );
        res.add( "ESC;R;01 - France" );
        res.add( "ESC;R;02 - Germany" );
        res.add( "ESC;R;03 - UK" );
        res.add( "ESC;R;04 - Denmark I" );
        res.add( "ESC;R;05 - Sweden" );
        res.add( "ESC;R;06 - Italy" );
        res.add( "ESC;R;07 - Spain" );
        res.add( "ESC;R;08 - Japan" );
        res.add( "ESC;R;09 - Norway" );
        res.add( "ESC;R;0A - Denmark II" );
        res.add( "ESC;R;0B - Spain II" );
        res.add( "ESC;R;0C - Latin america" );
        res.add( "ESC;R;0D - Korea" );
        res.add( "ESC;R;0E - Ireland" );
        return res;
    }


    /**
     * Four entries: a localized first label, then C1 values 0, 1 and 2 at indices 1, 2 and 3.
     */
    public ArrayList getCondensedModes (){
        ArrayList<String> res = new ArrayList<>();
        res.add( appContext.getString(R.string.condensed_0) );
        res.add( "Normal ESC;C1;0" );
        res.add( "Condensed ESC;C1;1" );
        res.add( "Mono width ESC;C1;2" );
        return res;
    }


    /**
     * Four entries: a localized first label, then three named fonts with their cell sizes.
     */
    public ArrayList getFontOptions (){
        ArrayList<String> res = new ArrayList<>();
        res.add( appContext.getString(R.string.esc_fonts_0) );
        res.add( "Font A (12*24)" );
        res.add( "Font B (9*17)" );
        res.add( "Font C (8*16) not all printers" );
        return res;
    }


    /**
     * Fixed two-item list that needs no context, which is why it can be static.
     */
    public static ArrayList getBaseOptions (){
        ArrayList<String> res = new ArrayList<>();
        res.add( "Base" );
        res.add( "Empty" );
        return res;
    }





    /**
     * Ten labels where index i shows i+1, so index 0 is "1" and index 9 is "10".
     */
    public static ArrayList getCopyNumbers (){
        ArrayList<String> res = new ArrayList<>();
        res.add( "1" );
        res.add( "2" );
        res.add( "3" );
        res.add( "4" );
        res.add( "5" );
        res.add( "6" );
        res.add( "7" );
        res.add( "8" );
        res.add( "9" );
        res.add( "10" );
        return res;
    }

    /**
     * On API 24 and above this uses the app's data root, otherwise its files directory. The same
     * path comes back on every call, which keeps hasUserLogo and getLogoDrawable pointed at the
     * same file.
     */
    public String getUserLogoPath(){
        String base="";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            base = appContext.getDataDir()+"/";
        else
            base = appContext.getFilesDir()+"/";
        return base+"user_logo.img";
    }

    public boolean isRated() {
        return rated;
    }

    public int getCounter() {
        return counter;
    }

    public boolean isStartLogo() {
        return startLogo;
    }

    public boolean isUtfAscii() {
        return utfAscii;
    }

    public void setUtfAscii(boolean utfAscii) {
        if (this.utfAscii == utfAscii)
            return;
        this.utfAscii = utfAscii;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("UTF_ASCII", this.utfAscii);
        editor.commit();
    }





    /**
     * Same pattern as the other setters: an unchanged flag causes no write, otherwise APP_RATE is
     * committed.
     */
    public void setRated(boolean rated) {
        if (rated == this.rated){
            return;
        }
        this.rated = rated;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("APP_RATE", this.rated );
        editor.commit();
    }

    /**
     * Loaded from APP_COUNTER with default 0; it is replaced and saved only through setCounter.
     */
    private int counter;
    /**
     * The private constructor runs once, from getInstance. prefs must be assigned first because
     * every following read uses it. The whole body shares one try block, so an exception stops
     * loading at that point, leaves the remaining fields at their initializers (null for those
     * without one), and shows a toast.
     */
    private PrinterSettings() {
        try {
            prefs = appContext.getSharedPreferences("printer_settings", Context.MODE_PRIVATE);

            transportType = prefs.getInt("TRANSPORT_TYPE", 0);
            transportMac = prefs.getString("TRANSPORT_CONNECTING_MAC", "00:00:00:00:00:00");
            transportHost = prefs.getString("TRANSPORT_CONNECTING_HOST", "192.168.1.1");
            transportPort = prefs.getInt("TRANSPORT_CONNECTING_PORT", 9100);   // default port 9100
            transportPid = prefs.getString("TRANSPORT_CONNECTING_PID", "20497"); // 0x5011
            transportVid = prefs.getString("TRANSPORT_CONNECTING_VID", "1046"); // 0x0416

            comBaud = prefs.getInt("COM_BAUD", 115200);
            comDriver = prefs.getString("COM_DRIVER", "CdcAcm" );

            aidlDriver = prefs.getInt("APP_AIDL_DRIVER", 0);
            printerDriver = prefs.getString("PRINTER_DRIVER", "esc_general");
            lanDelayMs = prefs.getInt("LAN_DELAY_MS", 0);
            // The loaded default 3000 differs from the field initializer 0.
            driverFcSleepAfter = prefs.getInt("DRV_FC_SLEEP_AFTER", 3000);
            driverFcAbsMode = prefs.getInt("DRV_FC_ABS_MODE", 0);
            dotsPerLine = prefs.getInt("DOTS_PER_LINE", 384);
            dotsPerInch = prefs.getInt("DOTS_PER_INCH", 203);

            driverDarkness = prefs.getInt("DRV_DARKNESS", 1);
            // The loaded default 2 differs from the field initializer 0.
            appEndLines = prefs.getInt("APP_END_LINES", 2);
            appBytesInit =  prefs.getString("APP_BYTES_INIT", "");
            appBytesFinish = prefs.getString("APP_BYTES_FINISH", "");
            driver = prefs.getInt("DRIVER", 0);
            appEndCut = prefs.getInt("APP_END_CUT", 0);

            cpType = prefs.getInt("CP_TYPE", 0);
            internalPrinterFonts = prefs.getInt("INTERNAL_PRINTER_FONTS", 0);
            internalPrinterCpi = prefs.getInt("INTERNAL_PRINTER_CPI", 0);
            truetypeFontSize = prefs.getInt("APP_TRUETYPE_FONT_SIZE", 21);
            internationalChars = prefs.getInt("INTERNATIONAL_CHARS", 0);
            // The default is the language code of the current locale reported by PrinterEncoding,
            // so a fresh install follows the device language.
            cpLanguage = prefs.getString("CP_LANGUAGE", PrinterEncoding.getCurrentLocale(appContext).getLanguage() );
            // The key is read as "CODEPAFE", and the default comes from the codepage_default
            // string resource.
            codepage = prefs.getString("CODEPAFE", appContext.getString(R.string.codepage_default));

            graphicsModeBmp = prefs.getInt("APP_GRAPHICS_MODE_BMP", 1);
            graphSqueeze = prefs.getBoolean("app_graph_squeeze", false);
            // only decides the default of PDF_WIDTH_TRUNCATED
            boolean pdfTruncate = prefs.getBoolean("PDF_TRUNCATE", true);
            mozillaTruncate = prefs.getBoolean("MOZILA_TRUNCATE", false);
            
            cutTop = prefs.getBoolean("APP_CUT_TOP", false);
            cutTopVal = prefs.getInt("APP_CUT_TOP_VAL", 36);
            cutFrame = prefs.getBoolean("APP_CUT_FRAME", false);
            cutFrameVal = prefs.getInt("APP_CUT_FRAME_VAL", 5);
            pageCut = prefs.getBoolean("APP_PAGE_CUT", false);

            pdfRoll = prefs.getBoolean("PDF_ROLL", true);
            // PDF_TRUNCATE only picks the default. On a fresh install it is absent, so it reads
            // true and this field becomes 2; with a stored false, the field becomes 1.
            pdfWidthTruncated = prefs.getInt("PDF_WIDTH_TRUNCATED",  pdfTruncate? 2 : 1 );
            utfAscii = prefs.getBoolean("UTF_ASCII", true);
            startLogo = prefs.getBoolean("APP_START_LOGO", false);
            endDate = prefs.getBoolean("APP_END_DATE", false);
            templateTopText = prefs.getString("TEMPLATE_TOP_TEXT", "");
            templateBottomText = prefs.getString("TEMPLATE_BOTTOM_TEXT", "");
            templatePaperCut = prefs.getBoolean("TEMPLATE_PAPER_CUT", true);

            printCopies = prefs.getInt("APP_PRINT_COPIES", 1);

            limitPages = prefs.getInt("APP_LIMIT_PAGES", 999);
            limitImages = prefs.getInt("APP_LIMIT_IMAGES", 999);
            // 2097152 bytes is 2 × 1024 × 1024, so the file limit defaults to 2 MB.
            limitFileSize = prefs.getInt("APP_LIMIT_FILE_SIZE", 2097152);
            // 512 × 1024 gives 524288 bytes, matching the field initializer.
            limitDownloadFileSize = prefs.getInt("APP_LIMIT_DOWNLOAD_FILE_SIZE", 512*1024);
            graphicsModePrn = prefs.getInt("APP_GRAPHICS_MODE_PRN", 1);
            pageSize = prefs.getString("APP_PAGE_SIZE", "58mm Roll");
            dontAskUrl = prefs.getBoolean("APP_DONTASK_URL", false);
            // The default start page is an HTML file inside the app's assets, loaded through the
            // android_asset file URL.
            startUrl = prefs.getString("APP_START_URL", "file:///android_asset/app/index.html");
            previewMode = prefs.getBoolean("APP_PREVIEW_MODE", false);
            startPrint = prefs.getBoolean("APP_START_PRINT", false);
            printTxtAsText = prefs.getBoolean("APP_PRINT_TXT_AS_TEXT", false);

            rated = prefs.getBoolean("APP_RATE", false);
            counter = prefs.getInt("APP_COUNTER", 0);

            dialogLogo = prefs.getBoolean("APP_DIALOG_LOGO", true);

        } catch (Exception e) {
            showToast("FATAL ERROR");
        }
    }

    /**
     * Unlike the other setters, this has no equality check, so every call commits APP_COUNTER even
     * when the value is the same.
     */
    public void setCounter( int totalCounter) {
        counter = totalCounter;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("APP_COUNTER", counter);
        editor.commit();
    }

    public boolean isPreviewMode() {
        return previewMode;
    }

    public boolean isDontAskUrl() {
        return dontAskUrl;
    }

    public String getStartUrl() {
        return startUrl;
    }

    public boolean isStartPrint() {
        return startPrint;
    }

    /**
     * A downloaded text file is printed as text; otherwise its bytes go to the printer as they are.
     */
    public boolean isPrintTxtAsText() {
        return printTxtAsText;
    }


    /**
     * These initializers match the constructor defaults, so early and loaded values agree.
     */
    private int limitPages = 999;
    private int limitImages = 999;
    private int limitFileSize = 2097152;        // 2 MB
    private int limitDownloadFileSize = 524288; // 512 KB


    /**
     * The four limit setters below follow the same compare, assign and commit pattern, each with
     * its own APP_LIMIT_ key.
     */
    public void setLimitPages(int limitPages) {
        if (this.limitPages == limitPages)
            return;
        this.limitPages = limitPages;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("APP_LIMIT_PAGES", this.limitPages);
        editor.commit();
    }

    public void setLimitImages(int limitImages) {
        if (this.limitImages == limitImages)
            return;
        this.limitImages = limitImages;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("APP_LIMIT_IMAGES", this.limitImages);
        editor.commit();
    }

    public void setLimitFileSize(int limitFileSize) {
        if (this.limitFileSize == limitFileSize)
            return;
        this.limitFileSize = limitFileSize;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("APP_LIMIT_FILE_SIZE", this.limitFileSize);
        editor.commit();
    }

    public void setLimitDownloadFileSize(int limitDownloadFileSize) {
        if (this.limitDownloadFileSize == limitDownloadFileSize)
            return;
        this.limitDownloadFileSize = limitDownloadFileSize;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("APP_LIMIT_DOWNLOAD_FILE_SIZE", this.limitDownloadFileSize);
        editor.commit();
    }



    public int getLimitPages() {
        return limitPages;
    }

    public int getLimitImages() {
        return limitImages;
    }

    public int getLimitFileSize() {
        return limitFileSize;
    }

    public int getLimitDownloadFileSize() {
        return limitDownloadFileSize;
    }

    /**
     * Loaded from APP_GRAPHICS_MODE_PRN with default 1; no setter is defined for it here.
     */
    public int getGraphicsModePrn() {
        return graphicsModePrn;
    }



    /**
     * Loaded with default "58mm Roll"; it stays null if loading stops before that key.
     */
    public String getPageSize() {
        return pageSize;
    }

    /**
     * Prefers the user logo file if one exists, otherwise the bundled asset image. The stream is
     * decoded and then closed. Any exception, such as a missing asset or an unreadable file, is
     * printed and turns into a null return, so callers must handle null.
     */
    public Drawable getLogoDrawable () {
        try {
            InputStream ims = null;
            if ( hasUserLogo() ) {
                ims = new FileInputStream(getUserLogoPath());
            } else {
                ims = appContext.getAssets().open("rawbtlogo.webp");
            }

            Drawable d = Drawable.createFromStream(ims, null);
            ims.close();
            return d;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }


    public boolean isDialogLogo() {
        return dialogLogo;
    }

    /**
     * Checks only that the path exists, not that it is readable or decodable, so getLogoDrawable
     * can still return null after this returns true.
     */
    public boolean hasUserLogo() {
        File d = new File(getUserLogoPath());
        return d.exists();
    }

    /**
     * Saves APP_DIALOG_LOGO only when the flag changes, like the other boolean setters.
     */
    public void setDialogLogo(boolean dialogLogo) {

        if (this.dialogLogo == dialogLogo)
            return;
        this.dialogLogo = dialogLogo;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("APP_DIALOG_LOGO", this.dialogLogo);
        editor.commit();

    }

    private String pageSize;
    private boolean dontAskUrl = false;
    private String startUrl;
    private boolean previewMode;
    private boolean dialogLogo = true;

    private int graphicsModePrn;
    private boolean startPrint = false;
    private boolean printTxtAsText = false;
    /**
     * Has no access modifier, so classes in the same package can read or write it directly and
     * bypass setRated's save.
     */
    boolean rated = false;
    /**
     * Stays null until the constructor assigns it, and every setter calls edit() on it.
     */
    private SharedPreferences prefs = null;


    /**
     * Uses appContext and a long duration; the constructor calls it from its catch block.
     */
    private void showToast(String msg) {
        Toast.makeText(appContext, msg, Toast.LENGTH_LONG).show();
    }



    public void setDontAskUrl(boolean dontAskUrl) {
        if (this.dontAskUrl == dontAskUrl)
            return;
        this.dontAskUrl = dontAskUrl;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("APP_DONTASK_URL", this.dontAskUrl);
        editor.commit();
    }

    public void setPreviewMode(boolean previewMode) {
        if (this.previewMode == previewMode)
            return;
        this.previewMode = previewMode;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("APP_PREVIEW_MODE", this.previewMode);
        editor.commit();
    }

    public void setStartPrint(boolean startPrint) {
        if (this.startPrint == startPrint)
            return;
        this.startPrint = startPrint;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("APP_START_PRINT", this.startPrint);
        editor.commit();
    }

    /**
     * Compares against the current startUrl before saving APP_START_URL, so setting the same URL
     * again causes no write.
     */
    public void setStartUrl(String url) {
        if ( startUrl.equals(url) )
            return;
        startUrl = url;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("APP_START_URL", startUrl );
        editor.commit();
    }

    /**
     * Despite the parameter name, this sets startLogo and writes APP_START_LOGO.
     */
    public void setStartLogo(boolean startPrint) {
        if (this.startLogo == startPrint)
            return;
        this.startLogo = startPrint;
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("APP_START_LOGO", this.startLogo);
        editor.commit();
    }

    /**
     * A TreeMap iterates in key order, so the entries come back as CdcAcm, Ch34, Cp21, Ftdi,
     * Prolific. The keys are the values stored in comDriver, whose default CdcAcm is the first
     * key; the values are localized labels.
     */
    public TreeMap getDriverNames() {
        TreeMap<String, String> res = new TreeMap<String, String>();
        res.put("CdcAcm", appContext.getString(R.string.driver01));
        res.put("Cp21", appContext.getString(R.string.driver02));
        res.put("Ch34", appContext.getString(R.string.driver03));
        res.put("Ftdi", appContext.getString(R.string.driver04));
        res.put("Prolific", appContext.getString(R.string.driver05));
        return res;
    }

    /**
     * The first call creates the instance and loads the preferences, so appContext must already be
     * set. Later calls return the same object without reloading.
     */
    public static PrinterSettings getInstance () {
        if (instance == null) {
            instance = new PrinterSettings();
        }
        return instance;
    }

    /**
     * Copies the font settings into a new text attribute object. When cpType is 1, the font code
     * is replaced by 4. For example, with internalPrinterFonts 2, cpType 0 passes 2 on, while
     * cpType 1 passes 4.
     */
    public AttributesString createStringAttributes() {

        AttributesString attributesString = new AttributesString();
        int defFontCode = getInternalPrinterFonts();
        if ( getCpType() == 1)
            defFontCode = 4;

        attributesString.setPrinterFont( defFontCode ) ;
        attributesString.setFontsCpi(  getInternalPrinterCpi() );
        attributesString.setInternationalChars(  getInternationalChars() );
        attributesString.setTruetypeFontSize( getTruetypeFontSize() );

        return attributesString;
    }

    /**
     * Inverse and rotation are always false and the scale is fixed at 16; only the filter and the
     * squeeze flag come from stored settings.
     */
    public AttributesImage createImageAttributes() {
        AttributesImage attributesImage = new AttributesImage();
        attributesImage.setInverseColor( false );
        attributesImage.setRotateImage( false );

        attributesImage.setGraphicFilter( getGraphicsModeBmp() );
        attributesImage.setScale(16);
        attributesImage.setSqueezeImage( isGraphSqueeze() );
        return attributesImage;
    }

    /**
     * Copies seven stored PDF settings into a new attribute object, so later setter changes do not
     * affect objects that were already created.
     */
    public AttributesPdf createPdfAttributes() {
        AttributesPdf attributesPdf = new AttributesPdf();

        attributesPdf.setWidthTruncateMode( getPdfWidthTruncated() );
        attributesPdf.setCutTop( isCutTop() );
        attributesPdf.setCutTopVal( getCutTopVal() );
        attributesPdf.setCutFrame( isCutFrame() );
        attributesPdf.setCutFrameVal( getCutFrameVal() );
        attributesPdf.setClearHeaderAndFooter( isMozillaTruncate()  ); //*** Clear PDF header and footer for Mozilla viewer
        attributesPdf.setPaperCutAfterEachPage( isPageCut() ); //*** Paper cut after each page in pdf

        return attributesPdf;
    }





}
