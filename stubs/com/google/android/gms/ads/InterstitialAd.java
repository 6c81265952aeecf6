/*
 * Stand-in for the Google Mobile Ads interstitial, in the obfuscated form the app calls.
 * No ad network is reached here: a load never completes, so no ad is ever ready to show.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    /** Sets the ad unit. */
    public void a(String adUnitId) {
    }

    /** Sets the listener; it never hears of a loaded ad here. */
    public void a(AdListener listener) {
    }

    /** Asks for an ad; without a network the request stays open. */
    public void a(AdRequest request) {
    }

    /** Whether an ad has loaded: never here. */
    public boolean a() {
        return false;
    }

    /** Shows the loaded ad: there is none. */
    public void b() {
    }
}
