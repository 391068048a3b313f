/*
 * Tests how site logins are added, edited, removed and cleared through the settings screens, how
 * Add URL saves a URL's embedded login and offers it again, and how the credential store itself
 * behaves. Each test builds a fresh AppHost first, which resets the store's singleton, so
 * CredentialStore.getInstance called afterwards returns a store that holds no earlier test's
 * logins. UI tests drive the app with AppHost.step strings and then check the store directly.
 */
package app.core;

import static com.weltavio.androget.AppHost.app;
import static com.weltavio.androget.AppHost.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.SparseArray;

import com.weltavio.androget.AppHost;
import com.weltavio.androget.TestServer;
import com.weltavio.androget.model.DownloadManager;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Site logins: the settings screens, Add URL, and the store's rules. */
@RunWith(RobolectricTestRunner.class)
public class CredentialsTest {
	/**
	 * Set by openSettings or the test itself; step calls need it, so it must be assigned before
	 * any of them.
	 */
	AppHost host;

	/**
	 * Order matters: the host must exist and launch before the settings menu is clicked, and
	 * "open" builds the activity that click started, so later steps act on the settings screen
	 * rather than Manager.
	 */
	CredentialStore openSettings() throws Exception {
		this.host = new AppHost(false);
		this.host.launchAgain();
		this.host.step("menu:mnu_settings");
		this.host.step("open");
		return CredentialStore.getInstance(app());
	}

	/**
	 * The shape the tests compare store rows against: site, user and password in that order, as a
	 * List so assertEquals compares element by element.
	 */
	static ArrayList<String> login(String site, String user, String password) {
		return new ArrayList<>(Arrays.asList(site, user, password));
	}

	@Test
	public void loginsAreAddedEditedAndRemovedInSettings() throws Exception {
		CredentialStore store = openSettings();
		// Steps are split on ';', and the type step's '|' fills the screen's text fields in order:
		// site, user, password.
		for (String step : "tap:Manage logins;click:Add;type:example.com|ann|secret;click:Save".split(";"))
			this.host.step(step);
		assertEquals(login("http://example.com:80", "ann", "secret"), store.getAll().valueAt(0));
		// "8o" is not a number, so the save must be refused with a toast and leave the store at
		// one login.
		for (String step : "tap:Manage logins;click:Add;type:example.com:8o|cat|pw;click:Save".split(";"))
			this.host.step(step);
		assertEquals("Invalid URL", ShadowToast.getTextOfLatestToast());
		assertEquals(1, store.getAll().size());
		// Editing replaces the row in place: the count stays at 1 and the site, user and password
		// all change.
		for (String step : "tap:Manage logins;longtap:ann;tap:Edit;type:example.com:8080|bob|pw;click:Save".split(";"))
			this.host.step(step);
		assertEquals(1, store.getAll().size());
		assertEquals(login("http://example.com:8080", "bob", "pw"), store.getAll().valueAt(0));
		for (String step : "longtap:bob;tap:Remove;click:Yes".split(";"))
			this.host.step(step);
		assertEquals(0, store.getAll().size());
	}

	@Test
	public void clearLoginsDeletesThemAll() throws Exception {
		CredentialStore store = openSettings();
		store.insert("http://a:80", "a", "1");
		store.insert("ftp://b:21", "b", "2");
		this.host.step("tap:Clear all logins");
		this.host.step("click:Yes");
		assertEquals(0, store.getAll().size());
	}

	@Test
	public void addUrlSavesTheUrlsLoginAndOffersSavedOnes() throws Exception {
		// The try block closes the server even when an assertion fails.
		try (TestServer server = new TestServer(1000)) {
			this.host = new AppHost(false);
			this.host.launchAgain();
			DownloadManager dm = DownloadManager.getInstance();
			String url = server.url("/secret/a.zip?v=1");
			this.host.step("menu:mnu_add_url_downloads");
			this.host.step("type:" + url.replace("://", "://user:pass@"));
			this.host.step("click:OK");
			int first = dm.getAllDownloads()[0];
			assertEquals(url, dm.getUrlOf(first));
			assertTrue(waitFor(() -> dm.getStatusOf(first) == 992));
			// The login is filed under the URL's origin, not under the full path and query.
			SparseArray<ArrayList<String>> saved = CredentialStore.getInstance(app()).findBySite(UrlUtils.getOrigin(url));
			assertEquals(login(UrlUtils.getOrigin(url), "user", "pass"), saved.valueAt(0));
			this.host.step("menu:mnu_add_url_downloads");
			this.host.step("type:" + server.url("/secret/b.zip"));
			this.host.step("click:OK");
			// The second URL has the same origin and no login, so the app is expected to offer the
			// saved one; tapping the row that shows "user" picks it.
			this.host.step("tap:user");
			int second = dm.getAllDownloads()[1];
			assertTrue(waitFor(() -> dm.getStatusOf(second) == 992));
		}
	}

	@Test
	public void storeRules() throws Exception {
		// Only resets the statics; no activity is launched, because the store is used directly.
		new AppHost(false);
		CredentialStore store = CredentialStore.getInstance(app());
		assertTrue(store.insert("http://host:80", "u", "p"));
		int id = store.getAll().keyAt(0);
		// An id one past the only row exists nowhere, so update and delete report false instead of
		// changing anything.
		assertFalse(store.update(id + 1, "http://host:80", "x", "y"));
		assertFalse(store.delete(id + 1));
		// findBySite matches the whole origin: a different port or scheme on the same host finds
		// nothing.
		assertEquals(0, store.findBySite("http://host:8080").size());
		assertEquals(0, store.findBySite("https://host:80").size());
		assertEquals(1, store.findBySite("http://host:80").size());
		assertTrue(store.update(id, "http://host:80", "x", "y"));
		// The result is keyed by row id, so get(id) reaches the updated row.
		assertEquals(login("http://host:80", "x", "y"), store.findBySite("http://host:80").get(id));
		store.insert("ftp://other:21", "v", "q");
		store.deleteAll();
		assertEquals(0, store.getAll().size());
		assertTrue(store.delete(id) == false);
	}
}
