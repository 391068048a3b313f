/*
 * Builds a main-activity launch intent for the given component.
 */
package app.core;

import android.content.ComponentName;
import android.content.Intent;

interface IntentFactory
{

    static Intent createIntent(ComponentName cn) {
        return Intent.makeMainActivity(cn);
    }
}
