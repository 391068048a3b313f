/*
 * Abstract base that restates IntentFactory's createIntent as abstract for subclasses to fill.
 */
package app.core;

import android.content.ComponentName;
import android.content.Intent;

/**
 * Makes the launcher intent for a component.
 */
abstract class LauncherIntentFactory implements IntentFactory {
	public abstract Intent createIntent(ComponentName comp);
}
