/*
 * Shared constants: an extra key with its two select values for restore or backup, and the folder,
 * base name, date pattern and extension used to name backup files.
 */
package com.vn.fenroren.wifiutils.models;

public class KeyConfig {

    public static final String TYPE_SELECT = "type_select";
    public static final int SELECT_RESTORE = 1;
    public static final int SELECT_BACKUP = 2;

    public static final String NAME_FOLDER_BACKUP = "wifi_connected_backup";
    public static final String NAME_FILE_BACKUP = "wifi_connected";
    public static final String DATE_FORMATS = "yyyy_MM_dd";
    public static final String FILE_BACKUP_EXTENSION = ".wcbf";
}
