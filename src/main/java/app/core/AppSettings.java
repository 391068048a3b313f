/*
 * Loads the download, notification, I/O, proxy and sort settings from the default shared
 * preferences into public fields, and save writes them back. Each field starts with a built-in
 * default, which the constructor uses when a key is missing. Most numbers are stored as strings
 * and parsed with Integer.valueOf, so a stored non-numeric value makes the constructor throw
 * NumberFormatException. On first load it clears the first-load flag and saves every field.
 */
package app.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

public class AppSettings {

    /**
     * Absolute path of the app-private "db" directory, set once in the constructor and never
     * written to preferences.
     */
    public final String dbDir;
    public int sortBy = 876;
    public int sortOrder = 90;
    /**
     * The default is the public Downloads directory, which the "df" preference replaces when that
     * key exists.
     */
    public String downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
    /**
     * Derived in the constructor and never stored; e.g. a downloadDir of "/sdcard/Download" gives
     * "/sdcard/Download/.ADG/temp".
     */
    public String tempDir;

    public int segmentCount = 1;
    public boolean notifyOnStart = true;
    public boolean notifyOnProgress = true;
    public boolean notifyOnFailure = true;
    public boolean notifyOnComplete = true;
    public int ioMode = 0;
    public int ioBufferSize = 32 * 1024;
    public int connectionCount = 8;
    public String proxyAddress = "";
    public int proxyPort = 0;
    public int retryTimes = 0;
    public boolean extensionEnabled = true;
    public boolean noSeparator = false;
    public boolean firstLoad = true;
    public boolean startupChecksEnabled = true;

    public AppSettings(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        downloadDir = prefs.getString("df", downloadDir);
        // A stored "4" parses to 4; a missing key falls back to the current default, which is
        // turned into a string first.
        segmentCount = Integer.valueOf(prefs.getString("sd", String.valueOf(segmentCount)));
        notifyOnStart = prefs.getBoolean("n", notifyOnStart);
        notifyOnFailure = prefs.getBoolean("nf", notifyOnFailure);
        notifyOnProgress = prefs.getBoolean("np", notifyOnProgress);
        notifyOnComplete = prefs.getBoolean("nc", notifyOnComplete);
        ioMode = Integer.valueOf(prefs.getString("io", String.valueOf(ioMode)));
        ioBufferSize = Integer.valueOf(prefs.getString("iobuf", String.valueOf(ioBufferSize)));
        connectionCount = Integer.valueOf(prefs.getString("cn", String.valueOf(connectionCount)));
        proxyAddress = prefs.getString("pa", proxyAddress);
        proxyPort = Integer.valueOf(prefs.getString("pp", String.valueOf(proxyPort)));
        retryTimes = Integer.valueOf(prefs.getString("rt", String.valueOf(retryTimes)));
        // The sort choice is stored as ints, unlike the other numbers, so save must use putInt for
        // these keys.
        sortBy = prefs.getInt("sk", sortBy);
        sortOrder = prefs.getInt("so", sortOrder);
        // Computed after downloadDir is read, so the temp folder follows a download folder the
        // user has chosen.
        tempDir = downloadDir.concat("/.ADG/temp");
        dbDir = context.getDir("db", Context.MODE_PRIVATE).getAbsolutePath();
        extensionEnabled = prefs.getBoolean("extEnabled", extensionEnabled);
        noSeparator = prefs.getBoolean("nosep", noSeparator);
        firstLoad = prefs.getBoolean("firstEverLoad", firstLoad);
        // The field keeps the value read before the flag is cleared, so it stays true for this
        // whole instance.
        if (firstLoad) {
            prefs.edit().putBoolean("firstEverLoad", false).commit();
            save(context);
        }

    }

    /**
     * Puts every saved field into one editor and commits synchronously; dbDir and tempDir are
     * never written, and firstLoad is written only by the constructor.
     */
    public void save(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit()
                .putString("df", downloadDir)
                .putString("sd", String.valueOf(segmentCount))
                .putBoolean("n", notifyOnStart)
                .putBoolean("nf", notifyOnFailure)
                .putBoolean("np", notifyOnProgress)
                .putBoolean("nc", notifyOnComplete)
                .putString("io", String.valueOf(ioMode))
                .putString("iobuf", String.valueOf(ioBufferSize))
                .putString("cn", String.valueOf(connectionCount))
                .putString("pa", proxyAddress)
                .putString("pp", String.valueOf(proxyPort))
                .putString("rt", String.valueOf(retryTimes))
                .putInt("sk", sortBy)
                .putInt("so", sortOrder)
                .putBoolean("extEnabled", extensionEnabled)
                .putBoolean("nosep", noSeparator)
                .commit();
    }


}
