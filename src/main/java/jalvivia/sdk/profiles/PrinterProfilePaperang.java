/*
 * A printer profile with the Paperang defaults: a Bluetooth printer of 384 dots per line at
 * 203 dpi, driven by the "paperang" driver.
 */
package jalvivia.sdk.profiles;

import jalvivia.sdk.dao.PrinterEntity;
import jalvivia.sdk.transport.Constant;

public class PrinterProfilePaperang extends PrinterEntity {

    public PrinterProfilePaperang() {
        setProfileClass(Constant.DRIVER_PAPERANG);
        setProtocol(Constant.PROTOCOL_BT);
        setDots_per_line(384);
        setDensity(203);
    }
}
