/*
 * Runs on the handler's thread and writes the size found on disk, formatted by FileUtils, into the
 * size field.
 */
package app.core;

class FileSizeUpdateTask implements Runnable {		
	final FileSizeFallbackTask task;
	final long size;
	
	FileSizeUpdateTask(FileSizeFallbackTask task, long size) {
		this.task = task;
		this.size = size;
	}
	
	@Override
	public void run() {
		task.details.sizeView.setText(FileUtils.formatFileSize(size));			
	}
}
