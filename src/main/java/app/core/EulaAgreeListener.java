/*
 * When clicked, stores "hasagreed" in StartupDialogs.prefs, which showStartupDialogs must already
 * have set.
 */
package app.core;

import android.content.DialogInterface;

final class EulaAgreeListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        StartupDialogs.prefs.edit().putBoolean("hasagreed", true).commit();
    }
}
