/*
 * Builds the transport that matches a connection's protocol number and passes it the settings it
 * needs from ConnectParameters.
 */
package jalvivia.sdk.transport;

public class TransportFactory {

    /**
     * Returns a transport that is set up but not yet connected. For Bluetooth and BLE, the
     * all-zero MAC address leaves the transport null, as does any protocol number not listed. A
     * null transport is reported as the "Printer not configured" exception. The file, gallery and
     * AIDL transports take no settings here.
     */
    public static Transport get(ConnectParameters p) throws Exception {
        Transport transport = null;
        switch (p.getProtocol()){
            case Constant.PROTOCOL_BT:{ // Bluetooth
                String macAddress = p.get_mac();
                if (!"00:00:00:00:00:00".equals(macAddress)) {
                    Bt bt = new Bt();
                    bt.setConnectParam(macAddress);
                    transport = bt;
                }
                break;
            }

            case Constant.PROTOCOL_BLE: { // BLE
                String macAddress = p.get_mac();
                if (!"00:00:00:00:00:00".equals(macAddress)) {
                    BLE bt = new BLE();
                    bt.setConnectParam(macAddress);
                    transport = bt;
                }
                break;
            }

            case Constant.PROTOCOL_USB:{ // USB
                USB u = new USB();
                u.setConnectParam(p.get_vid(),p.get_pid());
                transport = u;
                break;
            }

            case Constant.PROTOCOL_LAN:{ // TCP/IP
                P910nd nd = new P910nd();
                int port = p.get_port();
                // The numeric port is turned back into text because P910nd parses it itself.
                nd.setConnectParam(p.get_host(), "" + port);
                transport = nd;
                break;
            }
            case Constant.PROTOCOL_COM:{ // serial port
                SerialCom serComPort = new SerialCom();
                serComPort.setConnectParam(p.get_vid(),p.get_pid(),p.get_baud(),p.getSerialComDriver());
                transport = serComPort;
                break;
            }

            case Constant.PROTOCOL_PRN:{ // file
                transport = new PrintToFile();
                break;
            }
            case Constant.PROTOCOL_IMAGE:{ // gallery
                transport = new PrintToGallery();
                break;
            }
            case Constant.PROTOCOL_AIDL:{ // AIDL
                transport = new AIDL();
                break;
            }

        }
        if (transport == null){
            throw new  Exception("Printer not configured");
        }
        return transport;
    }

}
