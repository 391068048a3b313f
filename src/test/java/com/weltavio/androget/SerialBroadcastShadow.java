/*
 * Replaces Robolectric's ordered broadcast with a plain one so back-to-back broadcasts to the
 * app's single receiver each arrive on their own.
 */
package com.weltavio.androget;

import android.content.Intent;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * Host plumbing: Robolectric gives ordered broadcasts sent back to back to one receiver a shared
 * pending result ("Broadcast already finished"), where Android delivers them one by one. The app's
 * broadcasts have one receiver and no result receiver, so a plain broadcast delivers the same.
 */
@Implements(className = ShadowContextImpl.CLASS_NAME)
public class SerialBroadcastShadow extends ShadowContextImpl {
	@Override
	@Implementation
	protected void sendOrderedBroadcast(Intent intent, String receiverPermission) {
		// The receiver permission is passed on unchanged, so permission filtering still applies.
		sendBroadcast(intent, receiverPermission);
	}
}
