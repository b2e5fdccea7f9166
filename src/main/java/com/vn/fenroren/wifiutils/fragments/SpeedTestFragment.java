/*
 * Runs a two-phase network speed test, download then upload, and shows live progress, a speed
 * gauge and the final rates. A click on the test button starts a download task and disables the
 * button. Each progress callback refreshes the counters, the gauge and the bar. When the download
 * completes, a new upload task is created and started, and the field that tracks the task now
 * points to it. Upload completion or an error re-enables the button. The listener is attached only
 * between onResume and onPause, and onDestroy detaches it and interrupts the current task.
 */
package com.vn.fenroren.wifiutils.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;
import com.vn.fenroren.wifiutils.R;
import com.vn.fenroren.wifiutils.backgrounds.TaskDownloadUploadSpeedTest;
import com.vn.fenroren.wifiutils.utils.LogUtils;
import com.vn.fenroren.wifiutils.widget.SpeedView;

import fr.bmartel.speedtest.SpeedTestReport;
import fr.bmartel.speedtest.model.SpeedTestError;

import java.math.BigDecimal;

public class SpeedTestFragment extends Fragment implements View.OnClickListener, TaskDownloadUploadSpeedTest.OnDownloadUploadSpeedTestListener {

    private Button btTest;
    private SpeedView gvNetwork;
    /**
     * Holds the task for the phase now running. It is null until the first click, replaced on each
     * click and on download completion, and cleared in onDestroy.
     */
    private TaskDownloadUploadSpeedTest taskDownloadUploadSpeedTest;
    /**
     * 1000 * 1000 is 1,000,000, so 2,500,000 bit/s divides to 2.5. It is 2^6·5^6, so divide()
     * without a MathContext always ends, and a divisor like 3 would throw and be swallowed by the
     * catch blocks.
     */
    private static final BigDecimal MEGA_VALUE_PER_SECONDS = new BigDecimal(1000 * 1000);
    private TextView tvBit, tvBitDownload, tvBitUpload;
    private TextView tvDownloadedUploaded;
    private TextView tvOctUpload, tvOct, tvOctDownload;
    private TextView tvProgress;
    private TextView tvTime;
    private ProgressBar psbContent;
    /**
     * vInfoCurrent shows the live counters during a run. vDownloadUpload is the results panel,
     * made visible only once the upload phase completes.
     */
    private View vInfoCurrent, vDownloadUpload;

    public SpeedTestFragment() {
        // Required empty public constructor
    }

    @SuppressLint("InflateParams")
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_speed_test, container, false);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        btTest = view.findViewById(R.id.fragment_speed_test_btTest);
        btTest.setOnClickListener(this);

        gvNetwork = view.findViewById(R.id.fragment_speed_test_gvNetwork);
        // setShowRangeValues(true) turns on the gauge's range labels.
        gvNetwork.setShowRangeValues(true);
        Picasso picasso = Picasso.get();

        tvBit = view.findViewById(R.id.fragment_speed_test_tvBit);
        tvDownloadedUploaded = view.findViewById(R.id.fragment_speed_test_tvDownloaded);
        tvOct = view.findViewById(R.id.fragment_speed_test_tvOctet);
        tvTime = view.findViewById(R.id.fragment_speed_test_tvTime);
        tvProgress = view.findViewById(R.id.fragment_speed_test_tvProgress);

        vInfoCurrent = view.findViewById(R.id.fragment_speed_test_vInfoCurrent);

        tvBitUpload = view.findViewById(R.id.fragment_speed_test_tvBitUpload);
        tvBitDownload = view.findViewById(R.id.fragment_speed_test_tvBitDownload);
        tvOctUpload = view.findViewById(R.id.fragment_speed_test_tvOctUpload);
        tvOctDownload = view.findViewById(R.id.fragment_speed_test_tvOctDownload);
        vDownloadUpload = view.findViewById(R.id.fragment_speed_test_vDownloadUpload);

        psbContent = view.findViewById(R.id.fragment_speed_test_psbContent);

        ImageView ivUser = view.findViewById(R.id.fragment_speed_test_imvUser);
        ImageView ivServer = view.findViewById(R.id.fragment_speed_test_imvServer);
        // Picasso loads these local drawable resources into the two image views.
        picasso.load(R.drawable.ic_server_white_24).into(ivServer);
        picasso.load(R.drawable.ic_user_white_24).into(ivUser);
    }


    @SuppressLint("RestrictedApi")
    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is attached only while resumed, so a paused fragment never gets task
        // callbacks; the task keeps a phase's end that came meanwhile and hands it over here.
        if (taskDownloadUploadSpeedTest != null) {
            taskDownloadUploadSpeedTest.setOnDownloadUploadSpeedTestListener(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Detaching here means callbacks that arrive while the fragment is paused don't touch its
        // views.
        if (taskDownloadUploadSpeedTest != null) {
            taskDownloadUploadSpeedTest.setOnDownloadUploadSpeedTestListener(null);
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onProgress(final float percent, final SpeedTestReport report) {
        try {
            // percent is a float, so the label may read for example "Progressing : 42.5 %".
            tvProgress.setText("Progressing : " + percent + " %");
            tvDownloadedUploaded.setText(report.getSpeedTestMode().toString() + " : " + report.getTemporaryPacketSize() + "/" + report.getTotalPacketSize() + " byte");
            // The elapsed time is the report time minus the start time, divided by 1000 to show
            // seconds.
            tvTime.setText("Time : " + (report.getReportTime() - report.getStartTime()) / 1000 + "s");
            tvBit.setText("Transfer rate bit : " + report.getTransferRateBit().longValue() + " bit/second");
            tvOct.setText("Transfer rate octet : " + report.getTransferRateOctet().longValue() + " octet/second");
            // Converts bit/s to Mbit/s: 12,000,000 bit/s gives 12.0. The gauge moves only for
            // readings below 5000 Mbit/s, so a larger reading leaves the needle where it was.
            float currentSpeed = report.getTransferRateBit().divide(MEGA_VALUE_PER_SECONDS).floatValue();
            if (currentSpeed < 5000) {
                gvNetwork.setTargetValue(currentSpeed);
            }
            // The cast drops the fraction, so 42.9 percent sets the bar to 42.
            psbContent.setProgress((int) percent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onCompletion(final SpeedTestReport report) {
        try {
            // called when download/upload is finished
            LogUtils.logFinishedTask(report.getSpeedTestMode(), report.getTotalPacketSize(), report.getTransferRateBit(), report.getTransferRateOctet());
            BigDecimal bit = report.getTransferRateBit();
            BigDecimal oct = report.getTransferRateOctet();

            // longValue() drops the fraction, e.g. 25,500,000 / 1,000,000 = 25.5 gives "25 Mbps".
            String bitPerSeconds = bit.divide(MEGA_VALUE_PER_SECONDS).longValue() + " Mbps";
            String octPerSecond = oct.divide(MEGA_VALUE_PER_SECONDS).longValue() + " Moctet/s";

            // Resets the gauge and the bar so the next phase, or the idle screen, starts from
            // zero.
            gvNetwork.setTargetValue(0);
            psbContent.setProgress(0);

            // A finished download chains straight into the upload phase. A finished upload ends
            // the run.
            switch (report.getSpeedTestMode()) {
                case DOWNLOAD:
                    // onClick rotated the bar 180 degrees for the download phase. Resetting it to
                    // 0 makes the upload fill from the opposite side.
                    psbContent.setRotation(0);
                    tvBitDownload.setText(bitPerSeconds);
                    tvOctDownload.setText(octPerSecond);

                    btTest.setText(R.string.text_label_uploading);

                    // The field is replaced so that onPause and onDestroy act on the running
                    // upload task, not the finished download one.
                    taskDownloadUploadSpeedTest = new TaskDownloadUploadSpeedTest();
                    taskDownloadUploadSpeedTest.setOnDownloadUploadSpeedTestListener(this);
                    taskDownloadUploadSpeedTest.testSpeedUpload();

                    break;
                case UPLOAD:
                    tvBitUpload.setText(bitPerSeconds);
                    tvOctUpload.setText(octPerSecond);

                    // The button is re-enabled only here and in onError, so a second run cannot
                    // start while one is in progress.
                    btTest.setEnabled(true);
                    btTest.setText(R.string.text_label_test_again);

                    // The results panel swaps in for the live counters, showing both phases' final
                    // rates.
                    vDownloadUpload.setVisibility(View.VISIBLE);
                    vInfoCurrent.setVisibility(View.GONE);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onError(final SpeedTestError speedTestError, final String errorMessage) {
        try {
            // A null message becomes an empty string; otherwise string concatenation would put the
            // word "null" into the toast.
            String errorMsg = errorMessage != null ? errorMessage : "";
            Toast.makeText(getContext(), getString(R.string.text_error_speed_test) + " " + errorMsg, Toast.LENGTH_SHORT).show();

            // Puts the button back to its start state so the user can retry after a failure in
            // either phase.
            btTest.setEnabled(true);
            btTest.setText(R.string.text_label_start_test);

            // Both panels are hidden, so no partial results stay on screen after an error.
            vInfoCurrent.setVisibility(View.GONE);
            vDownloadUpload.setVisibility(View.GONE);

            gvNetwork.setTargetValue(0);
            psbContent.setProgress(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the test button is handled; clicks from other views fall through and do nothing.
        switch (v.getId()) {
            case R.id.fragment_speed_test_btTest:
                vDownloadUpload.setVisibility(View.GONE);
                vInfoCurrent.setVisibility(View.VISIBLE);

                btTest.setText(R.string.text_label_downloading);
                btTest.setEnabled(false);

                // Sets the bar's drawable and rotates it 180 degrees at the start of every run,
                // undoing the upload phase's rotation of 0.
                psbContent.setProgressDrawable(getResources().getDrawable(R.drawable.bg_progressbar_type_1));
                psbContent.setRotation(180);

                // Each run gets a fresh task. The listener is set before the test starts so the
                // first callbacks have somewhere to go.
                taskDownloadUploadSpeedTest = new TaskDownloadUploadSpeedTest();
                taskDownloadUploadSpeedTest.setOnDownloadUploadSpeedTestListener(this);
                taskDownloadUploadSpeedTest.testSpeedDownload();
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the view references along with the task, so nothing is left pointing at the
        // fragment's views after destruction.
        tvBit = null;
        tvBitDownload = null;
        tvBitUpload = null;
        tvDownloadedUploaded = null;
        tvOctUpload = null;
        tvOct = null;
        tvProgress = null;
        tvTime = null;

        btTest = null;
        gvNetwork = null;
        psbContent = null;

        // The listener is removed before interrupting, so the stopped task has no listener left to
        // call into this fragment.
        if (taskDownloadUploadSpeedTest != null) {
            taskDownloadUploadSpeedTest.setOnDownloadUploadSpeedTestListener(null);
            taskDownloadUploadSpeedTest.interrupt();
        }
        taskDownloadUploadSpeedTest = null;
    }
}
