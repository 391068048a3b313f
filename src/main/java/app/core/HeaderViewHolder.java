package app.core;

import android.widget.TextView;

/**
 * Kept as a header view's tag so getHeaderView reuses its looked-up views.
 */
public class HeaderViewHolder {
	/** Header title */
	TextView title;
	
	/** No. of items */
	TextView count;
}
