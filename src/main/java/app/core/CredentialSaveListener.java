/*
 * Saves the credential form. It joins the protocol spinner's shown text with the host, parses the
 * result as a URL, and stores its origin with the user name and password. When editing it updates
 * credentialId; otherwise it inserts a new entry. Success refreshes the list when the adapter
 * exists and shows a toast. A URL that fails to parse shows the invalid URL toast. Any other
 * exception prints a trace and shows a cannot-save toast.
 */
package app.core;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.weltavio.androget.ui.dialogs.CredentialManager;
import com.weltavio.gandrogetpro.R;

import java.net.MalformedURLException;
import java.net.URL;

public class CredentialSaveListener implements DialogInterface.OnClickListener {
	final CredentialManager manager; 
	final Spinner protocolSpinner;
	final EditText hostInput;
	final EditText userInput;
	final EditText passwordInput;
	final boolean editing;
	final int credentialId;
	
	public CredentialSaveListener(CredentialManager manager, Spinner protocolSpinner, EditText hostInput,
			EditText userInput, EditText passwordInput, boolean editing, int credentialId) {
		this.manager = manager;
		this.protocolSpinner = protocolSpinner;
		this.hostInput = hostInput;
		this.userInput = userInput;
		this.passwordInput = passwordInput;
		this.editing = editing;
		this.credentialId = credentialId;
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		try {
			// The spinner's selected text is prefixed to the host as is, so the URL parses only if
			// that text supplies the scheme separator.
			StringBuilder temp = new StringBuilder(((TextView) protocolSpinner.getSelectedView()).getText());
			temp.append(hostInput.getText().toString());
			URL tempUrl = new URL(temp.toString());
			if (tempUrl.getPort() == -1) {
				temp = new StringBuilder(tempUrl.getProtocol());
				temp.append("://").append(tempUrl.getAuthority()).append(":").append(tempUrl.getDefaultPort()).append(tempUrl.getPath());
			}
			final String host = UrlUtils.getOrigin(temp.toString());
			final String userName = userInput.getText().toString();
			final String password = passwordInput.getText().toString();
			boolean res = editing ? manager.credentialStore.update(credentialId, host, userName, password)
				: manager.credentialStore.insert(host, userName, password);
			// A false result from the store, or a host that forms no URL, is told in a toast.
			if (res) {
				if (manager.credentialAdapter != null)
					manager.credentialAdapter.refresh();
				manager.showToast(userName + "@" + hostInput.getText().toString() + " added!"); 
			}
			else
				manager.showToast("Cannot save " + userName + "@" + hostInput.getText().toString());
		} 
		catch (MalformedURLException ex) { manager.showToast(manager.getContext().getString(R.string.toast_invalid_url)); }
		catch (Exception ex) { ex.printStackTrace(); manager.showToast("Cannot save " + hostInput.getText().toString()); }
	}
}
