/*
 * Posted by ServiceWaiter once the service exists. It attaches the shared download manager to the
 * activity, then initializes the activity with the saved state. It then runs the rating prompt
 * check and shows the startup dialogs with a StartupCheckTask.
 */
package app.core;

import com.weltavio.androget.activity.Manager;
import com.weltavio.androget.model.DownloadManager;

class ManagerInitTask implements Runnable {

	final ServiceWaiter owner;

	ManagerInitTask(final ServiceWaiter owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		try {
			Manager.setDownloadManager(this.owner.activity, DownloadManager.getInstance());
			this.owner.activity.initialize(this.owner.savedState);
			
			RateAppManager.checkAndPrompt(Manager.getContext(this.owner.activity));

			StartupDialogs.showStartupDialogs(Manager.getContext(this.owner.activity), new StartupCheckTask(this));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
