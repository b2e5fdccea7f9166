/*
 * Wraps a GoogleApiClient set up for the Drive API with file scope and runs the two Drive
 * operations the backup flow needs. A backup looks for a cached backup-folder id in private
 * preferences. When the id is missing or cannot be decoded, it creates the folder in the Drive
 * root and caches the id. It then requests new contents, writes the text on a worker thread and
 * creates a starred plain-text file in that folder. A restore opens a chosen DriveFile read-only
 * and hands its input stream to the caller. Folder and file creation results arrive through single
 * listener fields that each call overwrites.
 */
package com.vn.fenroren.wifiutils.moduls;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveContents;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.MetadataChangeSet;
import com.vn.fenroren.wifiutils.backgrounds.TaskBackupRestoreFile;
import com.vn.fenroren.wifiutils.models.KeyConfig;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Implements the folder-creation callback itself. onResult at the bottom routes the result to
 * whichever folder listener was registered last.
 */
public class GoogleDriveHelper implements ResultCallback<DriveFolder.DriveFolderResult> {
    private static final String KEY_FILE = "file";
    private static final String KEY_FOLDER = "folder";
    private Context context;
    /**
     * Built once in the constructor with the callbacks supplied by the owner. connect, disconnect
     * and every Drive request use this same instance.
     */
    private GoogleApiClient googleApiClient;
    /**
     * Each createFolder or createFileInFolder call replaces these fields, so a result is delivered
     * to the listener set by the most recent call.
     */
    private OnCreateDriveFolderListener onCreateDriveFolderListener;
    private OnCreateDriveFileListener onCreateDriveFileListener;
    /**
     * Shared by both createFileInFolder overloads. It turns a failed status into
     * onCreateDriveFileError, passes a successful result on, and does nothing when no listener is
     * set.
     */
    private final ResultCallback<DriveFolder.DriveFileResult> fileCallback = new ResultCallback<DriveFolder.DriveFileResult>() {
        @Override
        public void onResult(DriveFolder.DriveFileResult driveFileResult) {
            if (onCreateDriveFileListener != null) {
                if (!driveFileResult.getStatus().isSuccess()) {
                    onCreateDriveFileListener.onCreateDriveFileError();
                    return;
                }
                onCreateDriveFileListener.onCreateDriveFileSuccess(driveFileResult);
            }
        }
    };
    /**
     * Private preferences file named Google_Drive. It holds the backup folder id under KEY_FOLDER,
     * so later backups reuse the same folder.
     */
    private SharedPreferences sharedPreferences;

    public interface OnCreateDriveFolderListener {
        void onCreateDriveFolderSuccess(DriveFolder.DriveFolderResult result);

        void onCreateDriveFolderError();
    }

    public interface OnCreateDriveFileListener {
        void onCreateDriveFileSuccess(DriveFolder.DriveFileResult result);

        void onCreateDriveFileError();
    }

    public interface OnRestoreGoogleDriveListener {
        void onRestoreGoogleDriveSuccess(InputStream inputStream);

        void onRestoreGoogleDriveError();
    }

    public interface OnBackupGoogleDriveListener {
        void onBackupGoogleDriveSuccess(String fileName);

        void onBackupGoogleDriveError();
    }

    public GoogleDriveHelper(Context context, GoogleApiClient.ConnectionCallbacks connectionCallbacks,
                             GoogleApiClient.OnConnectionFailedListener connectionFailedListener) {
        this.context = context;
        googleApiClient = new GoogleApiClient.Builder(context)
                .addApi(Drive.API)
                .addScope(Drive.SCOPE_FILE)
                .addConnectionCallbacks(connectionCallbacks)
                .addOnConnectionFailedListener(connectionFailedListener)
                .build();
        sharedPreferences = context.getSharedPreferences("Google_Drive", Context.MODE_PRIVATE);
    }

    /**
     * Leaves the client built, so a later connect() on the same instance raises onConnected again.
     */
    public void disconnect(){
        if (googleApiClient != null) googleApiClient.disconnect();
    }

    public void connect() {
        googleApiClient.connect();
    }

    public GoogleApiClient getGoogleApiClient() {
        return googleApiClient;
    }

    /**
     * Creates the folder directly under the Drive root. The outcome arrives asynchronously in this
     * class's onResult.
     */
    public void createFolder(String nameFolder, OnCreateDriveFolderListener onCreateDriveFolderListener) {
        this.onCreateDriveFolderListener = onCreateDriveFolderListener;
        MetadataChangeSet changeSet = new MetadataChangeSet.Builder()
                .setTitle(nameFolder)
                .build();
        Drive.DriveApi.getRootFolder(googleApiClient).createFolder(googleApiClient, changeSet).setResultCallback(this);
    }

    /**
     * Passing null contents asks Drive to create the file without supplying a body.
     */
    public void createFileInFolder(DriveFolder driveFolder, MetadataChangeSet changeSet, OnCreateDriveFileListener onCreateDriveFileListener) {
        this.onCreateDriveFileListener = onCreateDriveFileListener;
        driveFolder.createFile(googleApiClient, changeSet, null).setResultCallback(fileCallback);
    }

    /**
     * Variant that commits contents already written by the caller as the new file's body.
     */
    public void createFileInFolder(DriveFolder driveFolder, MetadataChangeSet changeSet,
                                   DriveContents driveContents, OnCreateDriveFileListener onCreateDriveFileListener) {
        this.onCreateDriveFileListener = onCreateDriveFileListener;
        driveFolder.createFile(googleApiClient, changeSet, driveContents).setResultCallback(fileCallback);
    }

    /**
     * Each call builds a fresh task, so per-backup state such as the text and the target folder
     * lives in the task, not in the helper.
     */
    public void backupWifiConnected(String text, OnBackupGoogleDriveListener onBackupGoogleDriveListener) {
        TaskBackupWifiConnected task = new TaskBackupWifiConnected(googleApiClient);
        task.backup(text, onBackupGoogleDriveListener);
    }

    /**
     * The thread only issues the open request; the stream comes back through the task's onResult.
     */
    public void restoreWifiConnected(DriveFile driveFile, OnRestoreGoogleDriveListener onRestoreGoogleDriveListener) {
        TaskRestoreWifiConnected restoreWifiConnected = new TaskRestoreWifiConnected(driveFile);
        restoreWifiConnected.setOnRestoreGoogleDriveListener(onRestoreGoogleDriveListener);
        restoreWifiConnected.start();
    }

    /**
     * Chains three steps: finding or creating the folder, allocating new contents, and writing. It
     * is both the folder listener and the contents callback, so each asynchronous step calls back
     * into this same object.
     */
    private class TaskBackupWifiConnected implements GoogleDriveHelper.OnCreateDriveFolderListener,
            ResultCallback<DriveApi.DriveContentsResult> {
        private GoogleApiClient googleApiClient;
        private String textFile;
        private DriveFolder driveFolder;
        private OnBackupGoogleDriveListener onBackupGoogleDriveListener;

        TaskBackupWifiConnected(GoogleApiClient googleApiClient) {
            this.googleApiClient = googleApiClient;
        }

        void backup(String text, OnBackupGoogleDriveListener onBackupGoogleDriveListener) {
            this.textFile = text;
            this.onBackupGoogleDriveListener = onBackupGoogleDriveListener;
            // On the first backup no id is stored, so the folder is created. Later backups decode
            // the cached id and go straight to allocating contents. A stored string that decodes
            // to null also falls back to creating a new folder.
            String idFolderDrive = sharedPreferences.getString(KEY_FOLDER, null);
            if (idFolderDrive == null) {
                createFolder(KeyConfig.NAME_FOLDER_BACKUP, this);
            } else {
                DriveId driveId = DriveId.decodeFromString(idFolderDrive);
                if (driveId != null) {
                    driveFolder = driveId.asDriveFolder();
                    Drive.DriveApi.newDriveContents(googleApiClient)
                            .setResultCallback(this);
                } else {
                    createFolder(KeyConfig.NAME_FOLDER_BACKUP, this);
                }
            }
        }

        @Override
        public void onCreateDriveFolderSuccess(DriveFolder.DriveFolderResult result) {
            // Caches the new folder's id so the next backup reuses this folder instead of creating
            // another one with the same name.
            driveFolder = result.getDriveFolder();
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString(KEY_FOLDER, driveFolder.getDriveId().toString());
            editor.apply();
            Drive.DriveApi.newDriveContents(googleApiClient)
                    .setResultCallback(this);
        }

        @Override
        public void onCreateDriveFolderError() {
            if (this.onBackupGoogleDriveListener != null) {
                this.onBackupGoogleDriveListener.onBackupGoogleDriveError();
            }
        }

        @Override
        public void onResult(DriveApi.DriveContentsResult driveContentsResult) {
            if (!driveContentsResult.getStatus().isSuccess()) {
                if (this.onBackupGoogleDriveListener != null) {
                    this.onBackupGoogleDriveListener.onBackupGoogleDriveError();
                }
                return;
            }
            TaskWriteFileGoogleDrive writeFileGoogleDrive = new TaskWriteFileGoogleDrive(driveFolder, driveContentsResult, onBackupGoogleDriveListener);
            writeFileGoogleDrive.setTextWrite(textFile);
            writeFileGoogleDrive.start();
        }

        /**
         * Worker thread that fills the allocated contents with the backup text and then creates
         * the Drive file from those contents.
         */
        private class TaskWriteFileGoogleDrive extends Thread implements GoogleDriveHelper.OnCreateDriveFileListener {
            private DriveFolder driveFolder;
            private DriveApi.DriveContentsResult driveContentsResult;
            private OnBackupGoogleDriveListener onBackupGoogleDriveListener;
            private String textWrite;

            TaskWriteFileGoogleDrive(DriveFolder folder, DriveApi.DriveContentsResult result,
                                     OnBackupGoogleDriveListener onBackupGoogleDriveListener) {
                this.driveFolder = folder;
                this.driveContentsResult = result;
                this.onBackupGoogleDriveListener = onBackupGoogleDriveListener;
            }

            void setTextWrite(String textWrite) {
                this.textWrite = textWrite;
            }

            @Override
            public void run() {
                super.run();
                OutputStream outputStream = driveContentsResult.getDriveContents().getOutputStream();
                // With no charset argument, OutputStreamWriter encodes with the platform default
                // charset.
                Writer writer = new OutputStreamWriter(outputStream);
                try {
                    writer.write(textWrite);
                    writer.close();
                } catch (IOException e) {
                    // A write failure is only logged. Execution continues, and the file is still
                    // created afterwards.
                    Log.e("Write File", e.getMessage());
                }
                MetadataChangeSet changeSet = new MetadataChangeSet.Builder()
                        .setTitle(TaskBackupRestoreFile.newBackupFileName())
                        .setMimeType("text/plain").setStarred(true).build();
                createFileInFolder(driveFolder, changeSet, driveContentsResult.getDriveContents(), this);
            }

            @Override
            public void onCreateDriveFileSuccess(DriveFolder.DriveFileResult result) {
                DriveId driveId = result.getDriveFile().getDriveId();
                if (this.onBackupGoogleDriveListener != null) {
                    onBackupGoogleDriveListener.onBackupGoogleDriveSuccess(driveId.toString());
                }
            }

            @Override
            public void onCreateDriveFileError() {
                if (this.onBackupGoogleDriveListener != null) {
                    this.onBackupGoogleDriveListener.onBackupGoogleDriveError();
                }
            }
        }
    }

    /**
     * Downloads a chosen Drive file. The thread's only job is to issue the read-only open request,
     * and the contents arrive in onResult.
     */
    private class TaskRestoreWifiConnected extends Thread implements ResultCallback<DriveApi.DriveContentsResult> {
        private OnRestoreGoogleDriveListener onRestoreGoogleDriveListener;
        private DriveFile driveFile;

        TaskRestoreWifiConnected(DriveFile driveFile) {
            this.driveFile = driveFile;
        }

        void setOnRestoreGoogleDriveListener(OnRestoreGoogleDriveListener onRestoreGoogleDriveListener) {
            this.onRestoreGoogleDriveListener = onRestoreGoogleDriveListener;
        }

        @Override
        public void run() {
            super.run();
            driveFile.open(googleApiClient, DriveFile.MODE_READ_ONLY, null).setResultCallback(this);
        }

        @Override
        public void onResult(DriveApi.DriveContentsResult driveContentsResult) {
            if (this.onRestoreGoogleDriveListener != null) {
                if (!driveContentsResult.getStatus().isSuccess()) {
                    this.onRestoreGoogleDriveListener.onRestoreGoogleDriveError();
                    return;
                }
                DriveContents driveContents = driveContentsResult.getDriveContents();
                this.onRestoreGoogleDriveListener.onRestoreGoogleDriveSuccess(driveContents.getInputStream());
            }
        }
    }

    @Override
    public void onResult(DriveFolder.DriveFolderResult driveFolderResult) {
        if (onCreateDriveFolderListener != null) {
            if (!driveFolderResult.getStatus().isSuccess()) {
                onCreateDriveFolderListener.onCreateDriveFolderError();
                return;
            }
            onCreateDriveFolderListener.onCreateDriveFolderSuccess(driveFolderResult);
        }
    }
}
