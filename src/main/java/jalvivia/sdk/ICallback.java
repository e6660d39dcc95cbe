/*
 * Binder callback of the print service for job events: success, error, cancel and progress of the
 * job with the given id. Written in the style of the AIDL compiler's output, like
 * IJalviViaPrintService: Default, Stub with onTransact, Stub.Proxy.
 */
package jalvivia.sdk;

/**
 * Each job event is its own binder transaction carrying idJob. The receiving side subclasses Stub,
 * and the side that reports events wraps the IBinder it got with Stub.asInterface and calls these
 * methods.
 */
public interface ICallback extends android.os.IInterface
{
  /**
   * Every Proxy call writes this string as the interface token, and Stub.onTransact checks it, so
   * both ends must use exactly this string or every call fails that check.
   */
  String DESCRIPTOR = "jalvivia.sdk.ICallback";

  void onPrintSuccess(String idJob) throws android.os.RemoteException;
  void onPrintError(String idJob, String error) throws android.os.RemoteException;
  void onPrintCancel(String idJob) throws android.os.RemoteException;
  /**
   * progress is the done fraction of the job, 0 to 1.
   */
  void onProgress(String idJob, float progress) throws android.os.RemoteException;

  /**
   * Ignores every event. Its asBinder returns null, so there is no binder behind it to hand to
   * another process.
   */
  class Default implements jalvivia.sdk.ICallback
  {
    @Override public void onPrintSuccess(String idJob) throws android.os.RemoteException
    {
    }
    @Override public void onPrintError(String idJob, String error) throws android.os.RemoteException
    {
    }
    @Override public void onPrintCancel(String idJob) throws android.os.RemoteException
    {
    }
    @Override public void onProgress(String idJob, float progress) throws android.os.RemoteException
    {
    }
    @Override
    public android.os.IBinder asBinder() {
      return null;
    }
  }

  /**
   * Base for the receiving side. The constructor registers this object under DESCRIPTOR, so
   * queryLocalInterface finds it when caller and receiver share a process.
   */
  abstract class Stub extends android.os.Binder implements jalvivia.sdk.ICallback
  {
    public Stub()
    {
      this.attachInterface(this, DESCRIPTOR);
    }

    /**
     * Returns null for null, and the local object itself when obj lives in this process, with no
     * parceling. Any other binder is wrapped in a Proxy that marshals each call over obj.
     */
    public static jalvivia.sdk.ICallback asInterface(android.os.IBinder obj) {
      if ((obj == null)) {
        return null;
      }
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin != null) && (iin instanceof jalvivia.sdk.ICallback))) {
        return ((jalvivia.sdk.ICallback) iin);
      }
      return new jalvivia.sdk.ICallback.Stub.Proxy(obj);
    }

    @Override public android.os.IBinder asBinder()
    {
      return this;
    }

    /**
     * Transaction codes shared by Stub and Proxy, starting at 1, which is
     * IBinder.FIRST_CALL_TRANSACTION. The code alone picks the method, so renumbering them on only
     * one side sends calls to the wrong method.
     */
    static final int TRANSACTION_onPrintSuccess = 1;
    static final int TRANSACTION_onPrintError = 2;
    static final int TRANSACTION_onPrintCancel = 3;
    static final int TRANSACTION_onProgress = 4;

    /**
     * Unpacks an incoming call. Arguments are read in the same order the Proxy wrote them, the
     * method runs, and writeNoException marks a normal reply; codes not listed go to Binder's own
     * handling.
     */
    @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
    {
      String descriptor = DESCRIPTOR;
      // Only user call codes carry the interface token. System codes such as INTERFACE_TRANSACTION
      // lie above LAST_CALL_TRANSACTION and are sent without one, so enforceInterface, which
      // throws SecurityException on a wrong token, is skipped for them.
      if (code >= android.os.IBinder.FIRST_CALL_TRANSACTION && code <= android.os.IBinder.LAST_CALL_TRANSACTION) {
        data.enforceInterface(descriptor);
      }
      // Answers a descriptor query, such as IBinder.getInterfaceDescriptor made on the remote
      // binder, before any argument handling.
      if (code == INTERFACE_TRANSACTION) {
        reply.writeString(descriptor);
        return true;
      }
      switch (code) {
        case TRANSACTION_onPrintSuccess: {
          String _arg0 = data.readString();
          this.onPrintSuccess(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onPrintError: {
          String _arg0 = data.readString();
          String _arg1 = data.readString();
          this.onPrintError(_arg0, _arg1);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onPrintCancel: {
          String _arg0 = data.readString();
          this.onPrintCancel(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onProgress: {
          String _arg0 = data.readString();
          float _arg1 = data.readFloat();
          this.onProgress(_arg0, _arg1);
          reply.writeNoException();
          return true;
        }
      }
      return super.onTransact(code, data, reply, flags);
    }

    /**
     * Caller-side implementation that turns each method into a synchronous transaction on mRemote.
     */
    private static class Proxy implements jalvivia.sdk.ICallback
    {
      private android.os.IBinder mRemote;

      Proxy(android.os.IBinder remote) {
        mRemote = remote;
      }

      @Override public android.os.IBinder asBinder() {
        return mRemote;
      }

      public String getInterfaceDescriptor() {
        return DESCRIPTOR;
      }

      /**
       * Flags 0 make transact wait until the receiver's method has returned. readException then
       * rethrows an exception the receiver wrote into the reply, and a receiver that has died
       * surfaces as a RemoteException.
       */
      @Override public void onPrintSuccess(String idJob) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(idJob);
          mRemote.transact(Stub.TRANSACTION_onPrintSuccess, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          // Parcels come from a pool and are returned to it in finally, also when transact or
          // readException throws.
          _reply.recycle();
          _data.recycle();
        }
      }

      @Override public void onPrintError(String idJob, String error) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(idJob);
          _data.writeString(error);
          mRemote.transact(Stub.TRANSACTION_onPrintError, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      @Override public void onPrintCancel(String idJob) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(idJob);
          mRemote.transact(Stub.TRANSACTION_onPrintCancel, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      /**
       * progress is written as one float after idJob, and Stub reads them back with readString
       * then readFloat, in that order.
       */
      @Override public void onProgress(String idJob, float progress) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(idJob);
          _data.writeFloat(progress);
          mRemote.transact(Stub.TRANSACTION_onProgress, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
    }
  }
}
