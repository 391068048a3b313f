/*
 * Builds one plain-text message from string resources, putting the installed package's version
 * name into the app_version string, and shows it in an alert with a single Close button. The
 * context kept at construction serves every lookup. Each show also passes "/About" to Tracker's
 * trackPageView.
 */
package app.core;

import android.app.AlertDialog;
import android.content.Context;

import com.weltavio.gandrogetpro.R;

/**
 * Shows the app's name, the version of its package, description, developer, web page and
 * copyright.
 */
public class AboutDialog {
	final Context context;

	public AboutDialog(Context context) {
		this.context = context;
	}

	public void show() {
		// Stays empty when the package info can't be read, so the dialog still opens with a blank
		// version.
		String version = "";
		try {
			version = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 0).versionName;
		} catch (Exception e) {
		}
		String text = this.context.getString(R.string.app_version, version) + "\n\n"
				+ this.context.getString(R.string.app_description) + "\n\n"
				+ this.context.getString(R.string.app_developer) + "\n"
				+ this.context.getString(R.string.app_web) + "\n\n"
				+ this.context.getString(R.string.app_copyright);
		AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
		builder.setTitle(R.string.app_name);
		builder.setMessage(text);
		builder.setPositiveButton(R.string.lblClose, null);
		builder.show();
		Tracker.getInstance().trackPageView("/About");
	}
}
