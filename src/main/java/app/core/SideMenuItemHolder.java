/*
 * Inflates one side menu row through the adapter's context and tags the root with itself, so
 * SideMenuAdapter.getView can reuse the holder from a recycled view.
 */
package app.core;

import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weltavio.gandrogetpro.R;

class SideMenuItemHolder {

	LinearLayout root;
	TextView titleView;

	final SideMenuAdapter adapter;

	public SideMenuItemHolder(final SideMenuAdapter adapter) {
		this.adapter = adapter;
		
		this.root = (LinearLayout) LayoutInflater.from(this.adapter.context).inflate(R.layout.side_menu_item, null);
		this.titleView = (TextView) this.root.findViewById(R.id.txtMenuTitle);
		
		this.root.setTag(this);
	}

}
