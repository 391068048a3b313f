/*
 * Stops the background service by its explicit class, then finishes the manager activity.
 */
package app.core;

import android.content.Intent;

import com.weltavio.androget.AndroGETService;
import com.weltavio.androget.activity.Manager;

public class ServiceStopTask implements Runnable {

	final Manager activity;

	public ServiceStopTask(final Manager activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// stopService has no effect when the service is not running.
		this.activity.stopService(new Intent(Manager.getContext(this.activity), AndroGETService.class));
		this.activity.finish();
	}

}
