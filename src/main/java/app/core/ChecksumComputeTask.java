/*
 * Computes SHA-1 and MD5 of the finished download's file on the worker thread that
 * DownloadDetailsDialog.startChecksum starts. It waits 100 ms first, then posts both strings with
 * their text views to the details handler as a ChecksumUpdateTask.
 */
package app.core;

import android.view.View;
import android.widget.TextView;

import com.weltavio.gandrogetpro.R;

class ChecksumComputeTask implements Runnable {	
	final DownloadDetailsDialog details;
	/**
	 * The checksum row, passed on so the update can make it clickable once the hashes are shown.
	 */
	final View view; 
	
	ChecksumComputeTask(DownloadDetailsDialog details, View view) {
		this.details = details;
		this.view = view;
	}
	
	@Override
	public void run() {
		try {
		    Thread.sleep(100);
			String file = details.downloadManager.getFilePathOf(details.downloadId);
			String sha1 = new Sha1Hasher().digest(file);
			String md5 = new Md5Hasher().digest(file);	
		    final TextView md5TextView = (TextView) details.view.findViewById(R.id.txtMD5Checksum);
			final TextView shaTextView = (TextView) details.view.findViewById(R.id.txtSHA1Checksum);
			details.handler.post(new ChecksumUpdateTask(this, md5TextView, md5, shaTextView, sha1));
		} 
		catch (Exception e) {
			e.printStackTrace();
		}
	}
}
