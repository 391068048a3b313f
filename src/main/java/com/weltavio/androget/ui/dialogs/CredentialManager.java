/*
 * A preference whose dialog lists the logins kept in CredentialStore and lets the user add, edit
 * or delete them. Binding the dialog builds a CredentialListAdapter over this preference and
 * registers a long-press context menu on the list. The dialog's positive button opens a blank
 * editor; the menu's edit item opens the same editor filled from the chosen row, and its remove
 * item asks for confirmation first. Saving, cancelling and deleting are done by listener objects
 * that receive this preference, so they can use credentialStore, credentialAdapter and showToast.
 */
package com.weltavio.androget.ui.dialogs;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.preference.DialogPreference;
import android.text.InputType;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.ContextMenu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.weltavio.gandrogetpro.R;

import app.core.CredentialCancelListener;
import app.core.CredentialDeleteListener;
import app.core.CredentialDismissListener;
import app.core.CredentialListAdapter;
import app.core.CredentialSaveListener;
import app.core.CredentialStore;
import app.core.LicenseManager;
import app.core.Tracker;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CredentialManager extends DialogPreference implements
		MenuItem.OnMenuItemClickListener, View.OnCreateContextMenuListener {

	/**
	 * The dialog layout from the most recent onBindDialogView.
	 */
	View dialogView;
	/**
	 * Rebuilt on every dialog bind, so it reflects the store at the time the dialog opens.
	 */
	public CredentialListAdapter credentialAdapter;

	public CredentialManager(Context context, AttributeSet attrs) {
		super(context, attrs);
		setPersistent(false);
		setDialogLayoutResource(R.layout.credentials_manager);
		setNegativeButtonText(R.string.lblClose);
		setPositiveButtonText(R.string.add);
		credentialStore = CredentialStore.getInstance(context);
	}

	public CredentialManager(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Set only by the two-argument constructor.
	 */
	public CredentialStore credentialStore;

	public void showToast(String text) {
		Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Builds the add/edit form in code. protocolSelection indexes R.array.protocols. id and
	 * isEditor go to the save listener so it can tell an update from a new entry.
	 */
	public void showCredentialEditor(final int id, final int protocolSelection,
			String url, String user, String password, final boolean isEditor) {
		AlertDialog.Builder credentialEditor = new AlertDialog.Builder(
				getContext());
		credentialEditor.setTitle(isEditor ? R.string.edit_login
				: R.string.add_login);

		LinearLayout v = new LinearLayout(getContext());
		v.setOrientation(LinearLayout.VERTICAL);

		LinearLayout fc = new LinearLayout(getContext());
		fc.setOrientation(LinearLayout.HORIZONTAL);
		fc.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		final Spinner protocol = new Spinner(getContext());
		protocol.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		// Spinner entries come from R.array.protocols, and both protocolSelection and
		// onMenuItemClick's protCur are indexes into them.
		CharSequence[] sArr = getContext().getResources().getTextArray(
				R.array.protocols);
		List<CharSequence> sList = new ArrayList<CharSequence>(
				Arrays.asList(sArr));

		ArrayAdapter dataAdapter = new ArrayAdapter(getContext(),
				android.R.layout.simple_spinner_item, sList);
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		protocol.setAdapter(dataAdapter);
		protocol.setSelection(protocolSelection, true);

		final EditText urlInput = new EditText(getContext());
		urlInput.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		urlInput.setInputType(InputType.TYPE_TEXT_VARIATION_URI);
		urlInput.setHint("exemple.com:81");

		urlInput.setSingleLine();
		urlInput.setEllipsize(TextUtils.TruncateAt.END);

		urlInput.setText(url);

		fc.addView(protocol);
		fc.addView(urlInput);

		v.addView(fc);

		final EditText userInput = new EditText(getContext());
		userInput.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		userInput.setHint("Username");
		userInput.setInputType(InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);

		userInput.setSingleLine();
		userInput.setEllipsize(TextUtils.TruncateAt.END);

		userInput.setText(user);

		v.addView(userInput);

		final EditText passwordInput = new EditText(getContext());

		passwordInput.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));

		passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		passwordInput.setHint("Password");

		userInput.setSingleLine();
		userInput.setEllipsize(TextUtils.TruncateAt.END);

		passwordInput.setText(password);

		v.addView(passwordInput);
		credentialEditor.setView(v);
		// Cancel button
		credentialEditor.setNegativeButton(R.string.lblCancel,
				new CredentialCancelListener(this));

		// The save listener receives the widgets rather than their text, so it reads whatever the
		// user has typed at the moment Save is pressed.
		credentialEditor.setPositiveButton(
				R.string.save,
				new CredentialSaveListener(this, protocol, urlInput, userInput,
						passwordInput, isEditor, id));

		AlertDialog dialog = credentialEditor.create();
		dialog.show();
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);

		dialogView = view;

		View emptyView = dialogView.findViewById(android.R.id.empty);
		ListView lv = (ListView) dialogView.findViewById(R.id.listCredentials);
		// The list shows android.R.id.empty in its place while the adapter has no rows.
		lv.setEmptyView(emptyView);
		lv.setOnCreateContextMenuListener(this);
		credentialAdapter = new CredentialListAdapter(this);
		lv.setAdapter(credentialAdapter);
		
		Tracker.getInstance().trackPageView("/CredentialManager");

			// Any exception from the license check is dropped, so binding the dialog carries on
			// regardless.
			try{
				new LicenseManager(dialogView.getContext()).check();
			}catch(Exception ex){				
			}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// The positive ("add") button opens an empty new-entry editor with id 0 and the first
		// protocol selected. Other buttons go to DialogPreference's own handling.
		if (which == DialogInterface.BUTTON_POSITIVE) {
			showCredentialEditor(0, 0, "", "", "", false);
		} else {
			super.onClick(dialog, which);
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {

		// Every inflated item gets this object as its click listener, so clicks come to
		// onMenuItemClick here.
		MenuInflater inflater = new MenuInflater(getContext());

		inflater.inflate(R.menu.cred_manager_menu, menu);
		for (int i = 0; i < menu.size(); ++i)
			menu.getItem(i).setOnMenuItemClickListener(this);
	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// Each adapter row is a SparseArray with one key, the stored id, mapped to a list of url,
		// username and password in that order.
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
		@SuppressWarnings("unchecked")
		SparseArray<ArrayList<String>> rowData = (SparseArray<ArrayList<String>>) credentialAdapter
				.getItem(menuInfo.position);

		int id = rowData.keyAt(0);

		ArrayList<String> data = rowData.get(id);

		String url = data.get(0);
		String username = data.get(1);
		String password = data.get(2);

		switch (item.getItemId()) {

		case R.id.mnu_edit:
			url = url.replaceFirst("^"
					+ "((H|h)(T|t)(T|t)(P|p)://)|((H|h)(T|t)(T|t)(P|p)(S|s)://)|((F|f)(T|t)(P|p)://)", "");
			int protCur = 0;
			if(data.get(0).startsWith("https"))
				protCur = 1;
			else if(data.get(0).startsWith("http"))
				protCur = 0;
			else if(data.get(0).startsWith("ftp"))
				protCur=2;
			
			showCredentialEditor(id, protCur, url, username, password, true);
			break;
		// Only asks for confirmation here; CredentialDeleteListener does the delete, using the id,
		// username and url passed to it.
		case R.id.mnu_remove:
			AlertDialog.Builder delConfirmation = new AlertDialog.Builder(
					getContext());
			delConfirmation.setTitle("Confirmation");
			delConfirmation
					.setMessage("Are you sure? This will DELETE this login!");

			delConfirmation.setCancelable(true);
			delConfirmation.setPositiveButton(R.string.lblYes,
					new CredentialDeleteListener(this, id, username, url));
			delConfirmation.setNegativeButton(R.string.lblNo, 
					new CredentialDismissListener(this));

			delConfirmation.show();

			break;
		}

		// Reports every menu click as handled, including items with no case.
		return true;
	}
}
