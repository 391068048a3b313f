/*
 * Runs off the UI thread, started from DownloadDetailsDialog.show(). When DownloadManager reports
 * a size of zero or less and the file exists, it posts the file's length for display.
 */
package app.core;

import java.io.File;

class FileSizeFallbackTask implements Runnable {
	final DownloadDetailsDialog details;
	
	FileSizeFallbackTask(DownloadDetailsDialog details) {
		this.details = details;
	}
	
	@Override	
	public void run() {
        if (details.downloadManager.getSizeOf(details.downloadId) <= 0) {
        	try {
        		final File file = new File(details.downloadManager.getFilePathOf(details.downloadId));
        		if (file.exists()) {
        			long size = file.length();
        			details.handler.post(new FileSizeUpdateTask(this, size));
        		}
        	} catch (Exception e) { }
        }						 				
	}
}
