/*
 * A Yes/No preference dialog that, on Yes, deletes every stored login through
 * CredentialStore.deleteAll and reports progress and outcome with toasts; a failure is printed and
 * shown, not rethrown.
 */
package com.weltavio.androget.ui.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.widget.Toast;

import com.weltavio.gandrogetpro.R;

import app.core.CredentialStore;

public class PrefrenceAlertDialog extends DialogPreference {
	
	Context context;

	public PrefrenceAlertDialog(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		setupButtons(context);
	}
	
	public PrefrenceAlertDialog(Context context, AttributeSet attrs, int defif){
		super(context, attrs, defif);

		setupButtons(context);
	}
	
	/**
	 * Both constructors go through here, so context is set whichever one the inflater uses.
	 */
	private void setupButtons(Context context){
		this.context=context;

		setPositiveButtonText(R.string.lblYes);
		setNegativeButtonText(R.string.lblNo);

	}	
	
	@Override
	public void onClick(DialogInterface dialog, int which) {

			if(which == DialogInterface.BUTTON_POSITIVE){
				CredentialStore cs = CredentialStore.getInstance(context);
				Toast.makeText(context, "Deleting logins...",
						Toast.LENGTH_SHORT).show();
				try {
					cs.deleteAll();
					Toast.makeText(context, "All logins deleted!",
							Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(context, "Failed to clear logins...",
							Toast.LENGTH_SHORT).show();
				}
			}			
			// Runs for both buttons after any delete, so DialogPreference still records which
			// button closed the dialog.
			super.onClick(dialog, which);		
	}	
}
