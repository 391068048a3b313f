/*
 * Callbacks a screen implements to react to download list, progress and status changes.
 */
package com.weltavio.androget.activity.interfaces;

public interface IUIUpdater {

    public void onDownloadListUpdate();

    public void onDownloadProgressChange(int id);

    public void onDownloadStatusChange(int id);

    public void onFinalize();
}
