/*
 * Formats a byte count with the largest binary unit it reaches, one decimal above bytes, in the
 * default locale: 500 gives "500 B", 1536 gives "1.5 KB".
 */
package com.vn.fenroren.fileexplorer.utils;

public class FileUtils {
    public static String formatFileSize(long size) {
        return size < 1024L ? String.format("%d B", size)
                : (size < 1048576L ? String.format("%.1f KB", size / 1024.0F)
                : (size < 1073741824L ? String.format("%.1f MB", size / 1024.0F / 1024.0F)
                : String.format("%.1f GB", size / 1024.0F / 1024.0F / 1024.0F)));
    }
}
