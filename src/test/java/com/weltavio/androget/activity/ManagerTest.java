/*
 * Tests the main Manager screen end to end. AppHost launches the activity, advances time and
 * performs named steps (menu:, click:, tap:, longtap:, action:, type:, back). DownloadManager is
 * queried directly to confirm what each step did. Every test builds a fresh host. The helpers
 * launch past the first-start dialogs, finish a real download against a TestServer created only
 * when needed, and read list rows or the top dialog's texts. A server, once created, is closed
 * after each test.
 */
package com.weltavio.androget.activity;

import static com.weltavio.androget.AppHost.app;
import static com.weltavio.androget.AppHost.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.Spinner;

import com.emilsjolander.components.stickylistheaders.StickyListHeadersListView;
import com.weltavio.androget.AndroGETService;
import com.weltavio.androget.AppHost;
import com.weltavio.androget.TestServer;
import com.weltavio.androget.activity.fragment.ContentFragment;
import com.weltavio.androget.activity.fragment.SideMenu;
import com.weltavio.androget.model.DownloadManager;
import com.weltavio.gandrogetpro.R;

import app.core.DownloadListAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The main screen, driven as the start drives it. */
@RunWith(RobolectricTestRunner.class)
public class ManagerTest {
	AppHost host;
	TestServer server;

	/** Launches Manager past the first start's dialogs. */
	DownloadManager launch() throws Exception {
		// Each call builds a new host, so calling launch() a second time in a test starts the app
		// afresh.
		this.host = new AppHost(false);
		this.host.launchAgain();
		return DownloadManager.getInstance();
	}

	/** Adds a download of name and waits until it has finished. */
	int finished(DownloadManager dm, String name) throws Exception {
		// The server is created on first use and then reused, so later finished() calls in the
		// same test hit the same 5000-byte body.
		if (this.server == null)
			this.server = new TestServer(5000);
		int id = dm.addNewDownloadFrom(this.server.url("/files/" + name), name);
		dm.startDownload(id);
		// waitFor returns false when time runs out, so the assert turns a download that never
		// reaches status 992 into a test failure.
		assertTrue(waitFor(() -> dm.getStatusOf(id) == 992));
		return id;
	}

	List<String> rows() {
		return AppHost.rows((ListView) this.host.manager.findViewById(android.R.id.list));
	}

	List<String> dialogTexts() {
		List<String> texts = new ArrayList<>();
		AppHost.texts(AppHost.topDialog().getWindow().getDecorView(), texts);
		return texts;
	}

	@After
	public void tearDown() {
		if (this.server != null)
			this.server.close();
	}

	@Test
	public void firstStartShowsAllDownloadsWithSideMenuAndStartupDialogs() throws Exception {
		this.host = new AppHost(false);
		// launch rather than launchAgain, so the first-start dialogs appear; run(300) gives them
		// time to be shown.
		this.host.launch((String) null);
		this.host.run(300);
		Manager manager = this.host.manager;
		assertTrue(manager.getSupportFragmentManager().findFragmentById(R.id.content_frame) instanceof ContentFragment);
		assertEquals("All downloads", manager.getSupportActionBar().getSubtitle());
		assertTrue(manager.findViewById(android.R.id.list) instanceof StickyListHeadersListView);
		SideMenu menu = (SideMenu) manager.getSupportFragmentManager().findFragmentById(R.id.menu_frame);
		assertEquals(Arrays.asList("", "All downloads", "Status", "Active", "Queued", "Finished", "File type", "Music",
				"Videos", "Images", "Archives", "Documents"), AppHost.rows(menu.getListView()));
		List<String> titles = new ArrayList<>();
		// The titles of every dialog shown are collected, not only the top one, so both startup
		// dialogs are checked whatever their order.
		for (android.app.Dialog dialog : ShadowDialog.getShownDialogs())
			titles.add(String.valueOf(shadowOf(dialog).getTitle()));
		assertTrue(titles.containsAll(Arrays.asList("What's New", "License agreement")));
	}

	@Test
	public void refusedLicenceSendsKaAndTheServiceClosesManager() throws Exception {
		this.host = new AppHost(true);
		this.host.launch((String) null);
		this.host.run(300);
		// Agree on the first prompt leaves the manager open. Close on the next one must finish it
		// and toast the failure text.
		this.host.step("click:Agree");
		assertFalse(this.host.manager.isFinishing());
		this.host.step("click:Close");
		assertTrue(this.host.manager.isFinishing());
		assertEquals("License check failed. The app will close.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void addUrlAddsTheDownloadOrToastsOnAnInvalidUrl() throws Exception {
		DownloadManager dm = launch();
		this.host.step("menu:mnu_add_url_downloads");
		// Text that is not a URL is refused with a toast and adds nothing. A valid URL with "Just
		// add" then OK adds one row that has not been started.
		this.host.step("type:not a url");
		this.host.step("click:OK");
		assertEquals("Invalid URL", ShadowToast.getTextOfLatestToast());
		assertEquals(0, dm.getAllDownloads().length);
		this.host.step("menu:mnu_add_url_downloads");
		this.host.step("type:http://127.0.0.1:9/files/report.pdf");
		this.host.step("click:Just add");
		this.host.step("click:OK");
		assertEquals(Arrays.asList("R | 01 | report.pdf | Ready | Ready to start"), rows());
	}

	@Test
	public void urlSharedOrOpenedFromAnotherAppOpensAddUrl() throws Exception {
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
				.putExtra(Intent.EXTRA_TEXT, "http://127.0.0.1:9/shared.zip");
		// Two ways in are covered: ACTION_SEND carrying the URL as text, and ACTION_VIEW carrying
		// an ftp URI. Each gets a fresh host.
		for (Intent intent : new Intent[] { send, new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("ftp://127.0.0.1:9/a.iso")) }) {
			this.host = new AppHost(false);
			// The flags are written before launch, and commit writes them at once, so the startup
			// dialogs stay away and Add URL is the top dialog.
			app().getSharedPreferences("AppFeatures", 0).edit().putBoolean("dontshowagain", true)
					.putBoolean("hasagreed", true).commit();
			this.host.launch(intent);
			this.host.run(300);
			String url = intent == send ? "http://127.0.0.1:9/shared.zip" : "ftp://127.0.0.1:9/a.iso";
			assertTrue(dialogTexts().containsAll(Arrays.asList("Add URL", url)));
		}
	}

	@Test
	public void sideMenuSwitchesTheListAndSubtitle() throws Exception {
		DownloadManager dm = launch();
		finished(dm, "a.mp3");
		finished(dm, "b.zip");
		// home opens the sliding menu. Tapping Music must switch the subtitle and the list, and
		// close the menu.
		this.host.step("menu:home");
		this.host.step("tap:Music");
		assertEquals("Music", this.host.manager.getSupportActionBar().getSubtitle());
		assertFalse(this.host.manager.getSlidingMenu().isMenuShowing());
		assertEquals(1, rows().size());
		assertTrue(rows().get(0).contains("a.mp3"));
	}

	@Test
	public void pauseAllAsksOnlyWhenDownloadsAreActive() throws Exception {
		DownloadManager dm = launch();
		// With no downloads, pause-all asks nothing. A slow 300000-byte transfer then keeps one
		// download active long enough for the confirmation to appear.
		this.host.step("menu:mnu_pause_all_downloads");
		assertNull(AppHost.topDialog());
		this.server = new TestServer(300000);
		int id = dm.addNewDownloadFrom(this.server.url("/slow/a.zip"), "a.zip");
		dm.startDownload(id);
		this.host.step("menu:mnu_pause_all_downloads");
		this.host.step("click:Yes");
		assertEquals(988, dm.getStatusOf(id));
	}

	@Test
	public void clearFinishedToastsWhenNoneElseRemovesThem() throws Exception {
		DownloadManager dm = launch();
		this.host.step("menu:mnu_clear_downloads");
		assertEquals("No finished downloads to clear", ShadowToast.getTextOfLatestToast());
		finished(dm, "a.zip");
		// This download is added but never started, so clearing must remove only the finished one
		// and keep this row.
		int ready = dm.addNewDownloadFrom("http://127.0.0.1:9/b.zip", "b.zip");
		this.host.step("menu:mnu_clear_downloads");
		this.host.step("click:Yes");
		assertArrayEquals(new int[] { ready }, dm.getAllDownloads());
		assertEquals(1, rows().size());
	}

	@Test
	public void sortOrdersTheListAndGroupsItsSections() throws Exception {
		DownloadManager dm = launch();
		int b = finished(dm, "beta.zip");
		// alpha is added between two finished downloads and left unstarted, so the list mixes
		// statuses for the grouping checks below.
		int a = dm.addNewDownloadFrom("http://127.0.0.1:9/alpha.zip", "alpha.zip");
		int c = finished(dm, "gamma.zip");
		this.host.step("menu:mnu_sort_downloads");
		AlertDialog dialog = (AlertDialog) AppHost.topDialog();
		// The dialog's custom view holds a layout whose first two children are the spinners.
		// Selections 0 and 1 must produce the order c, b, a and save sortOrder 91.
		android.view.ViewGroup layout = (android.view.ViewGroup) ((android.view.ViewGroup) dialog.findViewById(android.R.id.custom)).getChildAt(0);
		((Spinner) layout.getChildAt(0)).setSelection(0);
		((Spinner) layout.getChildAt(1)).setSelection(1);
		this.host.step("click:OK");
		assertArrayEquals(new int[] { c, b, a }, dm.getAllDownloads());
		assertEquals(91, new app.core.AppSettings(app()).sortOrder);
		// A new adapter for list 1332L reads the current order. Its sections are the initials of
		// the names in order: gamma, beta, alpha give G, B, A.
		DownloadListAdapter adapter = new DownloadListAdapter(this.host.manager, 1332L);
		assertArrayEquals(new Object[] { "G", "B", "A" }, adapter.getSections());
		dm.setSortOrder(877, 90);
		adapter.refresh();
		assertArrayEquals(new Object[] { "Ready", "Finished" }, adapter.getSections());
		// Under order 877 the Ready item comes first, so position 1 is the first finished row and
		// belongs to section 1, "Finished".
		assertEquals(1, adapter.getSectionForPosition(1));
		// A status that changes before the next reload has no section yet.
		dm.startDownload(a);
		android.view.View header = adapter.getHeaderView(adapter.indexOfId(a), null, new ListView(app()));
		assertEquals("00", ((android.widget.TextView) header.findViewById(R.id.txtNoOfItems)).getText().toString());
		dm.setSortOrder(879, 90);
		adapter.refresh();
		assertEquals(5, adapter.getSections().length);
		// In a status list, grouping by status falls back to initials.
		dm.setSortOrder(877, 90);
		// List 11988L holds only the two finished downloads, beta and gamma.
		DownloadListAdapter finishedList = new DownloadListAdapter(this.host.manager, 11988L);
		assertArrayEquals(new Object[] { "B", "G" }, finishedList.getSections());
	}

	@Test
	public void savedSortOrderReachesTheEngineAtStart() throws Exception {
		DownloadManager dm = launch();
		int b = dm.addNewDownloadFrom("http://127.0.0.1:9/b.zip", "b.zip");
		int a = dm.addNewDownloadFrom("http://127.0.0.1:9/a.mp3", "a.mp3");
		int c = dm.addNewDownloadFrom("http://127.0.0.1:9/c.jpg", "c.jpg");
		// The downloads were added as b, a, c but are listed as a, b, c under the default order.
		assertArrayEquals(new int[] { a, b, c }, dm.getAllDownloads());
		dm.setSortOrder(876, 91);
		// The order is saved through setSortOrder only. The new launch must hand it to whichever
		// instance it returns, giving c, b, a.
		dm = launch();
		assertArrayEquals(new int[] { c, b, a }, dm.getAllDownloads());
	}

	@Test
	public void deleteYesRemovesFileAndRecordNoOnlyTheRecord() throws Exception {
		DownloadManager dm = launch();
		int keep = finished(dm, "keep.zip");
		int gone = finished(dm, "gone.zip");
		// The paths are read first because the records are gone once they are deleted.
		String keptPath = dm.getFilePathOf(keep), gonePath = dm.getFilePathOf(gone);
		this.host.step("longtap:keep.zip");
		this.host.step("action:mnu_delete");
		// No on the delete prompt removes only the record and keeps the file. Yes below removes
		// both.
		this.host.step("click:No");
		this.host.step("longtap:gone.zip");
		this.host.step("action:mnu_delete");
		this.host.step("click:Yes");
		assertEquals(0, dm.getAllDownloads().length);
		assertTrue(new File(keptPath).exists());
		assertFalse(new File(gonePath).exists());
		assertTrue(rows().isEmpty());
	}

	@Test
	public void longPressOffersTheActionThatFitsTheStatus() throws Exception {
		DownloadManager dm = launch();
		int id = dm.addNewDownloadFrom("http://127.0.0.1:9/a.zip", "a.zip");
		// run(100) lets the new row reach the list before the long press looks for it.
		this.host.run(100);
		this.host.step("longtap:a.zip");
		// For a download that has only been added, Start is the one visible action; Pause and Open
		// stay hidden.
		android.view.Menu menu = this.host.actionMode().getMenu();
		assertTrue(menu.findItem(R.id.mnu_start).isVisible());
		assertFalse(menu.findItem(R.id.mnu_pause).isVisible());
		assertFalse(menu.findItem(R.id.mnu_open).isVisible());
		this.host.step("action:mnu_start");
		assertTrue(waitFor(() -> dm.getStatusOf(id) == 989));
	}

	@Test
	public void menuOpensAboutSettingsFeedbackAndUpgrade() throws Exception {
		launch();
		this.host.step("menu:mnu_about");
		// Item 1 of the About dialog's texts is the version line, and more lines follow after the
		// newline.
		assertTrue(dialogTexts().get(1).startsWith("Version 1.0\n"));
		this.host.step("click:Close");
		this.host.step("menu:mnu_settings");
		// getNextStartedActivity takes the started intents in order, so each menu step is checked
		// right after it runs.
		assertEquals(Preferences.class.getName(),
				shadowOf(this.host.manager).getNextStartedActivity().getComponent().getClassName());
		this.host.step("menu:mnu_feedback");
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(this.host.manager).getNextStartedActivity().getAction());
		this.host.step("menu:mnu_upgrade");
		this.host.step("click:Yes");
		assertEquals("market://details?id=com.example.gandrogetpro",
				shadowOf(this.host.manager).getNextStartedActivity().getDataString());
	}

	@Test
	public void backClosesTheMenuThenLeavesOnASecondPress() throws Exception {
		launch();
		this.host.step("menu:home");
		// The first back only closes the menu. The second toasts and stays. The third finishes.
		this.host.step("back");
		assertFalse(this.host.manager.getSlidingMenu().isMenuShowing());
		assertFalse(this.host.manager.isFinishing());
		this.host.step("back");
		assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast());
		assertFalse(this.host.manager.isFinishing());
		this.host.step("back");
		assertTrue(this.host.manager.isFinishing());
	}

	@Test
	public void shutdownStopsTheServiceAndCloses() throws Exception {
		launch();
		this.host.step("menu:mnu_shutdown");
		assertTrue(this.host.manager.isFinishing());
		// After shutdown the service no longer appears in the host's map of running services.
		assertFalse(this.host.services.containsKey(AndroGETService.class.getName()));
	}

	@Test
	public void serviceRestartedWithANullIntentStaysSticky() throws Exception {
		launch();
		// A null intent is what the system passes when it restarts a sticky service. The service
		// must ask to stay sticky again.
		assertEquals(android.app.Service.START_STICKY, AndroGETService.getInstance().onStartCommand(null, 0, 2));
	}

	@Test
	public void seventhLaunchAsksToRate() throws Exception {
		// With six launches already recorded, this launch is the seventh, and the rating dialog
		// must show its three choices.
		app().getSharedPreferences("apprater", 0).edit().putLong("launch_count", 6).commit();
		launch();
		assertTrue(dialogTexts().containsAll(Arrays.asList("Rate this app", "Rate", "Not now", "No, thanks")));
	}
}
