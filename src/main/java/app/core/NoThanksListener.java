/*
 * On "no thanks", marks the rate prompt as never to be shown again, then closes the dialog.
 */
package app.core;

import android.content.DialogInterface;
import android.content.SharedPreferences;

final class NoThanksListener implements DialogInterface.OnClickListener {
    final SharedPreferences.Editor editor;

    NoThanksListener(SharedPreferences.Editor editor) {
        this.editor = editor;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The editor writes to the same rater preferences that RateAppManager checks; with a null
        // editor the choice is simply not saved.
        if (editor != null) {
            editor.putBoolean("dontshowagain", true);
            editor.commit();
        }
        try {
            dialog.dismiss();
        } catch (Exception er) {

        }
    }
}
