/*
 * Exercises Google Drive backup and restore through the UI: each test starts the app with the
 * shared phone config loaded, then drives the more menu, the backup/restore choice dialog and the
 * explorer dialog with TestSupport's helpers. Drive contents are seeded with put and checked as
 * plain files under the drive directory, so a test can change the Drive behind the app's back.
 * Background Drive work is awaited by polling the main looper through waitFor and awaitTitles.
 * Results are read from toasts, the explorer's ListView adapter and the password tab's
 * RecyclerView.
 */
package com.vn.fenroren.wifiutils;

import static com.vn.fenroren.wifiutils.PassWifiFragmentTest.explorer;
import static com.vn.fenroren.wifiutils.TestSupport.clickInDialog;
import static com.vn.fenroren.wifiutils.TestSupport.openMenuItem;
import static com.vn.fenroren.wifiutils.TestSupport.startAndLoad;
import static com.vn.fenroren.wifiutils.TestSupport.text;
import static com.vn.fenroren.wifiutils.TestSupport.waitFor;
import static com.vn.fenroren.wifiutils.TestSupport.wifiList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.google.android.gms.drive.Metadata;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Backup to and restore from Google Drive (its stand-in keeps the Drive in filesDir/drive). */
@RunWith(RobolectricTestRunner.class)
public class GoogleDriveBackupRestoreTest {
    /**
     * Two network blocks, one with a psk and one without, so a restore from it yields exactly two
     * rows and replaces the three networks that CONFIG produces.
     */
    private static final String RESTORED = "network={\n\tssid=\"Cloud A\"\n\tpsk=\"a-pass\"\n}\nnetwork={\n\tssid=\"Cloud B\"\n}\n";
    private MainActivity activity;
    /**
     * Root directory whose contents the app's Drive listing reflects; it is not created here, only
     * by put or by a backup.
     */
    private File drive;

    @Before
    public void start() throws IOException {
        // The config must be written before startAndLoad, because the password tab reads it during
        // the start and startAndLoad waits for rows or the message.
        TestSupport.phoneConfig(PassWifiFragmentTest.CONFIG);
        activity = startAndLoad();
        // Any test that needs Drive contents seeds them after this point, before opening the
        // explorer.
        drive = new File(activity.getFilesDir(), "drive");
    }

    @Test
    public void backupMakesTheFolderOnceAndWritesTheSavedNetworks() throws IOException {
        // backup() returns the newest toast, so this compares the toast that ended this backup
        // with the success text.
        assertEquals(activity.getString(R.string.text_msg_backup_google_drive_success), backup());
        File folder = new File(drive, "wifi_connected_backup");
        File[] files = folder.listFiles();
        assertEquals(1, files.length);
        // The name carries a four-digit year and two-digit month and day, then hour and minute
        // with one or two digits each, and the .wcbf extension.
        assertTrue(files[0].getName(), files[0].getName().matches("wifi_connected_\\d{4}_\\d\\d_\\d\\d_\\d{1,2}_\\d{1,2}\\.wcbf"));
        assertEquals(PassWifiFragmentTest.CONFIG, new String(Files.readAllBytes(files[0].toPath())));
        // The backup folder's id is cached in the "Google_Drive" preferences under "folder"; the
        // later steps check that it is reused.
        String folderId = activity.getSharedPreferences("Google_Drive", Context.MODE_PRIVATE).getString("folder", null);
        assertNotNull(folderId);

        // A second backup goes into the same folder (the first file is renamed so both are seen).
        assertTrue(files[0].renameTo(new File(folder, "first.wcbf")));
        assertEquals(activity.getString(R.string.text_msg_backup_google_drive_success), backup());
        // Only one entry at the Drive root means the second backup made no new folder.
        assertArrayEquals(new String[]{"wifi_connected_backup"}, drive.list());
        assertEquals(2, folder.list().length);
        assertEquals(folderId, activity.getSharedPreferences("Google_Drive", Context.MODE_PRIVATE).getString("folder", null));

        // The cached folder is not made again: once it is gone from Drive, backups fail.
        for (File file : folder.listFiles()) {
            // Files are removed first because File.delete fails on a non-empty directory.
            file.delete();
        }
        folder.delete();
        // With the cached folder gone, the backup reports the error string instead of creating the
        // folder again.
        assertEquals(activity.getString(R.string.text_error_backup_to_goole_direve), backup());
        // The empty root confirms that the failed backup recreated nothing.
        assertEquals(0, drive.list().length);
    }

    @Test
    public void restoreBrowsesTheFolderAndPickingABackupReplacesTheList() throws IOException {
        // put creates the folder on the way, so the Drive holds one folder with one backup inside
        // it.
        put("wifi_connected_backup/cloud.wcbf", RESTORED);
        ListView list = openExplorer();
        View backRow = explorer(activity).getView().findViewById(R.id.fragment_dialog_google_drive_explorer_vBackFolder);
        // The root listing shows both the folder and the backup file inside it, folder first, and
        // no back row at the root.
        awaitTitles(list, "wifi_connected_backup", "cloud.wcbf");
        assertEquals(View.GONE, backRow.getVisibility());

        // row builds the item's view through the adapter, so this click runs the explorer's own
        // listener that opens the folder.
        row(list, "wifi_connected_backup").performClick();
        awaitTitles(list, "cloud.wcbf");
        assertEquals(View.VISIBLE, backRow.getVisibility());
        // Going back restores the root listing and hides the back row again.
        backRow.performClick();
        awaitTitles(list, "wifi_connected_backup", "cloud.wcbf");
        assertEquals(View.GONE, backRow.getVisibility());

        row(list, "cloud.wcbf").performClick();
        // Picking the backup replaces the three networks from CONFIG with the two in RESTORED; the
        // wait polls until the restore has landed.
        waitFor(() -> wifiList(activity).getAdapter().getItemCount() == 2);
        assertEquals("Wifi: Cloud A", text(wifiList(activity).getChildAt(0), R.id.row_recycler_view_tvName));
        assertEquals("Password: a-pass", text(wifiList(activity).getChildAt(0), R.id.row_recycler_view_tvPass));
        assertEquals("Wifi: Cloud B", text(wifiList(activity).getChildAt(1), R.id.row_recycler_view_tvName));
        // A successful pick dismisses the explorer.
        assertNull(explorer(activity));
    }

    @Test
    public void emptyDriveWrongExtensionAndClosingTheExplorer() throws IOException {
        // Nothing is seeded, so the drive directory does not exist and the explorer shows its
        // empty notification.
        openExplorer();
        View explorerView = explorer(activity).getView();
        waitFor(() -> explorerView.findViewById(R.id.fragment_dialog_google_drive_explorer_tvNotification).getVisibility() == View.VISIBLE);
        assertEquals(activity.getString(R.string.text_msg_do_not_file_back_up), text(explorerView, R.id.fragment_dialog_google_drive_explorer_tvNotification));
        // The explorer's back button closes it.
        clickInDialog(activity, "GoogleDriveExplorerDialog", R.id.fragment_dialog_google_drive_explorer_ibtBack);
        assertNull(explorer(activity));
        // Spinners shown on the way must also be closed, not just the explorer.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            assertFalse(dialog.isShowing());
        }

        // A file at the Drive root with an extension other than .wcbf.
        put("notes.txt", RESTORED);
        ListView list = openExplorer();
        awaitTitles(list, "notes.txt");
        row(list, "notes.txt").performClick();
        TestSupport.idle();
        // The wrong extension is rejected with a toast instead of a restore.
        assertEquals(activity.getString(R.string.text_error_file_selected_incorrect_extension), ShadowToast.getTextOfLatestToast());
        // After the rejection the explorer stays open and the three networks from CONFIG are
        // untouched.
        assertTrue(explorer(activity).getDialog().isShowing());
        assertEquals(3, wifiList(activity).getAdapter().getItemCount());
    }

    @Test
    public void deleteButtonDeletesTheDriveFileAndReloads() throws IOException {
        put("wifi_connected_backup/old.wcbf", RESTORED);
        ListView list = openExplorer();
        // Back at the root after a visit to the folder, a delete reloads the root listing.
        row(list, "wifi_connected_backup").performClick();
        awaitTitles(list, "old.wcbf");
        // The back row returns to the root before the delete, so the reload after it has to list
        // the root.
        explorer(activity).getView().findViewById(R.id.fragment_dialog_google_drive_explorer_vBackFolder).performClick();
        awaitTitles(list, "wifi_connected_backup", "old.wcbf");

        // The delete button sits inside the row view, so its listener comes from the same
        // adapter-built row.
        row(list, "old.wcbf").findViewById(R.id.row_list_view_file_ibtDelete).performClick();
        // After the delete the root listing holds only the now-empty folder.
        awaitTitles(list, "wifi_connected_backup");
        // The delete reached the Drive, not just the list.
        assertFalse(new File(drive, "wifi_connected_backup/old.wcbf").exists());
        assertEquals(activity.getString(R.string.text_msg_deleted_successfully), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void explorerListsAgainOnReturnAndClosesItsSpinnerOnFailure() throws IOException {
        put("wifi_connected_backup/cloud.wcbf", RESTORED);
        ListView list = openExplorer();
        awaitTitles(list, "wifi_connected_backup", "cloud.wcbf");
        // Pausing, stopping and returning makes the explorer list again; the same titles must
        // reappear.
        leaveAndReturn();
        awaitTitles(list, "wifi_connected_backup", "cloud.wcbf");
        // The spinner for that reload must be closed once the listing is shown.
        assertNoSpinner();

        // The open folder is deleted elsewhere while the app is away: listing it fails.
        row(list, "wifi_connected_backup").performClick();
        awaitTitles(list, "cloud.wcbf");
        // The file goes before its folder, since File.delete fails on a non-empty directory.
        new File(drive, "wifi_connected_backup/cloud.wcbf").delete();
        new File(drive, "wifi_connected_backup").delete();
        leaveAndReturn();
        // Listing the vanished open folder on return fails with this toast, after which the
        // spinner must still be closed.
        waitFor(() -> activity.getString(R.string.text_error_retrieving_files).equals(ShadowToast.getTextOfLatestToast()));
        assertNoSpinner();
    }

    @Test
    public void rootListingLoadsTheNextPageAtItsEnd() throws IOException {
        List<String> all = new ArrayList<>();
        // The %02d padding makes the names sort in the same order they are added, backup00 through
        // backup24, so the expected list matches the listing order.
        for (int i = 0; i < 25; i++) {
            all.add(String.format("backup%02d.wcbf", i));
            put(all.get(i), RESTORED);
        }
        // The Drive stand-in answers 20 items a page; the first page stays alone while its end is
        // out of sight, and the next one is added below it once the list is scrolled there.
        ListView list = openExplorer();
        awaitTitles(list, all.subList(0, 20).toArray(new String[0]));
        // After a full idle the list still holds exactly the first 20, which proves the next page
        // is not loaded without a scroll.
        TestSupport.idle();
        assertEquals(all.subList(0, 20), titles(list));

        // Index 19 is the last of the 20 rows; selecting it brings the list end into view and
        // triggers the next page.
        list.setSelection(19);
        // Five more rows arrive, making all 25 in order.
        awaitTitles(list, all.toArray(new String[0]));
    }

    /** The user leaves the app and comes back to it. */
    private static void leaveAndReturn() {
        // Stop follows pause so that the return goes through restart and start as when the user
        // leaves the app; each idle lets posted lifecycle work run.
        TestSupport.controller.pause().stop();
        TestSupport.idle();
        TestSupport.controller.restart().start().resume();
        TestSupport.idle();
    }

    /** The explorer's spinner (the helper's own stays behind the explorer until a pick) is closed. */
    private static void assertNoSpinner() {
        // The latest dialog is expected to be the explorer's ProgressDialog, and it must no longer
        // show.
        Dialog spinner = ShadowDialog.getLatestDialog();
        assertTrue(spinner instanceof ProgressDialog);
        assertFalse(spinner.isShowing());
    }

    /** More menu -> Backup -> Google Drive; returns the toast that ends it. */
    private String backup() {
        // The toast count is taken first, so the wait ends on a new toast and not on one shown
        // earlier.
        int toasts = ShadowToast.shownToastCount();
        openMenuItem(activity, R.id.view_dialog_actionbar_main_option_tvBackup);
        clickInDialog(activity, "SelectBackupRestoreDialog", R.id.fragment_dialog_select_backup_restore_btCloud);
        waitFor(() -> ShadowToast.shownToastCount() > toasts);
        return ShadowToast.getTextOfLatestToast();
    }

    /** More menu -> Restore -> Google Drive; returns the explorer's list. */
    private ListView openExplorer() {
        openMenuItem(activity, R.id.view_dialog_actionbar_main_option_tvRestore);
        clickInDialog(activity, "SelectBackupRestoreDialog", R.id.fragment_dialog_select_backup_restore_btCloud);
        // The explorer opens only after the Drive connection finishes on another thread.
        waitFor(() -> explorer(activity) != null);
        return explorer(activity).getView().findViewById(R.id.fragment_dialog_google_drive_explorer_lvContent);
    }

    private void put(String path, String text) throws IOException {
        File file = new File(drive, path);
        // mkdirs also creates the drive directory itself, for root-level paths.
        file.getParentFile().mkdirs();
        // try-with-resources closes the writer, so the text is on disk before the app lists it.
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(text);
        }
    }

    private static List<String> titles(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // The explorer's adapter holds Drive Metadata, and titles are compared by getTitle.
            titles.add(((Metadata) list.getAdapter().getItem(i)).getTitle());
        }
        return titles;
    }

    /** Waits until the listing shows these titles, in order. */
    private static void awaitTitles(ListView list, String... expected) {
        try {
            waitFor(() -> titles(list).equals(Arrays.asList(expected)));
        } catch (AssertionError e) {
            assertEquals(Arrays.asList(expected), titles(list));
        }
    }

    /** The row view the explorer's adapter makes for the item, with its click listeners. */
    private static View row(ListView list, String title) {
        // A null convertView makes a new row view for each call, so its listeners are attached
        // afresh.
        return list.getAdapter().getView(titles(list).indexOf(title), null, list);
    }
}
