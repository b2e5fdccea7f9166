/*
 * Full-screen dialog fragment that browses Google Drive through a GoogleApiClient handed in by the
 * caller, so the user can delete items, open folders or pick a backup file. It shows either a
 * paged query of non-trashed items or the children of one folder. Both requests report to the same
 * onResult, and isGetFileRootFolder tells it whether to replace or append rows and whether to keep
 * a page token. onStart sends the first request with whatever client and folder have been set, so
 * the setters only affect that request if called before the dialog starts. A matching file goes to
 * the listener without a cancel callback, and every other dismissal reports onSelectedCancel.
 */
package com.vn.fenroren.wifiutils.dialogs;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.drive.Drive;
import com.google.android.gms.drive.DriveApi;
import com.google.android.gms.drive.DriveFile;
import com.google.android.gms.drive.DriveFolder;
import com.google.android.gms.drive.DriveId;
import com.google.android.gms.drive.Metadata;
import com.google.android.gms.drive.query.Filters;
import com.google.android.gms.drive.query.Query;
import com.google.android.gms.drive.query.SearchableField;
import com.squareup.picasso.Picasso;
import com.vn.fenroren.wifiutils.R;
import com.vn.fenroren.wifiutils.adapters.GoogleDriveFileAdapter;
import com.vn.fenroren.wifiutils.models.KeyConfig;

public class GoogleDriveExplorerDialog extends DialogFragment implements View.OnClickListener
        , GoogleDriveFileAdapter.OnFileItemListViewClickListener, AbsListView.OnScrollListener, ResultCallback<DriveApi.MetadataBufferResult> {
    /**
     * Folder being listed, or null for the paged query view; set by setDriveFolderCurrent, by
     * tapping a folder row, and cleared by the back-folder row.
     */
    private DriveFolder driveFolderCurrent;
    private GoogleApiClient googleApiClient;
    private ProgressDialog progressDialog;
    private OnGoogleDriveExplorerSelectListener googleDriveExplorerSelectListener;

    private GoogleDriveFileAdapter mResultsAdapter;
    /**
     * Token of the next query page: null before the first page and after the last. It is sent as
     * the query's page token, and onResult also reads it to tell a first page from a later one.
     */
    private String mNextPageToken;
    /**
     * False while a root query is on its way and after the last root page: getFileInRootFolder
     * sends no root query then, until a page with a next token or a reset sets it true again.
     */
    private boolean mHasMore;
    private TextView tvTitle;
    private View vBackFolder;
    private TextView tvNotification;
    /**
     * Stays true until a file is picked; turned false just before that dismiss so onDismiss does
     * not also report a cancel.
     */
    private boolean listenDismiss;
    /**
     * Says which request is pending or was last sent: true for the paged query, false for a folder
     * listing. onResult and onScroll branch on it.
     */
    private boolean isGetFileRootFolder;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        // Matching the parent in both directions makes the dialog cover the whole screen over the
        // white background.
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return dialog;
    }

    public GoogleDriveExplorerDialog() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, android.R.style.Theme_Light);
        // The adapter is created once per fragment, not per view, and this dialog receives both
        // row taps and delete-button taps from it.
        mResultsAdapter = new GoogleDriveFileAdapter(getActivity());
        mResultsAdapter.setOnFileItemListViewClickListener(this);
        mHasMore = true;
        listenDismiss = true;
        isGetFileRootFolder = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_dialog_google_drive_explorer, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListView listView = view.findViewById(R.id.fragment_dialog_google_drive_explorer_lvContent);
        listView.setAdapter(mResultsAdapter);
        // Scrolling is what asks for further query pages, through onScroll.
        listView.setOnScrollListener(this);
        tvTitle = view.findViewById(R.id.fragment_dialog_google_drive_explorer_tvTitleActionbar);
        view.findViewById(R.id.fragment_dialog_google_drive_explorer_ibtBack).setOnClickListener(this);
        vBackFolder = view.findViewById(R.id.fragment_dialog_google_drive_explorer_vBackFolder);
        ImageView imageView = view.findViewById(R.id.fragment_dialog_google_drive_explorer_imvContent);
        Picasso.get().load(R.drawable.ic_directory).into(imageView);
        vBackFolder.setOnClickListener(this);
        tvNotification = view.findViewById(R.id.fragment_dialog_google_drive_explorer_tvNotification);
    }

    /**
     * Runs on every start, including after onStop has cleared the rows, so the list is rebuilt
     * each time the dialog becomes visible again.
     */
    @Override
    public void onStart() {
        super.onStart();
        tvTitle.setText(R.string.text_label_select_file_restore);
        if (driveFolderCurrent != null) {
            getFileInFolder(driveFolderCurrent);
        } else {
            getFileInRootFolder();
        }
    }

    public void setDriveFolderCurrent(DriveFolder driveFolderCurrent) {
        this.driveFolderCurrent = driveFolderCurrent;
    }

    public void setGoogleDriveExplorerSelectListener(OnGoogleDriveExplorerSelectListener googleDriveExplorerSelectListener) {
        this.googleDriveExplorerSelectListener = googleDriveExplorerSelectListener;
    }

    public void setGoogleApiClient(GoogleApiClient googleApiClient) {
        this.googleApiClient = googleApiClient;
    }

    /**
     * Hides the back row and switches to query mode even when it then returns early. Because
     * mHasMore is set false before the request is sent, repeated calls from onScroll while a page
     * is loading return at once. Once onResult stores the next token, mHasMore is true again.
     */
    private void getFileInRootFolder() {
        vBackFolder.setVisibility(View.GONE);
        isGetFileRootFolder = true;
        if (!mHasMore) {
            return;
        }
        showProgressDialog();
        mHasMore = false;
        Query.Builder builder = new Query.Builder();
        // A null token asks for the first page.
        builder.setPageToken(mNextPageToken);
        // The only filter excludes trashed items; no parent folder is set on the query.
        builder.addFilter(Filters.eq(SearchableField.TRASHED, false));
        Drive.DriveApi.query(googleApiClient, builder.build())
                .setResultCallback(this);
    }

    /**
     * One ProgressDialog is built on first use from the current context and then reused for every
     * request.
     */
    private void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(getContext());
            progressDialog.setMessage("Progressing...");
        }
        progressDialog.show();
    }

    private void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    /**
     * One callback serves both root queries and folder listings. On failure a toast appears, the
     * spinner closes and the list keeps its earlier rows.
     */
    @Override
    public void onResult(@NonNull DriveApi.MetadataBufferResult metadataBufferResult) {
        if (!metadataBufferResult.getStatus().isSuccess()) {
            Toast.makeText(getActivity(),
                    R.string.text_error_retrieving_files, Toast.LENGTH_SHORT).show();
            dismissProgressDialog();
            return;
        }
        // A folder listing or a first root page replaces the rows; a next root page (asked for
        // with a stored token) is added below them.
        if (!isGetFileRootFolder || mNextPageToken == null) {
            mResultsAdapter.clear();
        }
        mResultsAdapter.append(metadataBufferResult.getMetadataBuffer());
        if (isGetFileRootFolder) {
            // Only the query is paged; folder listings arrive in one result and keep no token.
            mNextPageToken = metadataBufferResult.getMetadataBuffer()
                    .getNextPageToken();
            mHasMore = mNextPageToken != null;
        } else {
            vBackFolder.setVisibility(View.VISIBLE);
        }
        // The count is taken after the append, so an empty later page does not show the empty
        // message while earlier rows remain.
        if (mResultsAdapter.getCount() == 0) {
            tvNotification.setText(R.string.text_msg_do_not_file_back_up);
            tvNotification.setVisibility(View.VISIBLE);
        } else {
            tvNotification.setVisibility(View.GONE);
        }
        dismissProgressDialog();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (googleDriveExplorerSelectListener != null && listenDismiss) {
            googleDriveExplorerSelectListener.onSelectedCancel();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Rows are dropped on each stop so a restart does not show stale items under new ones.
        mResultsAdapter.clear();
        // The rows are gone, so the next start lists the root from its first page again.
        mHasMore = true;
        mNextPageToken = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_dialog_google_drive_explorer_ibtBack:
                // Dismissing here goes through onDismiss, which reports a cancel when a listener
                // is set.
                dismiss();
                break;
            case R.id.fragment_dialog_google_drive_explorer_vBackFolder:
                // Going back to root restarts paging from the first page, and a later delete lists
                // the root again rather than the folder left.
                driveFolderCurrent = null;
                mHasMore = true;
                mNextPageToken = null;
                getFileInRootFolder();
                break;
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    /**
     * Example: 30 rows, first visible 20, 6 visible gives 20 + 6 + 5 = 31 ≥ 30, so the next page
     * is asked for. The mHasMore guard in getFileInRootFolder keeps later scroll events from
     * sending it twice.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Next root pages are requested only in the root listing, only while a page token is
        // stored, and once the list is scrolled to within 5 rows of its end.
        if (isGetFileRootFolder && mNextPageToken != null && (firstVisibleItem + visibleItemCount + 5 >= totalItemCount)) {
            getFileInRootFolder();
        }
    }

    @Override
    public void onFileItemClick(View v, Metadata metadata) {
        // Taps on a row's delete button take this branch; any other tap on a row opens a folder or
        // tries to pick a file.
        if (v.getId() == R.id.row_list_view_file_ibtDelete) {
            showProgressDialog();
            metadata.getDriveId().asDriveFile().delete(googleApiClient)
                    .setResultCallback(new ResultCallback<Status>() {
                        @Override
                        public void onResult(@NonNull Status status) {
                            if (status.isSuccess()) {
                                Toast.makeText(getContext(), R.string.text_msg_deleted_successfully, Toast.LENGTH_SHORT).show();
                                // The spinner stays up after a successful delete; the reload's
                                // onResult closes it. In query mode the paging is reset so the
                                // list starts again from the first page.
                                if (driveFolderCurrent != null) {
                                    getFileInFolder(driveFolderCurrent);
                                } else {
                                    mHasMore = true;
                                    mNextPageToken = null;
                                    getFileInRootFolder();
                                }
                            } else {
                                dismissProgressDialog();
                                Toast.makeText(getContext(), R.string.text_error_delete_file, Toast.LENGTH_SHORT).show();
                            }

                        }
                    });
        } else {
            if (metadata.isFolder()) {
                // The title shows the folder's name until onStart resets it.
                tvTitle.setText(metadata.getTitle());
                driveFolderCurrent = metadata.getDriveId().asDriveFolder();
                getFileInFolder(driveFolderCurrent);
            } else {
                String title = metadata.getTitle();
                // Titles without a dot have no extension of their own
                int dotIndex = title.lastIndexOf(".");
                String extension = dotIndex >= 0 ? title.substring(dotIndex) : "";
                // A file is accepted if either the extension Drive reports, with a dot added, or
                // the title's own suffix equals the backup extension.
                if (KeyConfig.FILE_BACKUP_EXTENSION.equals("." + metadata.getFileExtension())
                        || KeyConfig.FILE_BACKUP_EXTENSION.equals(extension)) {
                    if (googleDriveExplorerSelectListener != null) {
                        // The order matters: the flag goes false before dismiss so no cancel is
                        // reported, then the listener gets the file. With no listener set the tap
                        // does nothing and the dialog stays open.
                        listenDismiss = false;
                        dismiss();
                        DriveId driveId = metadata.getDriveId();
                        googleDriveExplorerSelectListener.onSelectedDriveFile(driveId.asDriveFile());
                    }
                } else {
                    Toast.makeText(getContext(), R.string.text_error_file_selected_incorrect_extension, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Switching to folder mode before the request makes onResult clear the rows, show the back row
     * and skip paging.
     */
    private void getFileInFolder(DriveFolder driveFolder) {
        showProgressDialog();
        isGetFileRootFolder = false;
        driveFolder.listChildren(googleApiClient).setResultCallback(this);
    }

    /**
     * onSelectedDriveFile is called once for a pick, and onSelectedCancel on any other dismissal
     * while a listener is set.
     */
    public interface OnGoogleDriveExplorerSelectListener {
        void onSelectedDriveFile(DriveFile driveFile);

        void onSelectedCancel();
    }
}
