/*
 * Closes the rate dialog without saving anything, so the prompt can appear again on a later
 * launch.
 */
package app.core;

import android.content.DialogInterface;

final class RemindLaterListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialog, int which) {
        try {
            dialog.dismiss();
        } catch (Exception er) {

        }
    }
}
