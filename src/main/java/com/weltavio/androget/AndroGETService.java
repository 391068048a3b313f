package com.weltavio.androget;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.widget.Toast;

import com.weltavio.androget.activity.Manager;
import com.weltavio.androget.activity.interfaces.IUIUpdater;
import com.weltavio.androget.extension.ExtensionMaster;
import com.weltavio.androget.model.DownloadEngine;
import com.weltavio.androget.model.DownloadManager;
import com.weltavio.gandrogetpro.R;

import app.core.FileUtils;
import app.core.NotificationWatcherTask;

import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This is the main background process for app.
 * 
 * It Manages The download manager and also send the updates to the UI components
 *
 */

public class AndroGETService extends Service implements IUIUpdater
{
	/**
	 * Assigned at the end of onCreate and cleared in onDestroy, so getInstance() returns null
	 * unless the service is created.
	 */
	public static AndroGETService instance = null;
	private Context context;

	public DownloadManager downloadManager;
	public String appName;

	
	//notification related objects and arguments
	private NotificationManager notificationManager;
	/**
	 * This id is used only for the service's own notification; per-download notifications use the
	 * download id instead.
	 */
	private int notificationId = R.string.app_service_name;
	private Notification notification;
	public String runningText;
	Timer watchTimer;
	Handler handler;
	/**
	 * Scheduled by startWatcher; updateWatcher replaces it with a new task because a TimerTask can
	 * be scheduled only once.
	 */
	TimerTask watchTask = new NotificationWatcherTask(this);

	public static AndroGETService getInstance()
	{
		return instance;
	}

	// Accessors for the service's notification state
	public void setNotification(Notification notification)
	{
		this.notification = notification;
	}

	public Context getContext()
	{
		return context;
	}

	public int getNotificationId()
	{
		return notificationId;
	}

	public Notification getNotification()
	{
		return notification;
	}

	public NotificationManager getNotificationManager()
	{
		return notificationManager;
	}

	@Override
	public void onCreate()
	{
		downloadManager = DownloadManager.getOrCreateInstance(this, this);
		handler = new Handler();
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		appName = this.getResources().getString(R.string.app_name);
		runningText = this.getResources().getString(R.string.app_service_is_running);
		// startWatcher reads downloadManager.settings, so it must run after the manager is
		// obtained above.
		startWatcher();
		startService(new Intent(this, ExtensionMaster.class));
		// Set last, so getInstance() is still null while the steps above run.
		context = this;
		instance = this;
	}

	/**
	 * Starts the notification watcher timer when notifications and the
	 * service notification are both enabled and no timer is running yet.
	 */
	private void startWatcher()
	{
		try
		{
			if (downloadManager.settings.notifyOnStart && downloadManager.settings.notifyOnProgress)
			{
				if (watchTimer == null)
				{
					// Daemon timer, so it does not keep the process alive by itself.
					watchTimer = new Timer("NotifWatcher", true);
					// First run after 500 ms, then every 3000 ms; a fixed rate means late runs are
					// caught up rather than shifted.
					watchTimer.scheduleAtFixedRate(watchTask, 500, 3000); // <-- 3
																			// seconds
																			// =
																			// 3000
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		// Binding is not supported; the service is only used through startService.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// We want this service to continue running until it is explicitly
		// stopped, so return sticky.
		try
		{
			// A null intent (a restart after a kill) or action keeps the service sticky; only the
			// "ka" action ends it.
			String action = intent == null ? null : intent.getAction();
			if (action == null)
				return START_STICKY;
			else if (action.equalsIgnoreCase("ka"))
			{
				try
				{
					Toast.makeText(context, R.string.fckl, Toast.LENGTH_SHORT).show();
					// If Manager.instance is unavailable or exitApp throws, the service stops
					// itself instead.
					Manager.instance.exitApp();
				}
				catch (Exception e)
				{					
					this.stopSelf();
				}
				return START_NOT_STICKY;
			}
			else
				return START_STICKY;
		}
		catch (Exception e)
		{
			// Any failure here, including on the intent itself, makes the service not sticky.
			return START_NOT_STICKY;
		}
	}

	@Override
	public void onDestroy()
	{
		try
		{
			// The notification is cancelled first, so it is removed even if watchTimer is null and
			// the next line throws.
			notificationManager.cancel(notificationId);
			watchTimer.cancel();
			watchTask.cancel();
			watchTimer.purge();
		}
		catch (Exception e)
		{

		}
		// Runs outside the try, so it is always called.
		instance = null;
		super.onDestroy();
	}

	@Override
	public void onDownloadListUpdate()
	{
		// Ordered broadcasts, so receivers get them one at a time by priority; "pu" and "su" carry
		// the download id in "id".
		sendOrderedBroadcast(new Intent("lu"), null);
	}

	@Override
	public void onDownloadProgressChange(int downloadId)
	{
		Intent i = new Intent("pu");
		i.putExtra("id", downloadId);
		sendOrderedBroadcast(i, null);
	}

	@Override
	public void onDownloadStatusChange(int downloadId)
	{
		Intent i = new Intent("su");
		i.putExtra("id", downloadId);
		sendOrderedBroadcast(i, null);
		
		// The status broadcast above is always sent; notifications are extra and depend on
		// settings.
		if (downloadManager.settings.notifyOnStart)
		{
			int status = downloadManager.getStatusOf(downloadId);

			if (status == DownloadEngine.ERROR)
			{
				if (downloadManager.settings.notifyOnFailure)
				{
					showNotification(downloadId);
				}
			}
			else if (status == DownloadEngine.FINISHED)
			{
				if (downloadManager.settings.notifyOnComplete)
				{
					showNotification(downloadId);
				}
			}
		}
	}

	/**
	 * Nothing to do here, this method is left blank
	 */
	@Override
	public void onFinalize()
	{

	}

	private void showNotification(int downloadId)
	{
		try
		{
			String title = downloadManager.getNameOf(downloadId);
			String message = "";
			int status = downloadManager.getStatusOf(downloadId);
			// only errors (989) and finished downloads (992) are notified
			if( status != DownloadEngine.ERROR && status != DownloadEngine.FINISHED) return;
			if (status == DownloadEngine.ERROR)
			{
				message = this.getResources().getString(R.string.st_error_details_alt);
			}
			else if (status == DownloadEngine.FINISHED)
			{
				message = this.getResources().getString(R.string.st_finished_details);
			}

			NotificationCompat.Builder mBuilder =
					new NotificationCompat.Builder(context)
													.setSmallIcon(R.drawable.notif)
													.setContentTitle(title)
													.setContentText(message);

			
			if (status == DownloadEngine.FINISHED)
			{
				// open the downloaded file when the notification is tapped
				Intent i = new Intent(Intent.ACTION_VIEW);
				// Only finished downloads get a tap action that opens the file with its detected
				// MIME type.
				File downloadedFile = new File(downloadManager.getFilePathOf(downloadId));
				String mimeType = FileUtils.getMimeType(downloadedFile.toString());
				i.setDataAndType(Uri.fromFile(downloadedFile), mimeType);
				// Needed because the activity is started from outside an activity context.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				PendingIntent intent = PendingIntent.getActivity(context, 0, i, 0);

				mBuilder.setContentIntent(intent);
				// Green light for finished and red for error, each 100 ms on and 50 ms off.
				mBuilder.setLights(Color.GREEN, 100, 50);
			}
			else if (status == DownloadEngine.ERROR)
			{
				mBuilder.setLights(Color.RED, 100, 50);
			}

			mBuilder.setAutoCancel(true);
			mBuilder.setVibrate(new long[] { 10L, 20L, 30L, 40L, 50L });
			// Using the download id keeps one notification per download; a later notify for the
			// same id replaces it.
			notificationManager.notify(downloadId, mBuilder.build());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Update Watcher task with new settings
	 */
	public void updateWatcher()
	{
		try
		{
			// Three cases: notifications off stops the timer and clears everything; service
			// notification on restarts the timer; otherwise the timer stops and only the service
			// notification is removed.
			if( this.downloadManager.settings.notifyOnStart == false )
			{
				// cancelAll comes first, so notifications are cleared even if watchTimer is null
				// and the timer calls throw.
				notificationManager.cancelAll();
				watchTimer.cancel();
				watchTask.cancel();
				watchTimer.purge();
				watchTimer = null;
			}
			else if( this.downloadManager.settings.notifyOnProgress == true)
			{
				if( watchTimer == null )
					watchTimer = new Timer("NotifWatcher", true);
				else
				{
					watchTimer.cancel();
					watchTask.cancel();
					watchTimer.purge();
					// A cancelled Timer accepts no new tasks, so a fresh one is created.
					watchTimer = new Timer("NotifWatcher", true);
				}
				
				// a cancelled or already scheduled task cannot be scheduled again
				watchTask = new NotificationWatcherTask(this);
				// Restarts sooner, after 100 ms rather than 500 ms, then every 3000 ms.
				watchTimer.scheduleAtFixedRate(watchTask, 100, 3000); // <-- 3 seconds = 3000
			}
			else if( watchTimer != null )
			{
				watchTimer.cancel();
				watchTask.cancel();
				watchTimer.purge();
				watchTimer = null;
				
				notificationManager.cancel(notificationId);
			}
		}
		catch (Exception e)
		{
			//ignore exception
		}
		
		
	}
}
