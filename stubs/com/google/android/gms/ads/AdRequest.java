// Stand-in for the Google Mobile Ads SDK: an ad request; no ad is served, so its extras (e.g. "npa" for AdMob) go nowhere (see README).
package com.google.android.gms.ads;

import android.os.Bundle;

public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public Builder addNetworkExtrasBundle(Class<?> adapterClass, Bundle extras) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
