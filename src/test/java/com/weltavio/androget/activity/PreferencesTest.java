/*
 * Tests the settings screen and the service's notifications. Each test starts from a relaunched
 * Manager and the shared DownloadManager. Settings are changed through UI steps and saved; the
 * test then checks that DownloadManager, the stored preferences or the notification manager
 * reflect the change. Notifications are read through Robolectric's shadow of the system
 * NotificationManager.
 */
package com.weltavio.androget.activity;

import static com.weltavio.androget.AppHost.app;
import static com.weltavio.androget.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.preference.PreferenceManager;

import com.weltavio.androget.AppHost;
import com.weltavio.androget.TestServer;
import com.weltavio.androget.model.DownloadManager;
import com.weltavio.gandrogetpro.R;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

/** The settings screen, the download folder and the notifications. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {
	AppHost host;
	DownloadManager dm;

	@Before
	public void setUp() throws Exception {
		this.host = new AppHost(false);
		this.host.launchAgain();
		this.dm = DownloadManager.getInstance();
	}

	void steps(String steps) throws Exception {
		// The string is split on ";" without trimming, so steps must be written with no spaces
		// around the separator.
		for (String step : steps.split(";"))
			this.host.step(step);
	}

	ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE));
	}

	static String textOf(Notification notification) {
		// String.valueOf turns a missing text into "null", so an assert fails on the value instead
		// of throwing.
		return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT));
	}

	@Test
	public void saveAppliesTheSettingsToTheEngine() throws Exception {
		// Concurrent downloads is set to 1 and saved; the settings activity then toasts and
		// finishes.
		steps("menu:mnu_settings;open;tap:Concurrent downloads;tap:1;menu:Save");
		assertEquals("Settings saved", ShadowToast.getTextOfLatestToast());
		assertTrue(this.host.activity.isFinishing());
		try (TestServer server = new TestServer(300000)) {
			int first = this.dm.addNewDownloadFrom(server.url("/slow/a.zip"), "a.zip");
			int second = this.dm.addNewDownloadFrom(server.url("/slow/b.zip"), "b.zip");
			this.dm.startDownload(first);
			this.dm.startDownload(second);
			// With one slot, the second download waits at 993 while the slow first one runs.
			// pauseAllActive stops it before the server closes.
			assertEquals(993, this.dm.getStatusOf(second));
			this.dm.pauseAllActive();
		}
	}

	@Test
	public void downloadFolderIsPickedAndAnInvalidOneRefused() throws Exception {
		// The expected folder is Music under the current download folder. The steps go into Music,
		// up with "..", back in, and confirm twice.
		String music = this.dm.settings.downloadDir + "/Music";
		steps("menu:mnu_settings;open;tap:Download folder;click:Browse;tap:Music;tap:..;tap:Music;click:OK;click:OK");
		assertEquals(music, PreferenceManager.getDefaultSharedPreferences(app()).getString("df", null));
		// A path that does not exist is refused with a toast, and the stored "df" value stays at
		// Music.
		steps("tap:Download folder;type:/no/such/folder;click:OK");
		assertEquals("Invalid folder", ShadowToast.getTextOfLatestToast());
		assertEquals(music, PreferenceManager.getDefaultSharedPreferences(app()).getString("df", null));
		steps("menu:Save");
		try (TestServer server = new TestServer(1000)) {
			int id = this.dm.addNewDownloadFrom(server.url("/files/a.dat"), "a.dat");
			this.dm.startDownload(id);
			// Only after Save does a new download land in the chosen folder.
			assertTrue(waitFor(() -> this.dm.getStatusOf(id) == 992));
			assertTrue(new File(music + "/a.dat").exists());
		}
	}

	@Test
	public void ongoingNotificationShowsUntilNotificationsAreTurnedOff() throws Exception {
		// The ongoing notification is keyed by the service's name resource id. The test waits
		// because the service posts it after launch.
		assertTrue(waitFor(() -> notifications().getNotification(R.string.app_service_name) != null));
		Notification ongoing = notifications().getNotification(R.string.app_service_name);
		assertEquals("Service is running (0 active)", textOf(ongoing));
		// The ongoing flag is what keeps the notification from being swiped away.
		assertTrue((ongoing.flags & Notification.FLAG_ONGOING_EVENT) != 0);
		steps("menu:mnu_settings;open;tap:Show notifications;menu:Save");
		assertEquals(0, notifications().size());
		// After 3.5 s there must still be no notifications, so the service does not post the
		// ongoing one again after the setting is turned off.
		this.host.run(3500);
		assertEquals(0, notifications().size());
	}

	@Test
	public void finishedAndFailedDownloadsAreNotified() throws Exception {
		try (TestServer server = new TestServer(1000)) {
			int done = this.dm.addNewDownloadFrom(server.url("/files/a.bin"), "a.bin");
			// TestServer answers /missing/ with 404, so this download fails. Notifications for
			// single downloads are keyed by download id.
			int failed = this.dm.addNewDownloadFrom(server.url("/missing/b.bin"), "b.bin");
			this.dm.startDownload(done);
			this.dm.startDownload(failed);
			assertTrue(waitFor(() -> notifications().getNotification(done) != null
					&& notifications().getNotification(failed) != null));
			assertEquals("Download finished", textOf(notifications().getNotification(done)));
			assertEquals("Download failed", textOf(notifications().getNotification(failed)));
		}
	}
}
