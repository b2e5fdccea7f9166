/*
 * Checks the password tab: the networks parsed from the phone's wpa_supplicant.conf, the empty
 * state when it cannot be read, sharing a row, and the account-switch button that appears once
 * Drive is connected. Before each test the Wi-Fi manager reports a connection to "Office", so the
 * current-network line can be matched against CONFIG. CONFIG and explorer are package-visible and
 * are reused by the Drive backup test.
 */
package com.vn.fenroren.wifiutils;

import static com.vn.fenroren.wifiutils.TestSupport.clickInDialog;
import static com.vn.fenroren.wifiutils.TestSupport.openMenuItem;
import static com.vn.fenroren.wifiutils.TestSupport.startAndLoad;
import static com.vn.fenroren.wifiutils.TestSupport.text;
import static com.vn.fenroren.wifiutils.TestSupport.wifiList;
import static com.vn.fenroren.wifiutils.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.vn.fenroren.wifiutils.activities.MainActivity;
import com.vn.fenroren.wifiutils.dialogs.GoogleDriveExplorerDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;

/** The saved Wi-Fi list read from the rooted phone, sharing a row, switching the account. */
@RunWith(RobolectricTestRunner.class)
public class PassWifiFragmentTest {
    /**
     * Header lines precede three network blocks. "Cafe Open" has no psk and so shows an empty
     * password, and "Office" has a psk with a space in it. The parsed order is Home, Cafe Open,
     * Office.
     */
    static final String CONFIG = "ctrl_interface=/data/misc/wifi/sockets\nupdate_config=1\n\n"
            + "network={\n\tssid=\"Home\"\n\tpsk=\"home-pass\"\n\tkey_mgmt=WPA-PSK\n\tpriority=1\n}\n\n"
            + "network={\n\tssid=\"Cafe Open\"\n\tkey_mgmt=NONE\n}\n\n"
            + "network={\n\tssid=\"Office\"\n\tpsk=\"office pass\"\n}\n";

    @Before
    public void connectToOffice() {
        WifiInfo info = ShadowWifiInfo.newInstance();
        // The SSID is set with quotes, as Android reports a quoted SSID, and it must match the
        // "Office" network in CONFIG.
        shadowOf(info).setSSID("\"Office\"");
        WifiManager wifiManager = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifiManager).setConnectionInfo(info);
    }

    @Test
    public void listsEverySavedNetworkAndTheConnectedOne() throws Exception {
        TestSupport.phoneConfig(CONFIG);
        MainActivity activity = startAndLoad();
        RecyclerView list = wifiList(activity);

        // Each network block in CONFIG becomes one row, in file order.
        assertEquals(3, list.getAdapter().getItemCount());
        String[][] expected = {{"Home", "home-pass"}, {"Cafe Open", ""}, {"Office", "office pass"}};
        for (int i = 0; i < 3; i++) {
            View row = list.getChildAt(i);
            assertEquals("Wifi: " + expected[i][0], text(row, R.id.row_recycler_view_tvName));
            assertEquals("Password: " + expected[i][1], text(row, R.id.row_recycler_view_tvPass));
            // The position column is 1-based, so the rows read "1", "2" and "3".
            assertEquals(String.valueOf(i + 1), text(row, R.id.row_recycler_view_tvPost));
        }
        // The connected network's password is looked up among the parsed networks.
        assertEquals("Connected: Office\nPassword: office pass",
                text(activity.getWindow().getDecorView(), R.id.fragment_pass_wifi_tvWifiCurrent));
        // With networks found, the message is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.fragment_pass_wifi_tvMsg).getVisibility());
    }

    @Test
    public void noReadableConfigShowsTheMessageAndAnEmptyList() throws Exception {
        // A null config deletes the file, so the tab finds nothing to read.
        TestSupport.phoneConfig(null);
        MainActivity activity = startAndLoad();
        RecyclerView list = wifiList(activity);

        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(activity.getString(R.string.text_msg_no_wifi),
                text(activity.getWindow().getDecorView(), R.id.fragment_pass_wifi_tvMsg));
    }

    @Test
    public void shareButtonSendsNameAndPassword() throws Exception {
        TestSupport.phoneConfig(CONFIG);
        MainActivity activity = startAndLoad();
        RecyclerView list = wifiList(activity);
        // Activities started during the start are cleared, so the next one is the share intent.
        shadowOf(activity).clearNextStartedActivities();

        list.getChildAt(0).findViewById(R.id.row_recycler_view_imvShare).performClick();

        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // The shared text joins the row's name and password lines.
        assertEquals("Wifi: Home\nPassword: home-pass", sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void accountSwitchShowsOnceDriveIsConnectedAndReconnects() throws Exception {
        TestSupport.phoneConfig(CONFIG);
        MainActivity activity = startAndLoad();
        View switchAcc = activity.findViewById(R.id.activity_main_ibtSwitchAcc);
        // The switch-account button stays hidden until Drive has connected.
        assertEquals(View.GONE, switchAcc.getVisibility());

        // Restore -> Google Drive connects; the explorer that opens is closed again.
        openMenuItem(activity, R.id.view_dialog_actionbar_main_option_tvRestore);
        clickInDialog(activity, "SelectBackupRestoreDialog", R.id.fragment_dialog_select_backup_restore_btCloud);
        waitFor(() -> explorer(activity) != null);
        assertEquals(View.VISIBLE, switchAcc.getVisibility());
        // The explorer is dismissed and the looper idled, so the later wait proves that the switch
        // reopened it.
        explorer(activity).dismiss();
        TestSupport.idle();

        // Switching reconnects: the connection resumes the last operation, the explorer.
        switchAcc.performClick();
        waitFor(() -> explorer(activity) != null);
        assertNotNull(explorer(activity));
    }

    static GoogleDriveExplorerDialog explorer(MainActivity activity) {
        // Returns null when no explorer is shown; the tests use this to wait for it and to check
        // that it closed.
        return (GoogleDriveExplorerDialog) activity.getSupportFragmentManager().findFragmentByTag("GoogleDriveExplorerDialog");
    }
}
