/*
 * Dismisses the checksum checker dialog when its Cancel button, relabelled Close after a passed
 * check, is clicked.
 */
package app.core;

import android.app.AlertDialog;
import android.view.View;

class ChecksumCloseListener implements View.OnClickListener {
	final ChecksumOpenListener owner;
	final AlertDialog dialog;
	
	ChecksumCloseListener(ChecksumOpenListener owner, AlertDialog dialog) {
		this.owner = owner;
		this.dialog = dialog;
	}
	
	@Override
	public void onClick(View view) {
		dialog.dismiss();
	}
}
