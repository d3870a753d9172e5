// Stand-in for the Google Mobile Ads SDK: no ad service answers, so every load fails with "no fill" on the main thread (see README).
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.nativead.NativeAd;

public class AdLoader {
    private final AdListener adListener;

    private AdLoader(AdListener adListener) {
        this.adListener = adListener;
    }

    /** Never delivers an ad: posts onAdFailedToLoad(no fill) to the main looper. */
    public void loadAd(AdRequest request) {
        if (adListener == null) {
            return;
        }
        LoadAdError error = new LoadAdError();
        new Handler(Looper.getMainLooper()).post(() -> adListener.onAdFailedToLoad(error));
    }

    public static class Builder {
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
        }

        /** Kept for the caller's sake; no ad is ever loaded, so the listener is never called. */
        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(adListener);
        }
    }
}
