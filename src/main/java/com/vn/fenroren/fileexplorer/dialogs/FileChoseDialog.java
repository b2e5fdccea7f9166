/*
 * Shows a full-screen list for browsing storage. It starts from the root list, or from a directory
 * preset with setCurrentDir, and loads each level through a LoadDirRoot or LoadFileDir task whose
 * completion callback refills one shared item list in place. Entering a directory pushes a
 * HistoryEntry, and an item with no file pops one to go back. Tapping a non-empty file hands it to
 * the listener, and tapping a row's ImageButton deletes that file. Media broadcasts received while
 * resumed reload the root list.
 */
package com.vn.fenroren.fileexplorer.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.vn.fenroren.fileexplorer.R;
import com.vn.fenroren.fileexplorer.adapters.ListFileAdapter;
import com.vn.fenroren.fileexplorer.backgrounds.LoadDirRoot;
import com.vn.fenroren.fileexplorer.backgrounds.LoadFileDir;
import com.vn.fenroren.fileexplorer.interfaces.OnFileSelectedListener;
import com.vn.fenroren.fileexplorer.models.FileItem;
import com.vn.fenroren.fileexplorer.models.HistoryEntry;
import com.vn.fenroren.fileexplorer.receivers.FileReceiver;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Description: select and delete file
 */
@SuppressWarnings("unused")
public class FileChoseDialog extends DialogFragment implements
		ListFileAdapter.OnItemClickListener,
		LoadFileDir.OnLoadFileDirCompleteListener,
		FileReceiver.OnLoadDataListener,
		LoadDirRoot.OnLoadDirRootCompleteListener {
	private View vRoot;
	private TextView tvTitleActionbar;
	private ListView lvContent;

	/**
	 * Receives the chosen file or a cancel notice; may stay null, in which case selection does
	 * nothing.
	 */
	private OnFileSelectedListener fileSelect;
	private FileReceiver fileReceiver;
	private ListFileAdapter filesAdapter;
	private ArrayList<FileItem> fileItems;
	/**
	 * Back stack of the levels left behind: the last entry is popped when an item without a file
	 * is chosen, and an entry whose dir is null stands for the root list.
	 */
	private ArrayList<HistoryEntry> historySelected;
	/**
	 * Set just before a file is handed to the listener, so that onDismiss does not also report a
	 * cancel.
	 */
	private boolean isSelectFile;

	/**
	 * Null means the root list is shown, and onStart loads the roots in that case.
	 */
	private File currentDir;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dg = super.onCreateDialog(savedInstanceState);
		dg.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dg.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		return dg;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Light);

		if (null == fileReceiver) {
			// Built with no directory, so every media broadcast it handles ends in onLoadDirRoot,
			// never onLoadFile.
			fileReceiver = new FileReceiver(null);
			fileReceiver.setOnLoadDataListener(this);
		}

		if (null == filesAdapter) {
			fileItems = new ArrayList<>();
			historySelected = new ArrayList<>();
			// The adapter wraps fileItems itself, so later code must mutate this list in place and
			// call notifyDataSetChanged rather than replace it.
			filesAdapter = new ListFileAdapter(getContext(), fileItems);
			filesAdapter.setOnItemClickListener(this);
		}

		isSelectFile = false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		vRoot = inflater.inflate(R.layout.fragment_dialog_file_chose, container, false);
		return vRoot;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		tvTitleActionbar = view.findViewById(R.id.fragment_dialog_file_select_tvTitleActionbar);
		lvContent = view.findViewById(R.id.fragment_dialog_file_select_lvContent);
		lvContent.setAdapter(filesAdapter);

		view.findViewById(R.id.fragment_dialog_file_select_ibtBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				FileChoseDialog.this.dismiss();
			}
		});
	}

	@Override
	public void onStart() {
		super.onStart();

		if (null == currentDir) {
			loadDirRoots();
		} else {
			loadFilesDir(currentDir);
		}
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);

		// A cancel is reported only when no file was handed over, whether the back button or the
		// system closed the dialog.
		if (null != fileSelect && !isSelectFile) {
			fileSelect.onCancelSelectFile();
		}
	}

	public void setOnFileSelectedListener(OnFileSelectedListener fileSelect) {
		this.fileSelect = fileSelect;
	}

	public void setCurrentDir(File currentDir) {
		this.currentDir = currentDir;
	}

	private void loadDirRoots() {
		// The roots are the top level, so the history is emptied and the old rows are cleared
		// before the new load arrives.
		currentDir = null;
		fileItems.clear();
		historySelected.clear();
		filesAdapter.notifyDataSetChanged();

		LoadDirRoot loadDirRoots = new LoadDirRoot();
		loadDirRoots.setOnLoadDirRootCompleteListener(this);
		loadDirRoots.execute();
	}

	private void loadFilesDir(File directory) {
		tvTitleActionbar.setText(directory.getPath());

		LoadFileDir loadFileDir = new LoadFileDir();
		loadFileDir.setOnLoadFileDirCompleteListener(this);
		loadFileDir.execute(directory);
	}

	private void updateName(String title) {
		tvTitleActionbar.setText(title);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Any mount-state change on storage triggers a reload; the file scheme is needed because
		// these media intents carry the mount path as a file URI and would not match otherwise.
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
		filter.addAction(Intent.ACTION_MEDIA_CHECKING);
		filter.addAction(Intent.ACTION_MEDIA_EJECT);
		filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		filter.addAction(Intent.ACTION_MEDIA_NOFS);
		filter.addAction(Intent.ACTION_MEDIA_REMOVED);
		filter.addAction(Intent.ACTION_MEDIA_SHARED);
		filter.addAction(Intent.ACTION_MEDIA_UNMOUNTABLE);
		filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		filter.addDataScheme("file");
		// Registered on resume and unregistered on pause, so the pair stays balanced and
		// broadcasts are only handled while the dialog is in front.
		getActivity().registerReceiver(fileReceiver, filter);
	}

	@Override
	public void onPause() {
		super.onPause();
		getActivity().unregisterReceiver(fileReceiver);
	}

	@Override
	public void onLoadDirRoot() {
		loadDirRoots();
	}

	@Override
	public void onLoadFile(File directory) {
		loadFilesDir(directory);
	}

	@Override
	public void onLoadDirRootComplete(List<FileItem> files) {
		// A null result leaves the current rows unchanged.
		if (null != files) {
			fileItems.clear();
			fileItems.addAll(files);
			filesAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onLoadFileDirComplete(List<FileItem> files) {
		if (null != files) {
			fileItems.clear();
			fileItems.addAll(files);
			filesAdapter.notifyDataSetChanged();

			// Each new directory starts scrolled to the top; the root list does not reset its
			// scroll.
			lvContent.setSelection(0);
		}
	}

	@Override
	public void onItemClick(View view, FileItem fileItem) {
		// The delete button in a row is the only ImageButton, so any other clicked view counts as
		// a selection.
		if (view instanceof ImageButton) {
			deleteFileItem(fileItem);
		} else {
			selectFileItem(fileItem);
		}
	}

	private void deleteFileItem(FileItem fileItem) {
		// delete returns false on failure, including for a non-empty directory, and the row is
		// removed only on success.
		boolean success = fileItem.file.delete();
		if (success) {
			fileItems.remove(fileItem);
			filesAdapter.notifyDataSetChanged();
			Toast.makeText(getContext(), R.string.text_msg_deleted_successfully, Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(getContext(), R.string.text_error_delete_file, Toast.LENGTH_SHORT).show();
		}
	}

	private void selectFileItem(FileItem fileItem) {
		File itemFile = fileItem.file;
		// An item with no file acts as "go up": it restores the last history entry, or falls back
		// to the roots when the history is empty.
		if (null == itemFile) {
			if (historySelected.size() > 0) {
				HistoryEntry he = historySelected.remove(historySelected.size() - 1);
				updateName(he.title);
				if (null != he.dir) {
					currentDir = he.dir;
					loadFilesDir(he.dir);
				} else {
					loadDirRoots();
				}
			} else {
				loadDirRoots();
			}
		} else if (itemFile.isDirectory()) {
			// Saves where we are before descending. For example, roots then /sdcard pushes (title,
			// null), and /sdcard then /sdcard/Music pushes ("/sdcard", /sdcard), so going up from
			// Music reloads /sdcard.
			HistoryEntry he = new HistoryEntry();
			he.title = tvTitleActionbar.getText().toString();
			he.dir = currentDir;

			currentDir = itemFile;
			historySelected.add(he);

			updateName(fileItem.title);
			loadFilesDir(itemFile);
		} else {
			long size = itemFile.length();
			// Empty files are ignored without any message.
			if (size == 0) return;

			if (null != fileSelect) {
				// Set before the callback because the listener gets this dialog and may dismiss
				// it, which runs onDismiss.
				isSelectFile = true;
				fileSelect.onFileSelected(itemFile, this);
			}
		}
	}
}
