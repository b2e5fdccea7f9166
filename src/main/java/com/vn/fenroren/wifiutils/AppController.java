/*
 * Application subclass that stores itself in a static field when the app starts. It then
 * initializes the Mobile Ads SDK with the app ID string resource and asks AdsManager for an
 * interstitial ad. writeLog sends messages to Logcat at debug level.
 */
package com.vn.fenroren.wifiutils;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.MobileAds;
import com.vn.fenroren.wifiutils.managers.AdsManager;

/**
 * Class kế thừa lớp Application
 * dùng để ghi nhật ký của ứng dụng
 */
public class AppController extends Application {
    private static AppController appController;
    private Context context;

    /**
     * Returns null until onCreate has run.
     */
    public static synchronized AppController getInstance() {
        return appController;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        appController = this;
        MobileAds.initialize(getApplicationContext(), getString(R.string.AD_MOD_APP_ID));
        AdsManager.getInstance().requestNewInterstitial(this);
    }

    public Context getContext() {
        return context;
    }

    public static void writeLog(String TAG, String message) {
        Log.d(TAG, message);
    }
}
