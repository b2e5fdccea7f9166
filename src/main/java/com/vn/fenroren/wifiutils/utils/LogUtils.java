package com.vn.fenroren.wifiutils.utils;

import android.util.Log;

import fr.bmartel.speedtest.model.SpeedTestMode;

import java.math.BigDecimal;

/**
 * Log lines of the app.
 */
public class LogUtils {

    private static final String TAG = "WifiUtils";

    private LogUtils() {
    }

    /** Logs one finished speed-test phase. */
    public static void logFinishedTask(SpeedTestMode mode, long totalPacketSize, BigDecimal bitRate, BigDecimal octetRate) {
        Log.i(TAG, "[COMPLETED] " + mode + " : " + totalPacketSize + " byte, " + bitRate + " bit/s, " + octetRate + " octet/s");
    }
}
