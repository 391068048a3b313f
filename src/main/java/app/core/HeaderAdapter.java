package app.core;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersAdapter;

/**
 * An adapter whose rows are grouped under headers by the sticky header list.
 */
public interface HeaderAdapter extends StickyListHeadersAdapter {
}
