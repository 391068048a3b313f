/*
 * Shows a titled alert whose message is a string resource id. The instance registers itself as the
 * listener of all three buttons and of cancellation, and forwards each answer to the callback.
 */
package app.core;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.weltavio.gandrogetpro.R;

/**
 * Yes / No / Cancel question whose answer goes to a ConfirmCallback.
 */
public class ConfirmDialog implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
	final Context context;
	final int messageId;
	final ConfirmCallback callback;

	public ConfirmDialog(Context context, int messageId, ConfirmCallback callback) {
		this.context = context;
		this.messageId = messageId;
		this.callback = callback;
	}

	public void show() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
		builder.setTitle(R.string.diag_confirmation);
		builder.setMessage(this.messageId);
		builder.setPositiveButton(R.string.lblYes, this);
		builder.setNegativeButton(R.string.lblNo, this);
		builder.setNeutralButton(R.string.lblCancel, this);
		builder.setOnCancelListener(this);
		builder.show();
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Positive maps to onYes and negative to onNo; any other button code, which here is the
		// neutral Cancel, goes to onCancel.
		if (which == DialogInterface.BUTTON_POSITIVE)
			this.callback.onYes();
		else if (which == DialogInterface.BUTTON_NEGATIVE)
			this.callback.onNo();
		else
			this.callback.onCancel();
	}

	/**
	 * A cancel without a button press, such as the back key, lands here, so it counts the same as
	 * the Cancel button.
	 */
	@Override
	public void onCancel(DialogInterface dialog) {
		this.callback.onCancel();
	}
}
