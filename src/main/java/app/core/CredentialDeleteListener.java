/*
 * Deletes one stored credential by id when its confirm button is clicked. The list adapter is
 * refreshed only when the store reports success. An exception prints its trace and shows a toast
 * naming the user and host.
 */
package app.core;

import android.content.DialogInterface;

import com.weltavio.androget.ui.dialogs.CredentialManager;

public class CredentialDeleteListener implements DialogInterface.OnClickListener {
	final CredentialManager manager;
	final int credentialId;
	final String userName;
	final String host;
	
	public CredentialDeleteListener(CredentialManager manager, int credentialId, String userName, String host) {
		this.manager = manager;
		this.credentialId = credentialId;
		this.userName = userName;
		this.host = host;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) { 
		try {
			if (manager.credentialStore.delete(credentialId))
				manager.credentialAdapter.refresh();
		}
		catch (Exception ex) { 
			ex.printStackTrace();
			manager.showToast("Failed to delete " + userName + "@" + host);
		}
	}
}
