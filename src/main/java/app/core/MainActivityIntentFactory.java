/*
 * Fills LauncherIntentFactory's abstract method by calling the static createIntent on
 * IntentFactory and adds nothing of its own.
 */
package app.core;

import android.content.ComponentName;
import android.content.Intent;

/**
 * Delegates intent creation to the static IntentFactory.createIntent.
 */
class MainActivityIntentFactory extends LauncherIntentFactory {
	@Override
	public Intent createIntent(ComponentName comp) {
			return IntentFactory.createIntent(comp);
	}
}
