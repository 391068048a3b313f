/*
 * Holds the binding to one extension's remote service, with display data that callers fill in
 * through public fields. bind needs packageName and className set first. While no binder is
 * connected, sendMessage does nothing and sendMessageWithResult returns false.
 */
package app.core;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.drawable.Drawable;
import android.os.IBinder;

import com.weltavio.androget.extension.Message;

/**
 * Binds to an extension service; remoteService is set on connect and cleared on disconnect or
 * unbind.
 */
public class ServiceConnector implements ServiceConnection {
	
	private Context context;
	
	private ExtensionInterface remoteService;
	
	public String className = null, packageName, displayName, description;
	public Drawable icon = null;
	
	public ActionScope scope;
	
	/**
	 * -1 means no position has been assigned; nothing in this class changes it.
	 */
	public int index = -1;
	
	public ServiceConnector(Context context) {
		this.context = context;
	}
	
	public void sendMessage(Message message) {
		try {
			this.remoteService.execute(message);
		} catch (Exception e) {
			
		}
	}
	
	public boolean bind() {
		try {
			// A binder already held counts as bound, and true is returned without binding again. A
			// fresh bind returns bindService's result, and the binder arrives later in
			// onServiceConnected.
			if(this.remoteService == null) {
				Intent intent = new Intent();
			    intent.setClassName(this.packageName, this.className);
	
			    return this.context.bindService(intent, this, Context.BIND_AUTO_CREATE);
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	public boolean unbind() {
		try {
			this.context.unbindService(this);
			// No disconnect call follows an unbind, so the old binder is dropped here.
			this.remoteService = null;
			return true;
		} catch (Exception e) {
			return false;
		}
	}
	
	public boolean sendMessageWithResult(Message message) {
		try {
			// Despite the method name, this asks the service whether the message is supported
			// rather than executing it.
			return this.remoteService.isSupported(message);
		} catch (Exception e) {
			return false;
		}
	}
	

	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		this.remoteService = ExtensionStub.asInterface(service);
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		this.remoteService = null;
	}

}
