/*
 * A driver that can print over Bluetooth Low Energy names the GATT service and characteristic the
 * BLE transport writes to and the ones it listens to, each as {service, characteristic}.
 */
package jalvivia.sdk.transport;

import java.util.UUID;

public interface BlePrinterInterface {
    UUID[] getWriteUuid();
    UUID[] getNotifyUuid();
}
