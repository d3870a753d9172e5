// Stand-in for the Google Mobile Ads SDK: the error given to AdListener.onAdFailedToLoad (see README).
package com.google.android.gms.ads;

public class LoadAdError {
}
