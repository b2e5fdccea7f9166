package com.vn.fenroren.wifiutils.utils;

import android.app.Activity;

import hotchemi.android.rate.AppRate;
import hotchemi.android.rate.OnClickButtonListener;

public class OtherUtils {

    /**
     * Counts this as a use of the app, then shows the rate dialog when AppRate's conditions
     * (days since install, number of uses) are met.
     */
    public static void showAppRateDialogIfMeetsConditions(Activity activity, OnClickButtonListener listener) {
        AppRate.with(activity).setOnClickButtonListener(listener).monitor();
        AppRate.showRateDialogIfMeetsConditions(activity);
    }
}
