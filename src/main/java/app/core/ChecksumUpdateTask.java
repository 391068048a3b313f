/*
 * Runs on the details handler's thread after hashing. It writes the MD5 and SHA-1 strings and only
 * then makes the checksum row open the checker, so the row is not clickable before results show.
 */
package app.core;

import android.widget.TextView;

class ChecksumUpdateTask implements Runnable {
	final ChecksumComputeTask owner;
	final TextView md5View;
	final String md5Text;
	final TextView sha1View;
	final String sha1Text;
	
	ChecksumUpdateTask(ChecksumComputeTask owner, TextView md5View, String md5Text,
				TextView sha1View, String sha1Text) {
		this.owner = owner;
		this.md5View = md5View;
		this.md5Text = md5Text;
		this.sha1View = sha1View;
		this.sha1Text = sha1Text;					
	}
	
	@Override
	public void run() {
		owner.view.setOnClickListener(owner.details.checksumClickListener);
		md5View.setText(md5Text);
		sha1View.setText(sha1Text);
	}
}
