package com.vn.fenroren.fileexplorer.backgrounds;

import android.os.AsyncTask;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.vn.fenroren.fileexplorer.R;
import com.vn.fenroren.fileexplorer.models.FileItem;
import com.vn.fenroren.fileexplorer.utils.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Lists storage roots: primary storage first, then other mounts found in /proc/mounts, and "/"
 * always last.
 */
public class LoadDirRoot extends AsyncTask<Void, Void, List<FileItem>> {

    private static final String TAG = "LoadDirRoot";
    private OnLoadDirRootCompleteListener onLoadDirRootCompleteListener;

    public LoadDirRoot() {
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected List<FileItem> doInBackground(Void... voids) {
        List<FileItem> fileItems = new ArrayList<>();

        String sdPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        FileItem item = new FileItem();
        // Unmounted or removed, the primary storage fails in StatFs and is skipped like a failing
        // mount below.
        try {
            item.title = Environment.isExternalStorageRemovable() ? "SdCard" : "InternalStorage";
            item.icon = Environment.isExternalStorageRemovable() ? R.drawable.ic_external_storage
                    : R.drawable.ic_storage;
            item.subtitle = getRootSubtitle(sdPath);
            item.file = Environment.getExternalStorageDirectory();
            fileItems.add(item);
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.toString());
        }

        try {
            BufferedReader bufferedReader = new BufferedReader(new FileReader("/proc/mounts"));
            HashMap<String, ArrayList<String>> mountPointsByDevice = new HashMap<>();
            ArrayList<String> mountPoints = new ArrayList<>();
            String line;
            String sdDevice = null;
            while ((line = bufferedReader.readLine()) != null) {
                // Only lines naming these paths are kept, and asec, tmpfs and "none" entries are
                // skipped.
                if (!line.contains("/mnt") && !line.contains("/storage") && !line.contains("/sdcard")) {
                    continue;
                }
                if (line.contains("asec") || line.contains("tmpfs") || line.contains("none")) {
                    continue;
                }
                // Fields are space-separated: device first, then mount point.
                String[] parts = line.split(" ");
                // Groups every mount point under its device, so one device mounted at several
                // paths can be found.
                if (!mountPointsByDevice.containsKey(parts[0])) {
                    mountPointsByDevice.put(parts[0], new ArrayList<String>());
                }
                mountPointsByDevice.get(parts[0]).add(parts[1]);
                // The primary storage may be a folder inside the mount, as /storage/emulated/0 is.
                if (parts[1].equals(sdPath) || sdPath.startsWith(parts[1] + "/")) {
                    sdDevice = parts[0];
                }
                mountPoints.add(parts[1]);
            }
            bufferedReader.close();
            if (sdDevice != null) {
                // Other mount points not sharing the primary storage device
                mountPoints.removeAll(mountPointsByDevice.get(sdDevice));

                for (String path : mountPoints) {
                    // Each mount has its own try, so one failing path is skipped without losing
                    // the rest.
                    try {
                        item = new FileItem();
                        // Decided only by whether the path contains "sd".
                        item.title = (path.toLowerCase().contains("sd")) ? "SdCard" : "ExternalStorage";
                        item.icon = R.drawable.ic_external_storage;
                        item.subtitle = getRootSubtitle(path);
                        item.file = new File(path);
                        fileItems.add(item);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Log.e(TAG, e.toString());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, e.toString());
        }

        item = new FileItem();
        item.title = "/";
        item.subtitle = "SystemRoot";
        item.icon = R.drawable.ic_directory;
        item.file = new File("/");
        fileItems.add(item);
        return fileItems;
    }

    private String getRootSubtitle(String path) {
        StatFs stat = new StatFs(path);
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        long availableBlocks = stat.getAvailableBlocks();
        // Done in long: 4096-byte blocks × 1,000,000 blocks = 4,096,000,000 bytes, past the int
        // range.
        long total = totalBlocks * blockSize;
        // An empty subtitle makes the adapter pick view type 1.
        if (total == 0) {
            return "";
        }
        long avail = availableBlocks * blockSize;
        return "Free " + FileUtils.formatFileSize(avail) + " of " + FileUtils.formatFileSize(total);
    }

    @Override
    protected void onPostExecute(List<FileItem> fileItems) {
        super.onPostExecute(fileItems);
        if (onLoadDirRootCompleteListener != null) {
            onLoadDirRootCompleteListener.onLoadDirRootComplete(fileItems);
        }
    }

    public void setOnLoadDirRootCompleteListener(
            OnLoadDirRootCompleteListener onLoadDirRootCompleteListener) {
        this.onLoadDirRootCompleteListener = onLoadDirRootCompleteListener;
    }

    public interface OnLoadDirRootCompleteListener {
        public void onLoadDirRootComplete(List<FileItem> fileItems);
    }
}
