package com.vn.fenroren.fileexplorer.backgrounds;

import android.os.AsyncTask;
import android.os.Environment;

import com.vn.fenroren.fileexplorer.R;
import com.vn.fenroren.fileexplorer.models.FileItem;
import com.vn.fenroren.fileexplorer.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Lists one directory: folders first, hidden entries left out, and ".." always at index 0. Returns
 * null if the directory can't be listed.
 */
public class LoadFileDir extends AsyncTask<File, String, List<FileItem>> {

    private OnLoadFileDirCompleteListener onLoadFileDirCompleteListener;

    public LoadFileDir() {
    }

    @Override
    protected List<FileItem> doInBackground(File... params) {
        File currentDir = params[0];
        List<FileItem> fileItems = new ArrayList<>();

        // An unreadable directory always gives null. Under external storage, the reason is first
        // published when storage isn't mounted.
        if (!currentDir.canRead()) {
            if (currentDir.getAbsolutePath().startsWith(
                    Environment.getExternalStorageDirectory().toString())
                    || currentDir.getAbsolutePath().startsWith("/sdcard")
                    || currentDir.getAbsolutePath().startsWith("/mnt/sdcard")) {
                if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)
                        && !Environment.getExternalStorageState()
                        .equals(Environment.MEDIA_MOUNTED_READ_ONLY)) {
                    fileItems.clear();
                    // "shared" is the state where storage is shared over USB.
                    if ("shared".equals(Environment.getExternalStorageState())) {
                        publishProgress("UsbActive");
                    } else {
                        publishProgress("NotMounted");
                    }
                    return null;
                }
            }
            return null;
        }

        // Published on every readable directory, but onProgressUpdate ignores its values here.
        publishProgress("NoFiles");

        File[] files;
        try {
            files = currentDir.listFiles();
        } catch (Exception e) {
            return null;
        }

        // listFiles gives null on an I/O error or when the path isn't a directory.
        if (files == null) {
            return null;
        }
        Arrays.sort(files, new Comparator<File>() {

            @Override
            public int compare(File file1, File file2) {
                // Folders sort before files, then names sort without regard to case.
                if (file1.isDirectory() != file2.isDirectory()) {
                    return file1.isDirectory() ? -1 : 1;
                }
                return file1.getName().compareToIgnoreCase(file2.getName());
            }
        });
        for (File file : files) {
            if (file.getName().startsWith(".")) {
                continue; // Don't show hidden files/directories
            }
            FileItem item = new FileItem();
            item.title = file.getName();
            item.file = file;
            if (file.isDirectory()) {
                item.icon = R.drawable.ic_directory;
                item.subtitle = "Folder";
            } else {
                String filename = file.getName();
                String[] nameParts = filename.split("\\.");
                // Last dot segment: "a.tar.gz" gives "gz". No dot gives "?", and so does a
                // trailing dot ("name."), since split drops trailing empty parts.
                item.ext = nameParts.length > 1 ? nameParts[nameParts.length - 1] : "?";
                item.subtitle = FileUtils.formatFileSize(file.length());
                filename = filename.toLowerCase();
                // Only these image extensions, in any case, get a thumbnail path.
                if (filename.endsWith(".jpg") || filename.endsWith(".png")
                        || filename.endsWith(".gif") || filename.endsWith(".jpeg")) {
                    item.thumb = file.getAbsolutePath();
                }
            }

            fileItems.add(item);
        }

        // ".." has a null file, so listeners must check for it. It is added even when the
        // directory is empty.
        FileItem item = new FileItem();
        item.title = "..";
        item.subtitle = "Folder";
        item.icon = R.drawable.ic_directory;
        item.file = null;
        fileItems.add(0, item);

        return fileItems;
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
    }

    @Override
    protected void onPostExecute(List<FileItem> fileItems) {
        super.onPostExecute(fileItems);
        if (onLoadFileDirCompleteListener != null) {
            onLoadFileDirCompleteListener.onLoadFileDirComplete(fileItems);
        }
    }

    public void setOnLoadFileDirCompleteListener(
            OnLoadFileDirCompleteListener onLoadFileDirCompleteListener) {
        this.onLoadFileDirCompleteListener = onLoadFileDirCompleteListener;
    }

    public interface OnLoadFileDirCompleteListener {
        public void onLoadFileDirComplete(List<FileItem> fileItems);
    }
}
