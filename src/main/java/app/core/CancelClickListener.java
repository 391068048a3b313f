/*
 * Cancels the add download dialog from its negative button; an exception from cancel is ignored.
 */
package app.core;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {
	final AddDownloadDialog dialog;
	
	CancelClickListener(AddDownloadDialog dialog) {
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		try {
			dialog.cancel();
		} catch (Exception e) { }
	}

}
