/*
 * Edits the download folder and the flag that skips category subfolders, both kept in the default
 * SharedPreferences under "df" and "nosep". The dialog places the preference's own EditText in
 * R.id.folderFrame, next to a browse button handled by FolderPickerClickListener and a checkbox.
 * On OK the path is saved only if it names an existing directory that can be read and written.
 * Defaults come from DownloadManager's settings, so DownloadManager.getInstance must already
 * return an instance when the dialog binds or the value is restored.
 */
package com.weltavio.androget.ui.dialogs;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.weltavio.androget.model.DownloadManager;
import com.weltavio.gandrogetpro.R;

import app.core.FolderPickerClickListener;

import java.io.File;

public class EditFolderPreference extends EditTextPreference {

	View dialogView;
	public EditText folderInput;
	public CheckBox noSeparatorCheckBox;
	public Context context;
	String placeholder = "";

	/**
	 * Created during field initialisation and given this preference.
	 */
	View.OnClickListener browseClickListener = new FolderPickerClickListener(
			this);
	
	public EditFolderPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setPersistent(true);
		setDialogLayoutResource(R.layout.pref_download_folder);
	}

	public EditFolderPreference(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);

		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);

		dialogView = view;

		folderInput = ((EditText) dialogView.findViewById(android.R.id.edit));
		// Shows the saved path, or DownloadManager's current download folder when nothing has been
		// saved.
		folderInput.setText(prefs.getString("df", DownloadManager.getInstance().settings.downloadDir));

		ImageButton btn = ((ImageButton) dialogView
				.findViewById(R.id.btnBrowse));

		btn.setOnClickListener(browseClickListener);

		noSeparatorCheckBox = (CheckBox) dialogView.findViewById(R.id.chkNoSep);
		noSeparatorCheckBox.setChecked(prefs.getBoolean("nosep", DownloadManager.getInstance().settings.noSeparator));
		
		if(Build.VERSION.SDK_INT==Build.VERSION_CODES.GINGERBREAD_MR1){
			noSeparatorCheckBox.setTextColor(Color.WHITE);
		}		
	}

	/**
	 * The preference's own field (@android:id/edit) goes into the layout, so that it is in the
	 * dialog's window when the dialog asks it for the keyboard.
	 */
	@Override
	protected void onAddEditTextToDialogView(View dialogView, EditText editText) {
		((ViewGroup) dialogView.findViewById(R.id.folderFrame)).addView(editText,
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
			// Both keys are written together with commit, and only after the path passes every
			// check.
			if(positiveResult){
				String newPath = folderInput.getText().toString();
				boolean noSep = noSeparatorCheckBox.isChecked();
				File prospectiveFolder = new File(newPath);

				if (prospectiveFolder.exists()
						&& prospectiveFolder.isDirectory()
						&& prospectiveFolder.canRead()
						&& prospectiveFolder.canWrite()) {
					PreferenceManager
							.getDefaultSharedPreferences(context)
							.edit()
							.putString("df",newPath)
							.putBoolean("nosep", noSep).commit();
				} else {
					Toast.makeText(context, R.string.toast_invalid_folder, Toast.LENGTH_SHORT).show();			
					// The base class then keeps and persists nothing either.
					positiveResult = false;
				}				
			}

		super.onDialogClosed(positiveResult);
	}

	
	@Override
	protected void onSetInitialValue(boolean restoreValue, Object defaultValue) {

		// Writes into the preference's own field, which onBindDialogView takes as folderInput, and
		// into noSeparatorCheckBox once that is bound. When not restoring, the default path is
		// stored and "nosep" is reset to false.
		SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(
				context);
		if (restoreValue) {
			getEditText().setText(p.getString("df", DownloadManager.getInstance().settings.downloadDir));
			// The checkbox stays null until the dialog has been bound at least once, so before
			// then only the stored value changes.
			if (noSeparatorCheckBox != null)
				noSeparatorCheckBox.setChecked(p.getBoolean("nosep", false));
					
		} else {
			// If defaultValue is null, String.valueOf gives the text "null", and that text is both
			// shown and stored.
			getEditText().setText(String.valueOf(defaultValue));
			if (noSeparatorCheckBox != null)
				noSeparatorCheckBox.setChecked(p.getBoolean("nosep", false));
			p.edit().putString("df", String.valueOf(defaultValue))
					.putBoolean("nosep", false)
					.commit();
		}
	}
}
