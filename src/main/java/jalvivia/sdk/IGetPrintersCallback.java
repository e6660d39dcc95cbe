/*
 * Binder callback that receives the service's printers (IJalviViaPrintService.getPrinters).
 * Written in the style of the AIDL compiler's output, like IJalviViaPrintService.
 */
package jalvivia.sdk;

/**
 * One-method callback. All printers arrive together as a single typed array in one transaction.
 */
public interface IGetPrintersCallback extends android.os.IInterface
{
  String DESCRIPTOR = "jalvivia.sdk.IGetPrintersCallback";

  /**
   * The saved printers, by name and description.
   */
  void onResult(jalvivia.sdk.PrinterInfo[] printers) throws android.os.RemoteException;

  class Default implements jalvivia.sdk.IGetPrintersCallback
  {
    @Override public void onResult(jalvivia.sdk.PrinterInfo[] printers) throws android.os.RemoteException
    {
    }
    @Override
    public android.os.IBinder asBinder() {
      return null;
    }
  }

  /**
   * Receiver base registered under DESCRIPTOR. asInterface returns it directly within one process
   * and wraps a remote binder in a Proxy otherwise.
   */
  abstract class Stub extends android.os.Binder implements jalvivia.sdk.IGetPrintersCallback
  {
    public Stub()
    {
      this.attachInterface(this, DESCRIPTOR);
    }

    public static jalvivia.sdk.IGetPrintersCallback asInterface(android.os.IBinder obj) {
      if ((obj == null)) {
        return null;
      }
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin != null) && (iin instanceof jalvivia.sdk.IGetPrintersCallback))) {
        return ((jalvivia.sdk.IGetPrintersCallback) iin);
      }
      return new jalvivia.sdk.IGetPrintersCallback.Stub.Proxy(obj);
    }

    @Override public android.os.IBinder asBinder()
    {
      return this;
    }

    /**
     * The only code. Proxy.onResult sends it and onTransact dispatches on it, so both must keep
     * the same value.
     */
    static final int TRANSACTION_onResult = 1;

    @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
    {
      String descriptor = DESCRIPTOR;
      // The Proxy's token is checked only for user codes, so a mismatched descriptor fails here,
      // before the array is read.
      if (code >= android.os.IBinder.FIRST_CALL_TRANSACTION && code <= android.os.IBinder.LAST_CALL_TRANSACTION) {
        data.enforceInterface(descriptor);
      }
      if (code == INTERFACE_TRANSACTION) {
        reply.writeString(descriptor);
        return true;
      }
      switch (code) {
        case TRANSACTION_onResult: {
          // createTypedArray reads the count, then builds each element with PrinterInfo.CREATOR. A
          // null array written by the Proxy arrives as null, and null entries arrive as null
          // elements.
          jalvivia.sdk.PrinterInfo[] _arg0 = data.createTypedArray(jalvivia.sdk.PrinterInfo.CREATOR);
          this.onResult(_arg0);
          reply.writeNoException();
          return true;
        }
      }
      return super.onTransact(code, data, reply, flags);
    }

    private static class Proxy implements jalvivia.sdk.IGetPrintersCallback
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

      @Override public void onResult(jalvivia.sdk.PrinterInfo[] printers) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // writeTypedArray writes the count and then each PrinterInfo through its writeToParcel
          // with flags 0. The Stub side reads them back in the same order.
          _data.writeTypedArray(printers, 0);
          mRemote.transact(Stub.TRANSACTION_onResult, _data, _reply, 0);
          // Rethrows an exception the receiver wrote into the reply in place of writeNoException.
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
