package com.commonsware.cwac.merge;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import java.util.ArrayList;

/**
 * Stand-in for the CWAC MergeAdapter library (not served by a registry): one list made of added
 * adapters and views, in the order they were added. Added views are disabled rows.
 */
public class MergeAdapter extends BaseAdapter {
	private final ArrayList<Object> pieces = new ArrayList<Object>();
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			notifyDataSetChanged();
		}

		@Override
		public void onInvalidated() {
			notifyDataSetInvalidated();
		}
	};

	public void addView(View view) {
		this.pieces.add(view);
		notifyDataSetChanged();
	}

	public void addAdapter(ListAdapter adapter) {
		this.pieces.add(adapter);
		adapter.registerDataSetObserver(this.observer);
		notifyDataSetChanged();
	}

	private static int sizeOf(Object piece) {
		return piece instanceof ListAdapter ? ((ListAdapter) piece).getCount() : 1;
	}

	/** The piece holding position, and the position inside it. */
	private Object pieceAt(int position, int[] local) {
		for (Object piece : this.pieces) {
			int size = sizeOf(piece);
			if (position < size) {
				local[0] = position;
				return piece;
			}
			position -= size;
		}
		// A position past the end throws here, so getItem, getItemId, getView and isEnabled fail
		// on it, while the library's MergeAdapter answers such a position with null, -1, null and
		// false instead.
		throw new IndexOutOfBoundsException();
	}

	@Override
	public int getCount() {
		int count = 0;
		for (Object piece : this.pieces)
			count += sizeOf(piece);
		return count;
	}

	@Override
	public Object getItem(int position) {
		int[] local = new int[1];
		Object piece = pieceAt(position, local);
		return piece instanceof ListAdapter ? ((ListAdapter) piece).getItem(local[0]) : piece;
	}

	@Override
	public long getItemId(int position) {
		int[] local = new int[1];
		Object piece = pieceAt(position, local);
		return piece instanceof ListAdapter ? ((ListAdapter) piece).getItemId(local[0]) : -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int[] local = new int[1];
		Object piece = pieceAt(position, local);
		return piece instanceof ListAdapter ? ((ListAdapter) piece).getView(local[0], convertView, parent)
				: (View) piece;
	}

	@Override
	public int getViewTypeCount() {
		int count = 1;
		for (Object piece : this.pieces)
			if (piece instanceof ListAdapter)
				count += ((ListAdapter) piece).getViewTypeCount();
		return count;
	}

	@Override
	public int getItemViewType(int position) {
		int offset = 0;
		for (Object piece : this.pieces) {
			int size = sizeOf(piece);
			if (position < size)
				return piece instanceof ListAdapter
						? offset + ((ListAdapter) piece).getItemViewType(position) : IGNORE_ITEM_VIEW_TYPE;
			position -= size;
			if (piece instanceof ListAdapter)
				offset += ((ListAdapter) piece).getViewTypeCount();
		}
		return IGNORE_ITEM_VIEW_TYPE;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		int[] local = new int[1];
		Object piece = pieceAt(position, local);
		return piece instanceof ListAdapter && ((ListAdapter) piece).isEnabled(local[0]);
	}
}
