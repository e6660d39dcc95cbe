/*
 * Paperang P2: the P1 protocol and packets; its wider 300 dpi head comes from the profile's width
 * and density.
 */
package jalvivia.sdk.drivers;

import android.content.Context;

import jalvivia.sdk.dao.PrinterEntity;

public class PaperangP2Driver extends PaperangP1Driver {

    public PaperangP2Driver(PrinterEntity printerProfile, Context context) {
        super(printerProfile, context);
    }
}
