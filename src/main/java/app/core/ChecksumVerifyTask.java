/*
 * Runs on the thread ChecksumStartListener starts. After a 100 ms pause it checks the download's
 * file against the typed hash with the chosen algorithm. It then posts a passed or failed string
 * resource to the details handler as a ChecksumResultUpdater.
 */
package app.core;

import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.weltavio.gandrogetpro.R;

class ChecksumVerifyTask implements Runnable {
	final ChecksumStartListener owner;
	final EditText hashInput;
	final Spinner algorithmSpinner;
	final TextView statusView;
	final ProgressBar progressBar;
	
	ChecksumVerifyTask(ChecksumStartListener owner, EditText hashInput, Spinner algorithmSpinner,
			TextView statusView, ProgressBar progressBar) {
		this.owner = owner;
		this.hashInput = hashInput;
		this.algorithmSpinner = algorithmSpinner;
		this.statusView = statusView;
		this.progressBar = progressBar;
	}
	
	@Override
	public void run() {
		try {
			Thread.sleep(100);
			String file = owner.owner.details.downloadManager.getFilePathOf(owner.owner.details.downloadId);
			String hash = hashInput.getText().toString();
			HashVerifier hasher = null;
			// Spinner position 0 picks MD5, 1 picks SHA-1, and any other position falls back to
			// MD5.
			if (algorithmSpinner.getSelectedItemPosition() == 0)
				hasher = new Md5Hasher();
			else if (algorithmSpinner.getSelectedItemPosition() == 1)
				hasher = new Sha1Hasher();
			else 
				hasher = new Md5Hasher();
			
			// result holds a string resource id, which the updater both displays and compares
			// against msgPassed.
			int result = hasher.verify(file, hash) ? R.string.msgPassed : R.string.msgFailed;
			
			owner.owner.details.handler.post(new ChecksumResultUpdater(this, result));
		}
		catch (Exception ex) { ex.printStackTrace(); }
	}
}
