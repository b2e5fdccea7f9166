/*
 * Dialog fragment that asks whether a backup or restore should use Google Drive or a local file,
 * then reports the mode and the choice to a listener. The mode comes from setDialogType when that
 * was called; otherwise onStart reads it from the TYPE_SELECT argument. With neither, it shows an
 * error toast and dismisses. checkTypeSelectDialog then sets the title text and icon for the mode.
 */
package com.vn.fenroren.wifiutils.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.vn.fenroren.wifiutils.R;
import com.vn.fenroren.wifiutils.models.KeyConfig;

public class SelectBackupRestoreDialog extends DialogFragment
        implements View.OnClickListener {
    private TextView tvTitle, tvMsg;
    private ImageView imvIconTitle;
    private OnSelectBackupRestoreListener onSelectBackupRestoreListener;
    /**
     * Null until setDialogType is called or onStart reads it from the arguments.
     */
    private DialogType dialogType;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    public void setDialogType(DialogType dialogType) {
        this.dialogType = dialogType;
    }

    public SelectBackupRestoreDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dialog_select_backup_restore, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvTitle = view.findViewById(R.id.fragment_dialog_select_backup_restore_tvTitle);
        imvIconTitle = view.findViewById(R.id.fragment_dialog_select_backup_restore_imvTitle);
        tvMsg = view.findViewById(R.id.fragment_dialog_select_backup_restore_imvMsg);
        view.findViewById(R.id.fragment_dialog_select_backup_restore_btCloud).setOnClickListener(this);
        view.findViewById(R.id.fragment_dialog_select_backup_restore_btFile).setOnClickListener(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // A type set directly takes precedence over the arguments bundle.
        if (dialogType != null) {
            checkTypeSelectDialog();
        } else {
            Bundle bundle = getArguments();
            if (bundle != null) {
                // The TYPE_SELECT argument maps SELECT_RESTORE to RESTORE and SELECT_BACKUP to
                // BACKUP; a missing key counts as SELECT_RESTORE.
                int type = bundle.getInt(KeyConfig.TYPE_SELECT, KeyConfig.SELECT_RESTORE);
                switch (type) {
                    case KeyConfig.SELECT_RESTORE:
                        dialogType = DialogType.RESTORE;
                        break;
                    case KeyConfig.SELECT_BACKUP:
                        dialogType = DialogType.BACKUP;
                        break;
                }
                checkTypeSelectDialog();
            } else {
                // With no type set and no arguments there is no mode to show, so the dialog closes
                // right after starting.
                Toast.makeText(getContext(), R.string.text_msg_error, Toast.LENGTH_SHORT).show();
                dismiss();
            }
        }
    }

    /**
     * Only the title and its icon change with the mode; both buttons are the same for backup and
     * restore.
     */
    private void checkTypeSelectDialog() {
        switch (dialogType) {
            case BACKUP:
                tvTitle.setText(R.string.text_title_select_type_backup);
                imvIconTitle.setImageResource(R.drawable.ic_backup_indigo_500_24dp);
                break;
            case RESTORE:
                tvTitle.setText(R.string.text_title_select_type_restore);
                imvIconTitle.setImageResource(R.drawable.ic_restore_page_indigo_700_24dp);
                break;
        }

    }

    public void setOnSelectBackupRestoreListener(OnSelectBackupRestoreListener onSelectBackupRestoreListener) {
        this.onSelectBackupRestoreListener = onSelectBackupRestoreListener;
    }

    @Override
    public void onClick(View view) {
        // Clicks are ignored once the fragment is no longer added. Otherwise the dialog is
        // dismissed first and the listener is called afterwards.
        if (isAdded()) {
            dismiss();
            switch (view.getId()) {
                case R.id.fragment_dialog_select_backup_restore_btCloud:
                    if (onSelectBackupRestoreListener != null) {
                        // The mode passed on is whatever onStart or setDialogType left in
                        // dialogType.
                        onSelectBackupRestoreListener.onSelectBackupRestore(dialogType, SelectType.GOOGLE_DRIVE);
                    }
                    break;
                case R.id.fragment_dialog_select_backup_restore_btFile:
                    if (onSelectBackupRestoreListener != null) {
                        onSelectBackupRestoreListener.onSelectBackupRestore(dialogType, SelectType.FILE);
                    }
                    break;
            }
        }
    }

    /**
     * Whether the dialog was opened for saving a backup or for restoring one.
     */
    public enum DialogType {
        BACKUP, RESTORE
    }

    /**
     * Where the user chose to back up to or restore from: a local file or Google Drive.
     */
    public enum SelectType {
        FILE, GOOGLE_DRIVE
    }

    public interface OnSelectBackupRestoreListener {
        void onSelectBackupRestore(DialogType dialogType, SelectType selectType);
    }
}
