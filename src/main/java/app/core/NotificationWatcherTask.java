/*
 * A TimerTask whose every run rebuilds the ongoing notification from the service's current state.
 * It counts downloads with ACTIVE status and appends that count to the service's running text, so
 * two active downloads read as the running text plus " (2 active)". It then stores the
 * notification on the service and posts it under the service's notification id, so each run
 * replaces the last one.
 */
package app.core;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.weltavio.androget.AndroGETService;
import com.weltavio.androget.activity.Manager;
import com.weltavio.androget.model.DownloadEngine;
import com.weltavio.gandrogetpro.R;

import java.util.TimerTask;

/**
 * Shows or updates the service's ongoing notification with the number of active downloads;
 * tapping it opens Manager.
 */
public class NotificationWatcherTask extends TimerTask {

	final AndroGETService service;

	public NotificationWatcherTask(final AndroGETService service) {
		this.service = service;
	}

	@Override
	public void run() {
		try {
			Context context = this.service.getContext();
			int active = this.service.downloadManager.getDownloadsOfStatus(DownloadEngine.ACTIVE).length;
			Intent intent = new Intent(context, Manager.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Request code 0 and no flags, so every run gets the same PendingIntent for the same
			// Manager intent.
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, 0);
			Notification notification = new NotificationCompat.Builder(context)
					.setSmallIcon(R.drawable.notif)
					.setContentTitle(this.service.appName)
					.setContentText(this.service.runningText + " (" + active + " active)")
					.setContentIntent(contentIntent)
					.setOngoing(true)
					.build();
			this.service.setNotification(notification);
			this.service.getNotificationManager().notify(this.service.getNotificationId(), notification);
		} catch (Exception e) {
			// Any failure is printed and swallowed; a TimerTask that throws ends its Timer thread,
			// which would stop later runs.
			e.printStackTrace();
		}
	}

}
