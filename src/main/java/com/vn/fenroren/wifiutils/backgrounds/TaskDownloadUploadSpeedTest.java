package com.vn.fenroren.wifiutils.backgrounds;

import android.os.Handler;
import android.os.Looper;

import fr.bmartel.speedtest.SpeedTestReport;
import fr.bmartel.speedtest.SpeedTestSocket;
import fr.bmartel.speedtest.inter.ISpeedTestListener;
import fr.bmartel.speedtest.model.SpeedTestError;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One speed-test phase over jspeedtest's {@link SpeedTestSocket}, which runs on its own threads.
 * Download fetches {@value #DOWNLOAD_PATH} from the server; upload POSTs {@value #UPLOAD_SIZE}
 * bytes to {@value #UPLOAD_PATH}. The server is the base URL in the system property
 * {@value #PROPERTY_SERVER}, default {@value #DEFAULT_SERVER}. Results reach the listener set at
 * that moment, on the main thread. The phase ends once, with its completion or its first error
 * (jspeedtest can report a socket error after a completion); an end that finds no listener waits
 * for the next one set.
 */
public class TaskDownloadUploadSpeedTest implements ISpeedTestListener {

    public static final String PROPERTY_SERVER = "wifiutils.speedtest.server";
    public static final String DEFAULT_SERVER = "http://speedtest.tele2.net";
    private static final String DOWNLOAD_PATH = "/1MB.zip";
    private static final String UPLOAD_PATH = "/upload.php";
    private static final int UPLOAD_SIZE = 1000000;

    private final SpeedTestSocket speedTestSocket = new SpeedTestSocket();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private volatile OnDownloadUploadSpeedTestListener onDownloadUploadSpeedTestListener;
    private final AtomicBoolean ended = new AtomicBoolean();
    /** The completion or error that came while no listener was set; main thread only. */
    private Runnable pending;

    public TaskDownloadUploadSpeedTest() {
        speedTestSocket.addSpeedTestListener(this);
    }

    public void setOnDownloadUploadSpeedTestListener(OnDownloadUploadSpeedTestListener listener) {
        onDownloadUploadSpeedTestListener = listener;
        if (listener != null && pending != null) {
            Runnable result = pending;
            pending = null;
            result.run();
        }
    }

    public void testSpeedDownload() {
        speedTestSocket.startDownload(server() + DOWNLOAD_PATH);
    }

    public void testSpeedUpload() {
        speedTestSocket.startUpload(server() + UPLOAD_PATH, UPLOAD_SIZE);
    }

    /** Stops the running phase. */
    public void interrupt() {
        speedTestSocket.forceStopTask();
    }

    private static String server() {
        return System.getProperty(PROPERTY_SERVER, DEFAULT_SERVER);
    }

    /**
     * Posts the phase's first end, which calls the listener set then; with none set, it waits in
     * pending.
     */
    private void postEnd(final Runnable end) {
        if (!ended.compareAndSet(false, true)) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (onDownloadUploadSpeedTestListener != null) {
                    end.run();
                } else {
                    pending = end;
                }
            }
        });
    }

    @Override
    public void onCompletion(final SpeedTestReport report) {
        postEnd(new Runnable() {
            @Override
            public void run() {
                onDownloadUploadSpeedTestListener.onCompletion(report);
            }
        });
    }

    @Override
    public void onProgress(final float percent, final SpeedTestReport report) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                OnDownloadUploadSpeedTestListener listener = onDownloadUploadSpeedTestListener;
                if (listener != null) {
                    listener.onProgress(percent, report);
                }
            }
        });
    }

    @Override
    public void onError(final SpeedTestError speedTestError, final String errorMessage) {
        postEnd(new Runnable() {
            @Override
            public void run() {
                onDownloadUploadSpeedTestListener.onError(speedTestError, errorMessage);
            }
        });
    }

    public interface OnDownloadUploadSpeedTestListener {
        void onProgress(float percent, SpeedTestReport report);

        void onCompletion(SpeedTestReport report);

        void onError(SpeedTestError speedTestError, String errorMessage);
    }
}
