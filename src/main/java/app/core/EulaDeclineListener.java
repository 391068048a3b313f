/*
 * On decline, closes the EULA dialog and passes the choice to the hosting Manager activity.
 */
package app.core;

import android.content.Context;
import android.content.DialogInterface;

import com.weltavio.androget.activity.Manager;

final class EulaDeclineListener implements DialogInterface.OnClickListener {
    final Context context;

    EulaDeclineListener(Context context) {
        this.context = context;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The context must be a Manager activity, or the cast below throws ClassCastException.
        dialogInterface.dismiss();
        ((Manager) context).onEulaDeclined();
    }
}
