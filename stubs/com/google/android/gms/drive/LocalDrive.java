/*
 * Stand-in for the Google Drive service behind Drive.DriveApi: the work is done in the folder
 * "drive" under the app's files dir, where folders are directories and files are files. Each call
 * does its work at once; the PendingResult hands the answer to the callback later, on the main thread.
 */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.query.Query;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

final class LocalDrive implements DriveApi {
    /** Items in one page of a query's answer; the token of the next page is its first index. */
    static final int PAGE_SIZE = 20;

    static File file(GoogleApiClient client, DriveId driveId) {
        File root = new File(client.getContext().getFilesDir(), "drive");
        root.mkdirs();
        return driveId.path.isEmpty() ? root : new File(root, driveId.path);
    }

    /** Adds the children of the folder (with deep, everything below it too) by name; false if it is no folder. */
    static boolean list(GoogleApiClient client, DriveId folder, List<Metadata> out, boolean deep) {
        File[] children = file(client, folder).listFiles();
        if (children == null) {
            return false;
        }
        Arrays.sort(children);
        for (File child : children) {
            DriveId id = folder.child(child.getName());
            out.add(new Metadata(id, child));
            if (deep && child.isDirectory()) {
                list(client, id, out, true);
            }
        }
        return true;
    }

    @Override
    public DriveFolder getRootFolder(GoogleApiClient client) {
        return new DriveItem(new DriveId(""));
    }

    @Override
    public PendingResult<DriveContentsResult> newDriveContents(GoogleApiClient client) {
        return new PendingResult<>(new Answer(true, new DriveContents(null)));
    }

    /**
     * Everything under the root, as the real query finds every file of the app in any folder, in
     * pages. Nothing is ever trashed here (delete removes), so the app's TRASHED=false filter
     * keeps all.
     */
    @Override
    public PendingResult<MetadataBufferResult> query(GoogleApiClient client, Query query) {
        List<Metadata> items = new ArrayList<>();
        boolean ok = list(client, new DriveId(""), items, true);
        int start = query.getPageToken() == null ? 0
                : Math.min(items.size(), Integer.parseInt(query.getPageToken()));
        int end = Math.min(items.size(), start + PAGE_SIZE);
        String next = end < items.size() ? String.valueOf(end) : null;
        return new PendingResult<>(new Answer(ok, new MetadataBuffer(items.subList(start, end), next)));
    }

    /** The one result type of every Drive call; value is what the call answers (null on failure). */
    static final class Answer implements MetadataBufferResult, DriveContentsResult,
            DriveFolder.DriveFolderResult, DriveFolder.DriveFileResult {
        private final Status status;
        private final Object value;

        Answer(boolean success, Object value) {
            status = success ? Status.RESULT_SUCCESS : Status.RESULT_INTERNAL_ERROR;
            this.value = success ? value : null;
        }

        @Override
        public Status getStatus() {
            return status;
        }

        @Override
        public MetadataBuffer getMetadataBuffer() {
            return (MetadataBuffer) value;
        }

        @Override
        public DriveContents getDriveContents() {
            return (DriveContents) value;
        }

        @Override
        public DriveFolder getDriveFolder() {
            return (DriveFolder) value;
        }

        @Override
        public DriveFile getDriveFile() {
            return (DriveFile) value;
        }
    }
}
