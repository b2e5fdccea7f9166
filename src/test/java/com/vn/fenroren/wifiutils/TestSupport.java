package com.vn.fenroren.wifiutils;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.PicassoProvider;
import com.vn.fenroren.wifiutils.activities.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * What the tests share: the host's part of the start (Picasso's provider), the rooted phone's
 * saved networks for the su stand-in, and waiting on the main looper for background work.
 */
public final class TestSupport {
    public static final String CONFIG_PATH = "misc/wifi/wpa_supplicant.conf";
    public static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.GET_ACCOUNTS};
    /** Drives the activity last started, for leaving it and coming back. */
    public static ActivityController<MainActivity> controller;

    private TestSupport() {
    }

    /** Writes the phone's wpa_supplicant.conf; null removes it (no root access to it). */
    public static void phoneConfig(String text) throws IOException {
        File file = new File(System.getenv("PHONE_DATA_DIR"), CONFIG_PATH);
        file.delete();
        if (text != null) {
            file.getParentFile().mkdirs();
            try (FileWriter writer = new FileWriter(file)) {
                writer.write(text);
            }
        }
    }

    /**
     * Starts the app as Android does: AppController is the application, MainActivity launches.
     */
    public static MainActivity startMain() {
        Robolectric.setupContentProvider(PicassoProvider.class,
                "com.vn.fenroren.wifiutils.com.squareup.picasso");
        // The user granted the permissions before, so Dexter answers at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller.get();
    }

    /** Starts the app and waits until the password tab has read the phone's saved networks. */
    public static MainActivity startAndLoad() {
        MainActivity activity = startMain();
        RecyclerView list = activity.findViewById(R.id.fragment_pass_wifi_rvContent);
        View message = activity.findViewById(R.id.fragment_pass_wifi_tvMsg);
        waitFor(() -> list.getAdapter().getItemCount() > 0 || message.getVisibility() == View.VISIBLE);
        return activity;
    }

    /** The password tab's list, laid out so that its rows exist. */
    public static RecyclerView wifiList(MainActivity activity) {
        RecyclerView list = activity.findViewById(R.id.fragment_pass_wifi_rvContent);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    /** Clicks an item of the more menu (its popup), as the user does from the bar. */
    public static void openMenuItem(MainActivity activity, int itemId) {
        activity.findViewById(R.id.activity_main_ibtMore).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(itemId).performClick();
        idle();
    }

    /** Clicks a view of the dialog fragment shown under the tag. */
    public static void clickInDialog(MainActivity activity, String tag, int id) {
        Fragment dialog = activity.getSupportFragmentManager().findFragmentByTag(tag);
        dialog.getView().findViewById(id).performClick();
        idle();
    }

    public static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for work that other threads post to it. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
