/*
 * Stand-in for the callback interface of the jiuiv5 printer service woyou.aidlservice.jiuiv5
 * (not served by any package registry): the service reports through it how a call went. Hand
 * written in AIDL's shape; the transaction codes are this stand-in's own order, not the vendor's.
 */
package woyou.aidlservice.jiuiv5;

public interface ICallback extends android.os.IInterface
{
  String DESCRIPTOR = "woyou.aidlservice.jiuiv5.ICallback";

  void onRunResult(boolean isSuccess) throws android.os.RemoteException;
  void onReturnString(String result) throws android.os.RemoteException;
  void onRaiseException(int code, String msg) throws android.os.RemoteException;
  void onPrintResult(int code, String msg) throws android.os.RemoteException;

  /** The client extends this; the service calls it back through asInterface. */
  abstract class Stub extends android.os.Binder implements woyou.aidlservice.jiuiv5.ICallback
  {
    public Stub()
    {
      this.attachInterface(this, DESCRIPTOR);
    }

    /** Same process: the object itself; otherwise a Proxy that parcels each call. */
    public static woyou.aidlservice.jiuiv5.ICallback asInterface(android.os.IBinder obj)
    {
      if (obj == null) {
        return null;
      }
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (iin instanceof woyou.aidlservice.jiuiv5.ICallback) {
        return (woyou.aidlservice.jiuiv5.ICallback) iin;
      }
      return new Proxy(obj);
    }

    @Override public android.os.IBinder asBinder()
    {
      return this;
    }

    static final int TRANSACTION_onRunResult = android.os.IBinder.FIRST_CALL_TRANSACTION;
    static final int TRANSACTION_onReturnString = android.os.IBinder.FIRST_CALL_TRANSACTION + 1;
    static final int TRANSACTION_onRaiseException = android.os.IBinder.FIRST_CALL_TRANSACTION + 2;
    static final int TRANSACTION_onPrintResult = android.os.IBinder.FIRST_CALL_TRANSACTION + 3;

    @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
    {
      if (code >= android.os.IBinder.FIRST_CALL_TRANSACTION && code <= android.os.IBinder.LAST_CALL_TRANSACTION) {
        data.enforceInterface(DESCRIPTOR);
      }
      switch (code) {
        case INTERFACE_TRANSACTION:
          reply.writeString(DESCRIPTOR);
          return true;
        case TRANSACTION_onRunResult: {
          boolean _arg0 = 0 != data.readInt();
          this.onRunResult(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onReturnString: {
          String _arg0 = data.readString();
          this.onReturnString(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onRaiseException: {
          int _arg0 = data.readInt();
          String _arg1 = data.readString();
          this.onRaiseException(_arg0, _arg1);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onPrintResult: {
          int _arg0 = data.readInt();
          String _arg1 = data.readString();
          this.onPrintResult(_arg0, _arg1);
          reply.writeNoException();
          return true;
        }
      }
      return super.onTransact(code, data, reply, flags);
    }

    /** Client side: writes the token and the arguments and waits for the reply. */
    private static class Proxy implements woyou.aidlservice.jiuiv5.ICallback
    {
      private final android.os.IBinder mRemote;

      Proxy(android.os.IBinder remote)
      {
        mRemote = remote;
      }

      @Override public android.os.IBinder asBinder()
      {
        return mRemote;
      }

      @Override public void onRunResult(boolean isSuccess) throws android.os.RemoteException
      {
        android.os.Parcel _data = begin();
        _data.writeInt(isSuccess ? 1 : 0);
        call(TRANSACTION_onRunResult, _data).recycle();
      }

      @Override public void onReturnString(String result) throws android.os.RemoteException
      {
        android.os.Parcel _data = begin();
        _data.writeString(result);
        call(TRANSACTION_onReturnString, _data).recycle();
      }

      @Override public void onRaiseException(int code, String msg) throws android.os.RemoteException
      {
        android.os.Parcel _data = begin();
        _data.writeInt(code);
        _data.writeString(msg);
        call(TRANSACTION_onRaiseException, _data).recycle();
      }

      @Override public void onPrintResult(int code, String msg) throws android.os.RemoteException
      {
        android.os.Parcel _data = begin();
        _data.writeInt(code);
        _data.writeString(msg);
        call(TRANSACTION_onPrintResult, _data).recycle();
      }

      /** A request parcel that starts with the interface token. */
      private static android.os.Parcel begin()
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        _data.writeInterfaceToken(DESCRIPTOR);
        return _data;
      }

      /** Sends the request (then recycled) and returns the reply once the service's exception, if any, is rethrown. */
      private android.os.Parcel call(int code, android.os.Parcel _data) throws android.os.RemoteException
      {
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          mRemote.transact(code, _data, _reply, 0);
        } finally {
          _data.recycle();
        }
        _reply.readException();
        return _reply;
      }
    }
  }
}
