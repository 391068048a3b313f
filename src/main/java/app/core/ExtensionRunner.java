/*
 * Runnable that asks the given extension master to load its extensions, silently ignoring a
 * missing package or any other exception.
 */
package app.core;

import android.content.pm.PackageManager;

import com.weltavio.androget.extension.ExtensionMaster;

public class ExtensionRunner implements Runnable {

	final ExtensionMaster master;

	public ExtensionRunner(final ExtensionMaster master) {
		this.master = master;
	}

	@Override
	public void run() {
		try {
			this.master.loadExtensions();
		} catch (PackageManager.NameNotFoundException e) {
			
		} catch (Exception e) {
			
		}
	}

}
