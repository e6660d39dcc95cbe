/*
 * Stand-in for the jiuiv5 printer service interface woyou.aidlservice.jiuiv5.IWoyouService
 * (not served by any package registry), with the calls Aidl_jiuiv5 makes. Hand written in AIDL's
 * shape; the transaction codes are this stand-in's own order, not the vendor's.
 */
package woyou.aidlservice.jiuiv5;

/**
 * Carries the four jiuiv5 printer calls across Binder: Stub.asInterface gives the service object
 * itself in the same process, otherwise a Proxy that writes the interface token and the arguments
 * in declaration order, sends each call synchronously and rethrows any exception from the reply.
 * The service-side onTransact checks the token, reads the arguments back in that same order and
 * invokes the method, so both sides must change together. A Bitmap is preceded by a 1 or 0
 * presence int, and the ICallback goes as a binder rebuilt with ICallback.Stub.asInterface.
 */
public interface IWoyouService extends android.os.IInterface
{
  String DESCRIPTOR = "woyou.aidlservice.jiuiv5.IWoyouService";

  void printerInit(woyou.aidlservice.jiuiv5.ICallback callback) throws android.os.RemoteException;
  void printText(String text, woyou.aidlservice.jiuiv5.ICallback callback) throws android.os.RemoteException;
  void printBitmap(android.graphics.Bitmap bitmap, woyou.aidlservice.jiuiv5.ICallback callback) throws android.os.RemoteException;
  void lineWrap(int n, woyou.aidlservice.jiuiv5.ICallback callback) throws android.os.RemoteException;

  /** The service extends this and returns it from onBind. */
  abstract class Stub extends android.os.Binder implements woyou.aidlservice.jiuiv5.IWoyouService
  {
    public Stub()
    {
      this.attachInterface(this, DESCRIPTOR);
    }

    /** Same process: the object itself; otherwise a Proxy that parcels each call. */
    public static woyou.aidlservice.jiuiv5.IWoyouService asInterface(android.os.IBinder obj)
    {
      if (obj == null) {
        return null;
      }
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (iin instanceof woyou.aidlservice.jiuiv5.IWoyouService) {
        return (woyou.aidlservice.jiuiv5.IWoyouService) iin;
      }
      return new Proxy(obj);
    }

    @Override public android.os.IBinder asBinder()
    {
      return this;
    }

    static final int TRANSACTION_printerInit = android.os.IBinder.FIRST_CALL_TRANSACTION;
    static final int TRANSACTION_printText = android.os.IBinder.FIRST_CALL_TRANSACTION + 1;
    static final int TRANSACTION_printBitmap = android.os.IBinder.FIRST_CALL_TRANSACTION + 2;
    static final int TRANSACTION_lineWrap = android.os.IBinder.FIRST_CALL_TRANSACTION + 3;

    @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
    {
      if (code >= android.os.IBinder.FIRST_CALL_TRANSACTION && code <= android.os.IBinder.LAST_CALL_TRANSACTION) {
        data.enforceInterface(DESCRIPTOR);
      }
      switch (code) {
        case INTERFACE_TRANSACTION:
          reply.writeString(DESCRIPTOR);
          return true;
        case TRANSACTION_printerInit: {
          woyou.aidlservice.jiuiv5.ICallback _arg0 = woyou.aidlservice.jiuiv5.ICallback.Stub.asInterface(data.readStrongBinder());
          this.printerInit(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_printText: {
          String _arg0 = data.readString();
          woyou.aidlservice.jiuiv5.ICallback _arg1 = woyou.aidlservice.jiuiv5.ICallback.Stub.asInterface(data.readStrongBinder());
          this.printText(_arg0, _arg1);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_printBitmap: {
          android.graphics.Bitmap _arg0 = 0 != data.readInt() ? android.graphics.Bitmap.CREATOR.createFromParcel(data) : null;
          woyou.aidlservice.jiuiv5.ICallback _arg1 = woyou.aidlservice.jiuiv5.ICallback.Stub.asInterface(data.readStrongBinder());
          this.printBitmap(_arg0, _arg1);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_lineWrap: {
          int _arg0 = data.readInt();
          woyou.aidlservice.jiuiv5.ICallback _arg1 = woyou.aidlservice.jiuiv5.ICallback.Stub.asInterface(data.readStrongBinder());
          this.lineWrap(_arg0, _arg1);
          reply.writeNoException();
          return true;
        }
      }
      return super.onTransact(code, data, reply, flags);
    }

    /** Client side: writes the token and the arguments and waits for the reply. */
    private static class Proxy implements woyou.aidlservice.jiuiv5.IWoyouService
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

      @Override public void printerInit(woyou.aidlservice.jiuiv5.ICallback callback) throws android.os.RemoteException
      {
        android.os.Parcel _data = begin();
        _data.writeStrongInterface(callback);
        call(TRANSACTION_printerInit, _data).recycle();
      }

      @Override public void printText(String text, woyou.aidlservice.jiuiv5.ICallback callback) throws android.os.RemoteException
      {
        android.os.Parcel _data = begin();
        _data.writeString(text);
        _data.writeStrongInterface(callback);
        call(TRANSACTION_printText, _data).recycle();
      }

      @Override public void printBitmap(android.graphics.Bitmap bitmap, woyou.aidlservice.jiuiv5.ICallback callback) throws android.os.RemoteException
      {
        android.os.Parcel _data = begin();
        _data.writeInt(bitmap != null ? 1 : 0);
        if (bitmap != null) bitmap.writeToParcel(_data, 0);
        _data.writeStrongInterface(callback);
        call(TRANSACTION_printBitmap, _data).recycle();
      }

      @Override public void lineWrap(int n, woyou.aidlservice.jiuiv5.ICallback callback) throws android.os.RemoteException
      {
        android.os.Parcel _data = begin();
        _data.writeInt(n);
        _data.writeStrongInterface(callback);
        call(TRANSACTION_lineWrap, _data).recycle();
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
