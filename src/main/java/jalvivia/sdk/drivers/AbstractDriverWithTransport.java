/*
 * Sends the driver's raw bytes through a Transport chosen by TransportFactory from connection
 * parameters. connectPrinter must succeed before writes do anything; transport_write refuses the
 * main thread, skips writes once the task is cancelled, and records any result other than "ok" as
 * an error.
 */
package jalvivia.sdk.drivers;

import android.os.Looper;
import android.util.Log;

import jalvivia.sdk.R;
import jalvivia.sdk.transport.ConnectParameters;
import jalvivia.sdk.transport.Transport;
import jalvivia.sdk.transport.TransportFactory;

/**
 * Абстрактный базовый класс для наследования драйверами
 */
public abstract class AbstractDriverWithTransport extends AbstractDriver {
    protected Transport transport = null;


    @Override
    public void bytes(byte[] msg) {
        transport_write(msg);
    }

    // Основной метод коммуникации с транспортом
    public final void transport_write(byte[] command) {
        if(isMainThread()){
            // Writes can block, so a call from the main thread fails at once with
            // IllegalStateException.
            throw new IllegalStateException("Cannot access printer driver on the main thread since it may potentially lock the UI for a long period of time.");
        }

        if (transport != null) {
            if (!isCancelled()) {
                String err = transport.write(command);
                // The transport returns "ok" on success; any other string, null included, becomes
                // the error message.
                if (!"ok".equals(err)) {
                    setErrorMessage(err);
                    Log.d("AbstractDriver Write", err);
                }
            }
        }else{
            // Without a transport the write records an error rather than throwing.
            setErrorMessage(getContext().getString(R.string.transport_is_null));
        }
    }


    @Override
    public final String connectPrinter(ConnectParameters parameters) {
        try {
            transport = TransportFactory.get(parameters);
            transport.injectDriver(this);
        } catch (Exception ex) {
            // Failures building the transport are reported as the returned status string, not
            // thrown.
            return ex.getLocalizedMessage();
        }
        if(transport==null){
            return getContext().getString(R.string.transport_is_null);
        }
        return transport.connect();
    }



    @Override
    public final void disconnectPrinter() {
        if(transport==null) return;
        transport.disconnect();
    }

    @Override
    public boolean isConnected() {
        return transport != null && transport.isConnected();
    }

    public void setTransport(Transport usbt) {
        transport = usbt;
    }

    private static boolean isMainThread() {
        return Looper.getMainLooper().getThread() == Thread.currentThread();
    }

}
