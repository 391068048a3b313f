package app.core;

import android.app.Activity;

/**
 * Stand-in for the analytics service the app reports to, which can't be had here: it sends
 * nothing, so its callers run as they would.
 */
public class Tracker {
	private static final Tracker instance = new Tracker();

	public static Tracker getInstance() {
		return instance;
	}

	public void activityStart(Activity activity) {
	}

	public void activityStop(Activity activity) {
	}

	public void trackPageView(String page) {
	}

	public void trackEvent(String category, String action, String label, long value) {
	}

	public void trackException(String description, boolean fatal) {
	}
}
