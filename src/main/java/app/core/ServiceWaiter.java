/*
 * Polls every 10 ms until the service's static instance exists. It then posts ManagerInitTask to
 * the activity's handler, so initialization runs on that handler's thread.
 */
package app.core;

import android.os.Bundle;

import com.weltavio.androget.AndroGETService;
import com.weltavio.androget.activity.Manager;

public class ServiceWaiter implements Runnable {

	final Manager activity;

	final Bundle savedState;

	public ServiceWaiter(final Manager activity, final Bundle savedState) {
		this.activity = activity;
		this.savedState = savedState;
	}

	@Override
	public void run() {
		// Wait until the service instance is available
		while (AndroGETService.getInstance() == null) {
			try {
				// Interruptions are ignored; only the instance check ends the loop.
				Thread.sleep(10);
			} catch (InterruptedException e) {

			}
		}
		this.activity.handler.post(new ManagerInitTask(this));
	}

}
