package com.vn.fenroren.wifiutils.backgrounds;

import android.os.Environment;

import com.vn.fenroren.wifiutils.models.KeyConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Writes backups into, and opens them from, the backup folder on external storage. Results go to
 * the listeners at once, on the caller's thread.
 */
public class TaskBackupRestoreFile {
    private OnBackupToFileCompleteListener onBackupToFileCompleteListener;
    private OnRestoreFromFileCompleteListener onRestoreFromFileCompleteListener;

    public File getDir() {
        return new File(Environment.getExternalStorageDirectory(), KeyConfig.NAME_FOLDER_BACKUP);
    }

    public void setOnBackupToFileCompleteListener(OnBackupToFileCompleteListener listener) {
        this.onBackupToFileCompleteListener = listener;
    }

    public void setOnRestoreFromFileCompleteListener(OnRestoreFromFileCompleteListener listener) {
        this.onRestoreFromFileCompleteListener = listener;
    }

    /**
     * The name of a new backup, in a file or on Google Drive: wifi_connected_yyyy_MM_dd_H_m.wcbf.
     */
    public static String newBackupFileName() {
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat(KeyConfig.DATE_FORMATS);
        // Hour and minute are not zero-padded, so 9:05 produces "_9_5". The ".wcbf" suffix
        // matches the extension the local file chooser accepts.
        String date = dateFormat.format(calendar.getTime()) + "_" + calendar.get(Calendar.HOUR_OF_DAY) + "_" + calendar.get(Calendar.MINUTE);
        return KeyConfig.NAME_FILE_BACKUP + "_" + date + KeyConfig.FILE_BACKUP_EXTENSION;
    }

    public void backupToFile(String text) {
        File dir = getDir();
        dir.mkdirs();
        File file = new File(dir, newBackupFileName());
        try (Writer writer = new FileWriter(file)) {
            writer.write(text);
        } catch (IOException e) {
            onBackupToFileCompleteListener.onBackupToFileError();
            return;
        }
        onBackupToFileCompleteListener.onBackupToFileSuccess(file.getName());
    }

    public void restoreFromFile(File file) {
        FileInputStream fileInputStream;
        try {
            fileInputStream = new FileInputStream(file);
        } catch (IOException e) {
            onRestoreFromFileCompleteListener.onRestoreFileError();
            return;
        }
        onRestoreFromFileCompleteListener.onRestoreFileSuccess(fileInputStream);
    }

    public interface OnBackupToFileCompleteListener {
        void onBackupToFileSuccess(String fileName);

        void onBackupToFileError();
    }

    public interface OnRestoreFromFileCompleteListener {
        void onRestoreFileSuccess(FileInputStream fileInputStream);

        void onRestoreFileError();
    }
}
