/*
 * Collects a download URL in a dialog and turns it into a new download in DownloadManager. The
 * constructor inflates the dialog view once. show() builds an AlertDialog around that view, and
 * showFor() first presets the URL, a file name and the external flag. The OK listener calls
 * resolveAndAdd, which looks up stored credentials for the URL's origin. With no stored
 * credentials it uses user info from the URL itself; with one or more it asks the user to pick.
 * Either way it ends in addDownload. The url, fileName and fromExternal fields are read by the
 * listeners and keep their values until another showFor call sets them.
 */
package app.core;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import com.weltavio.androget.model.DownloadManager;
import com.weltavio.gandrogetpro.R;

import java.net.URL;
import java.security.InvalidKeyException;
import java.util.ArrayList;

public class AddDownloadDialog {
	Context context;
	View dialogView;
	/**
	 * Text that show() puts into the URL input when not null; showFor sets it.
	 */
	String url = null;
	/**
	 * File name that addDownload uses instead of deriving one from the URL; null means derive it.
	 */
	String fileName = null;
	/**
	 * True makes AddDownloadOkListener skip extension dispatch and go straight to resolveAndAdd.
	 */
	boolean fromExternal = false;

	public AddDownloadDialog(Context ctx) {
		this.context = ctx;
		// Inflated once and reused by every show(), so text typed into the URL input in an earlier
		// dialog stays unless url is set.
		this.dialogView = LayoutInflater.from(this.context).inflate(
				R.layout.add_new_download, null);
	}

	public void show() {
		try {

			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setCancelable(true);
			// A second show() takes the view back from the first dialog.
			if (dialogView.getParent() != null)
				((ViewGroup) dialogView.getParent()).removeView(dialogView);
			builder.setView(dialogView);
			builder.setTitle(R.string.add_url);

			final EditText urlInput = (EditText) dialogView
					.findViewById(R.id.txtUrl);
			if (this.url != null)
				urlInput.setText(url);
			final RadioButton rdStart = (RadioButton) dialogView
					.findViewById(R.id.rdStart);
			final RadioButton rdQueue = (RadioButton) dialogView
					.findViewById(R.id.rdQueue);
			// Only on API level 10 are the two radio labels forced to white.
			if (Build.VERSION.SDK_INT == Build.VERSION_CODES.GINGERBREAD_MR1) {
				rdStart.setTextColor(Color.WHITE);
				rdQueue.setTextColor(Color.WHITE);
			}

			builder.setNegativeButton(R.string.lblCancel,
					new CancelClickListener(this));

			builder.setPositiveButton(R.string.lblOK,
					new AddDownloadOkListener(this, urlInput, rdStart, rdQueue));

			builder.show();
			Tracker.getInstance().trackPageView("/AddDownload");


			// The license check runs after the dialog is up. An InvalidKeyException is ignored,
			// and any other exception ends in the outer catch, which prints the trace.
			try {
				LicenseManager licenseManager = new LicenseManager(context);
				licenseManager.check();
			} catch (InvalidKeyException e) {	}


		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void showFor(String url, String fileName, boolean external) {
		this.url = url;
		this.fileName = fileName;
		this.fromExternal = external;
		show();
	}

	/**
	 * Looks up stored credentials for the URL's origin. With none, the URL's own user info is used
	 * and the download is added here. With one or more, the user picks from a list and
	 * CredentialChoiceListener finishes the add.
	 */
	void resolveAndAdd(String url, final boolean start, final boolean queue) {
		String origin = UrlUtils.getOrigin(url);
		CredentialStore store = CredentialStore.getInstance(this.context);
		SparseArray<ArrayList<String>> credentials = store.findBySite(origin);
		int count = credentials.size();
		
		if (count == 0) {
			String userName = null;
			String password = null;
			try {
				URL urlObj = new URL(url);
				String userInfo = urlObj.getUserInfo();
				if (userInfo != null) {
					int port = urlObj.getPort();
					String[] components = userInfo.split(":");
					userName = components[0];
					password = components[1];
					if (urlObj.getPort() == -1)
						port = urlObj.getDefaultPort();
					else 
						port = urlObj.getPort();
					
					// Strip the user info from the URL and remember it for this site
					url = urlObj.getProtocol() + "://";
					url += urlObj.getHost();
					url += ":" + String.valueOf(port) + urlObj.getFile();
					CredentialStore.getInstance(context).insert(UrlUtils.getOrigin(url), userName, password);
				}
			} catch (Exception e) {	}
			addDownload(url, start, queue, userName, password);
		}
		else {		
			// Entry 1 of each credential labels the list. List positions follow keyAt order, which
			// CredentialChoiceListener uses to map the pick back to a stored entry.
			String[] choices = new String[count];
			for (int i=0; i<count; i++)
				choices[i] = credentials.get(credentials.keyAt(i)).get(1);
			AlertDialog.Builder choicesDlg = new AlertDialog.Builder(context);
			choicesDlg.setTitle(R.string.choose_credentials).setItems(choices, 
					new CredentialChoiceListener(this, credentials, url, start, queue));
			choicesDlg.show();		
		}
	}
	
	
	/**
	 * Names the file from the fileName field or from the URL, then strips quotes, square brackets
	 * and slashes, so a[1]/b's.zip becomes a1bs.zip. A newId of -1 means the add failed and only a
	 * toast and a tracked exception follow.
	 */
	void addDownload(String url, boolean start, boolean queue, String userName, String password) {
		String fileName = this.fileName; 
		if (fileName  == null)
			fileName = UrlUtils.getFileNameFromUrl(url);
		fileName = fileName.replaceAll("['\"\\[\\]/]+", "");			
		int newId = -1;
		if (userName == null || password == null)
			newId = DownloadManager.getInstance().addNewDownloadFrom(url, fileName);
		else
			newId = DownloadManager.getInstance().addNewDownloadWithAuthFrom(url, fileName, userName, password);
		
		if (newId == -1) {
			Toast.makeText(context, R.string.toast_failed_to_add_downloaded, Toast.LENGTH_SHORT).show();
			try {
				Tracker.getInstance().trackException("Download of url: " + url + " failed to add", false);
			} catch (Exception ex) {}
		}
		else {
			// start wins over queue; with neither set the download is only added to the list.
			if (start) {
				if (!DownloadManager.getInstance().startDownload(newId)) {
					Toast.makeText(context, "Cannot start download", Toast.LENGTH_LONG).show();
				}			
			}
			else if (queue) {
				if (!DownloadManager.getInstance().queueDownload(newId)) {
					Toast.makeText(context, "Cannot queue download", Toast.LENGTH_LONG).show();
				}
			}
			
			DownloadManager.getInstance().notifyListUpdate();
			Tracker.getInstance().trackEvent(DownloadKind.Download.name(), 
				DownloadAction.AddDownload.name(), url, (long) newId);
		}
	}
}
