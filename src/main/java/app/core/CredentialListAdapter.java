/*
 * Feeds the credential manager's list from a snapshot of credentialStore.getAll(), a SparseArray
 * keyed by credential id. Positions map to keys through keyAt, so item ids are the store's ids.
 * refresh() must be called after the store changes, because the snapshot is not re-read otherwise.
 */
package app.core;

import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltavio.androget.ui.dialogs.CredentialManager;

import java.util.ArrayList;

public class CredentialListAdapter extends BaseAdapter {
	final CredentialManager manager;
	SparseArray<ArrayList<String>> credentials;

	public CredentialListAdapter(CredentialManager manager) {
		super();
		this.manager = manager;
		credentials = manager.credentialStore.getAll();
	}
	
	public void refresh() {
		credentials =  manager.credentialStore.getAll();
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return credentials.size();
	}

	@Override
	public Object getItem(int position) {
		// Wraps the one credential at this position in a new single-entry SparseArray keyed by its
		// id.
		SparseArray<ArrayList<String>> container = new SparseArray<ArrayList<String>>();
		int itemId = (int) getItemId(position);
		container.put(itemId, credentials.get(itemId));
		return container;
	}

	@Override
	public long getItemId(int position) {
		return credentials.keyAt(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call builds a new two-line layout: entry 1 as an 18sp header and entry 0 as a 15sp
		// line below it.
		ArrayList<String> credential = credentials.get((int) getItemId(position));
		LinearLayout layout = new LinearLayout(manager.getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(10, 5, 10, 5);
		TextView header = new TextView(manager.getContext());
		header.setText(credential.get(1));
		header.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		TextView site = new TextView(manager.getContext());
		site.setText(credential.get(0));
		site.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
		layout.addView(header);
		layout.addView(site);
		return layout;
	}
}
