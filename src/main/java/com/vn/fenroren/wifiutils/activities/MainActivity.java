/*
 * Main screen with two tabs in a ViewPager: one tab reads saved Wi-Fi passwords and the other runs
 * a speed test. Its toolbar has a more-options menu that routes rate, backup and restore choices.
 * Each onStart loads a banner ad, requests an interstitial and, on Android M and above, asks
 * Dexter for storage and account permissions. A toast is shown if any permission is denied.
 * Pressing back does not close the screen; it asks AdsManager for a video ad. When AdsManager
 * reports through onCloseVideoAd, the exit confirmation and the conditional rate dialog are shown.
 */
package com.vn.fenroren.wifiutils.activities;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.ads.AdView;
import com.google.android.material.tabs.TabLayout;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.squareup.picasso.Picasso;
import com.vn.fenroren.wifiutils.R;
import com.vn.fenroren.wifiutils.adapters.FragmentViewPageAdapter;
import com.vn.fenroren.wifiutils.dialogs.OptionActionbarMainDialog;
import com.vn.fenroren.wifiutils.fragments.PassWifiFragment;
import com.vn.fenroren.wifiutils.fragments.SpeedTestFragment;
import com.vn.fenroren.wifiutils.managers.AdsManager;
import com.vn.fenroren.wifiutils.utils.OtherUtils;

import hotchemi.android.rate.AppRate;
import hotchemi.android.rate.OnClickButtonListener;

import java.util.List;

public class MainActivity extends AppCompatActivity implements
        View.OnClickListener,
        MultiplePermissionsListener,
        AdsManager.OnCloseVideoAdListener, OnClickButtonListener {
    private AdView adView;
    private PassWifiFragment passWifiFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // giữ cho screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        TabLayout mainTabLayout = findViewById(R.id.activity_main_tbContent);
        ViewPager mainViewPage = findViewById(R.id.activity_main_vpContent);
        ImageButton ibtSwitchAcc = findViewById(R.id.activity_main_ibtSwitchAcc);

        // các đối tượng để truyền vào PageAdapter
        Fragment[] fragments = new Fragment[2];
        // tạo fragment lấy pass wifi
        passWifiFragment = new PassWifiFragment();
        // The switch-account button belongs to the activity layout, not the fragment's, so the
        // fragment is given a reference to it here.
        passWifiFragment.setButtonSwitchAcc(ibtSwitchAcc);
        // tạo fragment speed test
        SpeedTestFragment speedTestFragment = new SpeedTestFragment();

        // add các đối tượng vào biến
        fragments[0] = passWifiFragment;
        // Array order is the page order given to the adapter, so the password tab comes first.
        fragments[1] = speedTestFragment;

        FragmentViewPageAdapter pageAdapter = new FragmentViewPageAdapter(
                this,
                getSupportFragmentManager(),
                fragments);
        mainViewPage.setAdapter(pageAdapter);
        // Tabs are built from the adapter's pages, so this call must come after setAdapter.
        mainTabLayout.setupWithViewPager(mainViewPage);

        TextView tvTitle = findViewById(R.id.activity_main_tvTitleActionbar);
        tvTitle.setText(R.string.text_title_actionbar);

        ImageView imvBackground = findViewById(R.id.activity_main_imvBackground);
        ImageButton ibtHome = findViewById(R.id.activity_main_ibtHome);
        ImageButton ibtMore = findViewById(R.id.activity_main_ibtMore);

        Picasso picasso = Picasso.get();
        picasso.load(R.drawable.ic_logo_wifi).into(ibtHome);
        picasso.load(R.drawable.ic_supervisor_account_white_24dp).into(ibtSwitchAcc);
        picasso.load(R.drawable.ic_more_vert_white_24dp).into(ibtMore);
        // Only the more button gets this listener, which is why onClick checks only its id.
        ibtMore.setOnClickListener(this);

        // Kept in a field because the banner is loaded in onStart, not here.
        adView = findViewById(R.id.activity_main_adView);
        // set ảnh nền
        picasso.load(R.drawable.img_background_2).into(imvBackground);
    }

    @Override
    protected void onStart() {
        // Any exception, including one from super.onStart, is printed and swallowed; a throw in an
        // earlier step skips the later steps, such as the permission check.
        try {
            super.onStart();
            AdsManager adsManager = AdsManager.getInstance();
            adsManager.loadBannerAd(adView);
            // Runs on every onStart, so each return to the screen asks for a new interstitial, on
            // top of the request made at app start.
            adsManager.requestNewInterstitial(this);
            checkAndRequestPermission();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the activity only closes through the ad callback
        // and the confirm dialog.
        AdsManager.getInstance().showVideoAd(this, this);
    }

    private void checkAndRequestPermission() {
        // Runtime permissions exist only from API 23; on older versions they are granted at
        // install, so no request is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // All three permissions are checked together, and the single result arrives in
            // onPermissionsChecked.
            Dexter.withActivity(this)
                    .withPermissions(
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.GET_ACCOUNTS)
                    .withListener(this).check();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.activity_main_ibtMore) {
            showDialogOption(view);
        }
    }

    /**
     * phương thức dùng để hiển thị dialog option cho button more options
     */
    private void showDialogOption(View anchor) {
        OptionActionbarMainDialog dialog = new OptionActionbarMainDialog(this);
        dialog.setOnOptionActionbarMainSelectListener(
                new OptionActionbarMainDialog.OnOptionActionbarMainSelectListener() {
                    @Override
                    public void onOptionActionbarMainSelect(OptionActionbarMainDialog.Option option) {
                        // BACKUP and RESTORE go to the pass-wifi fragment, which holds the saved networks.
                        if (option == OptionActionbarMainDialog.Option.RATE_APP) {
                            AppRate.with(MainActivity.this).showRateDialog(MainActivity.this);
                        } else if (option == OptionActionbarMainDialog.Option.BACKUP) {
                            passWifiFragment.backupWifiConnected();
                        } else {
                            passWifiFragment.restoreWifiConnected();
                        }
                    }
                });
        // The more button is passed in as the anchor for the dialog.
        dialog.show(anchor);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPermissionsChecked(MultiplePermissionsReport report) {
        // A denial of any of the three permissions only shows a toast; the app keeps running and
        // nothing is asked again until the next onStart.
        if (!report.areAllPermissionsGranted()) {
            Toast.makeText(this, R.string.text_msg_allow_permissions, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
    }

    @Override
    public void onCloseVideoAd() {
        // Both dialogs are started back to back; this activity is the rate listener, and its
        // onClickButton is empty.
        showDialogConfirm();
        OtherUtils.showAppRateDialogIfMeetsConditions(this, this);
    }

    /**
     * phương thức để hiển thị dialog confirm dùng khi thoát app
     */
    private void showDialogConfirm(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.text_label_exit);
        builder.setMessage(R.string.text_msg_exit_app);
        // The buttons are swapped from their usual roles: the negative button carries the OK label
        // and finishes the activity, while the positive button carries Cancel and only dismisses.
        builder.setNegativeButton(R.string.text_label_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                MainActivity.this.finish();
            }
        });
        builder.setPositiveButton(R.string.text_label_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.show();
    }

    @Override
    public void onClickButton(int index) {
    }
}
