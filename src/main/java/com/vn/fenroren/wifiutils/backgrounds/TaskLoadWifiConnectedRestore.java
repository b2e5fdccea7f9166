package com.vn.fenroren.wifiutils.backgrounds;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.vn.fenroren.wifiutils.models.Wifi;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads saved networks in wpa_supplicant.conf form off the main thread: each network={...} block
 * gives a Wifi with its ssid, its psk ("" for an open network) and its order number from 1. The
 * result, with the network named as the current one (null if none), comes back on the main thread.
 */
public class TaskLoadWifiConnectedRestore extends Thread {
    private InputStream inputStream;
    private String nameWifiCurrent;
    private OnLoadWifiConnectedCompleteListener onLoadWifiConnectedCompleteListener;

    public TaskLoadWifiConnectedRestore(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    public void setNameWifiCurrent(String nameWifiCurrent) {
        this.nameWifiCurrent = nameWifiCurrent;
    }

    public void setOnLoadWifiConnectedCompleteListener(OnLoadWifiConnectedCompleteListener listener) {
        this.onLoadWifiConnectedCompleteListener = listener;
    }

    @Override
    public void run() {
        final List<Wifi> wifiList = new ArrayList<>();
        Wifi wifiCurrent = null;
        Wifi wifi = null;
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.startsWith("network={")) {
                    wifi = new Wifi();
                    wifi.Position = wifiList.size() + 1;
                } else if (wifi == null) {
                    continue;
                } else if (line.equals("}")) {
                    wifiList.add(wifi);
                    if (wifi.Name.equals(nameWifiCurrent)) {
                        wifiCurrent = wifi;
                    }
                    wifi = null;
                } else if (line.startsWith("ssid=")) {
                    wifi.Name = removeQuotes(line.substring("ssid=".length()));
                } else if (line.startsWith("psk=")) {
                    wifi.Pass = removeQuotes(line.substring("psk=".length()));
                }
            }
        } catch (IOException e) {
            Log.e("LoadWifiConnected", e.toString());
        }
        final Wifi wifiAccessCurrent = wifiCurrent;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (onLoadWifiConnectedCompleteListener != null) {
                    onLoadWifiConnectedCompleteListener.onLoadWifiConnectedComplete(wifiList, wifiAccessCurrent, nameWifiCurrent);
                }
            }
        });
    }

    private static String removeQuotes(String value) {
        return value.replace("\"", "");
    }

    public interface OnLoadWifiConnectedCompleteListener {
        void onLoadWifiConnectedComplete(List<Wifi> listWifiSettings, Wifi wifiAccessCurrent, String ssidCurrent);
    }
}
