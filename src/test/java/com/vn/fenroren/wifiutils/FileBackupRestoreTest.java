package com.vn.fenroren.wifiutils;

import static com.vn.fenroren.wifiutils.TestSupport.clickInDialog;
import static com.vn.fenroren.wifiutils.TestSupport.openMenuItem;
import static com.vn.fenroren.wifiutils.TestSupport.startAndLoad;
import static com.vn.fenroren.wifiutils.TestSupport.text;
import static com.vn.fenroren.wifiutils.TestSupport.waitFor;
import static com.vn.fenroren.wifiutils.TestSupport.wifiList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.vn.fenroren.fileexplorer.dialogs.FileChoseDialog;
import com.vn.fenroren.fileexplorer.models.FileItem;
import com.vn.fenroren.wifiutils.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;

/** Backup to a file, restore from a file through the file chooser. */
@RunWith(RobolectricTestRunner.class)
public class FileBackupRestoreTest {
    private static final String RESTORED = "network={\n\tssid=\"Restored A\"\n\tpsk=\"a-pass\"\n}\nnetwork={\n\tssid=\"Restored B\"\n}\n";
    private MainActivity activity;
    private final File backupDir = new File(Environment.getExternalStorageDirectory(), "wifi_connected_backup");

    @Before
    public void start() throws IOException {
        TestSupport.phoneConfig(PassWifiFragmentTest.CONFIG);
        activity = startAndLoad();
    }

    @Test
    public void backupToFileWritesTheSavedNetworksText() throws IOException {
        openMenuItem(activity, R.id.view_dialog_actionbar_main_option_tvBackup);
        clickInDialog(activity, "SelectBackupRestoreDialog", R.id.fragment_dialog_select_backup_restore_btFile);

        File[] files = backupDir.listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName(), files[0].getName().matches("wifi_connected_\\d{4}_\\d\\d_\\d\\d_\\d{1,2}_\\d{1,2}\\.wcbf"));
        assertEquals(PassWifiFragmentTest.CONFIG, new String(Files.readAllBytes(files[0].toPath())));
        assertEquals("Backed up to " + files[0].getName(), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void restoreFromFileReplacesTheList() throws IOException {
        write(new File(backupDir, "restored.wcbf"), RESTORED);
        ListView files = openChooser();
        row(files, "restored.wcbf").performClick();

        waitFor(() -> wifiList(activity).getAdapter().getItemCount() == 2);
        assertEquals("Wifi: Restored A", text(wifiList(activity).getChildAt(0), R.id.row_recycler_view_tvName));
        assertEquals("Password: ", text(wifiList(activity).getChildAt(1), R.id.row_recycler_view_tvPass));
        assertNull(chooser());
    }

    @Test
    public void wrongExtensionAndEmptyFilesKeepTheChooserAndClosingItClosesTheProgress() throws IOException {
        write(new File(backupDir, "notes.txt"), RESTORED);
        write(new File(backupDir, "empty.wcbf"), "");
        ListView files = openChooser();

        row(files, "notes.txt").performClick();
        assertEquals(activity.getString(R.string.text_error_file_selected_incorrect_extension), ShadowToast.getTextOfLatestToast());
        row(files, "empty.wcbf").performClick();
        TestSupport.idle();
        assertTrue(chooser().getDialog().isShowing());
        assertEquals(3, wifiList(activity).getAdapter().getItemCount());

        clickInDialog(activity, "FileChoseDialog", R.id.fragment_dialog_file_select_ibtBack);
        assertNull(chooser());
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }
    }

    @Test
    public void chooserBrowsesFoldersAndShowsRootsWithoutBackupFolder() throws IOException {
        write(new File(backupDir, "sub/inner.wcbf"), RESTORED);
        ListView files = openChooser();
        row(files, "sub").performClick();
        waitFor(() -> find(files, "inner.wcbf") >= 0);
        row(files, "..").performClick();
        waitFor(() -> find(files, "sub") >= 0);
        clickInDialog(activity, "FileChoseDialog", R.id.fragment_dialog_file_select_ibtBack);

        deleteTree(backupDir);
        ListView roots = openChooser();
        assertEquals(Environment.getExternalStorageDirectory(), item(roots, 0).file);
        assertEquals("/", item(roots, roots.getAdapter().getCount() - 1).title);
    }

    @Test
    public void deleteButtonRemovesTheBackupAndMediaBroadcastReloads() throws IOException {
        File old = new File(backupDir, "old.wcbf");
        write(old, RESTORED);
        ListView files = openChooser();
        View delete = row(files, "old.wcbf").findViewById(R.id.row_list_view_file_ibtDelete);
        assertEquals(View.VISIBLE, delete.getVisibility());
        delete.performClick();
        assertFalse(old.exists());
        assertEquals(-1, find(files, "old.wcbf"));

        // The chooser's receiver reloads its list, which is the roots list.
        activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(Environment.getExternalStorageDirectory())));
        waitFor(() -> find(files, "/") >= 0);
    }

    private ListView openChooser() {
        openMenuItem(activity, R.id.view_dialog_actionbar_main_option_tvRestore);
        clickInDialog(activity, "SelectBackupRestoreDialog", R.id.fragment_dialog_select_backup_restore_btFile);
        ListView files = chooser().getView().findViewById(R.id.fragment_dialog_file_select_lvContent);
        waitFor(() -> files.getAdapter().getCount() > 0);
        return files;
    }

    private FileChoseDialog chooser() {
        return (FileChoseDialog) activity.getSupportFragmentManager().findFragmentByTag("FileChoseDialog");
    }

    private static FileItem item(ListView list, int position) {
        return (FileItem) list.getAdapter().getItem(position);
    }

    private static int find(ListView list, String title) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (item(list, i).title.equals(title)) {
                return i;
            }
        }
        return -1;
    }

    /** The row view the chooser's adapter makes for the item, with its click listeners. */
    private static View row(ListView list, String title) {
        ListAdapter adapter = list.getAdapter();
        return adapter.getView(find(list, title), null, list);
    }

    private static void write(File file, String text) throws IOException {
        file.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(text);
        }
    }

    private static void deleteTree(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteTree(child);
            }
        }
        file.delete();
    }
}
