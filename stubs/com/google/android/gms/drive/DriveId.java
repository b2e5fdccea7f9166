/*
 * Stand-in for Google Play services' DriveId: here the path of a file or folder relative to the
 * Drive stand-in's folder ("" is the root). toString() and decodeFromString() turn it back and forth.
 */
package com.google.android.gms.drive;

public class DriveId {
    private static final String PREFIX = "DriveId:";
    final String path;

    DriveId(String path) {
        this.path = path;
    }

    /** Null when the text is not a DriveId. */
    public static DriveId decodeFromString(String text) {
        return text != null && text.startsWith(PREFIX) ? new DriveId(text.substring(PREFIX.length())) : null;
    }

    DriveId child(String name) {
        return new DriveId(path.isEmpty() ? name : path + "/" + name);
    }

    public DriveFile asDriveFile() {
        return new DriveItem(this);
    }

    public DriveFolder asDriveFolder() {
        return new DriveItem(this);
    }

    @Override
    public String toString() {
        return PREFIX + path;
    }
}
