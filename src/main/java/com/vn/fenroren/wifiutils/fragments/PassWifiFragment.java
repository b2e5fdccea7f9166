package com.vn.fenroren.wifiutils.fragments;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.common.ConnectionResult;
import com.vn.fenroren.wifiutils.R;
import com.vn.fenroren.wifiutils.adapters.WifiRecyclerViewAdapter;
import com.vn.fenroren.wifiutils.backgrounds.TaskLoadWifiConnectedRestore;
import com.vn.fenroren.wifiutils.models.Wifi;
import com.vn.fenroren.wifiutils.moduls.BackupRestoreHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the Wi-Fi networks saved on the rooted phone with their passwords, and the one the phone
 * is connected to now. Backup and restore of that list go through the BackupRestoreHelper.
 */
public class PassWifiFragment extends Fragment implements View.OnClickListener,
        TaskLoadWifiConnectedRestore.OnLoadWifiConnectedCompleteListener,
        BackupRestoreHelper.OnBackupRestoreCompleteListener,
        BackupRestoreHelper.OnConnectionGoogleDriveListener {
    private static final String PATH_WIFI_CONFIG = "/data/misc/wifi/wpa_supplicant.conf";
    private final List<Wifi> wifiList = new ArrayList<>();
    private WifiRecyclerViewAdapter wifiAdapter;
    private TextView tvWifiCurrent, tvMsg;
    private ImageButton btnSwitchAcc;
    private BackupRestoreHelper backupRestoreHelper;
    /**
     * The saved networks' text as read from the phone, written as it is by a backup.
     */
    private String textWifi = "";
    private String ssidCurrent;

    public PassWifiFragment() {
        // Required empty public constructor
    }

    /**
     * The button lives in the activity's bar; it shows once Google Drive is connected.
     */
    public void setButtonSwitchAcc(ImageButton btnSwitchAcc) {
        this.btnSwitchAcc = btnSwitchAcc;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        backupRestoreHelper = new BackupRestoreHelper(getActivity());
        backupRestoreHelper.setOnBackupRestoreCompleteListener(this);
        backupRestoreHelper.setOnConnectionGoogleDriveListener(this);
        if (btnSwitchAcc != null) {
            btnSwitchAcc.setOnClickListener(this);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pass_wifi, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvWifiCurrent = view.findViewById(R.id.fragment_pass_wifi_tvWifiCurrent);
        tvMsg = view.findViewById(R.id.fragment_pass_wifi_tvMsg);
        RecyclerView rvContent = view.findViewById(R.id.fragment_pass_wifi_rvContent);
        rvContent.setLayoutManager(new LinearLayoutManager(getActivity()));
        wifiAdapter = new WifiRecyclerViewAdapter(getActivity(), wifiList);
        rvContent.setAdapter(wifiAdapter);
        loadWifiConnected();
    }

    /**
     * The phone's config is read through su off the main thread, then parsed by
     * TaskLoadWifiConnectedRestore.
     */
    private void loadWifiConnected() {
        WifiManager wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Android reports the SSID in quotes, while the config's names are read without them.
        ssidCurrent = wifiManager.getConnectionInfo().getSSID().replace("\"", "");
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                final String text = readWifiConfig();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onReadWifiConfig(text);
                    }
                });
            }
        }.start();
    }

    /**
     * Returns "" when there is no root or the file can't be read.
     */
    private String readWifiConfig() {
        try {
            Process process = Runtime.getRuntime().exec(new String[]{"su", "-c", "cat " + PATH_WIFI_CONFIG});
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            InputStream inputStream = process.getInputStream();
            byte[] buffer = new byte[4096];
            int count;
            while ((count = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, count);
            }
            return process.waitFor() == 0 ? outputStream.toString() : "";
        } catch (Exception e) {
            Log.e("PassWifiFragment", e.toString());
            return "";
        }
    }

    private void onReadWifiConfig(String text) {
        textWifi = text;
        TaskLoadWifiConnectedRestore task = new TaskLoadWifiConnectedRestore(new ByteArrayInputStream(text.getBytes()));
        task.setNameWifiCurrent(ssidCurrent);
        task.setOnLoadWifiConnectedCompleteListener(this);
        task.start();
    }

    @Override
    public void onLoadWifiConnectedComplete(List<Wifi> listWifiSettings, Wifi wifiAccessCurrent, String ssidCurrent) {
        if (getView() == null) {
            return;
        }
        wifiList.clear();
        wifiList.addAll(listWifiSettings);
        wifiAdapter.notifyDataSetChanged();
        tvWifiCurrent.setText(wifiAccessCurrent == null ? "" : getString(R.string.text_msg_wifi_current,
                wifiAccessCurrent.Name, getString(R.string.text_label_pass), wifiAccessCurrent.Pass));
        tvMsg.setText(R.string.text_msg_no_wifi);
        tvMsg.setVisibility(wifiList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    public void backupWifiConnected() {
        backupRestoreHelper.backupWifiConnected(getFragmentManager(), textWifi);
    }

    public void restoreWifiConnected() {
        backupRestoreHelper.restoreWifiConnected(getFragmentManager(), ssidCurrent);
    }

    @Override
    public void onBackupComplete(BackupRestoreHelper.TypeBackup typeBackup, String textWifi) {
        // A file backup hands on the file name, a Google Drive backup its success message.
        String message = typeBackup == BackupRestoreHelper.TypeBackup.FILE
                ? getString(R.string.text_msg_backup_file_success, textWifi) : textWifi;
        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackupError() {
        Toast.makeText(getActivity(), R.string.text_msg_error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onRestoreComplete(List<Wifi> wifiList, Wifi wifiAccess, String ssidCurrent) {
        onLoadWifiConnectedComplete(wifiList, wifiAccess, ssidCurrent);
    }

    @Override
    public void onRestoreError() {
        Toast.makeText(getActivity(), R.string.text_msg_error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onConnectedGoogleDrive(Bundle bundle) {
        if (btnSwitchAcc != null) {
            btnSwitchAcc.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onConnectionGoogleDriveFailed(ConnectionResult connectionResult) {
        Toast.makeText(getActivity(), R.string.text_error_connect_google_drive, Toast.LENGTH_SHORT).show();
    }

    /**
     * The account-switch button: Google Drive forgets its account and connects again.
     */
    @Override
    public void onClick(View view) {
        backupRestoreHelper.getGoogleApiClient().clearDefaultAccountAndReconnect();
    }
}
