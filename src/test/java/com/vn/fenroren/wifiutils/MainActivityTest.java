/*
 * Checks MainActivity's start screen, its permission request through Dexter, the more-menu popup
 * and the exit confirmation on back. Each test starts its own activity with startMain, which
 * grants the permissions and idles the main looper. Only the permission test then denies them and
 * reruns onStart to force a request. Results are read from the views and from Robolectric's popup,
 * dialog and toast shadows.
 */
package com.vn.fenroren.wifiutils;

import static com.vn.fenroren.wifiutils.TestSupport.startMain;
import static com.vn.fenroren.wifiutils.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.karumi.dexter.DexterActivity;
import com.vn.fenroren.wifiutils.activities.MainActivity;
import com.vn.fenroren.wifiutils.fragments.PassWifiFragment;
import com.vn.fenroren.wifiutils.fragments.SpeedTestFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The start, the more menu and the exit. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startShowsBarTabsBackgroundBanner() {
        MainActivity activity = startMain();

        assertEquals("Wifi Utils", ((TextView) activity.findViewById(R.id.activity_main_tvTitleActionbar)).getText().toString());
        // These images are filled in asynchronously, so each is polled until it has a drawable
        // instead of being checked right after the start.
        for (int id : new int[]{R.id.activity_main_ibtHome, R.id.activity_main_ibtMore, R.id.activity_main_imvBackground}) {
            ImageView image = activity.findViewById(id);
            waitFor(() -> image.getDrawable() != null);
        }
        TabLayout tabs = activity.findViewById(R.id.activity_main_tbContent);
        // Two tabs, password first and speed test second.
        assertEquals(2, tabs.getTabCount());
        assertEquals("Password", tabs.getTabAt(0).getText().toString());
        assertEquals("Speed test", tabs.getTabAt(1).getText().toString());
        ViewPager pager = activity.findViewById(R.id.activity_main_vpContent);
        // Only the first page's fragment exists before the pager moves.
        assertTrue(activity.getSupportFragmentManager().getFragments().get(0) instanceof PassWifiFragment);
        // Moving to page 1 and idling creates the speed-test fragment as the second fragment.
        pager.setCurrentItem(1);
        TestSupport.idle();
        assertTrue(activity.getSupportFragmentManager().getFragments().get(1) instanceof SpeedTestFragment);
        // The ad view must be visible on the start screen.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.activity_main_adView).getVisibility());
    }

    @Test
    public void startAsksForMissingPermissionsAndADenialShowsTheMessage() {
        MainActivity activity = startMain();
        // Permissions are denied after the start, so the start itself got them.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(TestSupport.PERMISSIONS);
        // Running onStart again makes the activity check the permissions, and a missing one starts
        // Dexter's activity.
        InstrumentationRegistry.getInstrumentation().callActivityOnStart(activity);
        Intent request = shadowOf(activity).getNextStartedActivity();
        assertEquals(DexterActivity.class.getName(), request.getComponent().getClassName());

        // Dexter's activity is built from the intent it was started with, so it issues the same
        // permission request.
        DexterActivity dexter = Robolectric.buildActivity(DexterActivity.class, request).setup().get();
        int[] denied = new int[TestSupport.PERMISSIONS.length];
        // One denial for each requested permission, matching the array passed below.
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        // The request code comes from the last request Dexter made, so Dexter takes this as the
        // answer to it.
        dexter.onRequestPermissionsResult(shadowOf(dexter).getLastRequestedPermission().requestCode,
                TestSupport.PERMISSIONS, denied);
        TestSupport.idle();
        // A denial ends in the toast that asks the user to allow the permissions.
        assertEquals(activity.getString(R.string.text_msg_allow_permissions), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void moreMenuOffersBackupRestoreRateAndRateOpensTheRateDialog() {
        MainActivity activity = startMain();
        activity.findViewById(R.id.activity_main_ibtMore).performClick();
        // The more button opens a PopupWindow, so it is found through the application shadow.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View menu = popup.getContentView();
        assertEquals("Backup", text(menu, R.id.view_dialog_actionbar_main_option_tvBackup));
        assertEquals("Restore", text(menu, R.id.view_dialog_actionbar_main_option_tvRestore));
        assertEquals("Rate app", text(menu, R.id.view_dialog_actionbar_main_option_tvRateApp));

        // Rate app closes the popup and shows a dialog.
        menu.findViewById(R.id.view_dialog_actionbar_main_option_tvRateApp).performClick();
        TestSupport.idle();
        assertFalse(popup.isShowing());
        Dialog rate = ShadowDialog.getLatestDialog();
        assertNotNull(rate);
        assertTrue(rate.isShowing());
    }

    @Test
    public void backLeadsToExitConfirmationWhereOkFinishesAndCancelStays() {
        MainActivity activity = startMain();
        // Back does not finish at once; it shows a confirmation dialog.
        activity.onBackPressed();
        TestSupport.idle();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(confirm.isShowing());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // Cancel
        TestSupport.idle();
        assertFalse(confirm.isShowing());
        // The positive button closes the dialog and leaves the activity running.
        assertFalse(activity.isFinishing());

        // A second back shows a new dialog, so the latest one is fetched again.
        activity.onBackPressed();
        TestSupport.idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // OK
        TestSupport.idle();
        // The negative button finishes the activity.
        assertTrue(activity.isFinishing());
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
