/*
 * Converts dp to pixels by display density. dp rounds up to an int, so at density 1.5, 10 dp gives
 * 15 and 10.1 dp gives 16.
 */
package com.vn.fenroren.fileexplorer.utils;

import android.content.Context;

public class AndroidUtilities {
    private static final String TAG = " AndroidUtilities";

    public static int dp(Context context, float value) {
        return (int) Math.ceil(context.getResources().getDisplayMetrics().density * value);
    }

    public static float dpf2(Context context, float value) {
        return context.getResources().getDisplayMetrics().density * value;
    }
}
