/*
 * Shows a details dialog for one download id, filled from DownloadManager in the constructor with
 * size, type, URL and path. For a finished download with extensions enabled and the "checksum"
 * preference on (default true), a worker thread computes MD5 and SHA-1 and posts them back through
 * handler; the checksum row then opens the checker. show() creates and shows the dialog, keeps it
 * in dialog, and starts a thread that takes the size from the file on disk when DownloadManager
 * reports none. The helper listeners and tasks in the package read these fields directly.
 */
package app.core;

import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.weltavio.androget.model.DownloadEngine;
import com.weltavio.androget.model.DownloadManager;
import com.weltavio.gandrogetpro.R;

import java.net.URL;

public class DownloadDetailsDialog {
	Context context;
	LayoutInflater inflater;
	View view;
	DownloadManager downloadManager;
	int downloadId;
	TextView sizeView;
	TextView typeView;
	TextView urlView;
	TextView pathView;
	AlertDialog dialog;
	/**
	 * Created on the constructing thread, so posts from the worker threads run there;
	 * ChecksumComputeTask, ChecksumVerifyTask and FileSizeFallbackTask all send their view changes
	 * through it.
	 */
	Handler handler;
	String fileName;
	/**
	 * Attached to the checksum row only by ChecksumUpdateTask, after the hashes are shown.
	 */
	View.OnClickListener  checksumClickListener = new ChecksumOpenListener(this);
	
	public DownloadDetailsDialog(Context context, int downloadId) {
		this.context = context;
		this.downloadId = downloadId;
		this.handler = new Handler();
		this.inflater = (LayoutInflater) this.context.
				getSystemService(Service.LAYOUT_INFLATER_SERVICE);
		this.view = this.inflater.inflate(R.layout.download_item_details, null);
		this.sizeView = (TextView) this.view.findViewById(R.id.txtFileSize);
		this.typeView = (TextView) this.view.findViewById(R.id.txtFileType);
		this.urlView = (TextView) this.view.findViewById(R.id.txtFileURL);
		this.pathView = (TextView) this.view.findViewById(R.id.txtFilePath);
		populate();
	}
		
	private void populate() {
		this.downloadManager = DownloadManager.getInstance();		
		fileName = this.downloadManager.getNameOf(this.downloadId);
		sizeView.setText(this.downloadManager.formatSize(this.downloadId));
		typeView.setText(this.downloadManager.getFileTypeStringRes(this.downloadId));
		String url = this.downloadManager.getUrlOf(this.downloadId);
		try {
			URL urlObj = new URL(url);
			if (urlObj.getPort() == urlObj.getDefaultPort())
				url = url.replaceFirst("(:[\\d]+)", "");
		}
		catch (Exception e) { }
		urlView.setText(url);
		pathView.setText(this.downloadManager.getFilePathOf(this.downloadId));
		
		int status = this.downloadManager.getStatusOf(this.downloadId);
		if (status == DownloadEngine.ERROR) {
			this.view.findViewById(R.id.errorRow).setVisibility(View.VISIBLE);
			((TextView) this.view.findViewById(R.id.txtErrorMessage))
			.setText(this.downloadManager.getStatusMessageOf(this.downloadId));
		}
		else if (status == DownloadEngine.FINISHED) {
			if (downloadManager.settings.extensionEnabled) {
				SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(context);
				boolean comp = sharedPrefs.getBoolean("checksum", true);
				if (comp)
					this.startChecksum();
			}
		}
	}
	
	private void startChecksum() {
		View view = this.view.findViewById(R.id.checksumRow);
		view.setVisibility(View.VISIBLE);
		Thread computer = new Thread(new ChecksumComputeTask(this, view));
		computer.start();
	}
	
	public void show() {
		try {
			AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
			builder.setCancelable(true);
			builder.setView(this.view);
			builder.setTitle(fileName);
			// Kept in dialog so ChecksumOpenListener can dismiss it before opening the checker.
			this.dialog = builder.create();			 
			this.dialog.setCanceledOnTouchOutside(true);
			this.dialog.show();  
		    new Thread(new FileSizeFallbackTask(this)).start();
			Tracker.getInstance().trackPageView("/DownloadDetails");
		} catch (Exception e) {
			e.printStackTrace();
		} 		
	}
}
