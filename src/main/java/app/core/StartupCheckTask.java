/*
 * Handed to the startup dialogs by ManagerInitTask. When the settings enable startup checks, it
 * schedules refreshes and runs the license check.
 */
package app.core;

import com.weltavio.androget.activity.Manager;

import java.security.InvalidKeyException;

class StartupCheckTask implements Runnable {

	final ManagerInitTask owner;

	StartupCheckTask(final ManagerInitTask owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		// owner.owner reaches the ServiceWaiter, whose activity holds the handler, settings and
		// refresh task.
		if (Manager.getDownloadManager(this.owner.owner.activity).settings.startupChecksEnabled) {
			if (!this.owner.owner.activity.delayedTaskSuppressed) {
				// refreshTask is posted twice, at 500 ms and 2300 ms, unless suppressed.
				this.owner.owner.activity.handler.postDelayed(this.owner.owner.activity.refreshTask, 500);
				this.owner.owner.activity.handler.postDelayed(this.owner.owner.activity.refreshTask, 2300);
			}

			// An InvalidKeyException from the check is swallowed.
			try {
				new LicenseManager(Manager.getContext(this.owner.owner.activity)).check();
			} catch (InvalidKeyException e) {
			}
		}
	}

}
