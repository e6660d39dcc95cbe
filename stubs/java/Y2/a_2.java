/*
 * Stand-in for the interface of the Atol "drivers10" service (ru.atol.drivers10.service, not
 * served by any package registry), under the minified name Aidl_Atol10 imports: i takes one JSON
 * task. Hand written in AIDL's shape; the transaction code is this stand-in's own.
 */
package Y2;

public interface a_2 extends android.os.IInterface
{
  String DESCRIPTOR = "Y2.a_2";

  void i(String json) throws android.os.RemoteException;

  /** The service extends this and returns it from onBind. */
  abstract class Stub extends android.os.Binder implements Y2.a_2
  {
    public Stub()
    {
      this.attachInterface(this, DESCRIPTOR);
    }

    /** Same process: the object itself; otherwise a Proxy that parcels each call. */
    public static Y2.a_2 asInterface(android.os.IBinder obj)
    {
      if (obj == null) {
        return null;
      }
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (iin instanceof Y2.a_2) {
        return (Y2.a_2) iin;
      }
      return new Proxy(obj);
    }

    @Override public android.os.IBinder asBinder()
    {
      return this;
    }

    static final int TRANSACTION_i = android.os.IBinder.FIRST_CALL_TRANSACTION;

    @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
    {
      if (code >= android.os.IBinder.FIRST_CALL_TRANSACTION && code <= android.os.IBinder.LAST_CALL_TRANSACTION) {
        data.enforceInterface(DESCRIPTOR);
      }
      switch (code) {
        case INTERFACE_TRANSACTION:
          reply.writeString(DESCRIPTOR);
          return true;
        case TRANSACTION_i: {
          String _arg0 = data.readString();
          this.i(_arg0);
          reply.writeNoException();
          return true;
        }
      }
      return super.onTransact(code, data, reply, flags);
    }

    /** Client side: writes the token and the arguments and waits for the reply. */
    private static class Proxy implements Y2.a_2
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

      @Override public void i(String json) throws android.os.RemoteException
      {
        android.os.Parcel _data = begin();
        _data.writeString(json);
        call(TRANSACTION_i, _data).recycle();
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
