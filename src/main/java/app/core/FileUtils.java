/*
 * Static file helpers: extension lists grouped by type, readable sizes, extension and MIME lookup,
 * storage state and recursive deletion. getMimeType builds on getFileExtension. Failures are
 * swallowed, so callers get an empty string or false instead of an exception.
 */
package app.core;

import android.os.Environment;
import android.webkit.MimeTypeMap;

import java.io.File;

public abstract class FileUtils {

    public static final String[] documentExtensions = {"pdf", "doc", "docx", "txt", "html", "htm", "xhtml", "sql", "pps", "ppt", "pptx", "py", "php", "rb", "java", "c", "js", "rtf", "cpp", "cs", "vb", "asp", "aspx", "rtf", "psd", "xml"};
    public static final String[] audioExtensions = {"mp3", "wav", "wma", "m4a", "ogg", "m4a", "aac", "wv", "pac", "m3u", "pls"};
    public static String[] videoExtensions = {"avi", "mp4", "wmv", "mkv", "flv", "3gp", "mov", "webm"};
    public static String[] archiveExtensions = {"zip", "tar", "7z", "rar", "gz", "apk", "arc", "arj", "cab", "jar", "deb", "dmg", "iso", "img", "bin", "tgz", "nrg", "cue", "dda", "mdb", "ldb", "mdf", "app", "class", "exe", "msi"};
    public static String[] imageExtensions = {"bmp", "icns", "ico", "jpeg", "jpg", "pcx", "png", "psb", "tiif", "gif"};

    /**
     * Chooses the unit by range and divides by 1024 once per step; e.g. 500 gives "500 B" and 1536
     * gives "1.50 KB". The decimal separator follows the default locale.
     */
    public static String formatFileSize(long size) {
        String hrSize = null;

        if (size < 1024) {
            hrSize = String.valueOf(size).concat(" B");
        } else if (size >= 1024 & size < 1024 * 1024) {
            double kb = size / 1024.0f;
            hrSize = String.format("%1.2f",kb ).concat(" KB");
        } else if (size >= 1024 * 1024 && size < 1024 * 1024 * 1024) {
            // E.g. 1572864 bytes: 1572864 / 1024 is 1536, and 1536 / 1024.0 gives "1.50 MB".
            double mb = size / 1024 / 1024.0f;
            hrSize = String.format("%1.2f",mb  ).concat(" MB");
        } else {
            double gb = size / 1024  / 1024 / 1024.0f;
            hrSize = String.format("%1.2f",gb ).concat(" GB");
        }
        return hrSize;
    }

    public static String getFileExtension(String path) {
        String ext = "";
        try {
            // Takes the text after the last dot, so "a.tar.gz" gives "gz". A path with no dot is
            // returned whole, because lastIndexOf gives -1 and the substring starts at 0. A null
            // path throws and leaves the empty string.
            ext = path.substring(path.lastIndexOf('.') + 1);
        } catch (Exception er) {

        }
        return ext;
    }

    public static boolean isExternalStorageMounted() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * Returns true for a non-empty directory once its children have been visited, whatever each
     * child's delete returned; for a file or an empty directory it returns File.delete's result.
     */
    public static boolean deleteRecursively(String dir) {
        boolean ret = false;
        try {
            File d = new File(dir);
            //deletes files; a non-empty directory only has its contents deleted
            if (d.isDirectory()) {
                // listFiles returns null when the directory can't be listed, and the exception
                // that follows is caught, so the method returns false.
                File[] files = d.listFiles();
                if (files.length > 0) {
                    for (File f : files) {
                        deleteRecursively(f.getAbsolutePath());
                    }
                    ret = true;
                } else {
                    ret = d.delete();
                }
            } else {
                ret = d.delete();
            }
        } catch (Exception er) {

        }
        return ret;
    }

    public static String getMimeType(String path) {
        String ext = getFileExtension(path);
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        return mimeType == null || mimeType.isEmpty() ? "text/*" : mimeType;
    }
}
