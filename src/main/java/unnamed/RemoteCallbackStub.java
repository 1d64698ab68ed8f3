/*
 * Receives IResultReceiver binder calls and forwards each result to a CallbackService. The
 * constructor attaches this object under the IResultReceiver descriptor, so a lookup in the same
 * process gets the object itself. onTransact checks the interface token, then turns transaction 1
 * into an id and an optional Bundle before calling service.send.
 */
package unnamed;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.support.v4.os.IResultReceiver;

public final class RemoteCallbackStub extends Binder implements IInterface {
   public final CallbackService service;
   public static final int protocolVersion = 0;

   @Override
   public final IBinder asBinder() {
      return (IBinder)this;
   }

   @Override
   public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
      String desc = IResultReceiver.DESCRIPTOR;
      // Codes 1 through 0xFFFFFF are the user transaction range; enforceInterface throws if the
      // caller wrote a different descriptor token.
      if (1 <= code && code <= 16777215) {
         data.enforceInterface(desc);
      }

      // This is the standard Binder interface query code, answered with the descriptor string.
      if (code == 1598968902) {
         reply.writeString(desc);
         return true;
      } else if (code == 1) {
         int callbackId = data.readInt();
         // A non-zero int flag means a Bundle follows in the parcel; zero gives null.
         Bundle resultData = data.readInt() != 0 ? (Bundle)Bundle.CREATOR.createFromParcel(data) : null;
         this.service.send(callbackId, resultData);
         return true;
      } else {
         // Any other code falls back to Binder's default handling.
         return super.onTransact(code, data, reply, flags);
      }
   }

   public RemoteCallbackStub(CallbackService service) {
      super();
      this.service = service;
      this.attachInterface(this, IResultReceiver.DESCRIPTOR);
   }
}
