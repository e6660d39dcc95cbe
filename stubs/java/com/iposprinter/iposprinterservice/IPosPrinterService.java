/*
 * Stand-in for the iPOS printer service interface
 * com.iposprinter.iposprinterservice.IPosPrinterService (not served by any package registry), with
 * the calls Aidl_iPOS_Printer makes. Hand written in AIDL's shape; the transaction codes are this
 * stand-in's own order, not the vendor's.
 */
package com.iposprinter.iposprinterservice;

/**
 * Defines the five calls a client makes to the iPOS service over Binder and how each is written on
 * the wire. A client wraps the service's binder with Stub.asInterface: in the same process it gets
 * the service object itself, otherwise a Proxy that writes the interface token, then each argument
 * in declaration order, sends the call synchronously (flags 0) and rethrows any exception the
 * reply carries. On the service side, onTransact checks the token for call codes, reads the
 * arguments back in that same order and invokes the method, so a change to one side's order must
 * be made on the other too. A Bitmap is preceded by a presence int (1 or 0), and each callback
 * travels as a binder that the service side turns back into an IPosPrinterCallback.
 */
public interface IPosPrinterService extends android.os.IInterface
{
  String DESCRIPTOR = "com.iposprinter.iposprinterservice.IPosPrinterService";

  int getPrinterStatus() throws android.os.RemoteException;
  void printerInit(com.iposprinter.iposprinterservice.IPosPrinterCallback callback) throws android.os.RemoteException;
  void PrintSpecFormatText(String text, String typeface, int fontsize, int alignment, com.iposprinter.iposprinterservice.IPosPrinterCallback callback) throws android.os.RemoteException;
  void printBitmap(int alignment, int bitmapSize, android.graphics.Bitmap mBitmap, com.iposprinter.iposprinterservice.IPosPrinterCallback callback) throws android.os.RemoteException;
  void printerPerformPrint(int feedlines, com.iposprinter.iposprinterservice.IPosPrinterCallback callback) throws android.os.RemoteException;

  /** The service extends this and returns it from onBind. */
  abstract class Stub extends android.os.Binder implements com.iposprinter.iposprinterservice.IPosPrinterService
  {
    public Stub()
    {
      this.attachInterface(this, DESCRIPTOR);
    }

    /** Same process: the object itself; otherwise a Proxy that parcels each call. */
    public static com.iposprinter.iposprinterservice.IPosPrinterService asInterface(android.os.IBinder obj)
    {
      if (obj == null) {
        return null;
      }
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (iin instanceof com.iposprinter.iposprinterservice.IPosPrinterService) {
        return (com.iposprinter.iposprinterservice.IPosPrinterService) iin;
      }
      return new Proxy(obj);
    }

    @Override public android.os.IBinder asBinder()
    {
      return this;
    }

    static final int TRANSACTION_getPrinterStatus = android.os.IBinder.FIRST_CALL_TRANSACTION;
    static final int TRANSACTION_printerInit = android.os.IBinder.FIRST_CALL_TRANSACTION + 1;
    static final int TRANSACTION_PrintSpecFormatText = android.os.IBinder.FIRST_CALL_TRANSACTION + 2;
    static final int TRANSACTION_printBitmap = android.os.IBinder.FIRST_CALL_TRANSACTION + 3;
    static final int TRANSACTION_printerPerformPrint = android.os.IBinder.FIRST_CALL_TRANSACTION + 4;

    @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
    {
      if (code >= android.os.IBinder.FIRST_CALL_TRANSACTION && code <= android.os.IBinder.LAST_CALL_TRANSACTION) {
        data.enforceInterface(DESCRIPTOR);
      }
      switch (code) {
        case INTERFACE_TRANSACTION:
          reply.writeString(DESCRIPTOR);
          return true;
        case TRANSACTION_getPrinterStatus: {
          int _result = this.getPrinterStatus();
          reply.writeNoException();
          reply.writeInt(_result);
          return true;
        }
        case TRANSACTION_printerInit: {
          com.iposprinter.iposprinterservice.IPosPrinterCallback _arg0 = com.iposprinter.iposprinterservice.IPosPrinterCallback.Stub.asInterface(data.readStrongBinder());
          this.printerInit(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_PrintSpecFormatText: {
          String _arg0 = data.readString();
          String _arg1 = data.readString();
          int _arg2 = data.readInt();
          int _arg3 = data.readInt();
          com.iposprinter.iposprinterservice.IPosPrinterCallback _arg4 = com.iposprinter.iposprinterservice.IPosPrinterCallback.Stub.asInterface(data.readStrongBinder());
          this.PrintSpecFormatText(_arg0, _arg1, _arg2, _arg3, _arg4);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_printBitmap: {
          int _arg0 = data.readInt();
          int _arg1 = data.readInt();
          android.graphics.Bitmap _arg2 = 0 != data.readInt() ? android.graphics.Bitmap.CREATOR.createFromParcel(data) : null;
          com.iposprinter.iposprinterservice.IPosPrinterCallback _arg3 = com.iposprinter.iposprinterservice.IPosPrinterCallback.Stub.asInterface(data.readStrongBinder());
          this.printBitmap(_arg0, _arg1, _arg2, _arg3);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_printerPerformPrint: {
          int _arg0 = data.readInt();
          com.iposprinter.iposprinterservice.IPosPrinterCallback _arg1 = com.iposprinter.iposprinterservice.IPosPrinterCallback.Stub.asInterface(data.readStrongBinder());
          this.printerPerformPrint(_arg0, _arg1);
          reply.writeNoException();
          return true;
        }
      }
      return super.onTransact(code, data, reply, flags);
    }

    /** Client side: writes the token and the arguments and waits for the reply. */
    private static class Proxy implements com.iposprinter.iposprinterservice.IPosPrinterService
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

      @Override public int getPrinterStatus() throws android.os.RemoteException
      {
        android.os.Parcel _data = begin();
        android.os.Parcel _reply = call(TRANSACTION_getPrinterStatus, _data);
        int _result = _reply.readInt();
        _reply.recycle();
        return _result;
      }

      @Override public void printerInit(com.iposprinter.iposprinterservice.IPosPrinterCallback callback) throws android.os.RemoteException
      {
        android.os.Parcel _data = begin();
        _data.writeStrongInterface(callback);
        call(TRANSACTION_printerInit, _data).recycle();
      }

      @Override public void PrintSpecFormatText(String text, String typeface, int fontsize, int alignment, com.iposprinter.iposprinterservice.IPosPrinterCallback callback) throws android.os.RemoteException
      {
        android.os.Parcel _data = begin();
        _data.writeString(text);
        _data.writeString(typeface);
        _data.writeInt(fontsize);
        _data.writeInt(alignment);
        _data.writeStrongInterface(callback);
        call(TRANSACTION_PrintSpecFormatText, _data).recycle();
      }

      @Override public void printBitmap(int alignment, int bitmapSize, android.graphics.Bitmap mBitmap, com.iposprinter.iposprinterservice.IPosPrinterCallback callback) throws android.os.RemoteException
      {
        android.os.Parcel _data = begin();
        _data.writeInt(alignment);
        _data.writeInt(bitmapSize);
        _data.writeInt(mBitmap != null ? 1 : 0);
        if (mBitmap != null) mBitmap.writeToParcel(_data, 0);
        _data.writeStrongInterface(callback);
        call(TRANSACTION_printBitmap, _data).recycle();
      }

      @Override public void printerPerformPrint(int feedlines, com.iposprinter.iposprinterservice.IPosPrinterCallback callback) throws android.os.RemoteException
      {
        android.os.Parcel _data = begin();
        _data.writeInt(feedlines);
        _data.writeStrongInterface(callback);
        call(TRANSACTION_printerPerformPrint, _data).recycle();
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
