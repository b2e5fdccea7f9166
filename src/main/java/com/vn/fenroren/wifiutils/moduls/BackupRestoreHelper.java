/*
 * Backs up connected Wi-Fi data to a local file or Google Drive, and restores it, starting from
 * the user's choice in a selection dialog and ending at a completion listener. backupWifiConnected
 * and restoreWifiConnected store the text, the current SSID and the fragment manager in fields,
 * then show SelectBackupRestoreDialog. The user's answer, delivered to onSelectBackupRestore,
 * picks one of four paths. Restores from both sources feed a stream into
 * TaskLoadWifiConnectedRestore. When the Drive client is not yet connected, the request is kept in
 * dialogType and resumed from onConnected. Each callback that ends an operation dismisses the
 * shared progress dialog, and all of them except the Drive backup error then notify
 * OnBackupRestoreCompleteListener.
 */
package com.vn.fenroren.wifiutils.moduls;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.drive.DriveFile;
import com.vn.fenroren.fileexplorer.dialogs.FileChoseDialog;
import com.vn.fenroren.fileexplorer.interfaces.OnFileSelectedListener;
import com.vn.fenroren.wifiutils.R;
import com.vn.fenroren.wifiutils.backgrounds.TaskBackupRestoreFile;
import com.vn.fenroren.wifiutils.backgrounds.TaskLoadWifiConnectedRestore;
import com.vn.fenroren.wifiutils.dialogs.GoogleDriveExplorerDialog;
import com.vn.fenroren.wifiutils.dialogs.SelectBackupRestoreDialog;
import com.vn.fenroren.wifiutils.models.KeyConfig;
import com.vn.fenroren.wifiutils.models.Wifi;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.List;

/**
 * Acts as the listener for every asynchronous step it starts: the choice dialog, the file tasks,
 * the Drive helper and the GoogleApiClient itself. All results therefore come back into this one
 * object and its fields. One instance handles one operation at a time, because textWifi,
 * nameWifiCurrent and dialogType are overwritten by each new request.
 */
public class BackupRestoreHelper implements GoogleDriveHelper.OnBackupGoogleDriveListener,
        GoogleDriveHelper.OnRestoreGoogleDriveListener, TaskBackupRestoreFile.OnRestoreFromFileCompleteListener,
        TaskBackupRestoreFile.OnBackupToFileCompleteListener, TaskLoadWifiConnectedRestore.OnLoadWifiConnectedCompleteListener,
        SelectBackupRestoreDialog.OnSelectBackupRestoreListener, GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {
    /**
     * Created lazily by checkInstanceProgressDialog and set back to null on dismiss, so each
     * operation gets a fresh dialog. Null means no dialog exists.
     */
    private ProgressDialog progressDialog;
    private Context context;
    /**
     * Null until the user first picks an action. onConnected reads it to resume the backup or
     * restore that was waiting for the Drive connection.
     */
    private SelectBackupRestoreDialog.DialogType dialogType;
    private GoogleDriveHelper googleDriveHelper;
    private OnBackupRestoreCompleteListener onBackupRestoreCompleteListener;
    private OnConnectionGoogleDriveListener onConnectionGoogleDriveListener;
    /**
     * textWifi is the payload written on backup, and nameWifiCurrent is the SSID handed to the
     * restore loader. Both are stored when the choice dialog is opened and are read later by
     * asynchronous steps.
     */
    private String textWifi, nameWifiCurrent;
    /**
     * Set only by restoreWifiConnected. The local and Drive file choosers shown during a restore
     * are displayed with it.
     */
    private FragmentManager fragmentManager;

    public enum TypeBackup {
        FILE, GOOGLE_DRIVE
    }

    /**
     * Passes itself as both connection callbacks, so onConnected and onConnectionFailed below
     * receive the Drive client's events.
     */
    public BackupRestoreHelper(Context context) {
        this.context = context;
        googleDriveHelper = new GoogleDriveHelper(context, this, this);
    }

    public interface OnConnectionGoogleDriveListener {
        void onConnectedGoogleDrive(Bundle bundle);

        void onConnectionGoogleDriveFailed(ConnectionResult connectionResult);
    }

    public void setOnConnectionGoogleDriveListener(OnConnectionGoogleDriveListener onConnectionGoogleDriveListener) {
        this.onConnectionGoogleDriveListener = onConnectionGoogleDriveListener;
    }

    /**
     * Builds the dialog only when none exists, so repeated show calls within one operation reuse
     * the same instance.
     */
    private void checkInstanceProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage("Loading...");
        }
    }

    public interface OnBackupRestoreCompleteListener {
        void onBackupComplete(BackupRestoreHelper.TypeBackup typeBackup, String textWifi);

        void onBackupError();

        void onRestoreComplete(List<Wifi> wifiList, Wifi wifiAccess, String ssidCurrent);

        void onRestoreError();
    }

    public GoogleDriveHelper getGoogleDriveHelper() {
        return googleDriveHelper;
    }

    public void setOnBackupRestoreCompleteListener(OnBackupRestoreCompleteListener onBackupRestoreCompleteListener) {
        this.onBackupRestoreCompleteListener = onBackupRestoreCompleteListener;
    }

    /**
     * Shows the choice dialog in backup mode and keeps the text to save. The fragment transaction
     * from show commits later, so textWifi is ready before onSelectBackupRestore can fire. An
     * exception here is only printed, and the caller receives no signal.
     */
    public void backupWifiConnected(FragmentManager fragmentManager, String textBackup) {
        try {
            SelectBackupRestoreDialog backupRestoreDialog = new SelectBackupRestoreDialog();
            Bundle bundle = new Bundle();
            bundle.putInt(KeyConfig.TYPE_SELECT, KeyConfig.SELECT_BACKUP);
            backupRestoreDialog.setArguments(bundle);
            backupRestoreDialog.setDialogType(SelectBackupRestoreDialog.DialogType.BACKUP);
            backupRestoreDialog.setOnSelectBackupRestoreListener(this);
            backupRestoreDialog.show(fragmentManager, "SelectBackupRestoreDialog");
            this.textWifi = textBackup;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restore counterpart of backupWifiConnected. It records the current SSID for the loader and
     * the fragment manager used later by the file or Drive chooser. A failure here shows an error
     * toast.
     */
    public void restoreWifiConnected(FragmentManager fragmentManager, String ssidCurrent) {
        try {
            SelectBackupRestoreDialog backupRestoreDialog = new SelectBackupRestoreDialog();
            Bundle bundle = new Bundle();
            bundle.putInt(KeyConfig.TYPE_SELECT, KeyConfig.SELECT_RESTORE);
            backupRestoreDialog.setArguments(bundle);
            backupRestoreDialog.setArguments(new Bundle());
            backupRestoreDialog.setDialogType(SelectBackupRestoreDialog.DialogType.RESTORE);
            backupRestoreDialog.setOnSelectBackupRestoreListener(this);
            backupRestoreDialog.show(fragmentManager, "SelectBackupRestoreDialog");
            this.nameWifiCurrent = ssidCurrent;
            this.fragmentManager = fragmentManager;
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, R.string.text_label_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows progress, then hands textWifi to TaskBackupRestoreFile. The outcome returns through
     * onBackupToFileSuccess or onBackupToFileError.
     */
    private void backupToFile() {
        showProgressDialog();
        TaskBackupRestoreFile backupRestoreFile = new TaskBackupRestoreFile();
        backupRestoreFile.setOnBackupToFileCompleteListener(this);
        backupRestoreFile.backupToFile(textWifi);
    }

    /**
     * If the client is already connected, the upload starts at once. Otherwise connect() is
     * called, and onConnected resumes the backup because dialogType is BACKUP.
     */
    private void backupToGoogleDrive() {
        if (googleDriveHelper.getGoogleApiClient().isConnected()) {
            googleDriveHelper.backupWifiConnected(textWifi, this);
        } else {
            googleDriveHelper.connect();
        }
    }

    /**
     * Reads the chosen file through TaskBackupRestoreFile. On success the stream reaches
     * onRestoreFileSuccess, which starts parsing it.
     */
    private void restoreFromFile(File file) {
        showProgressDialog();
        TaskBackupRestoreFile backupRestoreFile = new TaskBackupRestoreFile();
        backupRestoreFile.setOnRestoreFromFileCompleteListener(this);
        backupRestoreFile.restoreFromFile(file);
    }

    public GoogleApiClient getGoogleApiClient() {
        return googleDriveHelper.getGoogleApiClient();
    }

    /**
     * Uses the same connect-then-resume pattern as backupToGoogleDrive. Without a connection, the
     * Drive chooser is opened from onConnected instead.
     */
    private void restoreFromGoogleDrive() {
        if (googleDriveHelper.getGoogleApiClient().isConnected()) {
            showDialogFileChoseGoogleDrive();
        } else {
            googleDriveHelper.connect();
        }
    }

    /**
     * Lists Drive files through the helper's client. Picking one starts the download, whose result
     * returns to onRestoreGoogleDriveSuccess or onRestoreGoogleDriveError. Cancelling only hides
     * the progress dialog.
     */
    private void showDialogFileChoseGoogleDrive() {
        GoogleDriveExplorerDialog googleDriveExplorerDialog = new GoogleDriveExplorerDialog();
        googleDriveExplorerDialog.setGoogleApiClient(googleDriveHelper.getGoogleApiClient());
        googleDriveExplorerDialog.setGoogleDriveExplorerSelectListener(new GoogleDriveExplorerDialog.OnGoogleDriveExplorerSelectListener() {
            @Override
            public void onSelectedDriveFile(DriveFile driveFile) {
                googleDriveHelper.restoreWifiConnected(driveFile, BackupRestoreHelper.this);
            }

            @Override
            public void onSelectedCancel() {
                dismissProgressDialog();
            }
        });
        googleDriveExplorerDialog.show(fragmentManager, "GoogleDriveExplorerDialog");
    }

    @Override
    public void onConnected(Bundle bundle) {
        if (onConnectionGoogleDriveListener != null) {
            onConnectionGoogleDriveListener.onConnectedGoogleDrive(bundle);
        }
        if (dialogType != null) {
            showProgressDialog();
            switch (dialogType) {
                case RESTORE:
                    showDialogFileChoseGoogleDrive();
                    break;
                case BACKUP:
                    googleDriveHelper.backupWifiConnected(textWifi, this);
                    break;
            }
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Toast.makeText(context, "Connection Suspended " + cause, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        if (onConnectionGoogleDriveListener != null) {
            onConnectionGoogleDriveListener.onConnectionGoogleDriveFailed(connectionResult);
        }
    }

    @Override
    public void onBackupGoogleDriveSuccess(String fileName) {
        dismissProgressDialog();
        if (onBackupRestoreCompleteListener != null) {
            onBackupRestoreCompleteListener.onBackupComplete(TypeBackup.GOOGLE_DRIVE, context.getString(R.string.text_msg_backup_google_drive_success));
        }
    }

    @Override
    public void onBackupGoogleDriveError() {
        dismissProgressDialog();
        Toast.makeText(context, R.string.text_error_backup_to_goole_direve, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSelectBackupRestore(SelectBackupRestoreDialog.DialogType dialogType, SelectBackupRestoreDialog.SelectType selectType) {
        checkInstanceProgressDialog();
        this.dialogType = dialogType;
        if (dialogType == SelectBackupRestoreDialog.DialogType.BACKUP) {
            switch (selectType) {
                case FILE:
                    backupToFile();
                    break;
                case GOOGLE_DRIVE:
                    backupToGoogleDrive();
                    break;
            }
        }
        if (dialogType == SelectBackupRestoreDialog.DialogType.RESTORE) {
            switch (selectType) {
                case FILE:
                    showDialogFileChose();
                    break;
                case GOOGLE_DRIVE:
                    restoreFromGoogleDrive();
                    break;
            }
        }
    }

    /**
     * Starts in the backup directory when that directory exists; otherwise FileChoseDialog keeps
     * its own starting directory.
     */
    private void showDialogFileChose() {
        FileChoseDialog fileChoseDialog = new FileChoseDialog();
        File fileInitDir = new TaskBackupRestoreFile().getDir();
        if (fileInitDir.exists()) {
            fileChoseDialog.setCurrentDir(fileInitDir);
        }
        fileChoseDialog.setOnFileSelectedListener(new OnFileSelectedListener() {
            @Override
            public void onFileSelected(File file, FileChoseDialog fileChoseDialog) {
                // Only paths ending with the backup extension are accepted. After a wrong pick the
                // chooser stays open, so the user can choose again.
                if (file.getPath().endsWith(KeyConfig.FILE_BACKUP_EXTENSION)) {
                    fileChoseDialog.dismiss();
                    restoreFromFile(file);
                } else {
                    Toast.makeText(context, R.string.text_error_file_selected_incorrect_extension, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCancelSelectFile() {
                BackupRestoreHelper.this.dismissProgressDialog();
            }
        });
        fileChoseDialog.show(fragmentManager, "FileChoseDialog");
    }

    @Override
    public void onRestoreGoogleDriveSuccess(InputStream inputStream) {
        TaskLoadWifiConnectedRestore loadWifiConnectedRestore = new TaskLoadWifiConnectedRestore(inputStream);
        loadWifiConnectedRestore.setNameWifiCurrent(nameWifiCurrent);
        loadWifiConnectedRestore.setOnLoadWifiConnectedCompleteListener(this);
        loadWifiConnectedRestore.start();
    }

    @Override
    public void onRestoreGoogleDriveError() {
        // Disconnecting means the next Drive action goes through connect() and onConnected again
        // rather than the already-connected branch.
        googleDriveHelper.disconnect();
        dismissProgressDialog();
        if (onBackupRestoreCompleteListener != null) {
            onBackupRestoreCompleteListener.onRestoreError();
        }
    }

    @Override
    public void onRestoreFileSuccess(FileInputStream fileInputStream) {
        TaskLoadWifiConnectedRestore loadWifiConnectedRestore = new TaskLoadWifiConnectedRestore(fileInputStream);
        loadWifiConnectedRestore.setNameWifiCurrent(nameWifiCurrent);
        loadWifiConnectedRestore.setOnLoadWifiConnectedCompleteListener(this);
        loadWifiConnectedRestore.start();
    }

    @Override
    public void onRestoreFileError() {
        dismissProgressDialog();
        if (onBackupRestoreCompleteListener != null) {
            onBackupRestoreCompleteListener.onRestoreError();
        }
    }

    @Override
    public void onLoadWifiConnectedComplete(List<Wifi> listWifiSettings, Wifi wifiAccessCurrent, String ssidCurrent) {
        dismissProgressDialog();
        if (onBackupRestoreCompleteListener != null) {
            onBackupRestoreCompleteListener.onRestoreComplete(listWifiSettings, wifiAccessCurrent, ssidCurrent);
        }
    }

    @Override
    public void onBackupToFileSuccess(String fileName) {
        dismissProgressDialog();
        if (onBackupRestoreCompleteListener != null) {
            onBackupRestoreCompleteListener.onBackupComplete(TypeBackup.FILE, fileName);
        }
    }

    /**
     * Does nothing when no dialog exists. Setting the field to null makes the next
     * showProgressDialog build a new dialog.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    private void showProgressDialog() {
        checkInstanceProgressDialog();
        progressDialog.show();
    }

    @Override
    public void onBackupToFileError() {
        dismissProgressDialog();
        if (onBackupRestoreCompleteListener != null) {
            onBackupRestoreCompleteListener.onBackupError();
        }
    }
}
