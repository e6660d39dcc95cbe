/*
 * The transport of an integrated printer (protocol 4). The Aidl_* drivers bind the vendor's print
 * service themselves, so there is no byte stream to open: connect and write only answer "ok".
 */
package jalvivia.sdk.transport;

public class AIDL implements Transport {
    Transport.CallBack driver = null;
    boolean isConnect = false;

    @Override
    public void injectDriver(Transport.CallBack d) { driver = d; }

    @Override
    public String write(byte[] bytes) { return "ok"; }

    @Override
    public String connect() {
        isConnect = true;
        return "ok";
    }

    @Override
    public void disconnect() { isConnect = false; }

    @Override
    public boolean isConnected() { return isConnect; }
}
