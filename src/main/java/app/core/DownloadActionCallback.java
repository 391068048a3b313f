/*
 * Drives the contextual action bar for one download through the shared download manager.
 * onCreateActionMode inflates the menu, and onPrepareActionMode titles it and makes visible the
 * item matching the current status. onActionItemClicked runs the chosen action. Open, pause,
 * resume and retry send tracker events, while delete and details open dialogs. Deletion is carried
 * out later by DeleteConfirmCallback, which reads this object's fields.
 */
package app.core;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.actionbarsherlock.view.ActionMode;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.weltavio.androget.model.DownloadEngine;
import com.weltavio.androget.model.DownloadManager;
import com.weltavio.gandrogetpro.R;

import java.io.File;

public class DownloadActionCallback implements ActionMode.Callback {
	
	/** The download title */
	String title;
	
	/** The context */
	Context context;
	
	/** The download id */
	int downloadId;
	
	/** The menu inflater */
	MenuInflater inflater;
	
	/** The download manager */
	DownloadManager downloadManager;

	public DownloadActionCallback(Context context, MenuInflater inflater, DownloadManager downloadManager, int downloadId) {
		this.context = context;
		this.downloadId = downloadId;
		this.inflater = inflater;
		this.downloadManager = downloadManager;
		
		// The title is read once at construction, so a later rename does not reach
		// onPrepareActionMode.
		this.title = this.downloadManager.getNameOf(downloadId);
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		try
		{
			switch (item.getItemId()) {
				case R.id.mnu_open:
					File file = new File(this.downloadManager.getFilePathOf(this.downloadId));
					// The MIME type taken from the path lets the chooser list apps registered for
					// that type.
					String mime = FileUtils.getMimeType(file.toString());

					Intent intent = new Intent(Intent.ACTION_VIEW);

					intent.setDataAndType(Uri.fromFile(file), mime);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					try
					{
						context.startActivity(Intent.createChooser(intent, context.getString(R.string.open_with)));
					}
					catch (ActivityNotFoundException e)
					{
						// When no app can view the type, a short toast replaces the chooser.
						Toast.makeText(context, R.string.no_app_found, Toast.LENGTH_SHORT)
								.show();
					}
					
					Tracker.getInstance().trackEvent(DownloadKind.Download.name(), DownloadAction.OpenDownload.name(), file.toString(), (long)this.downloadId);
					break;
				case R.id.mnu_pause:
					boolean stopped = this.downloadManager.pauseDownload(this.downloadId);
					
					// The stopping toast shows whatever the result; a second, longer toast follows
					// only when pauseDownload returns false.
					Toast.makeText(context, R.string.stopping, Toast.LENGTH_SHORT).show();
					
					if(!stopped)
						Toast.makeText(context, "Cannot pause download", Toast.LENGTH_LONG).show();
					
					Tracker.getInstance().trackEvent(DownloadKind.Download.name(), DownloadAction.PauseDownload.name(), "", (long)this.downloadId);
					break;
				case R.id.mnu_resume:
					boolean success = this.downloadManager.resumeDownload(this.downloadId);
					
					if(!success)
						Toast.makeText(context, "Cannot resume download", Toast.LENGTH_LONG).show();
					
					Tracker.getInstance().trackEvent(DownloadKind.Download.name(), DownloadAction.ResumeDownload.name(), "", (long)this.downloadId);
					break;
				case R.id.mnu_start:
					// Start is the one status action here that sends no tracker event.
					success = this.downloadManager.startDownload(this.downloadId);
					
					if(!success)
						Toast.makeText(context, "Cannot start download", Toast.LENGTH_LONG).show();
					break;
				case R.id.mnu_retry:
					success = this.downloadManager.retryDownload(this.downloadId);
					
					if(!success)
						Toast.makeText(context, "Cannot retry download", Toast.LENGTH_LONG).show();
					
					Tracker.getInstance().trackEvent(DownloadKind.Download.name(), DownloadAction.RetryDownload.name(), "", (long)this.downloadId);
					break;
				// Deletion waits for the confirm dialog; DeleteConfirmCallback receives this
				// object and reads its manager and id when the user answers.
				case R.id.mnu_delete:
					(new ConfirmDialog(this.context, R.string.delete_confirmation, new DeleteConfirmCallback(this))).show();
					break;
				case R.id.mnu_details:
					(new DownloadDetailsDialog(this.context, this.downloadId)).show();
					break;
			}
			
		} catch (Exception e) {
			
		}
		
		// Reached on every path, including unknown item ids and exceptions swallowed above, so the
		// bar closes after each click.
		mode.finish();
		return true;
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		this.inflater.inflate(R.menu.menu_download_action, menu);
		
		// Returning true lets the action mode be created; false would abort it.
		return true;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		// DO NOTHING
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		mode.setTitle(this.title);
		
		// Show the action that fits the current download status
		switch (this.downloadManager.getStatusOf(this.downloadId)) {		
			// One item is made visible per status, and READY, QUEUED and UNKNOWN all share start.
			// Any other status leaves visibility as the menu resource set it.
			case DownloadEngine.ACTIVE:
				menu.findItem(R.id.mnu_pause).setVisible(true);
				break;
			case DownloadEngine.PAUSED:
				menu.findItem(R.id.mnu_resume).setVisible(true);
				break;
			case DownloadEngine.FINISHED:
				menu.findItem(R.id.mnu_open).setVisible(true);
				break;
			case DownloadEngine.ERROR:
				menu.findItem(R.id.mnu_retry).setVisible(true);
				break;
			case DownloadEngine.READY:
			case DownloadEngine.QUEUED:
			case DownloadEngine.UNKNOWN:
				menu.findItem(R.id.mnu_start).setVisible(true);
				break;
		}
		// Returning true reports that the menu was updated.
		return true;
	}

}
