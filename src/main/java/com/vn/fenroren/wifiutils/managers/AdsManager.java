/*
 * Keeps one shared interstitial ad built on the application context, plus a helper that makes a
 * banner visible and loads it. showVideoAd sets a close listener, starts a new ad request, and
 * shows the interstitial only if one is already loaded. Otherwise it calls the caller's callback
 * at once. After an ad is closed, another request is started, so a later call can find an ad
 * ready.
 */
package com.vn.fenroren.wifiutils.managers;

import android.content.Context;
import android.provider.Settings;
import android.view.View;

import androidx.annotation.Nullable;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.vn.fenroren.wifiutils.AppController;
import com.vn.fenroren.wifiutils.R;

public class AdsManager {

    private static AdsManager adsManager;
    private InterstitialAd interstitialAd;

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized AdsManager getInstance() {
        if (adsManager == null) {
            adsManager = new AdsManager();
        }
        return adsManager;
    }

    private AdsManager() {
        interstitialAd = new InterstitialAd(AppController.getInstance().getContext());
        interstitialAd.setAdUnitId(AppController.getInstance().getString(R.string.AD_UNIT_ID_INTERSTITIAL));
    }


    public void loadBannerAd(AdView adView) {
        adView.setVisibility(View.VISIBLE);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    public void showVideoAd(final Context context, @Nullable final OnCloseVideoAdListener onCloseVideoAdListener) {
        // Each call replaces the ad listener, so only the most recent caller's callback runs when
        // the ad closes.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                requestNewInterstitial(context);
                if (onCloseVideoAdListener != null) {
                    onCloseVideoAdListener.onCloseVideoAd();
                }
            }
        });

        requestNewInterstitial(context);

        // isLoaded reflects an earlier request, since the one just started has not had time to
        // finish.
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            // With no ad ready, the callback still runs, so callers continue their flow either
            // way.
            if (onCloseVideoAdListener != null) {
                onCloseVideoAdListener.onCloseVideoAd();
            }

        }
    }

    public interface OnCloseVideoAdListener {
        void onCloseVideoAd();
    }

    public void requestNewInterstitial(Context context) {
        // The device's ANDROID_ID is registered as a test device on every interstitial request.
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(androidId)
                .build();
        interstitialAd.loadAd(adRequest);
    }
}
