/*
 * Handles the three answers of the delete-confirmation dialog for the download held by its owning
 * action callback. Yes removes the files and the record, No removes only the record and leaves the
 * files on disk, and Cancel does nothing.
 */
package app.core;

import com.weltavio.androget.model.DownloadEngine;

import java.io.File;

class DeleteConfirmCallback implements ConfirmCallback {
	
	final DownloadActionCallback owner;
	
	DeleteConfirmCallback(final DownloadActionCallback owner) {
		this.owner = owner;
	}

	@Override
	public void onYes() {
		// YES
		// Pause a running download before removing its files
		if(this.owner.downloadManager.getStatusOf(this.owner.downloadId) == DownloadEngine.ACTIVE)
			this.owner.downloadManager.pauseDownload(this.owner.downloadId);
		
		// The temporary path is removed with deleteRecursively before the output file is deleted,
		// and both are skipped when absent.
		String tempPath = this.owner.downloadManager.getFileTempPathOf(this.owner.downloadId);
		if(new File(tempPath).exists())
			FileUtils.deleteRecursively(tempPath);
		
		File file = new File(this.owner.downloadManager.getFilePathOf(this.owner.downloadId));
		if(file.exists())
			file.delete();
		
		// The list is notified only when deleteRecordOf reports success, so a failed delete
		// triggers no refresh.
		if(this.owner.downloadManager.deleteRecordOf(this.owner.downloadId))
			this.owner.downloadManager.notifyListUpdate();
	}

	@Override
	public void onNo() {
		// NO
		if(this.owner.downloadManager.deleteRecordOf(this.owner.downloadId))
			this.owner.downloadManager.notifyListUpdate();	
	}

	@Override
	public void onCancel() {
		// CANCEL 
		// DO NOTHING
	}
	
}
