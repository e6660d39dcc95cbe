/*
 * The battery charge in percent.
 */
package jalvivia.sdk.drivers.responses;

/**
 * Holds the charge as given; the constructor neither checks it nor clamps it to any range.
 */
public class BatteryResponse implements IResponse {
    private final int percent;

    public BatteryResponse(int percent) {
        this.percent = percent;
    }

    public int getPercent() {
        return percent;
    }
}
