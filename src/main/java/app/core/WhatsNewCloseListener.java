/*
 * On Close, records that the what's-new list was seen and runs the startup callback; any
 * exception, such as a null callback, is swallowed.
 */
package app.core;

import android.content.DialogInterface;

final class WhatsNewCloseListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        try {
            StartupDialogs.prefs.edit().putBoolean("dontshowagain", true).commit();
            StartupDialogs.onAccepted.run();
        } catch (Exception er) {

        }
    }
}
