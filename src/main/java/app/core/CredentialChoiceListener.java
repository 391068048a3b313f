/*
 * Handles the pick from the list that resolveAndAdd shows when stored credentials match the site.
 * which is a list position, turned into the store key with keyAt. Entry 1 of that credential is
 * used as the user name and entry 2 as the password. Any exception is swallowed and no download is
 * added.
 */
package app.core;

import android.content.DialogInterface;
import android.util.SparseArray;

import java.util.ArrayList;

class CredentialChoiceListener implements DialogInterface.OnClickListener {
	final AddDownloadDialog dialog;
	final SparseArray<ArrayList<String>> credentials;
	final String url;
	final boolean startNow;
	final boolean queueNow;
	
	CredentialChoiceListener(AddDownloadDialog dialog, 
			SparseArray<ArrayList<String>> credentials,
			String url, boolean start, boolean queue) {
		this.dialog = dialog;
		this.credentials = credentials;
		this.url = url;
		this.startNow = start;
		this.queueNow = queue;
	}
	
	@Override
	public void onClick(DialogInterface dlg, int which) {
		try {
			int id = credentials.keyAt(which);
			String userName = credentials.get(id).get(1);
			String password = credentials.get(id).get(2);
			dialog.addDownload(url, startNow, queueNow, userName, password);
		} catch (Exception ex) {}
	}
}
