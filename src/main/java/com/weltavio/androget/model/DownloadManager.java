/*
 * Keeps one process-wide object that owns a DownloadEngine, feeds it the paths and network options
 * held in AppSettings, and exposes thin wrappers over the engine's per-download actions and
 * queries. The engine reports back through the IUIUpdater methods implemented here, which pass
 * each event to at most one listener and discard any exception it throws. Setup needs a listener:
 * the first constructor or getOrCreateInstance call that has a non-null listener runs initialize.
 * initialize creates the download, temp, database and category folders, initialises the engine and
 * applies the saved sort. Presentation helpers turn engine status and type codes into string
 * resources and format speed and size in 1024-based units.
 */
package com.weltavio.androget.model;

import android.content.Context;

import com.weltavio.androget.activity.interfaces.IUIUpdater;
import com.weltavio.gandrogetpro.R;

import app.core.AppSettings;
import app.core.FileUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Singleton wrapper around the download engine (DownloadEngine). It also forwards engine callbacks
 * to one UI listener.
 */
public class DownloadManager implements IUIUpdater {
	/**
	 * Null until the first getOrCreateInstance call; getInstance returns it unchanged, so a caller
	 * that comes earlier receives null.
	 */
	private static DownloadManager instance;
	private Context context;
	/**
	 * The only receiver of engine events. Once it is non-null, getOrCreateInstance keeps it and
	 * ignores any later listener.
	 */
	private IUIUpdater listener;
	/**
	 * Sort field given to engine.init. initialize then applies the saved settings.sortBy on top of
	 * it through sortDownloads.
	 */
	public final int initialSortBy = 0;
	/**
	 * Built during field initialisation, before the constructor body runs, with this manager as
	 * its callback target. It takes commands only after initialize has called init on it.
	 */
	private final DownloadEngine engine = new DownloadEngine(this);

	/**
	 * The engine is initialised only once a listener exists. Without one,
	 * getOrCreateInstance does it later when a listener is supplied.
	 */
	private DownloadManager(Context context, IUIUpdater listener) {
		this.context = context;

		// Settings must be loaded before initialize runs, because every engine option and folder
		// path is read from this object.
		settings = new AppSettings(this.context);
		this.listener = listener;
		if (this.listener != null)
			initialize();
	}

	public static DownloadManager getInstance() {
		return instance;
	}

	public static DownloadManager getOrCreateInstance(Context context,
			IUIUpdater listener) {
		if (instance == null) {
			instance = new DownloadManager(context, listener);
		}

		// Completes setup for an instance that was created without a listener, whose engine was
		// never initialised. A later call with a different listener changes nothing while the
		// first one stays set.
		if (instance.listener == null && listener != null) {
			instance.listener = listener;
			instance.initialize();
		}

		return instance;
	}

	/**
	 * Folders are made before initEngine so the engine receives paths that exist. A failure is
	 * only printed, so the engine stays uninitialised and the caller is not told.
	 */
	private void initialize() {
		try {
			if (!ensureFolders())
				throw new Exception("Failed to initialize filesystem");

			// Arguments are positional and must follow the engine's signature order. false is
			// passed for notifyOnConnect.
			initEngine(this.initialSortBy, this.settings.ioMode,
					this.settings.connectionCount,
					this.settings.ioBufferSize, this.settings.proxyAddress,
					this.settings.proxyPort, this.settings.segmentCount,
					this.settings.retryTimes, this.settings.notifyOnStart, false,
					this.settings.notifyOnFailure,
					this.settings.notifyOnComplete, this.settings.tempDir,
					this.settings.downloadDir, this.settings.dbDir,
					this.settings.noSeparator);
			// Restores the user's saved field and order, so the list does not stay in the
			// initialSortBy order passed to init.
			sortDownloads(this.settings.sortBy, this.settings.sortOrder);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Creates the download, temp and database folders in that order and stops at the first one
	 * that neither exists nor can be made. Unless noSeparator is set, it then creates the five
	 * category subfolders under the canonical download path. It returns true only when every step
	 * succeeds; an exception is printed and gives false.
	 */
	private boolean ensureFolders() {
		boolean result = false;
		try {
			if (!FileUtils.isExternalStorageMounted()) {
			}

			final File downloadFolder = new File(this.settings.downloadDir);
			if (downloadFolder.exists() || downloadFolder.mkdirs()) {
				File temp = new File(this.settings.tempDir);
				if (temp.exists() || temp.mkdirs()) {
					File db = new File(this.settings.dbDir);
					if (db.exists() || db.mkdirs()) {
						if (!this.settings.noSeparator) {
							String[] localCategories = new String[] { "Archives",
									"Images", "Documents", "Music", "Videos", };

							for (String cat : localCategories) {
								File folder = new File(
										downloadFolder.getCanonicalPath() + "/"
												+ cat);
								if (!folder.exists()) {
									// Returning here leaves result false, so one category folder
									// that cannot be made fails the whole check. Folders made
									// before it stay on disk.
									if (!folder.mkdir())
										return result;
								}
							}
						}

						result = true;
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	private void initEngine(int sortBy, int ioMode, int connectionCount,
			int ioBufferSizeKb, String proxyAddress, int proxyPort,
			int segmentCount, int retryTimes, boolean notifyOnStart,
			boolean notifyOnConnect, boolean notifyOnFailure,
			boolean notifyOnComplete, String tempPath, String outputPath,
			String historyPath, boolean suspendSeparatorCreation) {
		engine.init(sortBy, ioMode, connectionCount, ioBufferSizeKb, proxyAddress, proxyPort,
				segmentCount, retryTimes, notifyOnStart, notifyOnConnect, notifyOnFailure,
				notifyOnComplete, tempPath, outputPath, historyPath, suspendSeparatorCreation);
	}

	/**
	 * Pushes changed options to an engine that is already initialised. The arguments are
	 * positional in the same way as for initEngine.
	 */
	private void setEngineSettings(int ioMode, int connectionCount,
			int ioBufferSizeKb, String proxyAddress, int proxyPort,
			int segmentCount, int retryCount, boolean notifyOnStart,
			boolean notifyOnConnect, boolean notifyOnFailure,
			boolean notifyOnComplete, String tempPath, String outputPath,
			String historyPath, boolean suspendSeparatorCreation) {
		engine.setSettings(ioMode, connectionCount, ioBufferSizeKb, proxyAddress, proxyPort,
				segmentCount, retryCount, notifyOnStart, notifyOnConnect, notifyOnFailure,
				notifyOnComplete, tempPath, outputPath, suspendSeparatorCreation);
	}

	private void sortDownloads(int field, int order) {
		engine.sort(field, order);
	}

	/*
	 * 
	 * /******************************************************************
	 * Listener Zone 
	 */
	///*****************************************************************//////
	
	@Override
	public void onDownloadStatusChange(final int id) {
		// The listener's exception is dropped here so a failing UI callback never reaches the
		// engine code that raised the event.
		try {
			if (listener != null)
				listener.onDownloadStatusChange(id);
		} catch (Exception e) {
		}
	}

	@Override
	public void onDownloadProgressChange(final int id) {
		try {
			if (listener != null)
				listener.onDownloadProgressChange(id);
		} catch (Exception e) {
		}
	}

	@Override
	public void onDownloadListUpdate() {
		try {
			if (listener != null)
				listener.onDownloadListUpdate();
		} catch (Exception e) {
		}
	}

	@Override
	public void onFinalize() {
		try {
			if (listener != null)
				listener.onFinalize();
		} catch (Exception e) {
		}
	}
	
	/**
	 * Takes a snapshot of the ACTIVE ids first and then pauses each one. This method holds no
	 * lock, so each pauseDownload call locks the manager separately.
	 */
	public void pauseAllActive() {
		int[] idArray = this.getDownloadsOfStatus(DownloadEngine.ACTIVE);
		for (int id : idArray) {
			pauseDownload(id);
		}
	}

	/**
	 * Holds the manager's monitor for the whole loop; the synchronized getDownloadsOfStatus and
	 * deleteRecordOf calls re-enter the same lock.
	 */
	public synchronized void deleteFinishedRecords() {
		int[] idArray = this.getDownloadsOfStatus(DownloadEngine.FINISHED);
		for (int id : idArray) {
			deleteRecordOf(id);
		}
	}
	
	/*
	 * 
	 * /******************************************************************
	 * Wrapper Zone Conains wrappers for the engine's functions
	 */
///*****************************************************************//////

	public synchronized int addNewDownloadFrom(String url, String fileName) { return engine.add(url, fileName, null, null); }
	/**
	 * Passes login and password to engine.add unchanged, where addNewDownloadFrom passes null for
	 * both.
	 */
	public synchronized int addNewDownloadWithAuthFrom(String url, String fileName, String login, String password) { return engine.add(url, fileName, login, password); }

	public synchronized boolean startDownload(int downloadID) { return engine.start(downloadID); }
	public synchronized boolean pauseDownload(int downloadID) { return engine.pause(downloadID); }
	public synchronized boolean resumeDownload(int downloadID) { return engine.resume(downloadID); }
	public synchronized boolean queueDownload(int downloadID) { return engine.queue(downloadID); }
	public synchronized boolean retryDownload(int downloadID) { return engine.retry(downloadID); }
	public synchronized boolean deleteRecordOf(int downloadID) { return engine.delete(downloadID); }
	
	public synchronized int getStatusOf(int downloadID) { return engine.getStatus(downloadID); }
	public String getStatusMessageOf(int downloadID) { return engine.getMessage(downloadID); }
	public synchronized float getPercentOf(int downloadID) { return engine.getPercent(downloadID); }
	public String getFileTempPathOf(int downloadID) { return engine.getTempPath(downloadID); }
	public long getSizeOf(int downloadID) { return engine.getSize(downloadID); }
	public String getNameOf(int downloadID) { return engine.getName(downloadID); }
	public String getUrlOf(int downloadID) { return engine.getUrl(downloadID); }
	public String getFilePathOf(int downloadID) { return engine.getPath(downloadID); }
	public int getFileTypeOf(int downloadID) { return engine.getType(downloadID); }
	public synchronized long getSpeedOf(int downloadID) { return engine.getSpeed(downloadID); }
	public synchronized boolean isRunning(int downloadID) { return engine.getStatus(downloadID) == DownloadEngine.ACTIVE; }
	/**
	 * getAllDownloads passes -1 for both criteria. The status and type variants pass -1 for the
	 * criterion they do not filter on.
	 */
	public synchronized int[] getAllDownloads() { return engine.ids(-1, -1); }
	public synchronized int[] getDownloadsOfStatus(int status) { return engine.ids(status, -1); }
	public synchronized int[] getDownloadsOfType(int type) { return engine.ids(-1, type); }

	/**
	 * A status code without a case here keeps st_unknown.
	 */
	public int getStatusStringRes(int id){
		int result = R.string.st_unknown;
		int status = getStatusOf(id);
		switch (status) {
		case DownloadEngine.ACTIVE:
			result = R.string.st_active;
			break;
		case DownloadEngine.PAUSED:
			result = R.string.st_paused;
			break;
		case DownloadEngine.ERROR:
			result = R.string.st_error;
			break;
		case DownloadEngine.READY:
			result = R.string.st_ready;
			break;
		case DownloadEngine.FINISHED:
			result = R.string.st_finished;
			break;
		case DownloadEngine.QUEUED:
			result = R.string.st_queued;
			break;
		}
		return result;
	}
	
	/**
	 * A type code without a case here keeps type_unknown.
	 */
	public int getFileTypeStringRes(int id) {
		int result = R.string.type_unknown;
		int type = getFileTypeOf(id);
		switch (type) {
		case DownloadEngine.VIDEO:
			result = R.string.type_video;
			break;
		case DownloadEngine.MUSIC:
			result = R.string.type_music;
			break;
		case DownloadEngine.ARCHIVE:
			result = R.string.type_archive;
			break;
		case DownloadEngine.IMAGE:
			result = R.string.type_image;
			break;
		case DownloadEngine.DOCUMENT:
			result = R.string.type_document;
			break;
		}
		return result;
	}
	/**
	 * For ACTIVE and PAUSED the engine message is replaced by a resource, chosen by whether the
	 * message contains "Reconstructing" or "Stopping". ERROR and READY keep a non-empty engine
	 * message, and every other status gets a fixed resource. If anything in the switch throws, the
	 * raw engine message is returned instead. forUI does not affect the result.
	 */
	public String getStatusDetails(int id, boolean forUI) {

		String details;
		try {
			int statusCode = getStatusOf(id);
			details = getStatusMessageOf(id);
			switch (statusCode) {
			case DownloadEngine.ACTIVE:
				details = details.contains("Reconstructing") ? 
						context.getResources().getString(R.string.st_active_details_reconstructing) : 
							context.getResources().getString(R.string.st_active_details);
				break;
			case DownloadEngine.PAUSED:
				details = details.contains("Stopping") ? 
						context.getResources().getString(R.string.st_paused_details_stopping) : 
							context.getResources().getString(R.string.st_paused_details);
				break;
			case DownloadEngine.ERROR:
				details = (details == null || details.isEmpty()) ? context.getResources()
						.getString(R.string.st_error_details) : details;
				break;
			case DownloadEngine.READY:
				details = (details == null || details.isEmpty()) ? context.getResources()
						.getString(R.string.st_ready_details) : details;
				break;
			case DownloadEngine.FINISHED:
				details = context.getResources().getString(R.string.st_finished_details);
				break;
			case DownloadEngine.QUEUED:
				details = context.getResources().getString(R.string.st_queued_details);
				break;
			case DownloadEngine.UNKNOWN:
				details = context.getResources().getString(R.string.st_unknown_details);
				break;
			default:
				details = context.getResources().getString(R.string.st_unknown_details);
				break;
			}
		} catch (Exception e) {

			details = getStatusMessageOf(id);
		}
		return details;
	}
	
	/**
	 * Example: speed 1536 fails the first test and falls in [1024, 1048576), so the result is
	 * 1536/1024, giving "1.50 KB/s". String.format uses the default locale, so the decimal
	 * separator can be a comma.
	 */
	public String formatSpeed(int id){
		String result = "";
		float speed = getSpeedOf(id);
		if(speed < 1024)
			result = String.format("%.2f", speed) + " B/s";
		else if(speed >= 1024 && speed < (1024*1024))
			result = String.format("%.2f", (speed/1024)) + " KB/s";
		else if(speed >= (1024*1024) && speed < (1024*1024*1024))
			result =  String.format("%.2f", (speed/1024/1024)) + " MB/s";
		else 
			result =  String.format("%.2f", (speed/1024/1024/1024)) + " GB/s";
		return result;
	}
	
	/**
	 * Sizes below 1024 print as a whole number of bytes. In the larger units the first divisions
	 * are integer ones. Example: 1572864 / 1024 gives 1536, and 1536 / 1024f gives 1.50, so the
	 * result is "1.50 MB".
	 */
	public String formatSize(int id){
		String result = "";
		long size = getSizeOf(id);
		if(size < 1024)
			result = String.valueOf(size) + " B";
		else if(size >= 1024 && size < (1024*1024))
			result = String.format("%1.2f", (size/1024f)) + " KB";
		else if(size >= (1024*1024) && size < (1024*1024*1024))
			result =  String.format("%1.2f", (size/1024/1024f)) + " MB";
		else 
			result =  String.format("%1.2f", (size/1024/1024/1024f)) + " GB";
		return result;
	}

	/**
	 * Each recognised constant picks one engine listing: 1332 lists every download, and the others
	 * list one file type or one status. Any other value leaves arr null, which gives an empty
	 * list, never null.
	 */
	public synchronized ArrayList<Integer> getDownloadIdsByFilter(long filter) {
		int[] arr = null;

		if (filter == 1332L)
			arr = getAllDownloads();
		else if (filter == /* 0x1f38 */7992L)
			arr = getDownloadsOfType(DownloadEngine.ARCHIVE);
		else if (filter == /* 0x0a68 */2664L)
			arr = getDownloadsOfType(DownloadEngine.MUSIC);
		else if (filter == /* 0x1a04 */6660L)
			arr = getDownloadsOfType(DownloadEngine.DOCUMENT);
		else if (filter == /* 0x14d0 */5328L)
			arr = getDownloadsOfType(DownloadEngine.IMAGE);
		else if (filter == /* 0x0f9c */3996L)
			arr = getDownloadsOfType(DownloadEngine.VIDEO);
		else if (filter == /* 0x246c */9324L)
			arr = getDownloadsOfStatus(DownloadEngine.ACTIVE);
		else if (filter == 10656L)
			arr = getDownloadsOfStatus(DownloadEngine.QUEUED);
		else if (filter == /* 0x2ed4 */11988L)
			arr = getDownloadsOfStatus(DownloadEngine.FINISHED);

		ArrayList<Integer> result = new ArrayList<Integer>();
		if (arr != null)
			for (int i : arr)
				result.add(i);

		return result;
	}

	/**
	 * The choice is saved before the engine re-sorts, so the stored settings and the visible order
	 * agree.
	 */
	public synchronized void setSortOrder(int sortBy, int order) {
		if(sortBy == 878 || sortBy == 880)
			sortBy=876;// 878 and 880 are sorted as 876
		settings.sortBy = sortBy;
		settings.sortOrder = order;
		settings.save(context);
		sortDownloads(sortBy, order);
	}

	/**
	 * New settings reach the engine only when ensureFolders succeeds; otherwise nothing changes
	 * and the caller is not told. Sort settings are not part of this call.
	 */
	public void applySettings(){				
			if(ensureFolders())
				setEngineSettings(this.settings.ioMode,
						this.settings.connectionCount,
						this.settings.ioBufferSize, this.settings.proxyAddress,
						this.settings.proxyPort, this.settings.segmentCount,
						this.settings.retryTimes, this.settings.notifyOnStart, false,
						this.settings.notifyOnFailure,
						this.settings.notifyOnComplete, this.settings.tempDir,
						this.settings.downloadDir, this.settings.dbDir,
						this.settings.noSeparator);
	}
	
	
	
	/**
	 * Unlike the forwarding callbacks above, this call does not catch an exception from the
	 * listener.
	 */
	public void notifyListUpdate() {
		if (listener != null)
			listener.onDownloadListUpdate();
	}

	/**
	 * Public and mutable. It is read by initialize and applySettings, and by EditFolderPreference
	 * for its defaults. A change reaches the engine only through applySettings.
	 */
	public AppSettings settings;
}
