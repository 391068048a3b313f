/*
 * Handles Check in the checksum dialog. It locks the algorithm spinner, hash input and Check
 * button, shows the progress bar and a checking message, then runs ChecksumVerifyTask on a new
 * thread. ChecksumResultUpdater later unlocks these controls or leaves them locked, depending on
 * the result.
 */
package app.core;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.weltavio.gandrogetpro.R;

class ChecksumStartListener implements View.OnClickListener {
	final ChecksumOpenListener owner;
	final View view;
	final Button cancelButton;
	final Button checkButton;
	
	/**
	 * Takes the check button before the cancel button, the order ChecksumOpenListener passes them.
	 */
	ChecksumStartListener(ChecksumOpenListener owner, View view, Button checkButton, Button cancelButton) {
		this.owner = owner;
		this.view = view;
		this.cancelButton = cancelButton;
		this.checkButton = checkButton;			
	}
	
	@Override
	public void onClick(View view) {
			Spinner spAlgo = (Spinner) this.view.findViewById(R.id.spHash);
			spAlgo.setEnabled(false);
			final EditText txtHash = (EditText) this.view.findViewById(R.id.txtHash);
			txtHash.setEnabled(false);
			ProgressBar progressBar = (ProgressBar) this.view.findViewById(R.id.progressBar);
			progressBar.setVisibility(View.VISIBLE);
			final TextView lblStatus = (TextView) this.view.findViewById(R.id.lblStatus);
			lblStatus.setText(R.string.msgChecking);
			// Check is disabled before the thread starts, so another click cannot start a second
			// verification while one runs.
			checkButton.setEnabled(false);
			Thread verifyThread = new Thread(new ChecksumVerifyTask(this, txtHash, 
							spAlgo, lblStatus, progressBar));
			verifyThread.start();
	}
}
