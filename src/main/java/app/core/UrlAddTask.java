package app.core;

import com.weltavio.androget.activity.Manager;

public class UrlAddTask implements Runnable {

	final Manager activity;
	final String url;
	final String fileName;
	final boolean overwrite;

	public UrlAddTask(final Manager activity, final String url, final String fileName, final boolean overwrite) {
		this.activity = activity;
		this.url = url;
		this.fileName = fileName;
		this.overwrite = overwrite;
	}

	@Override
	public void run() {
		try {
			// A null url does nothing; any failure showing the dialog is ignored.
			if (this.url != null)
				new AddDownloadDialog(Manager.getContext(this.activity)).showFor(this.url, this.fileName, this.overwrite);
		} catch (Exception e) {

		}
	}

}
