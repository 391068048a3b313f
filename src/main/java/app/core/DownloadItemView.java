/*
 * Wraps one inflated download row and keeps direct references to its text views and progress bar
 * so the list adapter can fill them. The downloading flag chooses between the progress group and
 * the static status group. The wrapper is stored as the root's tag, so a recycled row leads back
 * to it.
 */
package app.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.weltavio.gandrogetpro.R;

public class DownloadItemView {
	
	Context context;
	LinearLayout root;
	
	LinearLayout staticDetails, downloadingDetails;
	
	public TextView fileName, status, staticStatus, percentage, speed;
	public ProgressBar progressBar;
	
	boolean downloading;
	
	public TextView details;
	
	public DownloadItemView(Context context,boolean downloading) {
		try {
			this.context = context;
			
			this.downloading = downloading;
			
			root = (LinearLayout)LayoutInflater.from(this.context).inflate(R.layout.download_item, null);
			
			staticDetails = (LinearLayout)root.findViewById(R.id.dldStaticDetails);
			downloadingDetails = (LinearLayout)root.findViewById(R.id.dldingDetails);
			fileName = (TextView)root.findViewById(R.id.txtFileName);
			status = (TextView)root.findViewById(R.id.txtStatus);
			staticStatus = (TextView)root.findViewById(R.id.txtStaticStatus);
			percentage = (TextView)root.findViewById(R.id.txtPercentage);
			speed = (TextView)root.findViewById(R.id.txtSpeed);
			progressBar = (ProgressBar)root.findViewById(R.id.progressBar);
			
			details = (TextView)root.findViewById(R.id.txtDetails);
			
			// Exactly one group is shown at a time. setDownloading repeats the same four
			// visibility changes, so both places must stay in step.
			if(this.downloading) {
				staticDetails.setVisibility(View.GONE);
				downloadingDetails.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.VISIBLE);
				percentage.setVisibility(View.VISIBLE);
			} else {
				staticDetails.setVisibility(View.VISIBLE);
				downloadingDetails.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
				percentage.setVisibility(View.GONE);
			}
			
			root.setTag(this);
		} catch (Exception e) {
			// If inflation or a lookup fails, the error is only printed and later fields may stay
			// null.
			e.printStackTrace();
		}
	}
	
	public void setDownloading(boolean downloading) {
		// Visibility changes only when the state really changes, so repeated calls with the same
		// value do nothing.
		if(this.downloading != downloading) {
			this.downloading = downloading;
			
			if(this.downloading) {
				staticDetails.setVisibility(View.GONE);
				downloadingDetails.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.VISIBLE);
				percentage.setVisibility(View.VISIBLE);
			} else {
				staticDetails.setVisibility(View.VISIBLE);
				downloadingDetails.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
				percentage.setVisibility(View.GONE);
			}
		}
	}
}
