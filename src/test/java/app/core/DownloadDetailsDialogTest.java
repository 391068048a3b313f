/*
 * Tests the details dialog of a download: the file size, type, URL, path and checksums it shows
 * for a finished file, the error row for a failed one, and the checksum checker reached by
 * clicking the MD5 value. setUp starts a fresh host and a local TestServer for every test, and
 * tearDown closes that server. Downloads go through the DownloadManager singleton and are awaited
 * with waitFor. Expected hashes are computed here from the server's data, so they do not depend on
 * the app's own hashing.
 */
package app.core;

import static com.weltavio.androget.AppHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import com.weltavio.androget.AppHost;
import com.weltavio.androget.TestServer;
import com.weltavio.androget.model.DownloadManager;
import com.weltavio.gandrogetpro.R;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The details dialog of a download and its checksum checker. */
@RunWith(RobolectricTestRunner.class)
public class DownloadDetailsDialogTest {
	AppHost host;
	DownloadManager dm;
	TestServer server;

	@Before
	public void setUp() throws Exception {
		this.host = new AppHost(false);
		this.host.launchAgain();
		this.dm = DownloadManager.getInstance();
		// Closed in tearDown after every test, so each test gets its own server.
		this.server = new TestServer(5000);
	}

	@After
	public void tearDown() {
		this.server.close();
	}

	int download(String path) throws Exception {
		// The file name is the text after the last '/': "/files/report.pdf" gives "report.pdf",
		// the name later tapped in the list.
		int id = this.dm.addNewDownloadFrom(this.server.url(path), path.substring(path.lastIndexOf('/') + 1));
		this.dm.startDownload(id);
		// Waits for either status 992 or 989, so the same helper also serves the test whose path
		// the server answers with 404.
		assertTrue(waitFor(() -> this.dm.getStatusOf(id) == 992 || this.dm.getStatusOf(id) == 989));
		return id;
	}

	View details(String name) throws Exception {
		this.host.step("tap:" + name);
		// Reads from whichever dialog is on top after the tap, so an earlier dialog must be
		// dismissed first or its views are returned.
		return AppHost.topDialog().getWindow().getDecorView();
	}

	static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	String hex(String algorithm) throws Exception {
		// BigInteger(1, …) reads the digest as a positive number and drops leading zero bytes; the
		// "%032x" or "%040x" pattern pads them back, so the string always has 32 digits for MD5
		// (16 bytes) or 40 for SHA-1 (20 bytes), in lower case.
		return String.format("%0" + ("MD5".equals(algorithm) ? 32 : 40) + "x",
				new BigInteger(1, MessageDigest.getInstance(algorithm).digest(this.server.data)));
	}

	@Test
	public void finishedDownloadShowsItsFileAndChecksums() throws Exception {
		download("/files/report.pdf");
		View view = details("report.pdf");
		// 4.88 is 5000 / 1024 = 4.8828… rounded to two places.
		assertEquals("4.88 KB", text(view, R.id.txtFileSize));
		assertEquals("Document", text(view, R.id.txtFileType));
		assertEquals(this.server.url("/files/report.pdf"), text(view, R.id.txtFileURL));
		assertTrue(text(view, R.id.txtFilePath).endsWith("/Documents/report.pdf"));
		// The SHA-1 field fills in asynchronously, so the test waits for its full 40 digits before
		// comparing either hash.
		assertTrue(waitFor(() -> text(view, R.id.txtSHA1Checksum).length() == 40));
		assertEquals(hex("MD5"), text(view, R.id.txtMD5Checksum));
		assertEquals(hex("SHA-1"), text(view, R.id.txtSHA1Checksum));
		assertEquals(View.GONE, view.findViewById(R.id.errorRow).getVisibility());
	}

	@Test
	public void failedDownloadShowsTheEnginesMessageAndNoDefaultPort() throws Exception {
		int id = download("/missing/a.zip");
		View view = details("a.zip");
		assertEquals(View.VISIBLE, view.findViewById(R.id.errorRow).getVisibility());
		assertEquals(this.dm.getStatusMessageOf(id), text(view, R.id.txtErrorMessage));
		assertTrue(text(view, R.id.txtErrorMessage).contains("404"));
		assertEquals(View.GONE, view.findViewById(R.id.checksumRow).getVisibility());
		// Port 80 is the default for http, so the dialog is expected to show the URL without it;
		// the download is only added and never started.
		this.dm.addNewDownloadFrom("http://127.0.0.1:80/b.zip", "b.zip");
		this.host.run(100);
		// Closes the first download's dialog, so the next tap reaches the downloads list
		// underneath.
		AppHost.topDialog().dismiss();
		assertEquals("http://127.0.0.1/b.zip", text(details("b.zip"), R.id.txtFileURL));
	}

	@Test
	public void checkerPassesRightMd5AndSha1AndFailsAWrongHash() throws Exception {
		download("/files/c.zip");
		// Three cases: an upper-case MD5 must still pass, the right SHA-1 must pass, and a SHA-1
		// value checked as MD5 must fail.
		for (String[] check : new String[][] { { "MD5", hex("MD5").toUpperCase(), "Passed" },
				{ "SHA-1", hex("SHA-1"), "Passed" }, { "MD5", hex("SHA-1"), "Failed" } }) {
			View view = details("c.zip");
			assertTrue(waitFor(() -> text(view, R.id.txtSHA1Checksum).length() == 40));
			// Clicking the shown MD5 value opens the checker dialog.
			this.host.step("click:" + hex("MD5"));
			View checker = AppHost.topDialog().getWindow().getDecorView();
			((Spinner) checker.findViewById(R.id.spHash)).setSelection(check[0].equals("MD5") ? 0 : 1);
			this.host.step("type:" + check[1]);
			this.host.step("click:Check");
			assertTrue(waitFor(() -> text(checker, R.id.lblStatus).equals(check[2])));
			// After a pass the button and hash field are disabled; after a failure they stay
			// enabled for another try.
			assertEquals(check[2].equals("Failed"), checker.findViewById(R.id.btnCheck).isEnabled());
			assertEquals(check[2].equals("Failed"), checker.findViewById(R.id.txtHash).isEnabled());
			AppHost.topDialog().dismiss();
		}
	}

	@Test
	public void sizeFallsBackToTheFileOnDisk() throws Exception {
		// Port 9 is only a target address here; the download is never started, so its size can
		// come only from the file written below.
		int id = this.dm.addNewDownloadFrom("http://127.0.0.1:9/d.dat", "d.dat");
		File file = new File(this.dm.getFilePathOf(id));
		// The download's folder may not exist yet; without mkdirs the FileOutputStream would
		// throw.
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(new byte[2048]);
		}
		this.host.run(100);
		View view = details("d.dat");
		// 2048 bytes is 2048 / 1024 = 2.00 KB.
		assertTrue(waitFor(() -> text(view, R.id.txtFileSize).equals("2.00 KB")));
	}
}
