/* Stand-in for Google Mobile Ads' AdListener (an ad service, not rebuilt): ad events, none ever reported. */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
