/*
 * Tests extension discovery and URL dispatch. launch optionally installs the sample extension,
 * relaunches the app and waits until ExtensionMaster lists it. addUrl then enters a URL through
 * the Add URL dialog, and the test checks whether the app added the download itself or offered the
 * extension. One test drives the binder proxy and stub directly against the sample service, with
 * no activity involved.
 */
package com.weltavio.androget.extension;

import static com.weltavio.androget.AppHost.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.example.androget.extension.sample.SampleExtensionService;
import com.weltavio.androget.AppHost;
import com.weltavio.androget.model.DownloadManager;

import app.core.ActionScope;
import app.core.ExtensionInterface;
import app.core.ExtensionStub;
import app.core.ServiceConnector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Extensions: discovered by ExtensionMaster as the service starts it, and the URL dispatch. */
@RunWith(RobolectricTestRunner.class)
public class ExtensionMasterTest {
	AppHost host;

	DownloadManager launch(boolean install) throws Exception {
		this.host = new AppHost(false);
		if (install)
			AppHost.installSampleExtension();
		this.host.launchAgain();
		// The result of waitFor is ignored. Without an install the condition is true at once, so
		// nothing waits.
		AppHost.waitFor(() -> !install || ExtensionMaster.getExtensions().size() == 1);
		// run(100) lets the screen settle before steps are taken.
		this.host.run(100);
		return DownloadManager.getInstance();
	}

	void addUrl(String url) throws Exception {
		this.host.step("menu:mnu_add_url_downloads");
		this.host.step("type:" + url);
		this.host.step("click:OK");
	}

	@Test
	public void extensionIsDiscoveredAndSendsTheDownloadBack() throws Exception {
		DownloadManager dm = launch(true);
		ServiceConnector extension = (ServiceConnector) ExtensionMaster.getExtensions().get(0);
		assertEquals("Sample extension", extension.displayName);
		assertEquals(ActionScope.ITEM, extension.scope);
		addUrl("http://127.0.0.1:9/dir/movie.mp4?x=1");
		// Because the extension accepts this URL, OK adds nothing yet. Choosing the extension and
		// confirming makes it send the download back.
		assertEquals(0, dm.getAllDownloads().length);
		this.host.step("tap:Sample extension");
		this.host.step("click:OK");
		int id = dm.getAllDownloads()[0];
		// The name is the last path segment without the query, while the stored URL keeps the
		// query.
		assertEquals("movie.mp4", dm.getNameOf(id));
		assertEquals("http://127.0.0.1:9/dir/movie.mp4?x=1", dm.getUrlOf(id));
	}

	@Test
	public void proxyAndStubCarryCallsAcrossTheBinder() throws Exception {
		new AppHost(false);
		// Binding the sample service directly gives its binder without any activity.
		IBinder binder = Robolectric.buildService(SampleExtensionService.class).create().get().onBind(new Intent());
		// The proxy that asInterface gives for another process's binder.
		java.lang.reflect.Constructor<?> proxy = Class.forName("app.core.ExtensionProxy").getDeclaredConstructor(IBinder.class);
		proxy.setAccessible(true);
		ExtensionInterface remote = (ExtensionInterface) proxy.newInstance(binder);
		// An https URL is accepted, while an ftp URL and a null message are refused.
		assertTrue(remote.isSupported(new Message(804, "https://host/a.zip")));
		assertFalse(remote.isSupported(new Message(804, "ftp://host/a.zip")));
		assertFalse(remote.isSupported(null));
		remote.execute(new Message(804, "http://host/path/b.iso"));
		// execute leads the sample to start a service with the add-download action and the file
		// name from the path's last segment.
		Intent sent = shadowOf(app()).getNextStartedService();
		assertEquals("com.example.androget.ACTION_ADD_DOWNLOAD", sent.getAction());
		assertEquals("b.iso", sent.getStringExtra("filename"));
		assertNull(ExtensionStub.asInterface(null));
	}

	@Test
	public void disabledOrUnsupportedExtensionLeavesTheUrlToTheApp() throws Exception {
		DownloadManager dm = launch(true);
		addUrl("ftp://127.0.0.1:9/a.zip");
		assertEquals(1, dm.getAllDownloads().length);
		// An ftp URL is refused by the extension. Then the per-extension preference, keyed by
		// display name, is switched off, and after that the global extensionEnabled flag. Each
		// time the app adds the download itself, so the count grows by one.
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("Sample extension", false).commit();
		addUrl("http://127.0.0.1:9/b.zip");
		assertEquals(2, dm.getAllDownloads().length);
		PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean("Sample extension", true).commit();
		dm.settings.extensionEnabled = false;
		addUrl("http://127.0.0.1:9/c.zip");
		assertEquals(3, dm.getAllDownloads().length);
	}

	@Test
	public void withoutExtensionsTheMasterStopsItself() throws Exception {
		launch(false);
		// The host's services map holds a controller for the master. With nothing to manage, the
		// master must have stopped itself.
		assertTrue(shadowOf(this.host.services.get(ExtensionMaster.class.getName()).get()).isStoppedBySelf());
	}
}
