/*
 * The serial number of the printer.
 */
package jalvivia.sdk.drivers.responses;

public class SerialNumberResponse implements IResponse {
    private final String sn;

    public SerialNumberResponse(String sn) {
        this.sn = sn;
    }

    public String getSn() {
        return sn;
    }
}
