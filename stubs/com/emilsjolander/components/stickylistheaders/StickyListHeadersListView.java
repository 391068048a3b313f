package com.emilsjolander.components.stickylistheaders;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Stand-in for the StickyListHeaders library's list (not served by a registry): each section's
 * header is shown above the section's first row, and the header of the top row stays drawn at the
 * top of the list. Rows keep their positions and ids.
 */
public class StickyListHeadersListView extends ListView {
	private StickyListHeadersAdapter headers;
	private View stickyHeader;
	private boolean drawingListUnderStickyHeader = true;

	public StickyListHeadersListView(Context context) {
		super(context);
	}

	public StickyListHeadersListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public StickyListHeadersListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setDrawingListUnderStickyHeader(boolean drawUnder) {
		this.drawingListUnderStickyHeader = drawUnder;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		this.stickyHeader = null;
		if (adapter instanceof StickyListHeadersAdapter) {
			this.headers = (StickyListHeadersAdapter) adapter;
			adapter = new SectionAdapter(this.headers);
		} else
			this.headers = null;
		super.setAdapter(adapter);
	}

	boolean isSectionStart(int position) {
		return position == 0 || this.headers.getHeaderId(position) != this.headers.getHeaderId(position - 1);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		int first = getFirstVisiblePosition();
		int top = getListPaddingTop();
		if (!this.drawingListUnderStickyHeader && this.stickyHeader != null)
			top += this.stickyHeader.getHeight();
		canvas.save();
		canvas.clipRect(0, top, getWidth(), getHeight());
		super.dispatchDraw(canvas);
		canvas.restore();
		if (this.headers == null || getChildCount() == 0 || first >= this.headers.getCount())
			return;
		// The pinned header is only drawn, never added as a child view, so it takes no touches;
		// the library also lets callers handle header taps through setOnHeaderClickListener, which
		// this stub does not have.
		this.stickyHeader = this.headers.getHeaderView(first, this.stickyHeader, this);
		this.stickyHeader.measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int height = this.stickyHeader.getMeasuredHeight();
		this.stickyHeader.layout(0, 0, getWidth(), height);
		// The next section's header pushes this one up as it reaches the top.
		int offset = 0;
		if (getChildCount() > 1 && first + 1 < this.headers.getCount() && isSectionStart(first + 1))
			offset = Math.min(0, getChildAt(1).getTop() - height);
		canvas.save();
		canvas.translate(0, getListPaddingTop() + offset);
		this.stickyHeader.draw(canvas);
		canvas.restore();
	}

	/** A row: the section's header (first row of a section only) above the adapter's view. */
	static class SectionRow extends LinearLayout {
		View header;
		View item;

		SectionRow(Context context) {
			super(context);
			setOrientation(VERTICAL);
		}
	}

	class SectionAdapter extends BaseAdapter {
		final StickyListHeadersAdapter inner;

		SectionAdapter(StickyListHeadersAdapter inner) {
			this.inner = inner;
		}

		@Override
		public int getCount() {
			return this.inner.getCount();
		}

		@Override
		public Object getItem(int position) {
			return this.inner.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return this.inner.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return this.inner.hasStableIds();
		}

		@Override
		public int getViewTypeCount() {
			return this.inner.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			return this.inner.getItemViewType(position);
		}

		@Override
		public boolean areAllItemsEnabled() {
			return this.inner.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return this.inner.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			this.inner.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			this.inner.unregisterDataSetObserver(observer);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SectionRow row = convertView instanceof SectionRow ? (SectionRow) convertView
					: new SectionRow(getContext());
			View item = this.inner.getView(position, row.item, row);
			if (item != row.item) {
				if (row.item != null)
					row.removeView(row.item);
				row.addView(item);
				row.item = item;
			}
			if (isSectionStart(position)) {
				View header = this.inner.getHeaderView(position, row.header, row);
				if (header != row.header) {
					if (row.header != null)
						row.removeView(row.header);
					row.addView(header, 0);
					row.header = header;
				}
				header.setVisibility(VISIBLE);
			} else if (row.header != null)
				row.header.setVisibility(GONE);
			return row;
		}
	}
}
