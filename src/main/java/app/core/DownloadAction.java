/*
 * The five actions a download supports: add, pause, resume, open and retry.
 */
package app.core;

public enum DownloadAction {
    AddDownload,
    PauseDownload,
    ResumeDownload,
    OpenDownload,
    RetryDownload;
}
