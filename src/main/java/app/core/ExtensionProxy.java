/*
 * Sends each ExtensionInterface call over the wrapped binder. call writes the interface token and
 * the message, transacts, and returns the reply after rethrowing any exception the remote side
 * wrote into it. Each public method picks its transaction code from ExtensionStub and recycles the
 * reply once it has read it.
 */
package app.core;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.weltavio.androget.extension.Message;

/**
 * Client side of ExtensionStub: writes each call as ExtensionStub.onTransact reads it, so the call
 * can cross a process boundary.
 */
class ExtensionProxy implements ExtensionInterface {
	private final IBinder remote;

	ExtensionProxy(IBinder remote) {
		this.remote = remote;
	}

	@Override
	public IBinder asBinder() {
		return this.remote;
	}

	private Parcel call(int code, Message message) throws RemoteException {
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try {
			data.writeInterfaceToken(ExtensionStub.DESCRIPTOR);
			// The leading 1 or 0 tells the reading side whether a message follows, so a null
			// message crosses as the 0 alone.
			if (message != null) {
				data.writeInt(1);
				message.writeToParcel(data, 0);
			} else {
				data.writeInt(0);
			}
			this.remote.transact(code, data, reply, 0);
			reply.readException();
			return reply;
		} catch (RemoteException e) {
			// On a RemoteException the reply never reaches a caller, so it is recycled here; on
			// success the caller owns it.
			reply.recycle();
			throw e;
		} finally {
			data.recycle();
		}
	}

	@Override
	public void execute(Message message) throws RemoteException {
		call(ExtensionStub.TRANSACTION_execute, message).recycle();
	}

	@Override
	public boolean isSupported(Message message) throws RemoteException {
		Parcel reply = call(ExtensionStub.TRANSACTION_isSupported, message);
		try {
			return reply.readInt() != 0;
		} finally {
			reply.recycle();
		}
	}
}
