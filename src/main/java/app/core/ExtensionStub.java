/*
 * Server side of the extension Binder interface. Incoming transactions are unpacked here and
 * passed to the subclass's execute and isSupported. asInterface turns an IBinder into an
 * ExtensionInterface, using the local object when it is in the same process and an ExtensionProxy
 * otherwise. The constructor attaches this object under DESCRIPTOR so that queryLocalInterface can
 * find it.
 */
package app.core;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.weltavio.androget.extension.Message;

public abstract class ExtensionStub extends Binder implements ExtensionInterface {
    /**
     * A null binder gives null; a local object that is not an ExtensionInterface is also wrapped
     * in a proxy.
     */
    public static ExtensionInterface asInterface(IBinder obj) {
        if (obj == null) {
            return null;
        }
        IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
        if (iin == null || !(iin instanceof ExtensionInterface)) {
            return new ExtensionProxy(obj);
        }
        return (ExtensionInterface) iin;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case INTERFACE_TRANSACTION:
                reply.writeString(DESCRIPTOR);
                return true;
            case TRANSACTION_execute: {
                data.enforceInterface(DESCRIPTOR);
                Message message;
                // A leading int says whether a Message follows: 0 means null, and any other value
                // means a parceled Message comes next.
                if (0 != data.readInt()) {
                    message = Message.CREATOR.createFromParcel(data);
                } else {
                    message = null;
                }
                this.execute(message);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_isSupported: {
                data.enforceInterface(DESCRIPTOR);
                Message message;
                if (0 != data.readInt()) {
                    message = Message.CREATOR.createFromParcel(data);
                } else {
                    message = null;
                }
                boolean result = this.isSupported(message);
                reply.writeNoException();
                // The boolean is sent back as an int, 1 for true and 0 for false, after the
                // no-exception marker.
                reply.writeInt(((result) ? 1 : 0));
                return true;
            }
        }
        // Codes not handled above fall through to Binder's default handling.
        return super.onTransact(code, data, reply, flags);
    }

    static final String DESCRIPTOR = "com.exampledev.androget.extension.IExtensionService";

    public ExtensionStub() {
        this.attachInterface(this, DESCRIPTOR);
    }

    /**
     * Codes count up from FIRST_CALL_TRANSACTION, and the calling side must send the same numbers
     * for each method.
     */
    static final int TRANSACTION_execute = (IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_isSupported = (IBinder.FIRST_CALL_TRANSACTION + 1);
}
