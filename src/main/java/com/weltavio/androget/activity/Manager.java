/*
 * Main screen of the download manager, with a sliding side menu and a content fragment that lists
 * downloads. onCreate starts AndroGETService, builds the action bar and side menu, then hands the
 * saved state to a ServiceWaiter thread before the content list is shown. Menu actions open
 * dialogs or confirmation boxes whose listeners act on the DownloadManager, and exitApp pauses
 * active downloads before the service is stopped. The open list's id and name and the side menu
 * fragment go into saved state and are read back when the activity is recreated. On each resume a
 * URL taken from a VIEW or SEND intent is passed to UrlAddTask through the UI handler.
 */
package com.weltavio.androget.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.weltavio.androget.AndroGETService;
import com.weltavio.androget.activity.fragment.ContentFragment;
import com.weltavio.androget.activity.fragment.SideMenu;
import com.weltavio.androget.model.DownloadEngine;
import com.weltavio.androget.model.DownloadManager;
import com.weltavio.gandrogetpro.R;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;

import app.core.ManagerRefreshTask;
import app.core.ServiceWaiter;
import app.core.UrlAddTask;
import app.core.MenuCanvasTransformer;
import app.core.PauseAllClickListener;
import app.core.RateAppClickListener;
import app.core.ServiceStopTask;
import app.core.DownloadActionCallback;
import app.core.TabletDetector;
import app.core.LicenseManager;
import app.core.AboutDialog;
import app.core.AddDownloadDialog;
import app.core.SortDialog;
import app.core.Tracker;

import java.net.MalformedURLException;
import java.net.URL;

public class Manager extends SlidingFragmentActivity
{

	private ActionBar actionBar;
	private SideMenu sideMenu;
	private DownloadManager downloadManager;
	private Context context;
	public Handler handler;
	public boolean isTablet = false;
	/**
	 * True between onResume and onPause.
	 */
	boolean isVisible = false;
	/**
	 * Runnable bound to this activity, public so other classes can post it.
	 */
	public Runnable refreshTask = new ManagerRefreshTask(this);
	public boolean delayedTaskSuppressed = false;
	/**
	 * AndroGETService reaches exitApp through this field for its "ka" action; it is assigned in
	 * onCreate and is not cleared in onDestroy.
	 */
	public static Manager instance;

	// Static accessors for the activity's state
	public static Context getContext(Manager manager)
	{
		return manager.context;
	}

	/**
	 * Returns its argument so the caller can assign and use it in one expression.
	 */
	public static DownloadManager setDownloadManager(Manager manager, DownloadManager downloadManager)
	{
		manager.downloadManager = downloadManager;
		return downloadManager;
	}

	public static DownloadManager getDownloadManager(Manager manager)
	{
		return manager.downloadManager;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// context and instance are set before super.onCreate, so anything running during the
		// superclass setup can already see them.
		context = this;
		instance = this;
		super.onCreate(savedInstanceState);
		// Starting the service here means downloads keep running after the activity closes, until
		// exitApp stops it.
		startService(new Intent(this, AndroGETService.class));
		isTablet = TabletDetector.isTablet(this);
		// Created on the UI thread; showAddDownloadDialog and exitApp post to it.
		handler = new Handler();
		setupActionBar();
		setContentView(R.layout.main);
		setupSlidingMenu(savedInstanceState);
		// The wait runs off the UI thread, so onCreate returns without blocking on the service.
		new Thread(new ServiceWaiter(this, savedInstanceState)).start();
	}

	void setupActionBar()
	{
		actionBar = getSupportActionBar();
		// On phones the home icon is shown as "up" because pressing it toggles the sliding menu
		// (see the home case below); on tablets home does nothing.
		if (!isTablet)
		{
			actionBar.setDisplayHomeAsUpEnabled(true);
		}
		else
		{
			actionBar.setDisplayHomeAsUpEnabled(false);
		}
	}

	void setupSlidingMenu(Bundle savedInstanceState)
	{
		try
		{
			// If the inflated layout has no menu_frame, the menu is placed behind the content and
			// opened by sliding; otherwise the layout already shows menu_frame, so an empty view
			// goes behind and sliding is turned off.
			if (findViewById(R.id.menu_frame) == null)
			{
				setBehindContentView(R.layout.frame_menu);
				getSlidingMenu().setSlidingEnabled(true);
				getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
			}
			else
			{
				setBehindContentView(new View(this));
				getSlidingMenu().setSlidingEnabled(false);
				getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
			}
			
			// configure the SlidingMenu
			getSlidingMenu().setMode(SlidingMenu.LEFT);
			getSlidingMenu().setShadowWidthRes(R.dimen.shadow_width);
			getSlidingMenu().setShadowDrawable(R.drawable.menu_shadow);
			getSlidingMenu().setBehindOffsetRes(R.dimen.slidingmenu_offset);
			getSlidingMenu().setFadeDegree(0.35f);
			getSlidingMenu().setFadeEnabled(true);
			MenuCanvasTransformer ct = new MenuCanvasTransformer(this);
			// A scale of 0 keeps the menu still while the content slides over it; the canvas
			// transformer draws the reveal effect.
			getSlidingMenu().setBehindScrollScale(0.0f);
			getSlidingMenu().setBehindCanvasTransformer(ct);
			// Reuses the SideMenu that onSaveInstanceState stored under "mMenu", so a rotation
			// keeps the same fragment instead of stacking a new one.
			if (savedInstanceState != null)
				sideMenu = (SideMenu) getSupportFragmentManager().getFragment(savedInstanceState, "mMenu");
			if (sideMenu == null)
				sideMenu = new SideMenu();
			getSupportFragmentManager().beginTransaction().replace(R.id.menu_frame, sideMenu, "mMenu").commit();
		}
		catch ( Exception e )
		{			
			// Any setup failure is shown as a toast and the activity keeps running without a
			// working side menu.
			Toast.makeText(context, "Failed to start app due to error (" + e.getMessage() + ")", Toast.LENGTH_SHORT ).show();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.dld_list_menu, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		try
		{
			AlertDialog.Builder alt_bld = null;
			PauseAllClickListener listener;

			switch (item.getItemId())
			{
			case android.R.id.home:
				if (!isTablet)
					// App-Icon
					toggle();
				break;
			case R.id.mnu_add_url_downloads:
				(new AddDownloadDialog(this.context)).show();
				break;
			case R.id.mnu_pause_all_downloads:
				// When filter 9324 returns no downloads, no dialog is shown and only the default
				// handling runs.
				if (downloadManager.getDownloadIdsByFilter(9324).size() == 0)
					return super.onOptionsItemSelected(item);

				// The listener gets the menu item, which lets the same listener class serve both
				// this entry and the clear entry below once "yes" is chosen.
				listener = new PauseAllClickListener(this, item);
				alt_bld = new AlertDialog.Builder(this.context);
				alt_bld.setTitle(R.string.diag_confirmation);
				alt_bld.setMessage(R.string.are_you_sure);
				alt_bld.setNegativeButton(R.string.lblNo, null);
				alt_bld.setPositiveButton(R.string.lblYes, listener);
				alt_bld.show();
				break;
			case R.id.mnu_sort_downloads:
				(new SortDialog(this.context)).show();
				break;
			case R.id.mnu_clear_downloads:
				// When filter 11988 returns nothing, a toast explains that there is nothing to
				// clear and no dialog opens.
				if (item.getItemId() == R.id.mnu_clear_downloads && downloadManager.getDownloadIdsByFilter(11988).size() == 0)
					Toast.makeText(this.context, R.string.no_finished_downloads_to_clear, Toast.LENGTH_SHORT).show();
				else
				{
					listener = new PauseAllClickListener(this, item);
					alt_bld = new AlertDialog.Builder(this.context);
					alt_bld.setTitle(R.string.diag_confirmation);
					alt_bld.setMessage(R.string.are_you_sure);
					alt_bld.setNegativeButton(R.string.lblNo, null);
					alt_bld.setPositiveButton(R.string.lblYes, listener);
					alt_bld.show();
					// Returning here gives the same result as the break, since both end in the
					// superclass call.
					return super.onOptionsItemSelected(item);
				}
				break;
			case R.id.mnu_settings:
				startActivity(new Intent(this, Preferences.class));
				break;
			case R.id.mnu_feedback:
				Intent send = new Intent(Intent.ACTION_SEND);
				send.setType("message/rfc822");
				// The recipient address comes from a string resource, and the subject line carries
				// the app name.
				send.putExtra(Intent.EXTRA_EMAIL, new String[] { this.getResources().getString(R.string.app_support), });
				send.putExtra(Intent.EXTRA_SUBJECT, "Feedback: " + this.getResources().getString(R.string.app_name));
				startActivity(Intent.createChooser(send, "Send your feedback..."));
				break;
			case R.id.mnu_about:
				AboutDialog myAboutBox = new AboutDialog(context);
				myAboutBox.show();
				break;
			case R.id.mnu_upgrade:
				AlertDialog.Builder rbox = new AlertDialog.Builder(context);
				rbox.setTitle(R.string.upgrade_title);
				rbox.setMessage(R.string.upgrade_message);
				rbox.setNegativeButton(R.string.lblNo, null);
				rbox.setPositiveButton(R.string.lblYes, new RateAppClickListener(this));
				rbox.show();
				break;

			case R.id.mnu_shutdown:
				exitApp();
				break;
			}
		}
		catch (Exception e)
		{
			// Errors are only printed, and the superclass call below still runs.
			e.printStackTrace();
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Runs once AndroGETService exists: shows the content list.
	 */
	public void initialize(Bundle savedInstanceState)
	{
		restoreContent(savedInstanceState);
	}

	public void onEulaDeclined()
	{
		exitApp();
	}

	/**
	 * Either stops at once or pauses first. Example: with two ACTIVE downloads, both are paused
	 * and ServiceStopTask runs 1000 ms later on the UI handler; with none, the service is stopped
	 * and the activity finishes right away.
	 */
	public void exitApp()
	{
		try
		{
			// The service's "ka" action can come before ManagerInitTask has set the field.
			downloadManager = DownloadManager.getInstance();
			if (downloadManager.getDownloadsOfStatus(DownloadEngine.ACTIVE).length > 0)
			{
				downloadManager.pauseAllActive();
				handler.postDelayed(new ServiceStopTask(this), 1000);
			}
			else
			{
				stopService(new Intent(this, AndroGETService.class));
				finish();
			}
		}
		catch (Exception e)
		{
			// On any error the stack trace is printed and the app stays open.
			e.printStackTrace();
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		Tracker.getInstance().activityStart(this);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		Tracker.getInstance().activityStop(this);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
	}

	public void startSelectionMode(int downloadId)
	{
		try
		{
			// Opens a contextual action mode for a single download, with the callback given the
			// manager and the id.
			startActionMode(new DownloadActionCallback(this.context, this.getSupportMenuInflater(), downloadManager, downloadId));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu)
	{
		// The license check decides whether the upgrade entry is hidden before the menu is shown.
		LicenseManager lm = new LicenseManager(this.context);
		lm.hideUpgradeItem(menu);		
		return super.onPrepareOptionsMenu(menu);
	}

	/**
	 * Points the fragment already in content_frame at another list instead of replacing it, then
	 * updates the subtitle and reloads the rows; failures are logged under "refreshContent".
	 */
	public void switchContent(long contentID, String contentName)
	{
		try
		{
			ContentFragment frag = (ContentFragment) this.getSupportFragmentManager().findFragmentById(R.id.content_frame);
			frag.refreshAdapter(contentID, contentName);
			updateSubtitle(contentName);
			frag.refresh();
		}
		catch (Exception e)
		{
			Log.e("refreshContent", "" + e.getMessage());
		}
	}

	public void refreshContent()
	{
		try
		{
			ContentFragment newContent = (ContentFragment) this.getSupportFragmentManager().findFragmentById(R.id.content_frame);
			newContent.refresh();
		}
		catch (Exception e)
		{
			Log.e("refreshContent", "" + e.getMessage());
		}
	}

	public void updateSubtitle(String contentName)
	{
		// A null name leaves the previous subtitle in place.
		if (contentName != null)
			actionBar.setSubtitle(contentName);
	}

	/**
	 * Reads the keys written by onSaveInstanceState; without them it opens list 1332.
	 */
	public void restoreContent(Bundle savedInstanceState)
	{
		ContentFragment newContent = null;
		if (savedInstanceState != null && savedInstanceState.containsKey("mContentID"))
			newContent = ContentFragment.newInstance(
					savedInstanceState.getLong("mContentID"),
					savedInstanceState.getString("mContentName"));
		// 1332 is the id of the "all downloads" list
		if (newContent == null)
			newContent = ContentFragment.newInstance(1332L, this.getResources().getString(R.string.all_downloads));
		// The fragment is tagged with its list name; replace drops any content fragment already in
		// the frame.
		getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, newContent, newContent.getName()).commit();
		updateSubtitle(newContent.getName());
	}

	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		try
		{
			ContentFragment frag = (ContentFragment) this.getSupportFragmentManager().findFragmentById(R.id.content_frame);
			// Before the content fragment exists, no content keys are written, so restoreContent
			// falls back to the default list.
			if (frag != null)
			{
				outState.putString("mContentName", frag.getName());
				outState.putLong("mContentID", frag.getContentID());
			}
			// Stored under "mMenu", the same key setupSlidingMenu reads.
			getSupportFragmentManager().putFragment(outState, "mMenu", sideMenu);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		super.onSaveInstanceState(outState);
	}

	/**
	 * Time of the back press that last showed the exit toast; starting at 0 means the first press
	 * always shows it.
	 */
	long lastBackPress = 0;

	@Override
	protected void onPause()
	{
		super.onPause();
		isVisible = false;
	}

	@Override
	public void onBackPressed()
	{
		if (getSlidingMenu().isMenuShowing())
		{
			toggle();
		}
		else if ((System.currentTimeMillis() - lastBackPress) >= 1500)
		{
			lastBackPress = System.currentTimeMillis();
			Toast.makeText(this, R.string.toast_press_again_to_exit, Toast.LENGTH_SHORT).show();
		}
		else
		{
			super.onBackPressed();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		isVisible = true;
		try
		{
			// Runs on every resume; after the intent is tagged with "ura" this returns null, and
			// that null is still posted to UrlAddTask.
			String url = this.getUrlFromIntent(this.getIntent());
			showAddDownloadDialog(url, null, false);			
		}
		catch (Exception e)
		{
		}
	}

	public void showAddDownloadDialog(String url, String filename, boolean fromExternal)
	{
		// Posting queues the task on the UI thread to run after the current lifecycle callback
		// finishes.
		this.handler.post(new UrlAddTask(this, url, filename, fromExternal));
	}

	private String getUrlFromIntent(Intent intent)
	{
		String url = null;
		if (intent != null)
		{
			try
			{
				// "ura" is put on the activity's own intent once its URL has been accepted, so
				// later resumes do not offer the same link again.
				if (!this.getIntent().hasExtra("ura"))
				{
					// A null action throws a NullPointerException here, and the outer catch turns
					// it into a null result.
					if (intent.getAction().equals(Intent.ACTION_VIEW))
					{
						Uri data = intent.getData();
						if (data == null)
							return null;
						url = data.toString();
						try
						{
							// Building a URL only checks the syntax and whether the protocol is
							// known; text such as "hello" with no protocol fails and shows the
							// error toast.
							new URL(url);
							this.getIntent().putExtra("ura", true);
						}
						catch (MalformedURLException e)
						{
							e.printStackTrace();
							Toast.makeText(this, "Oops " + e.getMessage(), Toast.LENGTH_SHORT).show();
							return null;
						}
					}
					else if (intent.getAction().equals(Intent.ACTION_SEND))
					{
						String type = intent.getType();
						// A null MIME type throws and ends in the outer catch; non-text shares
						// return null.
						if (type.startsWith("text/"))
							url = intent.getStringExtra(Intent.EXTRA_TEXT);
						else
							return null;
						try
						{
							new URL(url);
							this.getIntent().putExtra("ura", true);
						}
						catch (MalformedURLException e)
						{
							// Unlike the VIEW case, an invalid shared text shows no toast.
							e.printStackTrace();
							return null;
						}
					}
				}
			}
			catch (Exception e)
			{
				return null;
			}
		}
		return url;
	}
}
