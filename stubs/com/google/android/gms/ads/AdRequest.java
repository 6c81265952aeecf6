/*
 * Stand-in for the Google Mobile Ads request and its builder, in the obfuscated form the app calls.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        /** Builds the request. */
        public AdRequest a() {
            return new AdRequest();
        }
    }
}
