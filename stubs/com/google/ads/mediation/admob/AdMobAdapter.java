// Stand-in for the Google Mobile Ads SDK: the AdMob adapter class, used only as the key of AdRequest network extras (see README).
package com.google.ads.mediation.admob;

public class AdMobAdapter {
}
