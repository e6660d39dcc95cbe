/*
 * Defines a Binder IPC contract for a print service and both ends of its transport. A client turns
 * an IBinder into the interface with Stub.asInterface. Inside the same process this returns the
 * service object itself; otherwise it returns a Proxy, which writes the interface token and each
 * argument into a Parcel and sends it under a fixed transaction code. On the service side, a
 * subclass of Stub receives the call in onTransact, which checks the token, reads the arguments
 * back in the same order and calls the matching method. It then writes a no-exception header, plus
 * an int for getPrinters. Default supplies do-nothing implementations, and _Parcel adds a presence
 * marker in front of a nullable Parcelable.
 */
package jalvivia.sdk;

import android.net.Uri;

public interface IJalviViaPrintService extends android.os.IInterface
{
  /**
   * Proxy writes this token first in every call, and Stub enforces it, so both sides must be built
   * with the same string or enforceInterface rejects the transaction.
   */
  String DESCRIPTOR = "jalvivia.sdk.IJalviViaPrintService";

  void printJalviviaPrintJob( String data ) throws android.os.RemoteException;
  void registerCallback(jalvivia.sdk.ICallback callback) throws android.os.RemoteException;
  void unregisterCallback(jalvivia.sdk.ICallback callback) throws android.os.RemoteException;
  void registerConsole(jalvivia.sdk.IConsole callback) throws android.os.RemoteException;
  void unregisterConsole(jalvivia.sdk.IConsole callback) throws android.os.RemoteException;
  void printerConnect() throws android.os.RemoteException;
  void printerConnectByName(String Name) throws android.os.RemoteException;
  void printerDisconnect() throws android.os.RemoteException;
  void printerSend(byte[] Data) throws android.os.RemoteException;
  void sendFile(android.net.Uri uri,boolean isUtfText,String needCP) throws android.os.RemoteException;
  /**
   * The boolean result crosses the process boundary as an int in the reply (1 or 0), and the
   * callback travels as a binder rather than a copied object.
   */
  boolean getPrinters(jalvivia.sdk.IGetPrintersCallback callback) throws android.os.RemoteException;

  /**
   * Every method is a no-op and getPrinters reports false. Because asBinder returns null, an
   * instance has no binder and cannot be handed to another process.
   */
  class Default implements jalvivia.sdk.IJalviViaPrintService
  {
    @Override public void printJalviviaPrintJob( String data ) throws android.os.RemoteException
    {
    }
    @Override public void registerCallback(jalvivia.sdk.ICallback callback) throws android.os.RemoteException
    {
    }
    @Override public void unregisterCallback(jalvivia.sdk.ICallback callback) throws android.os.RemoteException
    {
    }

    @Override
    public void registerConsole(IConsole callback) throws android.os.RemoteException {

    }

    @Override public void unregisterConsole(jalvivia.sdk.IConsole callback) throws android.os.RemoteException
    {
    }

    @Override public void printerConnect() throws android.os.RemoteException
    {
    }

    @Override public void printerConnectByName(String Name) throws android.os.RemoteException
    {
    }

    @Override public void printerDisconnect() throws android.os.RemoteException
    {
    }

    @Override public void printerSend(byte[] Data) throws android.os.RemoteException
    {
    }

    @Override public void sendFile(android.net.Uri uri,boolean isUtfText,String needCP) throws android.os.RemoteException
    {
    }

    @Override public boolean getPrinters(jalvivia.sdk.IGetPrintersCallback callback) throws android.os.RemoteException
    {
      return false;
    }
    @Override
    public android.os.IBinder asBinder() {
      return null;
    }
  }
  /**
   * A concrete service extends this class and implements the interface methods. The class then
   * serves as both the local object and the binder that remote callers reach.
   */
  abstract class Stub extends android.os.Binder implements jalvivia.sdk.IJalviViaPrintService
  {
    public Stub()
    {
      // Registering this object under DESCRIPTOR makes queryLocalInterface return it, which is how
      // asInterface detects a same-process caller and skips parceling.
      this.attachInterface(this, DESCRIPTOR);
    }

    /**
     * A null binder gives null. A binder whose local interface is this type is returned as is, so
     * calls are direct Java calls. Any other binder is wrapped in a Proxy that marshals every
     * call.
     */
    public static jalvivia.sdk.IJalviViaPrintService asInterface(android.os.IBinder obj) {
      if ((obj == null)) {
        return null;
      }
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      // The instanceof check guards against a local interface registered under the same descriptor
      // but of another type; such a binder falls through to a Proxy.
      if (((iin != null) && (iin instanceof jalvivia.sdk.IJalviViaPrintService))) {
        return ((jalvivia.sdk.IJalviViaPrintService) iin);
      }
      return new jalvivia.sdk.IJalviViaPrintService.Stub.Proxy(obj);
    }

    @Override public android.os.IBinder asBinder()
    {
      return this;
    }

    /**
     * These codes are the wire identity of each method. Proxy and onTransact must agree on every
     * value, so renumbering or reordering breaks clients built against the other numbering.
     * Starting at 1 keeps them inside the FIRST_CALL_TRANSACTION range that onTransact checks.
     */
    static final int TRANSACTION_printJalviviaPrintJob = 1;
    static final int TRANSACTION_registerCallback = 2;
    static final int TRANSACTION_unregisterCallback = 3;
    static final int TRANSACTION_registerConsole = 4;
    static final int TRANSACTION_unregisterConsole = 5;
    static final int TRANSACTION_printerConnect = 6;
    static final int TRANSACTION_printerConnectByName = 7;
    static final int TRANSACTION_printerDisconnect = 8;
    static final int TRANSACTION_printerSend = 9;

    /**
     * sendFile and getPrinters continue the sequence at 10 and 11, so no two methods share a code.
     */
    static final int TRANSACTION_sendFile = 10;
    static final int TRANSACTION_getPrinters = 11;



    @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
    {
      String descriptor = DESCRIPTOR;
      // Only user call codes carry an interface token. System codes such as INTERFACE_TRANSACTION
      // fall outside this range and skip the check.
      if (code >= android.os.IBinder.FIRST_CALL_TRANSACTION && code <= android.os.IBinder.LAST_CALL_TRANSACTION) {
        data.enforceInterface(descriptor);
      }
      // A descriptor query is answered with the token string itself and no no-exception header.
      if (code == INTERFACE_TRANSACTION) {
        reply.writeString(descriptor);
        return true;
      }
      switch (code) {
        case TRANSACTION_printJalviviaPrintJob: {

          // Arguments must be read in exactly the order the Proxy wrote them. Here that is a
          // single string, which may be null.
          String _arg0 = data.readString();
          this.printJalviviaPrintJob(_arg0);
          // Every successful reply starts with this header. Proxy reads it with readException
          // before any result value, so it must precede reply data.
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_registerCallback: {
          jalvivia.sdk.ICallback _arg0;
          // The callback arrives as a binder and is wrapped through ICallback.Stub.asInterface. A
          // null binder written by the client therefore reaches registerCallback as null.
          _arg0 = jalvivia.sdk.ICallback.Stub.asInterface(data.readStrongBinder());
          this.registerCallback(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_unregisterCallback: {
          jalvivia.sdk.ICallback _arg0;
          _arg0 = jalvivia.sdk.ICallback.Stub.asInterface(data.readStrongBinder());
          this.unregisterCallback(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_registerConsole: {
          jalvivia.sdk.IConsole _arg0;
          _arg0 = jalvivia.sdk.IConsole.Stub.asInterface(data.readStrongBinder());
          this.registerConsole(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_unregisterConsole: {
          jalvivia.sdk.IConsole _arg0;
          _arg0 = jalvivia.sdk.IConsole.Stub.asInterface(data.readStrongBinder());
          this.unregisterConsole(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_printerConnect: {
          this.printerConnect();
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_printerConnectByName: {
          String _arg0 = data.readString();
          this.printerConnectByName(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_printerDisconnect: {
          this.printerDisconnect();
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_printerSend: {
          // Reads the length-prefixed array that writeByteArray produced. A null array sent by the
          // client comes back as null.
          byte[] _arg0 = data.createByteArray();
          this.printerSend(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_sendFile: {
          // The arguments are read in the order the Proxy wrote them: a presence int followed by
          // the Uri, then the boolean as an int, then the code page name. For example, isUtfText
          // true is written as 1 and read back as 0 != 1, which gives true.
          Uri _arg0 = _Parcel.readTypedObject(data, android.net.Uri.CREATOR);
          boolean _arg1 = ((0 != data.readInt()));
          String _arg2 = data.readString();
          this.sendFile(_arg0,_arg1, _arg2);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_getPrinters:{
          jalvivia.sdk.IGetPrintersCallback _arg0;
          _arg0 = jalvivia.sdk.IGetPrintersCallback.Stub.asInterface(data.readStrongBinder());
          boolean _result = this.getPrinters(_arg0);
          reply.writeNoException();
          // The boolean result follows the no-exception header: true is written as 1 and false as
          // 0.
          reply.writeInt( (_result?1:0));
          return true;
        }
      }
      // Codes not handled above, including system ones, go to Binder's default handling, which
      // decides the return value.
      return super.onTransact(code, data, reply, flags);
    }

    /**
     * Client-side marshaller. Every method obtains a request and a reply Parcel, writes the token
     * and then the arguments, and makes a blocking transact call. It then rethrows any exception
     * the service reported and finally recycles both parcels.
     */
    private static class Proxy implements jalvivia.sdk.IJalviViaPrintService
    {
      private android.os.IBinder mRemote;

      Proxy(android.os.IBinder remote) {
        mRemote = remote;
      }

      @Override public android.os.IBinder asBinder() {
        return mRemote;
      }

      /**
       * Not declared by the interface; it only exposes the same DESCRIPTOR that is written as the
       * token.
       */
      public String getInterfaceDescriptor() {
        return DESCRIPTOR;
      }

      @Override public void printJalviviaPrintJob( String data ) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(data);
          // Flags 0 make the call two-way, so the thread waits until the service has written its
          // reply.
          mRemote.transact(Stub.TRANSACTION_printJalviviaPrintJob, _data, _reply, 0);
          // If the service side reported an exception in the reply header, it is rethrown here in
          // the client.
          _reply.readException();
        }
        finally {
          // Recycling happens in finally, so parcels go back to the pool even when transact or
          // readException throws.
          _reply.recycle();
          _data.recycle();
        }
      }

      @Override public void registerCallback(jalvivia.sdk.ICallback callback) throws android.os.RemoteException
      {

        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // Sends the callback's binder so the service can call back across processes. A null
          // callback is written as a null binder.
          _data.writeStrongInterface(callback);
          mRemote.transact(Stub.TRANSACTION_registerCallback, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      @Override public void unregisterCallback(jalvivia.sdk.ICallback callback) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeStrongInterface(callback);
          mRemote.transact(Stub.TRANSACTION_unregisterCallback, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      @Override public void registerConsole(IConsole callback) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeStrongInterface(callback);
          mRemote.transact(Stub.TRANSACTION_registerConsole, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      @Override public void unregisterConsole(jalvivia.sdk.IConsole callback) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeStrongInterface(callback);
          mRemote.transact(Stub.TRANSACTION_unregisterConsole, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      @Override public void printerConnect() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(Stub.TRANSACTION_printerConnect, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      @Override public void printerConnectByName(String Name) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // A null name is written as a null string and arrives as null in onTransact.
          _data.writeString(Name);
          mRemote.transact(Stub.TRANSACTION_printerConnectByName, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      @Override public void printerDisconnect() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          mRemote.transact(Stub.TRANSACTION_printerDisconnect, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      @Override public void printerSend(byte[] Data) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // The array is copied into the parcel with its length in front, so the whole payload
          // must fit in one transaction.
          _data.writeByteArray(Data);
          mRemote.transact(Stub.TRANSACTION_printerSend, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      @Override public void sendFile(android.net.Uri uri , boolean isUtfText , String needCP) throws android.os.RemoteException {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // A presence int comes first: for a null uri only 0 is written, and onTransact's
          // readTypedObject then returns null.
          _Parcel.writeTypedObject(_data, uri, 0);
          // The boolean is sent as 1 or 0 because onTransact decodes it with 0 != readInt.
          _data.writeInt(isUtfText?1:0);
          _data.writeString(needCP);
          mRemote.transact(Stub.TRANSACTION_sendFile, _data, _reply, 0);
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }

      @Override public boolean getPrinters(jalvivia.sdk.IGetPrintersCallback callback) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeStrongInterface(callback);
          mRemote.transact(Stub.TRANSACTION_getPrinters, _data, _reply, 0);
          _reply.readException();
          // The result must be read after readException, matching the order in which onTransact
          // wrote the header and then the int.
          return ((0 != _reply.readInt()));
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
    }

  }
  /**
   * Helpers for nullable Parcelables: each object is preceded by an int flag, 1 if present and 0
   * if null, and the reader mirrors this.
   */
  class _Parcel {
    private static <T> T readTypedObject(
            android.os.Parcel parcel,
            android.os.Parcelable.Creator<T> c) {
      // A zero flag means nothing else was written for this value, so returning null keeps the
      // parcel's read position aligned.
      if (parcel.readInt() != 0) {
        return c.createFromParcel(parcel);
      } else {
        return null;
      }
    }

    private static  <T extends android.os.Parcelable> void writeTypedObject(
            android.os.Parcel parcel, T value, int parcelableFlags) {
      // For a present value the flag 1 is written before the object's own fields. For null only 0
      // is written, which readTypedObject turns back into null.
      if (value != null) {
        parcel.writeInt(1);
        value.writeToParcel(parcel, parcelableFlags);
      } else {
        parcel.writeInt(0);
      }
    }
  }
}
