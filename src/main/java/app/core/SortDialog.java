/*
 * show reads the saved sort field and order from DownloadManager's settings and maps each code to
 * a spinner position through FIELDS and ORDERS. It stacks the two spinners in a vertical layout
 * inside an alert. OK maps the chosen positions back to codes through the same arrays, passes them
 * to setSortOrder, and refreshes the screen when the context is a Manager. Both arrays must stay
 * in the order of the entries in R.array.sort_fields and R.array.sort_orders.
 */
package app.core;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.weltavio.androget.activity.Manager;
import com.weltavio.androget.model.DownloadManager;
import com.weltavio.gandrogetpro.R;

/**
 * Picks the sort field (name 876, status 877, size 879) and order (90 ascending, 91 descending),
 * preselected from the saved choice; OK sorts the engine's list and refreshes the screen.
 */
public class SortDialog implements DialogInterface.OnClickListener {
	/**
	 * Index i holds the code for spinner position i; for example, field position 2 gives 879 and
	 * order position 1 gives 91.
	 */
	static final int[] FIELDS = { 876, 877, 879 };
	static final int[] ORDERS = { 90, 91 };

	final Context context;
	/**
	 * Set by show and read by onClick, so onClick relies on show having run first.
	 */
	Spinner fieldSpinner;
	Spinner orderSpinner;

	public SortDialog(Context context) {
		this.context = context;
	}

	public void show() {
		AppSettings settings = DownloadManager.getInstance().settings;
		LinearLayout layout = new LinearLayout(this.context);
		layout.setOrientation(LinearLayout.VERTICAL);
		this.fieldSpinner = createSpinner(R.array.sort_fields, indexOf(FIELDS, settings.sortBy));
		this.orderSpinner = createSpinner(R.array.sort_orders, indexOf(ORDERS, settings.sortOrder));
		layout.addView(this.fieldSpinner);
		layout.addView(this.orderSpinner);

		AlertDialog.Builder builder = new AlertDialog.Builder(this.context);
		builder.setTitle(R.string.sort_downloads);
		builder.setView(layout);
		builder.setPositiveButton(R.string.lblOK, this);
		// A null listener makes Cancel only dismiss, so nothing is changed.
		builder.setNegativeButton(R.string.lblCancel, null);
		builder.show();
	}

	private Spinner createSpinner(int entries, int selection) {
		Spinner spinner = new Spinner(this.context);
		ArrayAdapter adapter = ArrayAdapter.createFromResource(this.context, entries,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		spinner.setSelection(selection);
		return spinner;
	}

	/**
	 * A code not in the array, including an unset 0, falls back to position 0, which preselects
	 * 876 or 90.
	 */
	private static int indexOf(int[] values, int value) {
		for (int i = 0; i < values.length; i++)
			if (values[i] == value)
				return i;
		return 0;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		DownloadManager.getInstance().setSortOrder(FIELDS[this.fieldSpinner.getSelectedItemPosition()],
				ORDERS[this.orderSpinner.getSelectedItemPosition()]);
		// Contexts other than Manager are not refreshed here.
		if (this.context instanceof Manager)
			((Manager) this.context).refreshContent();
	}
}
