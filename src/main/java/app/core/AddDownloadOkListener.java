/*
 * Runs when OK is pressed in the add download dialog, reading the typed URL and the start and
 * queue radio states. A supported URL from an external source goes straight to resolveAndAdd.
 * Otherwise, with extensions enabled, ExtensionMaster.dispatchItem decides whether an extension
 * chooser is shown instead. Exceptions print a stack trace.
 */
package app.core;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import com.weltavio.androget.extension.ExtensionMaster;
import com.weltavio.androget.model.DownloadManager;
import com.weltavio.gandrogetpro.R;

class AddDownloadOkListener implements DialogInterface.OnClickListener {
	final AddDownloadDialog dialog;
	final EditText urlInput;
	final RadioButton startRadio;
	final RadioButton queueRadio;
	
	AddDownloadOkListener(AddDownloadDialog dialog, EditText urlInput, RadioButton startRadio, RadioButton queueRadio) {
		this.dialog = dialog;
		this.urlInput = urlInput;
		this.startRadio = startRadio;
		this.queueRadio = queueRadio;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		try {
			String url = urlInput.getText().toString();
			// A URL that isSupportedUrl rejects only raises a toast, and the dialog still closes.
			if (UrlUtils.isSupportedUrl(url)) {
				if (this.dialog.fromExternal)
					this.dialog.resolveAndAdd(url, startRadio.isChecked(), queueRadio.isChecked());
				else {
					if (DownloadManager.getInstance().settings.extensionEnabled) {
						// When dispatchItem returns true, only the chooser is shown and no
						// download is added here.
						if (ExtensionMaster.dispatchItem(this.dialog.context, url))
							ExtensionMaster.showExtensionChooser(this.dialog.context, url);
						else
							this.dialog.resolveAndAdd(url, startRadio.isChecked(), queueRadio.isChecked());
					}
					else 
						this.dialog.resolveAndAdd(url, startRadio.isChecked(), queueRadio.isChecked());
				}
			}
			else 
				Toast.makeText(this.dialog.context, R.string.toast_invalid_url, Toast.LENGTH_SHORT).show();
		}
		catch (Exception e) { e.printStackTrace(); }
	}
}
