// Stand-in for the Google Mobile Ads SDK: a native ad's assets; the stand-in loader never produces one (see README).
package com.google.android.gms.ads.nativead;

import java.util.List;

public abstract class NativeAd {
    public abstract String getHeadline();

    public abstract String getBody();

    public abstract String getCallToAction();

    public abstract List<Image> getImages();

    public abstract static class Image {
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
