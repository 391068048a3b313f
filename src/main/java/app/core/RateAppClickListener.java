/*
 * Opens a store page for the app, choosing the link by the store type recorded in LicenseManager.
 */
package app.core;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.weltavio.androget.activity.Manager;

public class RateAppClickListener implements DialogInterface.OnClickListener {

	final Manager activity;

	public RateAppClickListener(final Manager activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		try {
			// GOOG uses a market-scheme URI started from the manager's context; the other types
			// use a web link started from the activity itself.
			if(LicenseManager.store == StoreType.GOOG)
				Manager.getContext(this.activity).startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.gandrogetpro")));
			else {
				// If no listed store matches, url stays null, and whatever parsing or starting
				// then throws is swallowed by the catch below.
				String url = null;
				if(LicenseManager.store == StoreType.AMZN)
					url = "http://www.amazon.com/gp/mas/dl/android?p=com.example.androgetpro";
				else if(LicenseManager.store == StoreType.AKSL)
					url = "http://www.vendor.example/androget";
				else if(LicenseManager.store == StoreType.SMSNG)
					url = "http://www.vendor.example/androget";

				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				this.activity.startActivity(intent);
			}
		} catch (Exception e) {

		}
	}

}
