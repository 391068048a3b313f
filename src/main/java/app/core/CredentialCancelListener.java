/*
 * Dialog click handler with an empty body, so a click runs no code of its own and closing is left
 * to the dialog.
 */
package app.core;

import android.content.DialogInterface;

import com.weltavio.androget.ui.dialogs.CredentialManager;

public class CredentialCancelListener implements DialogInterface.OnClickListener {
	final CredentialManager manager;
	
	public CredentialCancelListener(CredentialManager manager) {
		this.manager = manager;
	}	
	
	 @Override
	 public void onClick(DialogInterface dialog, int which) {}
}
