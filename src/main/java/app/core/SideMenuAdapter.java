/*
 * Feeds one titled section of the side menu. Labels, optional icon resources and ids are parallel
 * arrays indexed by list position, and the section title sits in a header view.
 */
package app.core;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.weltavio.gandrogetpro.R;

public class SideMenuAdapter extends BaseAdapter {

	Context context;
	View headerView;

	String title;
	/**
	 * labels fixes the count; icons and ids must be at least as long, since they are read at the
	 * same position.
	 */
	String[] labels;
	int[] icons;
	long[] ids;
	
	/**
	 * Starts at -1 and is not changed within this class.
	 */
	int selectedPosition = -1;

	public SideMenuAdapter(final Context context, final String title, final String[] labels, final int[] icons, final long[] ids) {
		this.context = context;
		this.title = title;
		this.labels = labels;
		this.icons = icons;
		this.ids = ids;
	}

	public View getHeaderView() {
		// The header is built lazily on the first call and then cached, so every caller gets the
		// same view.
		if (this.headerView == null) {
			this.headerView = LayoutInflater.from(this.context).inflate(R.layout.side_menu_items_header, null);
			((TextView) this.headerView.findViewById(R.id.txtSectionTitle)).setText(this.title);
		}

		return this.headerView;
	}

	@Override
	public int getCount() {
		return this.labels.length;
	}

	@Override
	public Object getItem(final int position) {
		return this.labels[position];
	}

	@Override
	public long getItemId(final int position) {
		return this.ids[position];
	}

	@Override
	public View getView(final int position, final View v, final ViewGroup parent) {
		SideMenuItemHolder section;

		if (v != null)
			section = (SideMenuItemHolder) v.getTag();
		else
			section = new SideMenuItemHolder(this);

		section.titleView.setText(this.labels[position]);

		// A null icons array leaves any drawable from a recycled row in place. With an array, an
		// entry of 0 or less clears the drawable.
		boolean hasIcons = this.icons != null;

		if (hasIcons) {
			if (this.icons[position] > 0)
				section.titleView.setCompoundDrawablesWithIntrinsicBounds(this.context.getResources().getDrawable(this.icons[position]), null, null, null);
			else
				section.titleView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		}

		return section.root;
	}

}
