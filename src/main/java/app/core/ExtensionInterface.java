/*
 * Binder interface for an extension that can test whether it supports a message and can execute
 * it.
 */
package app.core;

import android.os.IInterface;
import android.os.RemoteException;

import com.weltavio.androget.extension.Message;

public interface ExtensionInterface extends IInterface
{
    void execute(Message message) throws RemoteException;
    boolean isSupported(Message message) throws RemoteException;
}
