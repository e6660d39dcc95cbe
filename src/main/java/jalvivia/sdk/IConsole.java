/*
 * Binder callback of the print service for the console: notices, errors, the bytes sent to and
 * received from the printer, and printer connect/disconnect. Written in the style of the AIDL
 * compiler's output, like IJalviViaPrintService: Default, Stub with onTransact, Stub.Proxy.
 */
package jalvivia.sdk;

/**
 * Console events for a receiving app: text messages, raw printer traffic as byte arrays, and
 * connection changes. Each event is a separate synchronous binder transaction.
 */
public interface IConsole extends android.os.IInterface
{
  /**
   * Checked on every incoming call against the token the Proxy writes first. A different string on
   * one end makes enforceInterface throw SecurityException.
   */
  String DESCRIPTOR = "jalvivia.sdk.IConsole";

  void onNotify(String msg) throws android.os.RemoteException;
  void onError(String msg) throws android.os.RemoteException;
  void onDeviceSent(byte[] data) throws android.os.RemoteException;
  void onDeviceReceived(byte[] data) throws android.os.RemoteException;
  void onPrinterConnect() throws android.os.RemoteException;
  void onPrinterDisconnect() throws android.os.RemoteException;

  /**
   * Ignores every event. Its asBinder returns null, so there is no binder behind it to pass across
   * processes.
   */
  class Default implements jalvivia.sdk.IConsole
  {
    @Override public void onNotify(String msg) throws android.os.RemoteException
    {
    }
    @Override public void onError(String msg) throws android.os.RemoteException
    {
    }
    @Override public void onDeviceSent(byte[] data) throws android.os.RemoteException
    {
    }
    @Override public void onDeviceReceived(byte[] data) throws android.os.RemoteException
    {
    }
    @Override public void onPrinterConnect() throws android.os.RemoteException
    {
    }
    @Override public void onPrinterDisconnect() throws android.os.RemoteException
    {
    }
    @Override
    public android.os.IBinder asBinder() {
      return null;
    }
  }

  /**
   * Receiver base. attachInterface registers this object with DESCRIPTOR, which lets asInterface
   * in the same process return it directly instead of a Proxy.
   */
  abstract class Stub extends android.os.Binder implements jalvivia.sdk.IConsole
  {
    public Stub()
    {
      this.attachInterface(this, DESCRIPTOR);
    }

    /**
     * Returns null for null. A local binder of this interface comes back as itself, and any other
     * binder is wrapped in a Proxy that parcels each call.
     */
    public static jalvivia.sdk.IConsole asInterface(android.os.IBinder obj) {
      if ((obj == null)) {
        return null;
      }
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin != null) && (iin instanceof jalvivia.sdk.IConsole))) {
        return ((jalvivia.sdk.IConsole) iin);
      }
      return new jalvivia.sdk.IConsole.Stub.Proxy(obj);
    }

    @Override public android.os.IBinder asBinder()
    {
      return this;
    }

    /**
     * Codes 1 to 6 identify the six methods. Stub.onTransact and Proxy must use the same numbers,
     * since the code alone selects the method on the receiving side.
     */
    static final int TRANSACTION_onNotify = 1;
    static final int TRANSACTION_onError = 2;
    static final int TRANSACTION_onDeviceSent = 3;
    static final int TRANSACTION_onDeviceReceived = 4;
    static final int TRANSACTION_onPrinterConnect = 5;
    static final int TRANSACTION_onPrinterDisconnect = 6;

    @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
    {
      String descriptor = DESCRIPTOR;
      // enforceInterface reads the token the Proxy wrote first, which also moves data on to the
      // arguments. System codes outside this range carry no token and skip the check.
      if (code >= android.os.IBinder.FIRST_CALL_TRANSACTION && code <= android.os.IBinder.LAST_CALL_TRANSACTION) {
        data.enforceInterface(descriptor);
      }
      // Reply to a descriptor query from the remote side. It is answered before the switch and
      // needs no token.
      if (code == INTERFACE_TRANSACTION) {
        reply.writeString(descriptor);
        return true;
      }
      switch (code) {
        case TRANSACTION_onNotify: {
          String _arg0 = data.readString();
          this.onNotify(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onError: {
          String _arg0 = data.readString();
          this.onError(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onDeviceSent: {
          // createByteArray reads the length and bytes that writeByteArray wrote. A null array
          // sent by the Proxy arrives as null, so onDeviceSent and onDeviceReceived can receive
          // null.
          byte[] _arg0 = data.createByteArray();
          this.onDeviceSent(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onDeviceReceived: {
          byte[] _arg0 = data.createByteArray();
          this.onDeviceReceived(_arg0);
          reply.writeNoException();
          return true;
        }
        // No arguments follow the token for connect and disconnect, so nothing is read before the
        // call.
        case TRANSACTION_onPrinterConnect: {
          this.onPrinterConnect();
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_onPrinterDisconnect: {
          this.onPrinterDisconnect();
          reply.writeNoException();
          return true;
        }
      }
      // Codes not handled above, including the other system transactions, go to Binder's own
      // onTransact, which returns false for unknown user codes.
      return super.onTransact(code, data, reply, flags);
    }

    /**
     * Sender-side implementation. Each method fills a fresh Parcel and calls mRemote.transact
     * synchronously.
     */
    private static class Proxy implements jalvivia.sdk.IConsole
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
       * Writes the token, then msg. transact with flags 0 blocks until the receiver's onNotify
       * returns, and readException rethrows what the receiver reported.
       */
      @Override public void onNotify(String msg) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(msg);
          mRemote.transact(Stub.TRANSACTION_onNotify, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      @Override public void onError(String msg) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(msg);
          mRemote.transact(Stub.TRANSACTION_onError, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      /**
       * The whole array travels in one transaction, so its size is bounded by the binder
       * transaction buffer. Too large a payload fails with TransactionTooLargeException, a
       * RemoteException.
       */
      @Override public void onDeviceSent(byte[] data) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeByteArray(data);
          mRemote.transact(Stub.TRANSACTION_onDeviceSent, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          // Recycling both parcels in finally returns them to the pool whether or not transact
          // throws.
          _reply.recycle();
          _data.recycle();
        }
      }

      @Override public void onDeviceReceived(byte[] data) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeByteArray(data);
          mRemote.transact(Stub.TRANSACTION_onDeviceReceived, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      /**
       * Only the interface token is written, but the call still waits for the receiver's reply.
       */
      @Override public void onPrinterConnect() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(Stub.TRANSACTION_onPrinterConnect, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      @Override public void onPrinterDisconnect() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(Stub.TRANSACTION_onPrinterDisconnect, _data, _reply, 0);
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
