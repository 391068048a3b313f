/*
 * An AlertDialog holding a ListView backed by entries. browse rewrites that list for a folder, and
 * a tap on a row calls browse again for the tapped folder, so current always names the folder on
 * screen. Both buttons go to the caller's listener, which reads the choice through
 * getSelectedPath. The short constructor starts at external storage and lists folders only; the
 * long one can also list files, but tapping a file does nothing.
 */
package app.core;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.weltavio.gandrogetpro.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Folder browser: lists the subfolders of the shown folder ("..", when there is a parent, goes up)
 * and opens one when it is tapped. The positive button hands the shown folder to the listener.
 */
public class FilePickerDialog extends AlertDialog implements AdapterView.OnItemClickListener {
	/**
	 * The folder on screen; set only by browse.
	 */
	File current;
	final boolean showFiles;
	final ArrayList<String> entries = new ArrayList<String>();
	/**
	 * Wraps entries itself, so browse changes entries in place and then notifies the adapter
	 * instead of building a new one.
	 */
	final ArrayAdapter<String> adapter;

	public FilePickerDialog(Context context, DialogInterface.OnClickListener listener, int theme) {
		this(context, listener, theme, false, Environment.getExternalStorageDirectory());
	}

	public FilePickerDialog(Context context, DialogInterface.OnClickListener listener, int theme,
			boolean showFiles, File folder) {
		super(context, theme);
		this.showFiles = showFiles;
		this.adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, this.entries);
		ListView list = new ListView(context);
		list.setAdapter(this.adapter);
		list.setOnItemClickListener(this);
		setView(list);
		setButton(BUTTON_POSITIVE, context.getString(R.string.lblOK), listener);
		setButton(BUTTON_NEGATIVE, context.getString(R.string.lblCancel), listener);
		// Called after the adapter exists, since browse fills and notifies it.
		browse(folder);
	}

	void browse(File folder) {
		this.current = folder;
		setTitle(folder.getAbsolutePath());
		this.entries.clear();
		// Only a folder with a parent gets "..", so at the file system root the list starts with
		// the children.
		if (folder.getParentFile() != null)
			this.entries.add("..");
		// listFiles gives null when the folder can't be listed, which leaves at most ".." in the
		// list.
		File[] children = folder.listFiles();
		if (children != null) {
			// File sorts by path name, so entries appear in that order.
			Arrays.sort(children);
			for (File child : children)
				if (child.isDirectory() || this.showFiles)
					this.entries.add(child.getName());
		}
		this.adapter.notifyDataSetChanged();
	}

	public String getSelectedPath() {
		return this.current.getAbsolutePath();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String name = this.entries.get(position);
		// ".." resolves to the parent and any other name to a child of current; a target that is
		// not a folder is ignored.
		File target = name.equals("..") ? this.current.getParentFile() : new File(this.current, name);
		if (target.isDirectory())
			browse(target);
	}
}
