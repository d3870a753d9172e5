// Stand-in for the Google Mobile Ads SDK: ad events; the stand-in only ever reports onAdFailedToLoad (see README).
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdClicked() {
    }
}
