/*
 * Deferred action that opens the add-download dialog prefilled with the URL, file name and
 * external-source flag. A null URL does nothing, and any dialog error is swallowed.
 */
package app.core;

import com.weltavio.androget.activity.Manager;

public class UrlAddTask implements Runnable {

	final Manager activity;
	final String url;
	final String fileName;
	final boolean fromExternal;

	public UrlAddTask(final Manager activity, final String url, final String fileName, final boolean fromExternal) {
		this.activity = activity;
		this.url = url;
		this.fileName = fileName;
		this.fromExternal = fromExternal;
	}

	@Override
	public void run() {
		try {
			if (this.url != null)
				new AddDownloadDialog(Manager.getContext(this.activity)).showFor(this.url, this.fileName, this.fromExternal);
		} catch (Exception e) {

		}
	}

}
