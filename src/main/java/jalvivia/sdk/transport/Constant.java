/*
 * Holds the identifiers shared by the transport layer: serial-chip driver names, protocol numbers,
 * printer driver keys and indexes for integrated (AIDL) printers. It also has helpers that list
 * the AIDL drivers and turn a protocol number into a display name.
 */
package jalvivia.sdk.transport;

import java.util.ArrayList;

public class Constant {


    /**
     * Serial-port chip driver names, which are the values expected from
     * ConnectParameters.getSerialComDriver.
     */
    static public final String COM_Prolific = "Prolific";
    static public final String COM_CdcAcm = "CdcAcm";
    static public final String COM_Cp21 = "Cp21";
    static public final String COM_Ftdi = "Ftdi";
    static public final String COM_Ch34 = "Ch34";



    /**
     * Protocol numbers as returned by ConnectParameters.getProtocol; 0 means no protocol is
     * chosen.
     */
    static public final int PROTOCOL_NOTSET = 0;
    static public final int PROTOCOL_BT = 1;
    static public final int PROTOCOL_LAN = 2;
    static public final int PROTOCOL_USB = 3;
    static public final int PROTOCOL_AIDL = 4;
    static public final int PROTOCOL_PRN = 5;
    static public final int PROTOCOL_BLE = 6;
    static public final int PROTOCOL_IMAGE = 7;
    static public final int PROTOCOL_COM = 8;


    /**
     * Keys that name the printer command driver; each one is a plain string compared by value.
     */
    static public final String DRIVER_RAW_TRANSFER  = "raw_transfer";
    static public final String DRIVER_ESC_GENERAL   = "esc_general";
    static public final String DRIVER_TSPL          = "tspl_general";
    static public final String DRIVER_CPCL          = "cpcl_general";
    static public final String DRIVER_EPL           = "epl_general";
    static public final String DRIVER_ZPL           = "zpl_general";
    static public final String DRIVER_CAT_PRINTER   = "cat_printer";
    static public final String DRIVER_DOTHAN_TECH   = "dothan_printer";
    static public final String DRIVER_GSv0          = "esc_gs_v_0";
    static public final String DRIVER_PERIPAGE      = "peripage";
    static public final String DRIVER_PAPERANG      = "paperang";
    static public final String DRIVER_PAPERANG2     = "paperang2";

    static public final String DRIVER_AIDL_COM_IPOS     = "DRIVER_AIDL_COM_IPOS"; // com.iposprinter
    static public final String DRIVER_AIDL_WOYOU_IPOS     = "DRIVER_AIDL_WOYOU_IPOS";
    static public final String DRIVER_AIDL_WOYOU_JIUIV5     = "DRIVER_AIDL_WOYOU_JIUIV5";
    static public final String DRIVER_AIDL_ATOL10     = "DRIVER_AIDL_ATOL10";


    /**
     * Positions in the list built by getAidlDriversList: index 0 is "com.iposprinter" and index 3
     * is "ru.atol v10".
     */
    static public final int	AIDL_COM_IPOS		        	= 0;
    static public final int	AIDL_WOYOU_IPOS			        = 1;
    static public final int	AIDL_WOYOU_JIUIV5			    = 2;
    static public final int	AIDL_ATOL10			            = 3;

    /**
     * Builds a new list on every call, in the same order as the AIDL_* index constants.
     */
    static public ArrayList<String> getAidlDriversList(){
        ArrayList<String> list = new ArrayList<>();
        list.add(  "com.iposprinter");
        list.add(  "woyou.iposprinter");
        list.add(  "woyou..jiuiv5");
        list.add(  "ru.atol v10");
        return list;
    }



    /**
     * Returns an English display name; PROTOCOL_NOTSET, PROTOCOL_IMAGE and any number not listed
     * give "Unknown".
     */
    static public String getProtocolName(int protocol){
        switch(protocol){
            case Constant.PROTOCOL_BT: return "Bluetooth";
            case Constant.PROTOCOL_LAN: return "Network";
            case Constant.PROTOCOL_USB: return "USB cable";
            case Constant.PROTOCOL_BLE: return "Bluetooth Low Energy";
            case Constant.PROTOCOL_PRN: return "Virtual printer";
            case Constant.PROTOCOL_AIDL: return "Integrated printer";
            case Constant.PROTOCOL_COM: return "COM over USB";
        }
        return "Unknown";

    }
}
