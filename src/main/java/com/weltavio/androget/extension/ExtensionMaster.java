/*
 * Background service that finds installed extension packages, binds to them and routes download
 * URLs to them. Its static lists hold every ServiceConnector and every package already scanned, so
 * all callers share them for the life of the process. onCreate starts an ExtensionRunner thread,
 * and loadExtensions fills the lists. dispatchItem and showExtensionChooser then query the lists
 * with a code-804 Message, and onDestroy unbinds every extension. An add-download start command is
 * passed to the Manager screen when one exists.
 */
package com.weltavio.androget.extension;

import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;

import com.weltavio.androget.activity.Manager;
import com.weltavio.gandrogetpro.R;

import app.core.ActionClickListener;
import app.core.ActionScope;
import app.core.ExtensionRunner;
import app.core.ServiceConnector;

import java.util.ArrayList;

public class ExtensionMaster extends Service {

    private static ArrayList<ServiceConnector> extensions = new ArrayList<ServiceConnector>();
    /**
     * Package names already handled, so later scans skip them even when their connector compared
     * equal to one already registered.
     */
    private static ArrayList<String> loadedPackages = new ArrayList<String>();

    public static ArrayList<ServiceConnector> getExtensions() {
        return extensions;
    }

    /**
     * Keeps only the extensions whose sendMessageWithResult returns true for this message.
     */
    static ArrayList<ServiceConnector> findExtensions(Message message) {
        ArrayList<ServiceConnector> list = new ArrayList<ServiceConnector>();

        for (ServiceConnector e : extensions) {
            if (e.sendMessageWithResult(message)) {
                list.add(e);
            }
        }

        return list;
    }

    public static ArrayList<ServiceConnector> findExtensionsByType(ActionScope scope) {
        ArrayList<ServiceConnector> list = new ArrayList<ServiceConnector>();

        for (ServiceConnector e : extensions) {
            if (e.scope == scope) {
                list.add(e);
            }
        }

        return list;
    }

    // Hands the url to the first enabled item extension that binds
    public static boolean dispatchItem(Context context, String url) {
        boolean action = false;
        ArrayList<ServiceConnector> list = findExtensionsByType(ActionScope.ITEM);
        Message m = new Message(804, url);

        for (ServiceConnector e : list) {
            // Each extension has an on/off preference keyed by its display name, which is on by
            // default.
            if (!PreferenceManager.getDefaultSharedPreferences(context)
                    .getBoolean(e.displayName, true))
                continue;

            if (e.bind()) {
                action = e.sendMessageWithResult(m);
                // Returns after the first extension that binds, whatever that extension answers.
                // Returns false when none binds.
                return action;
            }
        }

        return action;
    }

    public static void showExtensionChooser(Context context, String url) {
        Message m = new Message(804, url);
        ArrayList<ServiceConnector> list = findExtensions(m);
        // Names are filled in list order, so a chosen row's position is the same index into the
        // list handed to ActionClickListener.
        String[] extensionNames = new String[list.size()];

        for (int i = 0; i < extensionNames.length; i++) {
            extensionNames[i] = list.get(i).displayName;
        }

        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle(R.string.choose_extension).setItems(extensionNames,
                new ActionClickListener(list, m));
        alert.show();
    }

    // Registers installed extension packages and binds to each new one
    public void loadExtensions() throws PackageManager.NameNotFoundException {
        PackageManager pm = getPackageManager();

        for (PackageInfo p : pm.getInstalledPackages(0)) {

            // Only packages whose names start with this prefix are treated as extension
            // candidates.
            if (p.packageName.startsWith("com.example.androget.extension")
                    && !loadedPackages.contains(p.packageName)) {
                ServiceConnector con = new ServiceConnector(this);

                con.packageName = p.packageName;
                ApplicationInfo info = pm.getApplicationInfo(con.packageName,
                        PackageManager.GET_META_DATA);
                con.displayName = (String) info.loadLabel(pm);
                con.icon = info.loadIcon(pm);
                con.description = (String) info.loadDescription(pm);

                Bundle metaData = info.metaData;
                // A package without the meta-data block is no extension.
                if (metaData == null)
                    continue;
                con.className = metaData.getString("ext_service");

                String type = metaData.getString("ext_type");
                // Any ext_type other than ITEM (compared ignoring case), including a missing one,
                // makes the extension global.
                if (ActionScope.ITEM.name().equalsIgnoreCase(type))
                    con.scope = ActionScope.ITEM;
                else
                    con.scope = ActionScope.GLOBAL;

                if (!extensions.contains(con)) {
                    // index is the connector's position in extensions; for example, with two
                    // loaded, the next one gets 2.
                    con.index = extensions.size();
                    extensions.add(con);
                }

                // Recorded only after the meta-data check, so packages without meta-data are
                // examined again on every scan.
                loadedPackages.add(con.packageName);
                con.bind();
            }
        }

        // When no extension is registered, the service stops itself.
        if (extensions.size() == 0)
            stopSelf();
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // Returns null, so no client can bind to this service.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        new Thread(new ExtensionRunner(this)).start();
    }

    @Override
    public void onDestroy() {
        try {

            for (ServiceConnector e : extensions) {
                e.unbind();
            }
        } catch (Exception e) {
        }

        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        try {
            String action = intent.getAction();

            if (action != null && action.equalsIgnoreCase("com.example.androget.ACTION_ADD_DOWNLOAD")) {
                // Without a Manager screen the request is dropped. START_STICKY asks the system to
                // restart the service if it is killed.
                if (Manager.instance == null)
                    return START_STICKY;

                Bundle b = intent.getExtras();
                String url = b.getString("url");
                String filename = b.getString("filename");

                Manager.instance.showAddDownloadDialog(url, filename, true);
            }
        } catch (Exception e) {
        }

        return START_STICKY;
    }

}
