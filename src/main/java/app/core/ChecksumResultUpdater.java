/*
 * Applies a verification result on the handler's thread. msgPassed hides the progress bar, keeps
 * Check disabled and relabels Cancel as Close. Any other id turns the status red and re-enables
 * the spinner, hash input and Check for another try. Exceptions are ignored.
 */
package app.core;

import android.graphics.Color;
import android.view.View;

import com.weltavio.gandrogetpro.R;

class ChecksumResultUpdater implements Runnable {
	final ChecksumVerifyTask task;
	final int resultId;
	
	ChecksumResultUpdater(ChecksumVerifyTask task, int resultId) {
		this.task = task;
		this.resultId = resultId;
	}
	
	@Override
	public void run() {
		try {
			task.statusView.setText(resultId);
			task.progressBar.setVisibility(View.GONE);
			if (resultId == R.string.msgPassed) {
				task.owner.checkButton.setEnabled(false);
				task.owner.cancelButton.setText(R.string.lblClose);
			}
			else {
				task.statusView.setTextColor(Color.RED);
				task.algorithmSpinner.setEnabled(true);
				task.hashInput.setEnabled(true);
				task.owner.checkButton.setEnabled(true);
			}							
		}
		catch (Exception ex) {}
	}
}
