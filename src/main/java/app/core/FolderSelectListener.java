/*
 * Handles the folder picker's buttons for the folder preference; only the positive button acts.
 */
package app.core;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Vibrator;
import android.widget.Toast;

import java.io.File;

class FolderSelectListener implements DialogInterface.OnClickListener {
	final FolderPickerClickListener owner;
	
	FolderSelectListener(FolderPickerClickListener owner) {
		this.owner = owner;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		if (which == DialogInterface.BUTTON_POSITIVE) {
			String path = ((FilePickerDialog) dialog).getSelectedPath();

			// The chosen path is accepted only if it can be both read and written; an exception
			// while checking counts as a failure.
			boolean canRW = false;	
				try {
					File file = new File(path);
					canRW = file.canRead() && file.canWrite();
				}
				catch (Exception ex) { 
					canRW = false;
				}
			// On failure the input keeps its old value, the device vibrates for 50 ms and a toast
			// explains.
			if (canRW) {
				owner.preference.folderInput.setText(path);
				if (owner.preference.noSeparatorCheckBox.isChecked()) { }
			}
			else {
				((Vibrator) owner.preference.context.getSystemService(Context.VIBRATOR_SERVICE)).
					vibrate(50);
				Toast.makeText(owner.preference.context, 
					"No read and/or write permissions to the selected path", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
