/*
 * Side navigation that lists content groups in three headed sections (all downloads, status and
 * file type), merged into one list. onActivityCreated restores or defaults the current group. It
 * then builds one SideMenuAdapter per section from parallel name, icon and id arrays and adds each
 * behind its header view. A click on the current group just shows it again through Manager, while
 * any other click records the new id and name and has Manager switch content. The current id and
 * name are saved with the instance state and restored from it.
 */
package com.weltavio.androget.activity.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.actionbarsherlock.app.SherlockListFragment;
import com.weltavio.androget.activity.Manager;
import com.weltavio.gandrogetpro.R;
import com.commonsware.cwac.merge.MergeAdapter;

import app.core.SideMenuAdapter;

public class SideMenu extends SherlockListFragment implements
        AdapterView.OnItemClickListener {

    MergeAdapter mAdapter;
    SideMenuAdapter adGroups, adStatus;

    long currentContentID;
    String currentContentName;

    /**
     * Bundle keys for the selected group's id and name.
     */
    final String CURRENT_ITEM = "ci";
    final String CURRENT_ITEM_NAME = "cin";

    /**
     * Used when the selected group is tapped again: Manager refreshes the list, updates the
     * subtitle and shows the content instead of switching groups.
     */
    private void showContent() {
        if (getActivity() instanceof Manager) {
            Manager main = (Manager) getActivity();
            main.refreshContent();
            main.updateSubtitle(currentContentName);
            main.showContent();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        if (savedInstanceState != null) {
            currentContentID = savedInstanceState.getLong(CURRENT_ITEM,
                    currentContentID);
            currentContentName = savedInstanceState
                    .getString(CURRENT_ITEM_NAME);
        } else {
            // Same id as the all-downloads entry and as ContentFragment's default, so the menu and
            // the list agree on first launch.
            currentContentID = 1332L;
            currentContentName = getResources().getString(
                    R.string.all_downloads);
        }

        getListView().setOnItemClickListener(this);

        mAdapter = new MergeAdapter();
        String[] topMenu = new String[] { getActivity().getResources()
                .getString(R.string.all_downloads) };
        int[] topMenuIcon = new int[] { R.drawable.collection };
        // The arrays are positional: the nth name, icon and id together describe one row.
        long[] topMenuID = new long[] { 1332L };
        adGroups = new SideMenuAdapter(getActivity(), "", topMenu, topMenuIcon,
                topMenuID);
        // Each header is added as a plain view ahead of its adapter, so it takes up a list
        // position of its own.
        mAdapter.addView(adGroups.getHeaderView());
        mAdapter.addAdapter(adGroups);

        String[] statusMenus = getActivity().getResources().getStringArray(
                R.array.dlds_grp);
        int[] statusIcons = new int[] { R.drawable.active, R.drawable.queue,
                R.drawable.finished };
        long[] statusIDs = new long[] { 9324L, 10656L, 11988L };
        adStatus = new SideMenuAdapter(getActivity(), getActivity()
                .getResources().getString(R.string.file_status), statusMenus,
                statusIcons, statusIDs);
        mAdapter.addView(adStatus.getHeaderView());
        mAdapter.addAdapter(adStatus);

        String[] fileGroupMenus = getActivity().getResources().getStringArray(
                R.array.file_grp);
        int[] fileMenuIcons = new int[] { R.drawable.audio, R.drawable.video,
                R.drawable.image, R.drawable.archive, R.drawable.file };
        long[] fileGroupIDs = new long[] { 2664L, 3996L, 5328L, 7992L, 6660L };
        // adGroups is reassigned to the file-type section, while the merge adapter still holds the
        // earlier all-downloads adapter.
        adGroups = new SideMenuAdapter(getActivity(), getActivity()
                .getResources().getString(R.string.file_type), fileGroupMenus,
                fileMenuIcons, fileGroupIDs);
        mAdapter.addView(adGroups.getHeaderView());
        mAdapter.addAdapter(adGroups);

        setListAdapter(mAdapter);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        return inflater.inflate(R.layout.list_of_menus, container, false);
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position,
            long id) {

        try {

            // id is the row id reported by the merged adapter. Tapping the group already shown
            // skips switchContent; for example, tapping 9324 while 9324 is current only refreshes.
            if (currentContentID == id)
                showContent();
            else {
                currentContentID = id;
                // Position also counts the header views, and the item at that position is cast to
                // String and used as the group's name.
                currentContentName = (String) mAdapter.getItem(position);

                if (getActivity() instanceof Manager) {
                    Manager main = (Manager) getActivity();
                    main.switchContent(currentContentID, currentContentName);
                    main.showContent();
                }
            }
        } catch (Exception e) {
            Log.e("MenuItemClick", "" + e.getMessage());
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        outState.putLong(CURRENT_ITEM, currentContentID);
        outState.putString(CURRENT_ITEM_NAME, currentContentName);

        super.onSaveInstanceState(outState);
    }

}
