/*
 * Runs the speed-test tab against a local HttpServer. startServer answers GET with a
 * 1,000,000-byte body and reads POST bodies, holding each upload answer until answerUpload is
 * counted down, so a test can look at the screen between the download and upload phases. startTest
 * points the test task at the server through a system property, opens page 1 and clicks Start.
 * tearDown stops the server and clears the property so it does not carry over into other tests.
 */
package com.vn.fenroren.wifiutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.sun.net.httpserver.HttpServer;
import com.vn.fenroren.wifiutils.activities.MainActivity;
import com.vn.fenroren.wifiutils.backgrounds.TaskDownloadUploadSpeedTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/** The speed-test tab against a speed-test server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class SpeedTestTest {
    private HttpServer server;
    private MainActivity activity;
    /**
     * Counts finished exchanges; it goes up only after the response is closed, so 1 means the
     * download has been fully served.
     */
    private final AtomicInteger served = new AtomicInteger();
    /** The server answers the upload once this is counted down. */
    private final CountDownLatch answerUpload = new CountDownLatch(1);

    @After
    public void tearDown() {
        // The unreachable-server test never creates a server.
        if (server != null) {
            server.stop(0);
        }
        System.clearProperty(TaskDownloadUploadSpeedTest.PROPERTY_SERVER);
    }

    /** Opens the speed-test tab and clicks Start with the server setting pointing at the URL. */
    private Button startTest(String serverUrl) {
        // The property must be set before the activity starts, so the task picks up this URL.
        System.setProperty(TaskDownloadUploadSpeedTest.PROPERTY_SERVER, serverUrl);
        activity = TestSupport.startMain();
        ((ViewPager) activity.findViewById(R.id.activity_main_vpContent)).setCurrentItem(1);
        TestSupport.idle();
        Button button = activity.findViewById(R.id.fragment_speed_test_btTest);
        button.performClick();
        return button;
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Serves the speed test's download (1 MB) and takes its upload; returns the server's URL. */
    private String startServer() throws Exception {
        // Port 0 lets the system pick a free port, which the returned URL reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            if ("POST".equals(exchange.getRequestMethod())) {
                // The whole upload body is read before blocking, so the client finishes sending
                // and waits only for the answer.
                exchange.getRequestBody().transferTo(OutputStream.nullOutputStream());
                try {
                    // The wait is bounded at 15 seconds, the same as waitFor's limit; if it runs
                    // out, the upload is answered anyway.
                    answerUpload.await(15, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new IOException(e);
                }
                // A length of -1 sends a 200 with no response body.
                exchange.sendResponseHeaders(200, -1);
            } else {
                byte[] body = new byte[1000000];
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            }
            exchange.close();
            served.incrementAndGet();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Test
    public void downloadThenUploadShowResults() throws Exception {
        Button button = startTest(startServer());

        TestSupport.waitFor(() -> text(R.id.fragment_speed_test_tvBitDownload).endsWith(" Mbps"));
        // The result is the finished phase's rate (as logged) in megabits per second.
        String logged = ShadowLog.getLogsForTag("WifiUtils").get(0).msg;
        // The regex keeps the token between "byte, " and " bit/s" in the first WifiUtils log line:
        // the download rate in bits per second.
        BigDecimal bitRate = new BigDecimal(logged.replaceAll(".*byte, (\\S+) bit/s.*", "$1"));
        // movePointLeft(6) divides by a million and longValue truncates, so 12,345,678.9 bit/s
        // becomes "12 Mbps".
        assertEquals(bitRate.movePointLeft(6).longValue() + " Mbps", text(R.id.fragment_speed_test_tvBitDownload));
        assertTrue(text(R.id.fragment_speed_test_tvOctDownload).endsWith(" Moctet/s"));
        // While the upload answer is held, the button reads uploading and is disabled.
        assertEquals(activity.getString(R.string.text_label_uploading), button.getText().toString());
        assertFalse(button.isEnabled());

        answerUpload.countDown();
        TestSupport.waitFor(() -> text(R.id.fragment_speed_test_tvBitUpload).endsWith(" Mbps"));
        assertTrue(text(R.id.fragment_speed_test_tvOctUpload).endsWith(" Moctet/s"));
        // After the upload the button offers a new test and is enabled again.
        assertEquals(activity.getString(R.string.text_label_test_again), button.getText().toString());
        assertTrue(button.isEnabled());
        // The results panel replaces the current-info panel once both phases are done.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fragment_speed_test_vDownloadUpload).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.fragment_speed_test_vInfoCurrent).getVisibility());
    }

    @Test
    public void downloadEndingWhileAwayStartsTheUploadOnReturn() throws Exception {
        // The upload is released up front, so only the pause can hold the test back.
        answerUpload.countDown();
        Button button = startTest(startServer());
        // The user leaves the app, and the download ends while it is paused.
        TestSupport.controller.pause();
        // The server has finished sending the download while the activity is paused.
        TestSupport.waitFor(() -> served.get() == 1);
        // The pause gives the client time to finish reading and to post its result.
        Thread.sleep(1000);
        // Posted work runs while the activity is still paused.
        TestSupport.idle();
        // On resume the upload starts, and it must still finish with a result.
        TestSupport.controller.resume();

        TestSupport.waitFor(() -> text(R.id.fragment_speed_test_tvBitUpload).endsWith(" Mbps"));
        assertTrue(text(R.id.fragment_speed_test_tvBitDownload).endsWith(" Mbps"));
        assertTrue(button.isEnabled());
    }

    @Test
    public void unreachableServerShowsErrorAndResetsButton() throws Exception {
        int port;
        // Binding to port 0 picks a free port, and closing the socket leaves nothing listening on
        // it.
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            port = closed.getLocalPort();
        }
        Button button = startTest("http://127.0.0.1:" + port);

        // The button is enabled again once the test has failed.
        TestSupport.waitFor(button::isEnabled);
        // startsWith is used because the error toast begins with the speed-test error text.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(activity.getString(R.string.text_error_speed_test)));
        assertEquals(activity.getString(R.string.text_label_start_test), button.getText().toString());
        // No results panel is shown after a failure.
        assertEquals(View.GONE, activity.findViewById(R.id.fragment_speed_test_vDownloadUpload).getVisibility());
    }
}
