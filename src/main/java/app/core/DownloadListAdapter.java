package app.core;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersAdapter;
import com.weltavio.androget.model.DownloadManager;
import com.weltavio.gandrogetpro.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

/**
 * Lists download ids for one category and groups them into sections with headers; sections are
 * rebuilt on every reload.
 */
public class DownloadListAdapter extends BaseAdapter implements SectionIndexer, StickyListHeadersAdapter {
	
	/** The context */
	Context context;
	
	/** The download ids */
	private ArrayList<Integer> ids;

	/** List of section titles */
	private ArrayList<String> sectionTitles;
	
	/** No. of items in each section */
	private HashMap<String, Integer> sectionCounts;
	
	/** The download manager */
	DownloadManager downloadManager;
	
	/** The category id */
	long categoryId;
	
	/** The file size groups */
	final String[] sizeGroups;
	
	public DownloadListAdapter(Context context, long categoryId) {
		this.context = context;
		
		this.categoryId = categoryId;
		
		// sizeGroups needs at least five entries, one per size range.
		this.sizeGroups = context.getResources().getStringArray(R.array.filesize_grp);
		
		this.downloadManager = DownloadManager.getInstance();
		
		// reload swallows NullPointerException, so ids can remain null; getCount then reports 0.
		this.reload();
	}
	
	/**
	 * Gets the no. of downloads matching with the specified filter 
	 * @return
	 * The no. of downloads
	 */
	@Override
	public int getCount() {
		try {
			// Null ids before the first successful reload count as empty.
			return this.ids.size();
		} catch (NullPointerException e) {
			return 0;
		}
	}

	/**
	 * Gets the item at the specified position
	 * @param position
	 * The position
	 * @return
	 * Always null
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	/**
	 * Gets the download id at the specified position
	 * @param position
	 * Position
	 * @return
	 * Download id
	 */
	@Override
	public long getItemId(int position) {
		return this.ids.get(position);
	}
	
	/**
	 * Gets the view at the specified position
	 * @param position
	 * The position
	 * @param v
	 * The view
	 * @param parent
	 * The parent
	 * @return
	 * The view for the specified position
	 */
	@Override
	public View getView(int position, View v, ViewGroup parent) {
		boolean isRunning = this.isRunningAt(position);
		int id = this.ids.get(position);
		
		DownloadItemView itemView;
		
		// A recycled view carries its DownloadItemView as tag; only its running state is switched.
		if(v != null) {
			itemView = (DownloadItemView)v.getTag();
			itemView.setDownloading(isRunning);
		} else
			itemView = new DownloadItemView(this.context, isRunning);
		
		itemView.fileName.setText(this.downloadManager.getNameOf(id));
		
		if(isRunning) {
			float percentage = this.downloadManager.getPercentOf(id);				
			// For example 45.678 shows as "45.68%" and the bar gets 46.
			itemView.percentage.setText(String.format("%.2f", percentage) + "%");
			
			itemView.speed.setText(this.downloadManager.formatSpeed(id));
			itemView.progressBar.setProgress(Math.round(percentage));
			
			itemView.status.setText(this.downloadManager.getStatusDetails(id, true));
		} else {
			// Stopped rows show a status string resource and the details line.
			itemView.staticStatus.setText(this.context.getResources().getString(this.downloadManager.getStatusStringRes(id)));
			itemView.details.setText(this.downloadManager.getStatusDetails(id, true));
		}
		
		return itemView.root;
	}
	
	/**
	 * Gets the initial of the title of the specified download
	 * @param downloadId
	 * The download id
	 * @return
	 * The initial if alphabetic, otherwise, #
	 */
	private String getInitialOf(int downloadId) {
		// Locale.US keeps uppercasing independent of the device locale; anything not alphabetic
		// goes under "#".
		String initial = String.valueOf(this.downloadManager.getNameOf(downloadId).charAt(0)).toUpperCase(Locale.US);
		
		if(!LetterValidator.isAlphabetic(initial))
			initial = "#";
		
		return initial;
	}	

	/**
	 * Builds the list of section titles from the download titles
	 */
	private void buildSections() {
		// Titles are added in order of first appearance, with counts keyed by title;
		// getPositionForSection and getSectionForPosition must map ids to titles the same way.
		this.sectionTitles = new ArrayList<String>();
		this.sectionCounts = new HashMap<String, Integer>();
		
		// 877 groups by status, 879 by size; anything else by initial
		switch (this.downloadManager.settings.sortBy) {
			case 877:
				// In the three listed categories, status grouping falls through; the 879 branch is
				// then skipped because the mode is 877, so these categories group by initial.
				if(this.categoryId != 9324L 
						&& this.categoryId != 10656L 
						&& this.categoryId != 11988L) {
					for(Integer downloadId: this.ids) {
						String statusText = this.getStatusTextOf(downloadId);
						
						if(!this.sectionTitles.contains(statusText)) {
							this.sectionTitles.add(statusText);
							this.sectionCounts.put(statusText, 1);
						} else
							this.sectionCounts.put(statusText, this.sectionCounts.get(statusText) + 1);
					}
					
					break;
				}
			case 879:
				if(this.downloadManager.settings.sortBy != 877) {
					// With no downloads, no size sections are created; otherwise all five appear,
					// even with a count of zero.
					if(this.ids.size() == 0)
						break;
					
					for(String str: this.sizeGroups) {
						this.sectionTitles.add(str);
						this.sectionCounts.put(str, 0);
					}
					
					for(Integer downloadId: this.ids) {
						// Size in whole megabytes
						float size = this.downloadManager.getSizeOf(downloadId) / 1024 / 1024;
					
						// A size matching none of these ranges is not counted in any section.
						if(RangeUtils.isInRange(size, 0, 1))
							this.sectionCounts.put(this.sizeGroups[0], this.sectionCounts.get(this.sizeGroups[0]) + 1);
						else if(RangeUtils.isInRange(size, 1, 10))
							this.sectionCounts.put(this.sizeGroups[1], this.sectionCounts.get(this.sizeGroups[1]) + 1);
						else if(RangeUtils.isInRange(size, 10, 50))
							this.sectionCounts.put(this.sizeGroups[2], this.sectionCounts.get(this.sizeGroups[2]) + 1);
						else if(RangeUtils.isInRange(size, 50, 100))
							this.sectionCounts.put(this.sizeGroups[3], this.sectionCounts.get(this.sizeGroups[3]) + 1);
						else if(size >= 100)
							this.sectionCounts.put(this.sizeGroups[4], this.sectionCounts.get(this.sizeGroups[4]) + 1);
					}
					break;
				}
			default:
				for(Integer downloadId: this.ids) {
					String initial = this.getInitialOf(downloadId);
					
					if(!this.sectionTitles.contains(initial)) {
						this.sectionTitles.add(initial);
						this.sectionCounts.put(initial, 1);
					} else
						this.sectionCounts.put(initial, this.sectionCounts.get(initial) + 1);
				}
				break;
		}
	}
	
	/**
	 * Gets the status text of the specified download id
	 * @param downloadId
	 * The download id
	 * @return
	 * The status text
	 */
	private String getStatusTextOf(int downloadId) {
		try {
			// A missing string resource yields "??", so all such downloads share one section.
			return this.context.getResources().getString(this.downloadManager.getStatusStringRes(downloadId));
		} catch (Resources.NotFoundException e) {
			return "??";
		}
	}
	
	/**
	 * Determines whether the download at the specified position is running or not
	 * @param position
	 * The position
	 * @return
	 * true, if downloading, otherwise, false
	 */
	private boolean isRunningAt(int position) {
		return this.downloadManager.isRunning(this.ids.get(position));
	}
	
	/**
	 * Gets the index of the specified download id
	 * @param downloadId
	 * The download id
	 * @return
	 * The index
	 */
	public int indexOfId(int downloadId) {
		// Returns -1 if the id is not listed; the int is boxed, so the lookup compares values.
		return this.ids.indexOf(downloadId);
	}

	/**
	 * Gets the header view for the specified position
	 * @param position
	 * The position
	 * @param v
	 * The view
	 * @param parent
	 * The parent
	 * @return
	 * The header
	 */
	@Override
	public View getHeaderView(int position, View v, ViewGroup parent) {
		HeaderViewHolder holder;
		if (v == null) {
			holder = new HeaderViewHolder();
			v = LayoutInflater.from(context).inflate(R.layout.download_items_header, parent, false);
			
			holder.title = (TextView) v.findViewById(R.id.txtHeaderTitle);
			holder.count = (TextView) v.findViewById(R.id.txtNoOfItems);
			
			v.setTag(holder);
		} else
			holder = (HeaderViewHolder) v.getTag();
		
		// The header shown depends on the section index of this position.
		int section = getSectionForPosition(position);
		
		String title = "";
		// A section of -1 (a status changed since the last reload) leaves the title empty and the
		// count 0.
		if(section != -1)
			title = this.sectionTitles.get(section);

		
		holder.title.setText(title);
		
		int count = section == -1 ? 0 : this.sectionCounts.get(title);
		String countStr = "";
		
		// Counts are padded to two digits: 7 shows as "07", 12 as "12".
		if(count < 10)
			countStr = "0" + String.valueOf(count);
		else
			countStr = String.valueOf(count);
		
		holder.count.setText(countStr);
		
		return v;
	}

	/**
	 * Gets the id of the header for the specified position
	 * @param position
	 * The position
	 * @return
	 * The header id
	 */
	@Override
	public long getHeaderId(int position) {
		// Items in one section share a header id; -1 when the section cannot be found.
		return this.getSectionForPosition(position);
	}
	
	/**
	 * Reloads the adapter data
	 */
	public void reload() {
		try {
			// Old lists are cleared before new ids are loaded, then sections are rebuilt from
			// them.
			if(this.ids != null)
				this.ids.clear();
			
			if(this.sectionTitles != null)
				this.sectionTitles.clear();
			
			if(this.sectionCounts != null)
				this.sectionCounts.clear();
			
			this.ids = this.downloadManager.getDownloadIdsByFilter(this.categoryId);
			
			this.buildSections();
		} catch (NullPointerException e) {}
	}
	
	/**
	 * Reloads the adapter data and notifies the list
	 */
	public void refresh() {
		try {
			this.reload();
			// notifyDataSetChanged runs only after reload, so the list redraws from the new ids.
			this.notifyDataSetChanged();
		} catch (NullPointerException e) {}
	}

	/**
	 * Gets the position for the specified section
	 * @param section
	 * Section
	 * @return
	 * Position
	 */
	@Override
	public int getPositionForSection(int section) {
		// Out-of-range section indexes are clamped to the first or last section.
		if (section >= this.sectionTitles.size())
			section = this.sectionTitles.size() - 1;
		else if (section < 0)
			section = 0;

		String s = this.sectionTitles.get(section);

		// Returns the position of the first download whose title matches, ignoring case; 0 if none
		// do.
		for (Integer downloadId: this.ids) {
			String sectionTitle = null;
			
			// This mapping must match the grouping in buildSections.
			switch (this.downloadManager.settings.sortBy) {
				case 877:
					if(this.categoryId != 9324L
							&& this.categoryId != 10656L
							&& this.categoryId != 11988L) {
						sectionTitle = this.getStatusTextOf(downloadId);
						break;
					}
				case 879:
					if(this.downloadManager.settings.sortBy != 877) {
						float size = this.downloadManager.getSizeOf(downloadId) / 1024 / 1024;

						if(RangeUtils.isInRange(size, 0, 1))
							sectionTitle = this.sizeGroups[0];
						else if(RangeUtils.isInRange(size, 1, 10))
							sectionTitle = this.sizeGroups[1];
						else if(RangeUtils.isInRange(size, 10, 50))
							sectionTitle = this.sizeGroups[2];
						else if(RangeUtils.isInRange(size, 50, 100))
							sectionTitle = this.sizeGroups[3];
						else if(size >= 100)
							sectionTitle = this.sizeGroups[4];
						break;
					}
				default:
					sectionTitle = this.getInitialOf(downloadId);
					break;
			}


			if (s.equalsIgnoreCase(sectionTitle))
				return this.ids.indexOf(downloadId);
		}

		return 0;
	}

	/**
	 * Gets the section for the specified position
	 * @param position
	 * The position
	 * @return
	 * The section
	 */
	@Override
	public int getSectionForPosition(int position) {
		try {
			// Only a position equal to the size is pulled back to the last item and negatives go
			// to 0; any other out-of-range position throws and returns -1.
			if (position == this.ids.size())
				position = this.getCount() - 1;
			else if (position < 0)
				position = 0;
			
			int downloadId = this.ids.get(position);
			
			String sectionTitle = null;
			
			switch (this.downloadManager.settings.sortBy) {
				case 877:
					if(this.categoryId != 9324L
							&& this.categoryId != 10656L
							&& this.categoryId != 11988L) {
						sectionTitle = this.getStatusTextOf(downloadId);
						break;
					}
				case 879: 
					if(this.downloadManager.settings.sortBy != 877) {
						float size = this.downloadManager.getSizeOf(downloadId) / 1024 / 1024;

						if(RangeUtils.isInRange(size, 0, 1))
							sectionTitle = this.sizeGroups[0];
						else if(RangeUtils.isInRange(size, 1, 10))
							sectionTitle = this.sizeGroups[1];
						else if(RangeUtils.isInRange(size, 10, 50))
							sectionTitle = this.sizeGroups[2];
						else if(RangeUtils.isInRange(size, 50, 100))
							sectionTitle = this.sizeGroups[3];
						else if(size >= 100)
							sectionTitle = this.sizeGroups[4];
						break;
					}
				default:
					sectionTitle = this.getInitialOf(downloadId);
					break;
			}

			// -1 if the title is not among the sections.
			return this.sectionTitles.indexOf(sectionTitle);
		} catch (ArrayIndexOutOfBoundsException e) {
			return -1;
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * Gets the sections
	 * @return
	 * The sections
	 */
	@Override
	public Object[] getSections() {
		// Returns a new array; changing it does not affect sectionTitles.
		return this.sectionTitles.toArray(new String[this.sectionTitles.size()]);
	}

}
