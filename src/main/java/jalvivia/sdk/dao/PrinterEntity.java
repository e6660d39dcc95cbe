/*
 * One saved printer: a row of the printers table. It says how the printer is reached (protocol,
 * MAC, host and port, USB ids, serial baud and driver), which driver profile talks to it, and how
 * that driver prints (width in dots, density, language, code page, commands, delays). Rows 1 and 2
 * are the built-in printers that AppDatabase creates; saved printers start at 3.
 */
package jalvivia.sdk.dao;

import android.content.Context;

import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

import java.io.Serializable;

import jalvivia.api.attributes.AttributesString;
import jalvivia.sdk.PrinterEncoding;
import jalvivia.sdk.transport.ConnectParameters;
import jalvivia.sdk.transport.Constant;

/**
 * Room maps the 31 fields below to the columns of the printers table in the order they are
 * declared. dots, dpi, pulseCommand and abs are public and read and written directly. sleepAfter
 * and lan_delayMS are written through their setters but read as fields, because their getters have
 * other names or types. The other columns go through their getters and setters.
 */
@Entity(tableName = "printers")
public class PrinterEntity implements ConnectParameters, Serializable {

    // 0 until the row is inserted; the table then picks the key.
    @PrimaryKey(autoGenerate = true)
    private int id;
    private String name = "";
    private String description = "";
    // The default printer. At most one row has it, see PrintersModel.setDefault.
    private boolean current;
    // One of Constant.PROTOCOL_*.
    private int protocol;
    private String mac = "00:00:00:00:00:00";
    private String host = "";
    private int port = 9100;
    private String vid = "";
    private String pid = "";
    private int baud = 115200;
    private String serialComDriver = Constant.COM_CdcAcm;
    // One of Constant.DRIVER_*.
    private String profileClass = Constant.DRIVER_ESC_GENERAL;
    // Printable width in dots.
    public int dots = 384;
    // Dots per inch, 203 or 304.
    public int dpi = 203;
    private int printLanguageType;
    private String printLanguage = "";
    private String codePage = "cp437";
    private int graphicsCommand;
    private int skipLinesAfterJob;
    private int cutCommand;
    public int pulseCommand;
    private boolean addFrame;
    // Milliseconds.
    int sleepAfter;
    // Milliseconds.
    int lan_delayMS;
    public int abs;
    private int darkness;
    private String bytes_init = "";
    private String bytes_finish = "";
    private String pageName;
    private boolean useDithering;

    /**
     * The connection settings of this printer, as the transports take them.
     */
    @Ignore
    public final ConnectParameters connectParameters = this;

    /**
     * Set by initEncoding; not stored.
     */
    @Ignore
    private transient PrinterEncoding encoding;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isCurrent() {
        return current;
    }

    public void setCurrent(boolean current) {
        this.current = current;
    }

    @Override
    public int getProtocol() {
        return protocol;
    }

    public void setProtocol(int protocol) {
        this.protocol = protocol;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public String getVid() {
        return vid;
    }

    public void setVid(String vid) {
        this.vid = vid;
    }

    public String getPid() {
        return pid;
    }

    public void setPid(String pid) {
        this.pid = pid;
    }

    public int getBaud() {
        return baud;
    }

    public void setBaud(int baud) {
        this.baud = baud;
    }

    @Override
    public String getSerialComDriver() {
        return serialComDriver;
    }

    public void setSerialComDriver(String serialComDriver) {
        this.serialComDriver = serialComDriver;
    }

    public String getProfileClass() {
        return profileClass;
    }

    public void setProfileClass(String profileClass) {
        this.profileClass = profileClass;
    }

    public int getDots_per_line() {
        return dots;
    }

    public void setDots_per_line(int dots) {
        this.dots = dots;
    }

    public int getDensity() {
        return dpi;
    }

    public void setDensity(int dpi) {
        this.dpi = dpi;
    }

    public int getPrintLanguageType() {
        return printLanguageType;
    }

    public void setPrintLanguageType(int printLanguageType) {
        this.printLanguageType = printLanguageType;
    }

    public String getPrintLanguage() {
        return printLanguage;
    }

    public void setPrintLanguage(String printLanguage) {
        this.printLanguage = printLanguage;
    }

    public String getCodePage() {
        return codePage;
    }

    public void setCodePage(String codePage) {
        this.codePage = codePage;
    }

    public int getGraphicsCommand() {
        return graphicsCommand;
    }

    public void setGraphicsCommand(int graphicsCommand) {
        this.graphicsCommand = graphicsCommand;
    }

    public int getSkipLinesAfterJob() {
        return skipLinesAfterJob;
    }

    public void setSkipLinesAfterJob(int skipLinesAfterJob) {
        this.skipLinesAfterJob = skipLinesAfterJob;
    }

    public int getCutCommand() {
        return cutCommand;
    }

    public void setCutCommand(int cutCommand) {
        this.cutCommand = cutCommand;
    }

    public boolean isAddFrame() {
        return addFrame;
    }

    public void setAddFrame(boolean addFrame) {
        this.addFrame = addFrame;
    }

    public long getSleepAfter() {
        return sleepAfter;
    }

    public void setSleepAfter(int sleepAfter) {
        this.sleepAfter = sleepAfter;
    }

    public int get_lan_delay() {
        return lan_delayMS;
    }

    public void setLan_delayMS(int lan_delayMS) {
        this.lan_delayMS = lan_delayMS;
    }

    public int get_abs_mode() {
        return abs;
    }

    public void setAbs_mode(int abs) {
        this.abs = abs;
    }

    public int getDarkness() {
        return darkness;
    }

    public void setDarkness(int darkness) {
        this.darkness = darkness;
    }

    public String getBytes_init() {
        return bytes_init;
    }

    public void setBytes_init(String bytes_init) {
        this.bytes_init = bytes_init;
    }

    public String getBytes_finish() {
        return bytes_finish;
    }

    public void setBytes_finish(String bytes_finish) {
        this.bytes_finish = bytes_finish;
    }

    public String getPageName() {
        return pageName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public boolean isUseDithering() {
        return useDithering;
    }

    public void setUseDithering(boolean useDithering) {
        this.useDithering = useDithering;
    }

    /**
     * Print language type 1 prints text as an image, and so do the drivers that print all their
     * text as an image.
     */
    public boolean isPrintTextAsImage() {
        return printLanguageType == 1 || java.util.Arrays.asList(Constant.DRIVER_GSv0, Constant.DRIVER_TSPL,
                Constant.DRIVER_ZPL, Constant.DRIVER_CPCL, Constant.DRIVER_EPL, Constant.DRIVER_DOTHAN_TECH,
                Constant.DRIVER_PAPERANG, Constant.DRIVER_PAPERANG2).contains(profileClass);
    }

    /**
     * Picks the printer's code page as the text screens do for the same language type: type 2 by
     * the code page name, 3 (Goojprt) and 4, 10 (Star) from their own tables by language, 5 to 9
     * (UTF-8 modes) UTF-8, any other type the usual ESC/POS code page of the language.
     */
    public void initEncoding(Context context) {
        if (printLanguageType == 2) {
            encoding = PrinterEncoding.getByName(codePage, context);
        } else if (printLanguageType == 3) {
            encoding = PrinterEncoding.getByLanguageGoojprt(printLanguage, context);
        } else if (printLanguageType == 4 || printLanguageType == 10) {
            encoding = PrinterEncoding.getByLanguageStar(printLanguage, context);
        } else if (printLanguageType >= 5 && printLanguageType <= 9) {
            encoding = PrinterEncoding.getByName("UTF-8", context);
        } else {
            encoding = PrinterEncoding.getByLanguage(printLanguage, context);
        }
    }

    /**
     * The attributes of a test text on this printer: the defaults, as the driver applies the
     * printer's own language settings.
     */
    public AttributesString getAttributesString() {
        return new AttributesString();
    }

    /**
     * Null until initEncoding has run.
     */
    public PrinterEncoding getEncoding() {
        return encoding;
    }

    /**
     * How the printer is reached, for display: the protocol name and the address it uses.
     */
    public String getConnecting() {
        switch (protocol) {
            case Constant.PROTOCOL_BT:
            case Constant.PROTOCOL_BLE:
                return Constant.getProtocolName(protocol) + " " + mac;
            case Constant.PROTOCOL_LAN:
                return Constant.getProtocolName(protocol) + " " + host + ":" + port;
            case Constant.PROTOCOL_USB:
                return Constant.getProtocolName(protocol) + " " + vid + ":" + pid;
            case Constant.PROTOCOL_COM:
                return Constant.getProtocolName(protocol) + " " + vid + ":" + pid + " " + baud;
            default:
                return Constant.getProtocolName(protocol);
        }
    }

    @Override
    public String get_mac() {
        return mac;
    }

    @Override
    public String get_host() {
        return host;
    }

    @Override
    public int get_port() {
        return port;
    }

    @Override
    public String get_vid() {
        return vid;
    }

    @Override
    public String get_pid() {
        return pid;
    }

    @Override
    public int get_baud() {
        return baud;
    }
}
