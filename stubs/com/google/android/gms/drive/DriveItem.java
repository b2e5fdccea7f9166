/*
 * Stand-in for a Google Drive file or folder (DriveFile and DriveFolder): the file or directory its
 * DriveId names in LocalDrive's folder. Results come later on the main thread; a failed step
 * (missing file, missing folder) answers a Status that is not success.
 */
package com.google.android.gms.drive;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

final class DriveItem implements DriveFile, DriveFolder {
    private final DriveId driveId;

    DriveItem(DriveId driveId) {
        this.driveId = driveId;
    }

    @Override
    public DriveId getDriveId() {
        return driveId;
    }

    /** A folder must be empty to be deleted. */
    @Override
    public PendingResult<Status> delete(GoogleApiClient client) {
        boolean ok = LocalDrive.file(client, driveId).delete();
        return new PendingResult<>(ok ? Status.RESULT_SUCCESS : Status.RESULT_INTERNAL_ERROR);
    }

    /** Reads the whole file (only reading is supported, whatever the mode). */
    @Override
    public PendingResult<DriveApi.DriveContentsResult> open(GoogleApiClient client, int mode,
                                                            DownloadProgressListener listener) {
        byte[] bytes = null;
        try {
            bytes = Files.readAllBytes(LocalDrive.file(client, driveId).toPath());
        } catch (IOException e) {
            // not a readable file: answered as a failure
        }
        return new PendingResult<>(new LocalDrive.Answer(bytes != null, new DriveContents(bytes)));
    }

    /** A directory can hold one folder of a title, so an existing one is answered again. */
    @Override
    public PendingResult<DriveFolderResult> createFolder(GoogleApiClient client, MetadataChangeSet changeSet) {
        DriveId id = driveId.child(changeSet.getTitle());
        File dir = LocalDrive.file(client, id);
        boolean ok = dir.mkdir() || dir.isDirectory();
        return new PendingResult<>(new LocalDrive.Answer(ok, new DriveItem(id)));
    }

    /** Writes what was written to the contents (null contents: an empty file); a same title is replaced. */
    @Override
    public PendingResult<DriveFileResult> createFile(GoogleApiClient client, MetadataChangeSet changeSet,
                                                     DriveContents contents) {
        DriveId id = driveId.child(changeSet.getTitle());
        boolean ok = true;
        try (FileOutputStream out = new FileOutputStream(LocalDrive.file(client, id))) {
            if (contents != null) {
                out.write(contents.getWritten());
            }
        } catch (IOException e) {
            ok = false;
        }
        return new PendingResult<>(new LocalDrive.Answer(ok, new DriveItem(id)));
    }

    @Override
    public PendingResult<DriveApi.MetadataBufferResult> listChildren(GoogleApiClient client) {
        List<Metadata> items = new ArrayList<>();
        boolean ok = LocalDrive.list(client, driveId, items, false);
        return new PendingResult<>(new LocalDrive.Answer(ok, new MetadataBuffer(items, null)));
    }
}
