package app.core;

import android.content.ComponentName;
import android.content.Intent;

interface IntentFactory
{

    /**
     * Builds an Intent for the given component.
     */
    Intent createIntent(ComponentName cn);
}
