/*
 * Opens a FilePickerDialog when the folder preference's button is clicked. The picker starts at
 * the typed folder if that path exists and at its default otherwise. FolderSelectListener receives
 * the result.
 */
package app.core;

import android.view.View;

import com.weltavio.androget.ui.dialogs.EditFolderPreference;
import com.weltavio.gandrogetpro.R;

import java.io.File;

public class FolderPickerClickListener implements View.OnClickListener {

	final EditFolderPreference preference;
	
	public FolderPickerClickListener(EditFolderPreference preference) {
		this.preference = preference;	
	}
	
	@Override
	public void onClick(View v) {
		FolderSelectListener listener = new FolderSelectListener(this);
		FilePickerDialog pickerDialog = null;
		File path = new File(this.preference.folderInput.getText().toString());
		if (path.exists())
			pickerDialog = new FilePickerDialog(this.preference.context, listener, R.style.Theme_Sherlock_Light_Dialog, false, path);
		else 
			pickerDialog = new FilePickerDialog(this.preference.context, listener, R.style.Theme_Sherlock_Light_Dialog);
		pickerDialog.show();
	}
}
