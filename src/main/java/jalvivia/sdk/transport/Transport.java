/*
 * Defines the contract every printer connection follows. The driver is injected first, then
 * connect(), write() and disconnect() are called. Each returns a status string, where "ok" means
 * success.
 */
package jalvivia.sdk.transport;

import android.content.Context;

import jalvivia.sdk.dao.PrinterEntity;

public interface Transport {

    /**
     * Callbacks a transport uses to report status and traffic and to reach the app context and the
     * job state.
     */
    interface CallBack {
        void transportMessage(String string);
        void transportError(String string);
        void sentToDevice(byte[] b);
        PrinterEntity getPrinterProfile();
        void receiveFromDevice(byte[] dataReceived);
        Context getContext();
        boolean isCancelled();
        boolean isError();
    }

    void injectDriver(CallBack d);
    String write(byte[] byteArray);
    String connect();
    void disconnect();
    boolean isConnected();

}
