/*
 * Dialog click handler that sends one fixed message to the service connector picked by the clicked
 * list position.
 */
package app.core;

import android.content.DialogInterface;

import com.weltavio.androget.extension.Message;

import java.util.ArrayList;

public final class ActionClickListener implements DialogInterface.OnClickListener {
    final ArrayList<ServiceConnector> actions;
    final Message message;

    public ActionClickListener(ArrayList<ServiceConnector> actions, Message message) {
        this.actions = actions;
        this.message = message;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The clicked index must be a valid position in actions, or get throws; the same message
        // object goes to whichever connector is chosen.
        actions.get(i).sendMessage(message);
    }
}
