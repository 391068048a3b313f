/*
 * Kinds of download; Download is the only kind defined.
 */
package app.core;

public enum DownloadKind {
    Download,
}
