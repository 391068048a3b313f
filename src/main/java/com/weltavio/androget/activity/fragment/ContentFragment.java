/*
 * Shows the downloads of one content group in a sticky-header list and keeps that list current
 * from broadcasts. After the view is inflated, onActivityCreated restores the group id, name and
 * first visible row, wires the list and registers a receiver, and onDestroy unregisters it.
 * Broadcasts are routed into the IUIUpdater methods. These either reload the adapter data or
 * reload it only when the changed download belongs to this list. A click opens a details dialog
 * and a long click asks the Manager activity to start selection mode.
 */
package com.weltavio.androget.activity.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.actionbarsherlock.app.SherlockListFragment;
import com.weltavio.androget.activity.Manager;
import com.weltavio.androget.activity.interfaces.IUIUpdater;
import com.weltavio.androget.model.DownloadManager;
import com.weltavio.gandrogetpro.R;
import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;

import app.core.DownloadDetailsDialog;
import app.core.DownloadListAdapter;

public class ContentFragment extends SherlockListFragment implements
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, IUIUpdater {

    private SherlockFragmentActivity mActivity;

    /**
     * Built in setupListView and replaced by refreshAdapter. refresh and refreshIfContains also
     * create it when it is null, so they work even if they run before setup.
     */
    private DownloadListAdapter mAdapter;
    BroadcastReceiver mUpdateRequestReceiver;

    /**
     * Index of the first visible row, tracked by the scroll listener and carried across state
     * saves under KEY_LIST_POSITION.
     */
    int firstVisible;
    private static final String KEY_LIST_POSITION = "KEY_LIST_POSITION";

    private String mName = "";
    /**
     * Group whose downloads are shown. 1332 is the id SideMenu gives its all-downloads entry, so a
     * fragment made without newInstance shows everything.
     */
    private long mContentID = 1332L;

    DownloadManager mManager;
    Vibrator mVibrator;

    /**
     * The fields are set directly rather than through arguments. onSaveInstanceState keeps them
     * when the fragment is recreated.
     */
    public static ContentFragment newInstance(long contentID, String name) {
        ContentFragment f = new ContentFragment();
        f.mContentID = contentID;
        f.mName = name;

        return f;
    }

    public long getContentID() {
        return mContentID;
    }

    public String getName() {
        return mName;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        mActivity = getSherlockActivity();
        mManager = DownloadManager.getInstance();
        mVibrator = (Vibrator) mActivity
                .getSystemService(Context.VIBRATOR_SERVICE);

        // Restored values replace whatever newInstance set. The name travels as a char array,
        // matching onSaveInstanceState.
        if (savedInstanceState != null) {
            mContentID = savedInstanceState.getLong("mContentID",
                    1332L);
            mName = new String(savedInstanceState.getCharArray("mName"));
            firstVisible = savedInstanceState.getInt(KEY_LIST_POSITION);
        }

        // Must run here, after onCreateView, because setupListView needs the inflated view and its
        // list.
        setupListView();

        // Reacts to list, status and progress update broadcasts
        mUpdateRequestReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {

                try {
                    String action = intent.getAction();
                    // Falls back to -1 when the broadcast carries no id. refreshIfContains then
                    // reloads only if the adapter holds id -1.
                    int id = intent.getIntExtra("id", -1);

                    if (action != null) {
                        // The filter delivers only the lowercase actions, which equalsIgnoreCase
                        // still matches. For example, "su" with id 7 leads to
                        // refreshIfContains(7).
                        if (action.equalsIgnoreCase("LU")) {
                            onDownloadListUpdate();
                        } else if (action.equalsIgnoreCase("SU")) {
                            onDownloadStatusChange(id);
                        } else if (action.equalsIgnoreCase("PU")) {
                            onDownloadProgressChange(id);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };

        IntentFilter updateRequestFilter = new IntentFilter();
        updateRequestFilter.addAction("lu");
        updateRequestFilter.addAction("su");
        updateRequestFilter.addAction("pu");

        // Registered on the activity, so onDestroy must unregister it on that same activity.
        mActivity.registerReceiver(mUpdateRequestReceiver,
                updateRequestFilter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.list_of_downloads, null);
        return view;
    }

    @Override
    public void onDestroy() {

        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException,
            // which is swallowed here.
            mActivity.unregisterReceiver(mUpdateRequestReceiver);
        } catch (Exception e) {
        }

        super.onDestroy();
    }

    @Override
    public void onDownloadListUpdate() {

        try {
            refresh();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDownloadProgressChange(int id) {
        // Progress and status changes take the same path, so every progress broadcast for a listed
        // download reloads the list.
        onDownloadStatusChange(id);
    }

    @Override
    public void onDownloadStatusChange(int id) {

        try {
            refreshIfContains(id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onFinalize() {

    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position,
            long downloadID) {

        try {
            mVibrator.vibrate(50);
            // The row id passed in is the adapter's download id, narrowed to int for the dialog.
            new DownloadDetailsDialog(mActivity, (int) downloadID).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView parent, View view, int position,
            long downloadID) {
        // Returns false, leaving the long click unconsumed, until the fragment has its activity.
        if (mActivity == null)
            return false;

        if (mActivity instanceof Manager) {
            Manager main = (Manager) getActivity();
            main.startSelectionMode((int) downloadID);
        }

        // Returning true consumes the long click, so no ordinary click follows it.
        return true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        outState.putLong("mContentID", mContentID);
        outState.putCharArray("mName", mName.toCharArray());
        outState.putInt(KEY_LIST_POSITION, firstVisible);

        super.onSaveInstanceState(outState);
    }

    public void refresh() {

        try {
            if (mAdapter == null) {
                mAdapter = new DownloadListAdapter(mActivity, mContentID);
                setListAdapter(mAdapter);
            }

            mAdapter.refresh();
        } catch (Exception e) {
            Log.e("ContentFragment refresh", e.getMessage(), e.getCause());
        }
    }

    /**
     * Swaps in a fresh adapter for another group without calling refresh. The method is
     * synchronized on the fragment, so concurrent calls cannot interleave their field and adapter
     * updates.
     */
    public synchronized void refreshAdapter(long contentID, String name) {

        this.mContentID = contentID;
        this.mName = name;

        mAdapter = new DownloadListAdapter(mActivity, mContentID);
        setListAdapter(mAdapter);
    }

    public void refreshIfContains(int downloadID) {

        try {
            if (mAdapter == null) {
                mAdapter = new DownloadListAdapter(mActivity, mContentID);
                setListAdapter(mAdapter);
            }

            // Only a non-negative position from indexOfId triggers a reload, so updates for
            // downloads outside this group leave the list alone.
            if (mAdapter.indexOfId(downloadID) >= 0) {
                mAdapter.refresh();
            }
        } catch (Exception e) {
            Log.e("refreshIfContains", "" + e.getMessage());
        }
    }

    void setupListView() {

        getListView().setOnItemClickListener(this);
        getListView().setOnItemLongClickListener(this);

        // Remembers the first visible row so it can be saved
        getListView().setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                firstVisible = firstVisibleItem;
            }

            @Override
            public void onScrollStateChanged(AbsListView view,
                    int scrollState) {
            }

        });

        ((StickyListHeadersListView) getListView()).setDrawingListUnderStickyHeader(true);

        mAdapter = new DownloadListAdapter(mActivity, mContentID);
        setListAdapter(mAdapter);

        // The layout's empty view is shown while the adapter has no rows.
        getListView().setEmptyView(getView().findViewById(R.id.empty));

        // refresh finds the adapter just set, so it only reloads that adapter's data.
        refresh();
    }
}
