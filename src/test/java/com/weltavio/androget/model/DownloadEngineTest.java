/*
 * Tests the download engine against a local TestServer, and one case against a fake FTP server.
 * Each download manager comes from building and creating AndroGETService, as the app does. Tests
 * change settings, call applySettings, add and start downloads, then poll statuses with waitFor
 * and compare the saved file with the server's bytes. Every service created is destroyed after the
 * test, and active transfers are paused before the server closes.
 */
package com.weltavio.androget.model;

import static com.weltavio.androget.AppHost.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.weltavio.androget.AndroGETService;
import com.weltavio.androget.AppHost;
import com.weltavio.androget.TestServer;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockftpserver.fake.FakeFtpServer;
import org.mockftpserver.fake.UserAccount;
import org.mockftpserver.fake.filesystem.FileEntry;
import org.mockftpserver.fake.filesystem.UnixFakeFileSystem;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/** The download engine, through DownloadManager as AndroGETService creates it. */
@RunWith(RobolectricTestRunner.class)
public class DownloadEngineTest {
	TestServer server;
	DownloadManager dm;
	/**
	 * Every service built is kept so tearDown can destroy each one, including the one replaced in
	 * recordsOutliveARestart.
	 */
	final ArrayList<ServiceController<AndroGETService>> services = new ArrayList<>();

	DownloadManager createService() {
		this.services.add(Robolectric.buildService(AndroGETService.class).create());
		// The manager is read from the service just created, so each call yields that service's
		// own manager.
		return this.services.get(this.services.size() - 1).get().downloadManager;
	}

	@Before
	public void setUp() throws Exception {
		new AppHost(false);
		this.server = new TestServer(300000);
		this.dm = createService();
	}

	@After
	public void tearDown() {
		// Pausing first keeps transfers from running into the closed server.
		this.dm.pauseAllActive();
		this.server.close();
		for (ServiceController<AndroGETService> service : this.services)
			service.destroy();
	}

	byte[] fileOf(int id) throws Exception {
		return Files.readAllBytes(new File(this.dm.getFilePathOf(id)).toPath());
	}

	int add(String path) {
		// The name is the path's last segment: "/redirect/song.mp3" gives "song.mp3".
		return this.dm.addNewDownloadFrom(this.server.url(path), path.substring(path.lastIndexOf('/') + 1));
	}

	@Test
	public void downloadsIntoItsCategoryFolder() throws Exception {
		// Status 991 is expected after adding and before starting. The redirect must be followed
		// to /files/, and an .mp3 must land in the Music folder.
		int id = add("/redirect/song.mp3");
		assertEquals(991, this.dm.getStatusOf(id));
		assertTrue(this.dm.startDownload(id));
		assertTrue(waitFor(() -> this.dm.getStatusOf(id) == 992));
		assertArrayEquals(this.server.data, fileOf(id));
		assertTrue(this.dm.getFilePathOf(id).endsWith("/Music/song.mp3"));
		assertEquals(100f, this.dm.getPercentOf(id), 0);
		assertEquals(300000, this.dm.getSizeOf(id));
		// A mailto URL is refused with -1 instead of an id.
		assertEquals(-1, this.dm.addNewDownloadFrom("mailto:someone@example.com", "x"));
	}

	@Test
	public void segmentedDownloadJoinsItsParts() throws Exception {
		// Settings only reach the engine through applySettings, so each test that changes them
		// calls it before adding downloads.
		this.dm.settings.segmentCount = 3;
		this.dm.applySettings();
		int id = add("/files/movie.mp4");
		this.dm.startDownload(id);
		assertTrue(waitFor(() -> this.dm.getStatusOf(id) == 992));
		assertArrayEquals(this.server.data, fileOf(id));
		// For three segments the test expects exactly four ranged requests. It also expects the
		// temp path to be gone once the parts are joined.
		assertEquals(4, this.server.rangeRequests.get());
		assertFalse(new File(this.dm.getFileTempPathOf(id)).exists());
	}

	@Test
	public void pauseKeepsBytesAndResumeGoesOnFromThem() throws Exception {
		int id = add("/slow/a.zip");
		this.dm.startDownload(id);
		// Waiting for more than 20000 bytes on disk ensures the pause happens mid-transfer. A
		// second pause returns false.
		assertTrue(waitFor(() -> new File(this.dm.getFilePathOf(id)).length() > 20000));
		assertTrue(this.dm.pauseDownload(id));
		assertEquals(988, this.dm.getStatusOf(id));
		assertFalse(this.dm.pauseDownload(id));
		// The kept length is read only after the status message clears, so it does not move during
		// the check.
		assertTrue(waitFor(() -> this.dm.getStatusMessageOf(id).isEmpty()));
		long kept = new File(this.dm.getFilePathOf(id)).length();
		assertTrue(this.dm.resumeDownload(id));
		assertTrue(waitFor(() -> this.dm.getStatusOf(id) == 992));
		// The resume must ask for a range starting exactly at the kept length. If 24576 bytes were
		// kept, lastRangeFrom is 24576.
		assertEquals(kept, this.server.lastRangeFrom);
		assertArrayEquals(this.server.data, fileOf(id));
	}

	@Test
	public void oneSlotQueuesTheNextDownload() throws Exception {
		// With one connection, the slow first download holds the slot at 987 and the second waits
		// at 993. Queuing the third must let both run after the first.
		this.dm.settings.connectionCount = 1;
		this.dm.applySettings();
		int first = add("/slow/one.zip"), second = add("/files/two.zip"), third = add("/files/three.zip");
		this.dm.startDownload(first);
		this.dm.startDownload(second);
		assertEquals(987, this.dm.getStatusOf(first));
		assertEquals(993, this.dm.getStatusOf(second));
		assertTrue(this.dm.queueDownload(third));
		assertTrue(waitFor(() -> this.dm.getStatusOf(second) == 992 && this.dm.getStatusOf(third) == 992));
		assertEquals(992, this.dm.getStatusOf(first));
	}

	@Test
	public void failedTransferIsRetriedThenEndsInError() throws Exception {
		this.dm.settings.retryTimes = 2;
		this.dm.applySettings();
		int id = add("/missing/a.zip");
		this.dm.startDownload(id);
		assertTrue(waitFor(() -> this.dm.getStatusOf(id) == 989));
		// Two retries plus the first try make three requests, all answered 404. resumeDownload is
		// refused after the error, while retryDownload runs the download again.
		assertEquals(3, this.server.requests.get());
		assertTrue(this.dm.getStatusMessageOf(id).contains("404"));
		assertFalse(this.dm.resumeDownload(id));
		assertTrue(this.dm.retryDownload(id));
		assertTrue(waitFor(() -> this.dm.getStatusOf(id) == 989));
	}

	@Test
	public void serverIgnoringRangeIsFetchedWithOneConnection() throws Exception {
		this.dm.settings.segmentCount = 4;
		this.dm.applySettings();
		int id = add("/noranges/b.zip");
		this.dm.startDownload(id);
		assertTrue(waitFor(() -> this.dm.getStatusOf(id) == 992));
		assertArrayEquals(this.server.data, fileOf(id));
		// The server ignores Range, so four segments fall back to one connection. The test pins
		// two requests in total.
		assertEquals(2, this.server.requests.get());
	}

	@Test
	public void recordsOutliveARestart() throws Exception {
		int id = add("/slow/c.zip");
		this.dm.startDownload(id);
		assertTrue(waitFor(() -> new File(this.dm.getFilePathOf(id)).length() > 20000));
		DownloadManager before = this.dm;
		// Clearing the private static instance lets createService build a fresh manager from
		// stored records, as a new process would. The old manager's transfer is still running.
		Field instance = DownloadManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		this.dm = createService();
		assertArrayEquals(new int[] { id }, this.dm.getAllDownloads());
		assertEquals(988, this.dm.getStatusOf(id));
		assertEquals("c.zip", this.dm.getNameOf(id));
		assertEquals(this.server.url("/slow/c.zip"), this.dm.getUrlOf(id));
		assertEquals(300000, this.dm.getSizeOf(id));
		// The run of the app that died is stopped before this one goes on.
		before.pauseDownload(id);
		assertTrue(waitFor(() -> before.getStatusMessageOf(id).isEmpty()));
		assertTrue(this.dm.resumeDownload(id));
		assertTrue(waitFor(() -> this.dm.getStatusOf(id) == 992));
		assertArrayEquals(this.server.data, fileOf(id));
	}
	@Test
	public void ftpFetchesAnonymousAndLoginFilesAndNamesARefusedOne() throws Exception {
		FakeFtpServer ftp = new FakeFtpServer();
		// Port 0 picks a free control port, which getServerControlPort reports after start.
		ftp.setServerControlPort(0);
		// Anonymous logs in without a password. Both files belong to "user"; a.zip is readable by
		// all, b.zip only by its owner.
		UserAccount anonymous = new UserAccount("anonymous", null, "/");
		anonymous.setPasswordRequiredForLogin(false);
		ftp.addUserAccount(anonymous);
		ftp.addUserAccount(new UserAccount("user", "pass", "/"));
		UnixFakeFileSystem files = new UnixFakeFileSystem();
		for (String name : new String[] { "/a.zip", "/b.zip" }) {
			FileEntry file = new FileEntry(name);
			file.setContents(this.server.data);
			file.setOwner("user");
			file.setPermissionsFromString(name.equals("/a.zip") ? "rw-r--r--" : "rw-------");
			files.add(file);
		}
		ftp.setFileSystem(files);
		ftp.start();
		try {
			String base = "ftp://127.0.0.1:" + ftp.getServerControlPort();
			int open = this.dm.addNewDownloadFrom(base + "/a.zip", "a.zip");
			int login = this.dm.addNewDownloadWithAuthFrom(base + "/b.zip", "b.zip", "user", "pass");
			int refused = this.dm.addNewDownloadFrom(base + "/b.zip", "b(1).zip");
			for (int id : new int[] { open, login, refused })
				this.dm.startDownload(id);
			assertTrue(waitFor(() -> this.dm.getStatusOf(open) == 992 && this.dm.getStatusOf(login) == 992
					&& this.dm.getStatusOf(refused) == 989));
			assertArrayEquals(this.server.data, fileOf(open));
			assertArrayEquals(this.server.data, fileOf(login));
			// The anonymous fetch of b.zip must end in error with a message that names the file.
			// The message doubles as the assert text.
			assertTrue(this.dm.getStatusMessageOf(refused), this.dm.getStatusMessageOf(refused).contains("b.zip"));
		} finally {
			ftp.stop();
		}
	}
}
