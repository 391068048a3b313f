/*
 * Wraps one Manager so its refreshContent can be posted as a Runnable. Each run refreshes again,
 * and the task holds the activity until it is dropped.
 */
package app.core;

import com.weltavio.androget.activity.Manager;

/**
 * Refreshes the content list of the activity; posted by StartupCheckTask.
 */
public class ManagerRefreshTask implements Runnable {

	final Manager activity;

	public ManagerRefreshTask(final Manager activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		this.activity.refreshContent();
	}

}
