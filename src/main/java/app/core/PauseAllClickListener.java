/*
 * Confirm handler for a dialog whose action depends on the menu item that opened it.
 */
package app.core;

import android.content.DialogInterface;

import com.actionbarsherlock.view.MenuItem;
import com.weltavio.androget.activity.Manager;
import com.weltavio.gandrogetpro.R;

public class PauseAllClickListener implements DialogInterface.OnClickListener {

	final Manager activity;
	final MenuItem item;

	public PauseAllClickListener(final Manager activity, final MenuItem item) {
		this.activity = activity;
		this.item = item;
	}

	@Override
	public void onClick(final DialogInterface dialog, final int which) {
		try {
			// The pause-all item pauses every active download. Any other item deletes the finished
			// records and then refreshes the screen, which the pause branch does not do.
			if (this.item.getItemId() == R.id.mnu_pause_all_downloads)
				Manager.getDownloadManager(this.activity).pauseAllActive();
			else {
				Manager.getDownloadManager(this.activity).deleteFinishedRecords();
				this.activity.refreshContent();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
