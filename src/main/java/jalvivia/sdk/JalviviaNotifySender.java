/*
 * Every send follows one pattern: beginBroadcast on one list, a call to each listener inside its
 * own try, then finishBroadcast. All methods lock this one instance, so a console send and a
 * callback send also wait on each other, even though they use different lists. sendJobError is the
 * only method that reaches both lists: consoles get the error text first, then callbacks get the
 * status and the error. The connect and disconnect notices are package-private; the other sends
 * are public.
 */
package jalvivia.sdk;

import android.os.RemoteCallbackList;

/**
 * Fans events out to two binder listener lists: consoles get raw traffic, errors, notices and
 * connection changes; callbacks get job progress and results. Every send swallows failures, so a
 * dead or throwing listener never reaches the caller, and sends run one at a time, because a list
 * refuses a broadcast while another one on it is unfinished.
 */
public class JalviviaNotifySender {

    /**
     * Receives job progress, cancel, error and success events; it is package-private, so other
     * classes in this package can register listeners on it directly.
     */
    final RemoteCallbackList<ICallback> mCallbacks
            = new RemoteCallbackList<>();
    /**
     * Receives the raw sent and received bytes, error and notice text, and printer connect and
     * disconnect events.
     */
    final RemoteCallbackList<IConsole> mConsoles
            = new RemoteCallbackList<>();


    public synchronized void sendDataSent(byte[] data) {

        try {
            // N is a snapshot, so a listener registered or unregistered during this loop only
            // counts from the next broadcast on.
            int N = this.mConsoles.beginBroadcast();
            int i = 0;
            while (i < N) {
                // Catching Exception rather than only RemoteException keeps one failing listener
                // from skipping the rest and finishBroadcast; so does every send below.
                try {
                    IConsole bi = this.mConsoles.getBroadcastItem(i);
                    bi.onDeviceSent(data);
                } catch (Exception e) {
                }
                i++;
            }
            // Every beginBroadcast needs a matching finishBroadcast. Without it, the next
            // beginBroadcast on this list throws IllegalStateException, the outer catch swallows
            // that, and every later console event is silently dropped.
            this.mConsoles.finishBroadcast();

        }catch (Exception ignore){}
    }

    public synchronized void sendError(String msg) {
        try {
            int N = this.mConsoles.beginBroadcast();
            for (int i = 0; i < N; i++) {
                try {
                    this.mConsoles.getBroadcastItem(i).onError(msg);
                } catch (Exception e) {
                }
            }
            this.mConsoles.finishBroadcast();
        }catch (Exception ignore){}
    }

    /**
     * Only callbacks hear of a cancel; consoles get nothing, unlike sendJobError.
     */
    public synchronized void sendJobCancelled(String statusMessage) {
        try {
            int N = this.mCallbacks.beginBroadcast();
            for (int i = 0; i < N; i++) {
                try {
                    this.mCallbacks.getBroadcastItem(i).onPrintCancel(statusMessage);
                } catch (Exception e) {
                }
            }
            this.mCallbacks.finishBroadcast();
        }catch (Exception ignore){}
    }

    public synchronized void sendJobError(String statusMessage, String errorMessage) {
        // This call runs while the method already holds the instance lock. Java monitors are
        // reentrant, so the nested synchronized call proceeds rather than deadlocking, and
        // consoles see errorMessage before any callback sees the job error.
        sendError(errorMessage);

        try {
            int N = this.mCallbacks.beginBroadcast();
            for (int i = 0; i < N; i++) {
                try {
                    this.mCallbacks.getBroadcastItem(i).onPrintError(statusMessage, errorMessage);
                } catch (Exception e) {
                }
            }
            this.mCallbacks.finishBroadcast();
        }catch (Exception ignore){}
    }

    public synchronized void sendJobSuccess(String statusMessage) {
        try {
            int N = this.mCallbacks.beginBroadcast();
            for (int i = 0; i < N; i++) {
                try {
                    this.mCallbacks.getBroadcastItem(i).onPrintSuccess(statusMessage);
                } catch (Exception e) {
                }
            }
            this.mCallbacks.finishBroadcast();
        }catch (Exception ignore){}
    }

    public synchronized void sendNotify(String msg) {
        try {
            int N = this.mConsoles.beginBroadcast();
            for (int i = 0; i < N; i++) {
                try {
                    this.mConsoles.getBroadcastItem(i).onNotify(msg);
                } catch (Exception e) {
                }
            }
            this.mConsoles.finishBroadcast();
        }catch (Exception ignore){}
    }

    /**
     * Package-private, unlike the public sends, so only code in this package can announce
     * connection changes.
     */
    synchronized void sendOnPrinterConnect() {
        try {
            int N = this.mConsoles.beginBroadcast();
            for (int i = 0; i < N; i++) {
                try {
                    this.mConsoles.getBroadcastItem(i).onPrinterConnect();
                } catch (Exception e) {
                }
            }
            this.mConsoles.finishBroadcast();
        }catch (Exception ignore){}
    }

    synchronized void sendOnPrinterDisConnect() {
        try {
            int N = this.mConsoles.beginBroadcast();
            for (int i = 0; i < N; i++) {
                try {
                    this.mConsoles.getBroadcastItem(i).onPrinterDisconnect();
                } catch (Exception e) {
                }
            }
            this.mConsoles.finishBroadcast();
        }catch (Exception ignore){}
    }

    public synchronized void sendReceived(byte[] msg) {
        try {
            int N = this.mConsoles.beginBroadcast();
            for(int i=0; i<N; ++i) {
                try {
                    this.mConsoles.getBroadcastItem(i).onDeviceReceived(msg);
                } catch (Exception e) {
                }
            }
            this.mConsoles.finishBroadcast();
        }catch (Exception ignore){}
    }

    /**
     * progress is passed to listeners unchanged; no range is enforced here.
     */
    public synchronized void sendSetProgress(String statusMessage, float progress){
        try {

            int N = this.mCallbacks.beginBroadcast();
            for (int i = 0; i < N; i++) {
                try {
                    this.mCallbacks.getBroadcastItem(i).onProgress(statusMessage, progress);
                } catch (Exception e) {
                }
            }
            this.mCallbacks.finishBroadcast();

        }catch (Exception ignore){
        }
    }
}
