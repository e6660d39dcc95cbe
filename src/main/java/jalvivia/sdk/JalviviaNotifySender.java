package jalvivia.sdk;

import android.os.RemoteCallbackList;
import android.os.RemoteException;

/**
 * Fans events out to two binder listener lists: consoles get raw traffic, errors, notices and
 * connection changes; callbacks get job progress and results. Every send swallows failures, so a
 * dead or throwing listener never reaches the caller.
 */
public class JalviviaNotifySender {

    final RemoteCallbackList<ICallback> mCallbacks
            = new RemoteCallbackList<>();
    final RemoteCallbackList<IConsole> mConsoles
            = new RemoteCallbackList<>();


    public void sendDataSent(byte[] data) {

        try {
            // The outer catch also absorbs the IllegalStateException beginBroadcast throws while
            // another broadcast on the same list is unfinished; that event is then dropped for
            // every listener.
            int N = this.mConsoles.beginBroadcast();
            int i = 0;
            while (i < N) {
                // Catching Exception rather than only RemoteException keeps one failing console
                // from skipping the rest and finishBroadcast.
                try {
                    IConsole bi = this.mConsoles.getBroadcastItem(i);
                    bi.onDeviceSent(data);
                } catch (Exception e) {
                }
                i++;
            }
            // Must pair with beginBroadcast, or the list refuses later broadcasts.
            this.mConsoles.finishBroadcast();

        }catch (Exception ignore){}
    }

    public void sendError(String msg) {
        try {
            int N = this.mConsoles.beginBroadcast();
            for (int i = 0; i < N; i++) {
                try {
                    this.mConsoles.getBroadcastItem(i).onError(msg);
                } catch (RemoteException e) {
                }
            }
            this.mConsoles.finishBroadcast();
        }catch (Exception ignore){}
    }

    public void sendJobCancelled(String statusMessage) {
        try {
            int N = this.mCallbacks.beginBroadcast();
            for (int i = 0; i < N; i++) {
                try {
                    this.mCallbacks.getBroadcastItem(i).onPrintCancel(statusMessage);
                } catch (RemoteException e) {
                }
            }
            this.mCallbacks.finishBroadcast();
        }catch (Exception ignore){}
    }

    public void sendJobError(String statusMessage, String errorMessage) {
        // Consoles hear the error first, then job callbacks get both the status and error text.
        sendError(errorMessage);

        try {
            int N = this.mCallbacks.beginBroadcast();
            for (int i = 0; i < N; i++) {
                try {
                    this.mCallbacks.getBroadcastItem(i).onPrintError(statusMessage, errorMessage);
                } catch (RemoteException e) {
                }
            }
            this.mCallbacks.finishBroadcast();
        }catch (Exception ignore){}
    }

    public void sendJobSuccess(String statusMessage) {
        try {
            int N = this.mCallbacks.beginBroadcast();
            for (int i = 0; i < N; i++) {
                try {
                    this.mCallbacks.getBroadcastItem(i).onPrintSuccess(statusMessage);
                } catch (RemoteException e) {
                }
            }
            this.mCallbacks.finishBroadcast();
        }catch (Exception ignore){}
    }

    public void sendNotify(String msg) {
        try {
            int N = this.mConsoles.beginBroadcast();
            for (int i = 0; i < N; i++) {
                try {
                    this.mConsoles.getBroadcastItem(i).onNotify(msg);
                } catch (RemoteException e) {
                }
            }
            this.mConsoles.finishBroadcast();
        }catch (Exception ignore){}
    }

    void sendOnPrinterConnect() {
        try {
            int N = this.mConsoles.beginBroadcast();
            for (int i = 0; i < N; i++) {
                try {
                    this.mConsoles.getBroadcastItem(i).onPrinterConnect();
                } catch (RemoteException e) {
                }
            }
            this.mConsoles.finishBroadcast();
        }catch (Exception ignore){}
    }

    void sendOnPrinterDisConnect() {
        try {
            int N = this.mConsoles.beginBroadcast();
            for (int i = 0; i < N; i++) {
                try {
                    this.mConsoles.getBroadcastItem(i).onPrinterDisconnect();
                } catch (RemoteException e) {
                }
            }
            this.mConsoles.finishBroadcast();
        }catch (Exception ignore){}
    }

    public void sendReceived(byte[] msg) {
        try {
            int N = this.mConsoles.beginBroadcast();
            for(int i=0; i<N; ++i) {
                try {
                    this.mConsoles.getBroadcastItem(i).onDeviceReceived(msg);
                } catch (RemoteException e) {
                }
            }
            this.mConsoles.finishBroadcast();
        }catch (Exception ignore){}
    }

    public void sendSetProgress(String statusMessage, float progress){
        try {

            int N = this.mCallbacks.beginBroadcast();
            for (int i = 0; i < N; i++) {
                try {
                    // Progress is forwarded as given; no range is enforced here.
                    this.mCallbacks.getBroadcastItem(i).onProgress(statusMessage, progress);
                } catch (RemoteException e) {
                }
            }
            this.mCallbacks.finishBroadcast();

        }catch (Exception ignore){
        }
    }
}
