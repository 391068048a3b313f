/*
 * Holds every download as a Download record in an insertion-ordered map, mirrored row for row in
 * downloads.db, and moves records between statuses through the public commands. start, resume,
 * retry and queue go through request and launch, which either queue a record or start a Transfer
 * thread. The Transfer runs Part threads, polls them for progress, and calls ended, which records
 * the outcome and fills freed slots from the queue. Ids changed under the lock are collected in a
 * list and reported once it is released. init must come first, since it opens the database that
 * save and add use.
 */
package com.weltavio.androget.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

import com.weltavio.androget.activity.interfaces.IUIUpdater;

import app.core.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.Locale;

/**
 * The download engine behind DownloadManager. It keeps the download records (in an SQLite
 * database in the history folder), runs each started download on its own thread, in one or
 * several parts, and reports every change to its listener. The listener is never called while the
 * engine's lock is held.
 */
public class DownloadEngine {
	/**
	 * Status codes stored in the status column. QUEUED waits for a free connection slot, and
	 * UNKNOWN is what getStatus returns for an id that is not held.
	 */
	public static final int ACTIVE = 987, PAUSED = 988, ERROR = 989, READY = 991, FINISHED = 992, QUEUED = 993,
			UNKNOWN = 994;
	/**
	 * Type codes that typeOf derives from the name's extension; ids uses them as its type filter.
	 */
	public static final int VIDEO = 12, MUSIC = 13, ARCHIVE = 14, IMAGE = 15, OTHER = 16, DOCUMENT = 17;

	private final IUIUpdater listener;
	/**
	 * Keyed by id. Its insertion order is the list order when no sort field is set, and
	 * startQueued walks it in that order, so the oldest queued download starts first.
	 */
	private final LinkedHashMap<Integer, Download> downloads = new LinkedHashMap<Integer, Download>();
	private SQLiteDatabase db;
	/**
	 * 0 means no sorting; init overwrites it only with a non-zero sortBy.
	 */
	private int sortField = 0;
	private int sortOrder = 90;

	/**
	 * Written by setSettings and copied by Transfer's constructor, so a change reaches only runs
	 * launched later.
	 */
	int ioTimeout, connectionCount, bufferSize, proxyPort, segmentCount, retryTimes;
	String proxyHost, tempPath, outputPath;
	boolean noSeparator, notifyOnStart, notifyOnConnect, notifyOnFailure, notifyOnComplete;

	/** One download record; downloaded and speed are updated by its transfer. */
	static class Download {
		/**
		 * parts is 0 until the first run decides it, the part count while parts are on disk, and 1
		 * for a single or joined file.
		 */
		int id, status = READY, parts;
		String url, name, login, password, path, tempPath, message = "";
		/**
		 * -1 until a server reports a length.
		 */
		long size = -1;
		/**
		 * volatile because transfer threads write these while getters read them outside the lock.
		 */
		volatile long downloaded, speed;
		/**
		 * Non-null only until the run calls ended; a resume before that hands it to the new
		 * Transfer as previous.
		 */
		Transfer transfer;
	}

	public DownloadEngine(IUIUpdater listener) {
		this.listener = listener;
	}

	/**
	 * Applies the settings and loads the records kept in historyPath. A download that was active
	 * or queued when the app ended comes back paused.
	 */
	public void init(int sortBy, int ioMode, int connectionCount, int ioBufferSize, String proxyHost,
			int proxyPort, int segmentCount, int retryTimes, boolean notifyOnStart, boolean notifyOnConnect,
			boolean notifyOnFailure, boolean notifyOnComplete, String tempPath, String outputPath,
			String historyPath, boolean noSeparator) {
		setSettings(ioMode, connectionCount, ioBufferSize, proxyHost, proxyPort, segmentCount, retryTimes,
				notifyOnStart, notifyOnConnect, notifyOnFailure, notifyOnComplete, tempPath, outputPath, noSeparator);
		synchronized (this) {
			if (sortBy != 0)
				this.sortField = sortBy;
			// The table is created on first use, so an empty history folder yields an empty list.
			this.db = SQLiteDatabase.openOrCreateDatabase(new File(historyPath, "downloads.db"), null);
			this.db.execSQL("CREATE TABLE IF NOT EXISTS downloads (id INTEGER PRIMARY KEY, url TEXT, name TEXT, "
					+ "login TEXT, password TEXT, status INTEGER, message TEXT, size INTEGER, path TEXT, "
					+ "temp TEXT, parts INTEGER)");
			Cursor c = this.db.rawQuery("SELECT id, url, name, login, password, status, message, size, path, temp, "
					+ "parts FROM downloads ORDER BY id", null);
			try {
				while (c.moveToNext()) {
					Download d = new Download();
					d.id = c.getInt(0);
					d.url = c.getString(1);
					d.name = c.getString(2);
					d.login = c.getString(3);
					d.password = c.getString(4);
					d.status = c.getInt(5);
					d.message = c.getString(6);
					d.size = c.getLong(7);
					d.path = c.getString(8);
					d.tempPath = c.getString(9);
					d.parts = c.getInt(10);
					// Clearing the message drops text such as "Stopping" left by the ended run.
					if (d.status == ACTIVE || d.status == QUEUED) {
						d.status = PAUSED;
						d.message = "";
					}
					// Other records count the bytes already on disk, so percentages survive a
					// restart; for example, three part files of 100 bytes give downloaded 300.
					d.downloaded = d.status == FINISHED ? d.size : bytesOnDisk(d);
					this.downloads.put(d.id, d);
				}
			} finally {
				c.close();
			}
		}
	}

	/** Applies to the downloads that start afterwards. */
	public synchronized void setSettings(int ioMode, int connectionCount, int ioBufferSize, String proxyHost,
			int proxyPort, int segmentCount, int retryTimes, boolean notifyOnStart, boolean notifyOnConnect,
			boolean notifyOnFailure, boolean notifyOnComplete, String tempPath, String outputPath,
			boolean noSeparator) {
		// ioMode is taken as seconds: 30 gives 30000 ms for both the connect and read timeouts,
		// and 0 gives no timeout.
		this.ioTimeout = ioMode * 1000;
		// Lower bounds keep at least one slot, a 1024-byte buffer and one part; for example, a
		// buffer size of 0 becomes 1024.
		this.connectionCount = Math.max(1, connectionCount);
		this.bufferSize = Math.max(1024, ioBufferSize);
		this.proxyHost = proxyHost;
		this.proxyPort = proxyPort;
		this.segmentCount = Math.max(1, segmentCount);
		// Not clamped; a negative count acts like 0, because attempt >= retryTimes already holds
		// on the first error.
		this.retryTimes = retryTimes;
		this.notifyOnStart = notifyOnStart;
		this.notifyOnConnect = notifyOnConnect;
		this.notifyOnFailure = notifyOnFailure;
		this.notifyOnComplete = notifyOnComplete;
		this.tempPath = tempPath;
		this.outputPath = outputPath;
		this.noSeparator = noSeparator;
	}

	/** field 876 name, 877 status, 879 size; order 90 ascending, 91 descending. */
	public synchronized void sort(int field, int order) {
		this.sortField = field;
		this.sortOrder = order;
	}

	private static long bytesOnDisk(Download d) {
		// Parts still on disk are summed from the files part0 to partN-1 under tempPath; otherwise
		// the file at path is measured, and a missing file counts as 0.
		if (d.parts > 1) {
			long sum = 0;
			for (int i = 0; i < d.parts; i++)
				sum += new File(d.tempPath, "part" + i).length();
			return sum;
		}
		return d.path == null ? 0 : new File(d.path).length();
	}

	static int typeOf(String name) {
		// The extension is lower-cased with Locale.US, so names that differ only in the case of
		// the extension get the same type. The lists are tried in order, and the first hit wins.
		String ext = FileUtils.getFileExtension(name).toLowerCase(Locale.US);
		if (Arrays.asList(FileUtils.videoExtensions).contains(ext))
			return VIDEO;
		if (Arrays.asList(FileUtils.audioExtensions).contains(ext))
			return MUSIC;
		if (Arrays.asList(FileUtils.archiveExtensions).contains(ext))
			return ARCHIVE;
		if (Arrays.asList(FileUtils.imageExtensions).contains(ext))
			return IMAGE;
		if (Arrays.asList(FileUtils.documentExtensions).contains(ext))
			return DOCUMENT;
		return OTHER;
	}

	/** The file's place: the category folder of its type unless separation is off. */
	private String pathFor(String name) {
		// With separation on, a VIDEO name goes to outputPath + "/Videos/" + name; OTHER names
		// stay directly in outputPath.
		String folder = this.outputPath;
		if (!this.noSeparator) {
			switch (typeOf(name)) {
			case VIDEO: folder += "/Videos"; break;
			case MUSIC: folder += "/Music"; break;
			case ARCHIVE: folder += "/Archives"; break;
			case IMAGE: folder += "/Images"; break;
			case DOCUMENT: folder += "/Documents"; break;
			}
		}
		return folder + "/" + name;
	}

	private void save(Download d) {
		ContentValues v = new ContentValues();
		v.put("id", d.id);
		v.put("url", d.url);
		v.put("name", d.name);
		v.put("login", d.login);
		v.put("password", d.password);
		v.put("status", d.status);
		v.put("message", d.message);
		v.put("size", d.size);
		v.put("path", d.path);
		v.put("temp", d.tempPath);
		v.put("parts", d.parts);
		// CONFLICT_REPLACE lets the same call insert a new row or overwrite an existing one by id.
		this.db.insertWithOnConflict("downloads", null, v, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/** Adds a ready record and returns its id, or -1 when the URL can't be taken. */
	public int add(String url, String name, String login, String password) {
		try {
			// Only http, https and ftp are accepted; a malformed URL throws MalformedURLException,
			// which is an IOException, and also gives -1.
			String protocol = new URL(url).getProtocol();
			if (!protocol.equals("http") && !protocol.equals("https") && !protocol.equals("ftp"))
				return -1;
		} catch (IOException e) {
			return -1;
		}
		if (name == null || name.isEmpty())
			name = "download";
		Download d = new Download();
		synchronized (this) {
			// The new id is one above both the largest held id and the largest stored id; for
			// example, held ids 1 and 4 with a stored maximum of 4 give 5.
			int id = 1;
			for (int existing : this.downloads.keySet())
				id = Math.max(id, existing + 1);
			// On an empty table MAX gives NULL, which getInt reads as 0, so the first id is 1.
			Cursor c = this.db.rawQuery("SELECT MAX(id) FROM downloads", null);
			if (c.moveToFirst())
				id = Math.max(id, c.getInt(0) + 1);
			c.close();
			d.id = id;
			d.url = url;
			d.name = name;
			d.login = login;
			d.password = password;
			d.path = pathFor(name);
			// Each download has its own temporary folder named by its id, which keeps the part
			// files of different downloads apart.
			d.tempPath = this.tempPath + "/" + id;
			this.downloads.put(id, d);
			save(d);
		}
		this.listener.onDownloadListUpdate();
		return d.id;
	}

	private int activeCount() {
		int count = 0;
		for (Download d : this.downloads.values())
			if (d.status == ACTIVE)
				count++;
		return count;
	}

	/** Runs d now, or queues it when every connection slot is taken. */
	private void launch(Download d, ArrayList<Integer> changed) {
		// Counted over all records each time, so slots freed by pause or ended are seen at once.
		if (activeCount() >= this.connectionCount) {
			d.status = QUEUED;
		} else {
			// Only a download that has never run gets a fresh path, with (1), (2) and so on added
			// before the extension until no file exists; "a.zip" with a.zip and a(1).zip present
			// becomes a(2).zip.
			if (d.parts == 0 && d.downloaded == 0) {
				d.path = pathFor(d.name);
				for (int n = 1; new File(d.path).exists(); n++) {
					String ext = FileUtils.getFileExtension(d.name);
					String base = d.name.contains(".") ? d.name.substring(0, d.name.lastIndexOf('.')) : d.name;
					d.path = pathFor(base + "(" + n + ")" + (d.name.contains(".") ? "." + ext : ""));
				}
			}
			d.status = ACTIVE;
			// An earlier run that has not ended yet is passed in, so the new thread joins it
			// before writing.
			d.transfer = new Transfer(this, d, d.transfer);
			d.transfer.thread.start();
		}
		// Both branches clear the message and save; the id goes into changed for the caller to
		// report after unlocking.
		d.message = "";
		save(d);
		changed.add(d.id);
	}

	/** Starts queued downloads while connection slots are free. */
	private void startQueued(ArrayList<Integer> changed) {
		for (Download d : this.downloads.values()) {
			// Stops as soon as every slot is taken, so later queued records are left as they are.
			if (activeCount() >= this.connectionCount)
				return;
			if (d.status == QUEUED)
				launch(d, changed);
		}
	}

	private void report(ArrayList<Integer> changed) {
		for (int id : changed)
			this.listener.onDownloadStatusChange(id);
	}

	/** start (ready, queued, unknown), resume (paused), retry (error) and queue share this path. */
	private boolean request(int id, int[] from, boolean run) {
		ArrayList<Integer> changed = new ArrayList<Integer>();
		synchronized (this) {
			Download d = this.downloads.get(id);
			// binarySearch needs a sorted array; each caller's from list is in ascending code
			// order (start passes 991, 993, 994), and any new list must be too.
			if (d == null || Arrays.binarySearch(from, d.status) < 0)
				return false;
			if (run) {
				launch(d, changed);
			} else {
				// Only marks the record; it starts when a later pause, delete or ended calls
				// startQueued.
				d.status = QUEUED;
				save(d);
				changed.add(id);
			}
		}
		report(changed);
		return true;
	}

	public boolean start(int id) {
		return request(id, new int[] { READY, QUEUED, UNKNOWN }, true);
	}

	public boolean resume(int id) {
		return request(id, new int[] { PAUSED }, true);
	}

	public boolean retry(int id) {
		return request(id, new int[] { ERROR }, true);
	}

	public boolean queue(int id) {
		return request(id, new int[] { PAUSED, ERROR, READY, UNKNOWN }, false);
	}

	/** An active download stays "Stopping" until its transfer has ended. */
	public boolean pause(int id) {
		ArrayList<Integer> changed = new ArrayList<Integer>();
		synchronized (this) {
			Download d = this.downloads.get(id);
			if (d == null || (d.status != ACTIVE && d.status != QUEUED))
				return false;
			// Only an ACTIVE record has a transfer to stop; a QUEUED one simply becomes PAUSED,
			// and "Stopping" stays until ended clears it.
			if (d.status == ACTIVE) {
				d.message = "Stopping";
				d.transfer.stop();
			}
			d.status = PAUSED;
			d.speed = 0;
			save(d);
			changed.add(id);
			// The freed slot may start a queued download here while the stopped thread is still
			// finishing.
			startQueued(changed);
		}
		report(changed);
		return true;
	}

	/** Stops a running download and removes its record; its files stay. */
	public boolean delete(int id) {
		ArrayList<Integer> changed = new ArrayList<Integer>();
		synchronized (this) {
			// Removed from the map first, so when the stopped transfer later calls ended or
			// update, the map check fails and the row is not written back.
			Download d = this.downloads.remove(id);
			if (d == null)
				return false;
			if (d.transfer != null)
				d.transfer.stop();
			this.db.delete("downloads", "id = ?", new String[] { String.valueOf(id) });
			startQueued(changed);
		}
		report(changed);
		this.listener.onDownloadListUpdate();
		return true;
	}

	/** Called by a transfer when it ends: finished, failed (error not null) or stopped. */
	void ended(Transfer t, Download d, String error) {
		ArrayList<Integer> changed = new ArrayList<Integer>();
		synchronized (this) {
			// Ignores a run that a resume has replaced, or a record deleted meanwhile; only the
			// current run may change the status.
			if (d.transfer != t || this.downloads.get(d.id) != d)
				return;
			d.transfer = null;
			d.speed = 0;
			// A stopped run keeps the PAUSED status set by pause and only clears "Stopping".
			if (t.stopped) {
				d.message = "";
			} else if (error != null) {
				d.status = ERROR;
				d.message = error;
			} else {
				d.status = FINISHED;
				d.message = "";
				// The size comes from the file actually written, so downloaded equals size and the
				// percent is 100.
				d.size = new File(d.path).length();
				d.downloaded = d.size;
			}
			save(d);
			changed.add(d.id);
			startQueued(changed);
		}
		report(changed);
	}

	/** Records what a transfer learnt: the size, the parts, the file's path or a message. */
	synchronized void update(Download d, String message) {
		// A null message keeps the current text, so callers can save size or parts alone; records
		// no longer in the map are not written.
		if (message != null)
			d.message = message;
		if (this.downloads.get(d.id) == d)
			save(d);
	}

	void progress(Download d) {
		// Called from the transfer's polling loop without the lock, about once a second per run.
		this.listener.onDownloadProgressChange(d.id);
	}

	void statusMessage(Download d, String message) {
		update(d, message);
		this.listener.onDownloadStatusChange(d.id);
	}

	private synchronized Download get(int id) {
		return this.downloads.get(id);
	}

	/** Ids in the current order: added order, or sorted by name, status or size. */
	private synchronized ArrayList<Download> ordered() {
		ArrayList<Download> list = new ArrayList<Download>(this.downloads.values());
		// Sorts a copy, so the map keeps its insertion order.
		Comparator<Download> comparator = null;
		// Field 0 keeps insertion order, and any other unknown field sorts by name, ignoring case.
		// Order 91 reverses only when a comparator ran.
		if (this.sortField == 877)
			comparator = (a, b) -> Integer.compare(a.status, b.status);
		else if (this.sortField == 879)
			comparator = (a, b) -> Long.compare(a.size, b.size);
		else if (this.sortField != 0)
			comparator = (a, b) -> a.name.compareToIgnoreCase(b.name);
		if (comparator != null) {
			Collections.sort(list, comparator);
			if (this.sortOrder == 91)
				Collections.reverse(list);
		}
		return list;
	}

	/** status -1 and type -1 select all. */
	public int[] ids(int status, int type) {
		ArrayList<Integer> ids = new ArrayList<Integer>();
		// ordered returns a copy under the lock, so the filter runs unlocked; ids(FINISHED, -1)
		// gives every finished id in display order.
		for (Download d : ordered())
			if ((status == -1 || d.status == status) && (type == -1 || typeOf(d.name) == type))
				ids.add(d.id);
		int[] result = new int[ids.size()];
		for (int i = 0; i < result.length; i++)
			result[i] = ids.get(i);
		return result;
	}

	public int getStatus(int id) {
		Download d = get(id);
		return d == null ? UNKNOWN : d.status;
	}

	public String getMessage(int id) {
		Download d = get(id);
		return d == null ? "" : d.message;
	}

	public float getPercent(int id) {
		Download d = get(id);
		if (d == null)
			return 0;
		if (d.status == FINISHED)
			return 100;
		// 0 while the size is unknown (-1) or zero, and capped at 100; 250 of 1000 bytes gives
		// 25.0.
		return d.size > 0 ? Math.min(100f, d.downloaded * 100f / d.size) : 0;
	}

	public String getTempPath(int id) {
		Download d = get(id);
		return d == null ? "" : d.tempPath;
	}

	public long getSize(int id) {
		Download d = get(id);
		return d == null ? 0 : d.size;
	}

	public String getName(int id) {
		Download d = get(id);
		return d == null ? "" : d.name;
	}

	public String getUrl(int id) {
		Download d = get(id);
		return d == null ? "" : d.url;
	}

	public String getPath(int id) {
		Download d = get(id);
		return d == null ? "" : d.path;
	}

	public int getType(int id) {
		Download d = get(id);
		return d == null ? OTHER : typeOf(d.name);
	}

	public long getSpeed(int id) {
		Download d = get(id);
		// A record that is not active reports 0 even if an older speed value remains.
		return d == null || d.status != ACTIVE ? 0 : d.speed;
	}

	/** Thrown by a part when the server answers a Range request with the whole file. */
	static class RangeIgnoredException extends IOException {
		RangeIgnoredException() {
			super("The server ignores Range");
		}
	}

	/**
	 * One run of a download: fetches it in one or several parts (each on its own thread), reports
	 * progress about once a second, retries a failed run retryTimes times and joins the parts.
	 */
	static class Transfer implements Runnable {
		final DownloadEngine engine;
		final Download d;
		final Transfer previous;
		/**
		 * Copied from the engine when the run is created, so settings changed during a run do not
		 * apply to it.
		 */
		final int timeout, bufferSize, segmentCount, retryTimes;
		final Proxy proxy;
		final ArrayList<Part> parts = new ArrayList<Part>();
		/**
		 * Created with the Transfer but started by launch.
		 */
		final Thread thread = new Thread(this);
		/**
		 * Set by stop; the loops of this run and its parts check it and end at their next check.
		 */
		volatile boolean stopped;

		Transfer(DownloadEngine engine, Download d, Transfer previous) {
			this.engine = engine;
			this.d = d;
			this.previous = previous;
			this.timeout = engine.ioTimeout;
			this.bufferSize = engine.bufferSize;
			this.segmentCount = engine.segmentCount;
			this.retryTimes = engine.retryTimes;
			this.proxy = engine.proxyHost == null || engine.proxyHost.isEmpty() ? Proxy.NO_PROXY
					: new Proxy(Proxy.Type.HTTP, new InetSocketAddress(engine.proxyHost, engine.proxyPort));
		}

		/**
		 * Shares the lock with fetchAll's setup, so either stop closes the new parts or fetchAll
		 * sees stopped and does not start them. Closing a part's stream breaks its blocked read.
		 */
		synchronized void stop() {
			this.stopped = true;
			for (Part part : this.parts)
				part.close();
		}

		@Override
		public void run() {
			String error = null;
			try {
				// A paused run that is still stopping is waited for, so two runs never write at once.
				if (this.previous != null)
					this.previous.thread.join();
				// Attempt 0 is the first try; with retryTimes 2, a run that keeps failing makes
				// three attempts half a second apart, and the last exception's message becomes the
				// error.
				for (int attempt = 0; !this.stopped; attempt++) {
					try {
						transfer();
						break;
					} catch (InterruptedException e) {
						// An interrupt leaves the loop as an error instead of counting as a failed
						// attempt.
						throw e;
					} catch (Exception e) {
						if (this.stopped)
							break;
						if (attempt >= this.retryTimes) {
							error = e.getMessage() != null ? e.getMessage() : e.toString();
							break;
						}
						Thread.sleep(500);
					}
				}
			} catch (InterruptedException e) {
				error = e.toString();
			}
			// Reached on every exit, so the engine learns of each run's end; ended discards it if
			// the run is no longer current.
			this.engine.ended(this, this.d, error);
		}

		private void transfer() throws IOException, InterruptedException {
			// 0 means the split is undecided. It is set to 1 first, so a probe that throws leaves
			// later attempts on the single-file path.
			if (this.d.parts == 0) {
				this.d.parts = 1;
				// FTP skips the probe and so keeps one part.
				if (this.segmentCount > 1 && !this.d.url.startsWith("ftp"))
					probe();
				this.engine.update(this.d, null);
			}
			// Single-file mode writes straight to path, from byte 0 with no end (-1).
			if (this.d.parts > 1)
				segmented();
			else
				fetchAll(new Part(this, new File(this.d.path), 0, -1, true));
		}

		/** Learns the size and whether the server takes Range requests, to choose the parts. */
		private void probe() throws IOException {
			HttpURLConnection c = open(new URL(this.d.url), 0, -1);
			try {
				int code = c.getResponseCode();
				// A 206 to "bytes=0-" shows that Range works, and the total comes after the slash:
				// "bytes 0-999/1000" gives size 1000, which becomes four parts when segmentCount
				// is 4. A 200 gives only the length and keeps one part.
				if (code == 206) {
					String range = c.getHeaderField("Content-Range");
					this.d.size = Long.parseLong(range.substring(range.lastIndexOf('/') + 1).trim());
					// A file with fewer bytes than segmentCount stays in one part.
					if (this.d.size >= this.segmentCount)
						this.d.parts = this.segmentCount;
				} else if (code == 200) {
					this.d.size = c.getContentLengthLong();
				} else {
					throw new IOException("HTTP " + code + " " + c.getResponseMessage());
				}
			} finally {
				c.disconnect();
			}
		}

		private void segmented() throws IOException, InterruptedException {
			File temp = new File(this.d.tempPath);
			temp.mkdirs();
			Part[] all = new Part[this.d.parts];
			// Part i covers i*size/n to (i+1)*size/n - 1; for size 1000 and 3 parts that is 0-332,
			// 333-665 and 666-999, in the files part0 to part2 that bytesOnDisk reads.
			for (int i = 0; i < all.length; i++)
				all[i] = new Part(this, new File(temp, "part" + i), i * this.d.size / all.length,
						(i + 1) * this.d.size / all.length - 1, false);
			try {
				fetchAll(all);
			} catch (RangeIgnoredException e) {
				// The whole file again from the start, with one connection.
				FileUtils.deleteRecursively(temp.getAbsolutePath());
				temp.delete();
				// Saved with one part before refetching, so a restart does not look for the
				// deleted part files.
				this.d.parts = 1;
				this.engine.update(this.d, null);
				fetchAll(new Part(this, new File(this.d.path), 0, -1, true));
				return;
			}
			// A stopped run keeps its part files for a later resume and skips the join.
			if (this.stopped)
				return;
			this.engine.statusMessage(this.d, "Reconstructing");
			File target = new File(this.d.path);
			target.getParentFile().mkdirs();
			OutputStream out = new FileOutputStream(target);
			try {
				byte[] buffer = new byte[this.bufferSize];
				// Parts are appended in index order, which is byte order.
				for (Part part : all) {
					InputStream in = new FileInputStream(part.file);
					try {
						for (int n; (n = in.read(buffer)) != -1;)
							out.write(buffer, 0, n);
					} finally {
						in.close();
					}
				}
			} finally {
				out.close();
			}
			FileUtils.deleteRecursively(temp.getAbsolutePath());
			temp.delete();
			// parts drops to 1 only after the join, so until then a restart still counts progress
			// from the part files.
			this.d.parts = 1;
			this.engine.update(this.d, "");
		}

		/** Runs the parts at once and reports progress until all have ended. */
		private void fetchAll(Part... all) throws IOException, InterruptedException {
			// Set under the Transfer lock, so stop closes exactly these parts.
			synchronized (this) {
				this.parts.clear();
				this.parts.addAll(Arrays.asList(all));
				if (this.stopped)
					return;
			}
			for (Part part : all)
				part.thread.start();
			// Bytes already in the part files count from the start, so speed measures only new
			// bytes.
			long lastBytes = received(all), lastTime = System.currentTimeMillis();
			while (true) {
				boolean running = false;
				for (Part part : all) {
					// Each join waits up to 250 ms, so one pass can take up to 250 ms for each
					// part still running.
					part.thread.join(250);
					running |= part.thread.isAlive();
				}
				long now = System.currentTimeMillis();
				// Progress goes out about once a second, and once more when all parts have ended;
				// 512000 more bytes in 1000 ms gives a speed of 512000 bytes per second.
				if (now - lastTime >= 1000 || !running) {
					long bytes = received(all);
					this.d.downloaded = bytes;
					this.d.speed = (bytes - lastBytes) * 1000 / Math.max(1, now - lastTime);
					lastBytes = bytes;
					lastTime = now;
					this.engine.progress(this.d);
				}
				// The first failure in part order is the one thrown.
				IOException failure = null;
				for (Part part : all)
					if (part.failure != null && failure == null)
						failure = part.failure;
				if (failure != null || !running) {
					// Parts still running are closed and joined before the throw, so none keeps
					// writing during a retry.
					if (failure != null && running)
						stopParts(all);
					if (failure != null)
						throw failure;
					return;
				}
			}
		}

		/**
		 * Closing first breaks blocked reads, so the joins that follow can return.
		 */
		private void stopParts(Part[] all) throws InterruptedException {
			for (Part part : all)
				part.close();
			for (Part part : all)
				part.thread.join();
		}

		private static long received(Part[] all) {
			long sum = 0;
			for (Part part : all)
				sum += part.received;
			return sum;
		}

		/** Opens url, following redirects (http to https too), with login, Range and timeouts. */
		HttpURLConnection open(URL url, long from, long to) throws IOException {
			// Redirects are followed here, at most 10 hops, with Location resolved against the
			// current URL, so each hop is sent again with the same headers.
			for (int redirects = 0; redirects < 10; redirects++) {
				HttpURLConnection c = (HttpURLConnection) url.openConnection(this.proxy);
				c.setInstanceFollowRedirects(false);
				c.setConnectTimeout(this.timeout);
				c.setReadTimeout(this.timeout);
				// Basic authorization is sent only when both login and password are set.
				if (this.d.login != null && this.d.password != null)
					c.setRequestProperty("Authorization", "Basic " + Base64.encodeToString(
							(this.d.login + ":" + this.d.password).getBytes("UTF-8"), Base64.NO_WRAP));
				// Always sends a Range header: "bytes=500-" when to is -1, otherwise
				// "bytes=500-999".
				c.setRequestProperty("Range", "bytes=" + from + "-" + (to >= 0 ? String.valueOf(to) : ""));
				int code = c.getResponseCode();
				String location = c.getHeaderField("Location");
				// Any non-3xx reply, or a 3xx without Location, goes back to the caller to judge
				// by its code.
				if (code < 300 || code >= 400 || location == null)
					return c;
				c.disconnect();
				url = new URL(url, location);
			}
			throw new IOException("Too many redirects");
		}
	}

	/** Fetches the bytes from start to end (-1: to the end) of the file into one local file. */
	static class Part implements Runnable {
		final Transfer transfer;
		final File file;
		/**
		 * end -1 means up to the end of the file.
		 */
		final long start, end;
		/**
		 * Marks a part that is the whole download: it accepts a 200 and rewrites its file, and it
		 * takes the total size from the reply.
		 */
		final boolean single;
		final Thread thread = new Thread(this);
		/**
		 * Starts at the file's existing length, so a resumed part counts what is already on disk.
		 */
		volatile long received;
		/**
		 * Set by run on failure and read by fetchAll's polling loop.
		 */
		volatile IOException failure;
		/**
		 * Kept so that close, called from other threads, can break a blocked read.
		 */
		private volatile InputStream stream;

		Part(Transfer transfer, File file, long start, long end, boolean single) {
			this.transfer = transfer;
			this.file = file;
			this.start = start;
			this.end = end;
			this.single = single;
			this.received = file.length();
		}

		void close() {
			try {
				if (this.stream != null)
					this.stream.close();
			} catch (IOException e) {
			}
		}

		@Override
		public void run() {
			try {
				fetch();
			} catch (Exception e) {
				// Errors after a stop come from the closed stream and are not reported.
				if (!this.transfer.stopped)
					this.failure = e instanceof IOException ? (IOException) e : new IOException(e.toString(), e);
			}
		}

		private void fetch() throws IOException {
			Download d = this.transfer.d;
			long have = this.file.length();
			// A part whose file already reaches its end byte is done; range 0-332 with 333 bytes
			// on disk returns at once.
			if (this.end >= 0 && this.start + have > this.end)
				return;
			boolean append;
			URLConnection connection;
			// FTP always rewrites its file from the start, and the size comes from the content
			// length.
			if (d.url.startsWith("ftp")) {
				URL url = new URL(d.url);
				// Login and password go into the URL's user-info part.
				if (d.login != null && d.password != null)
					url = new URL(d.url.replaceFirst("://", "://" + d.login + ":" + d.password + "@"));
				connection = url.openConnection();
				connection.setConnectTimeout(this.transfer.timeout);
				connection.setReadTimeout(this.transfer.timeout);
				append = false;
				this.stream = connection.getInputStream();
				d.size = connection.getContentLengthLong();
			} else {
				HttpURLConnection c = this.transfer.open(new URL(d.url), this.start + have, this.end);
				connection = c;
				int code = c.getResponseCode();
				// A 206 appends to what is on disk; a 200 is accepted only by a single part, which
				// starts over, and for a segment it means Range was ignored.
				if (code == 206) {
					append = true;
				} else if (code == 200 && this.single) {
					append = false;
				} else if (code == 200) {
					c.disconnect();
					throw new RangeIgnoredException();
				} else if (code == 416 && this.single && have > 0 && have == d.size) {
					// A 416 for a single part whose file already matches the known size means the
					// file is complete.
					return;
				} else {
					throw new IOException("HTTP " + code + " " + c.getResponseMessage());
				}
				// Size is the Content-Range total when the reply gives one, otherwise the reply
				// length plus any bytes kept; 400 bytes kept and a 600-byte 206 reply give 1000.
				if (this.single) {
					String range = c.getHeaderField("Content-Range");
					long length = c.getContentLengthLong();
					if (range != null && range.contains("/") && !range.endsWith("*"))
						d.size = Long.parseLong(range.substring(range.lastIndexOf('/') + 1).trim());
					else if (length >= 0)
						d.size = (append ? have : 0) + length;
				}
			}
			// Restarts the count when the file will be overwritten, so progress does not include
			// discarded bytes.
			if (!append)
				this.received = 0;
			this.transfer.engine.update(d, null);
			this.file.getParentFile().mkdirs();
			this.stream = connection.getInputStream();
			// stop may have run before stream was set, when it had nothing to close; closing here
			// covers that case.
			if (this.transfer.stopped)
				close();
			OutputStream out = new FileOutputStream(this.file, append);
			try {
				byte[] buffer = new byte[this.transfer.bufferSize];
				// stopped is checked before every read, and a stream closed by stop makes the read
				// fail, so the part ends either way.
				for (int n; !this.transfer.stopped && (n = this.stream.read(buffer)) != -1;) {
					out.write(buffer, 0, n);
					this.received += n;
				}
			} finally {
				// The file and the stream are closed on every exit, and the bytes written so far
				// stay on disk for a resume.
				out.close();
				close();
			}
		}
	}
}
