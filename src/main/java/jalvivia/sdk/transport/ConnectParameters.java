/*
 * Declares what a caller supplies to choose and address a transport: Bluetooth MAC, network host
 * and port, USB vendor and product IDs, serial baud rate and driver, and the protocol number that
 * selects among them.
 */
package jalvivia.sdk.transport;

/**
 * The protocol numbers from getProtocol are the PROTOCOL_* values in Constant.
 */
public interface ConnectParameters {

    /**
     * @return MAC address
    */
    String get_mac();

    /**
     * @return Host
     */
    String get_host();

    /**
     * @return port
     */
    int get_port();

    /**
     * @return Vendor ID
     */
    String get_vid();
    /**
     * @return Product ID
     */
    String get_pid();
    /**
     * @return baud speed
     */
    int get_baud();

    /**
     *  1 - PROTOCOL_BT
     *  2 - PROTOCOL_LAN
     *  3 - PROTOCOL_USB
     *  5 - PROTOCOL_PRN
     *  6 - PROTOCOL_BLE
     *  8 - PROTOCOL_COM
     *
     * @return current protocol
     */
    int getProtocol();



    /**
     * Driver for serial port communication
     * @return Driver name. See Constant class.
     */
    String getSerialComDriver();
}
