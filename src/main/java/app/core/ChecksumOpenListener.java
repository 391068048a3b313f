/*
 * Opens the checksum checker when the checksum row is clicked. It builds a dialog from the
 * checksum_checker layout, shows the download's name, and wires Cancel to close it and Check to
 * start verification. The details dialog is dismissed first, so DownloadDetailsDialog.show() must
 * already have set details.dialog.
 */
package app.core;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.weltavio.gandrogetpro.R;

class ChecksumOpenListener implements View.OnClickListener {
	final DownloadDetailsDialog details;
	
	ChecksumOpenListener(DownloadDetailsDialog details) {
		this.details = details;
	}
	
	@Override
	public void onClick(View view) {
		AlertDialog dialog = new AlertDialog.Builder(details.context).create();
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		View dialogView = details.inflater.inflate(R.layout.checksum_checker, null);
		dialog.setTitle(R.string.checksum_checker);
		dialog.setView(dialogView);
		((TextView) dialogView.findViewById(R.id.txtFileName))
			.setText(details.downloadManager.getNameOf(details.downloadId));
		((TextView) dialogView.findViewById(R.id.txtFileName)).setSelected(true);
		Button btnCancel = (Button) dialogView.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new ChecksumCloseListener(this, dialog));
		Button btnCheck = (Button) dialogView.findViewById(R.id.btnCheck);
		// Check is passed before Cancel, the order the ChecksumStartListener constructor expects.
		btnCheck.setOnClickListener(new ChecksumStartListener(this, dialogView, btnCheck, btnCancel)); 
		details.dialog.dismiss();
		dialog.show();
	}
}
