/*
 * Stand-in for the Google Mobile Ads listener, in the obfuscated form the app overrides.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    /** The load failed with this error code. */
    public void a(int errorCode) {
    }

    public void a() {
    }

    public void b() {
    }

    /** The ad was closed. */
    public void c() {
    }

    public void d() {
    }
}
