/* Stand-in for Google Play services' Metadata: what a listing tells of a file or folder, taken when listed. */
package com.google.android.gms.drive;

import java.io.File;

public class Metadata {
    private final DriveId driveId;
    private final String title;
    private final boolean folder;
    private final long fileSize;

    Metadata(DriveId driveId, File file) {
        this.driveId = driveId;
        title = file.getName();
        folder = file.isDirectory();
        fileSize = folder ? 0 : file.length();
    }

    public DriveId getDriveId() {
        return driveId;
    }

    public String getTitle() {
        return title;
    }

    public boolean isFolder() {
        return folder;
    }

    public long getFileSize() {
        return fileSize;
    }

    /** The text after the title's last dot; null for folders and titles without a dot. */
    public String getFileExtension() {
        int dot = title.lastIndexOf('.');
        return folder || dot < 0 ? null : title.substring(dot + 1);
    }
}
