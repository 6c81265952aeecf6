/*
 * Wraps a Google Mobile Ads interstitial and a MobCells view behind one lazily created singleton.
 * load (or loadWithInterval) stores the activity and unit id, resets the counters and starts
 * loading an interstitial. Later, show runs tryShow, which enforces a minimum gap in seconds since
 * lastShowTime. It then passes MobCells.a a showCells flag computed from interstitial readiness
 * and the counters, and turns the code returned through HViewListener into an AdShowListener
 * result. A show before any load reaches loadInterstitial with a null adUnitId, because show only
 * stores the activity and listener.
 */
package com.jalteno.safetyguard.activity;

import android.app.Activity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.mobcells.CellsMsg;
import com.mobcells.HViewListener;
import com.mobcells.MobCells;

/**
 * 广告 管理类
 */
public class AdManager {
    /**
     * Receives 10000 from onShowSucceeded and 10001 from onShowFailed.
     */
    public interface AdShowListener {
        public void showFinish(int code);
    }

    /**
     * Created on first use by getInstance; every static entry point goes through this one object.
     */
    private static AdManager instance = null;
    private Activity activity;
    private InterstitialAd interstitialAd = null;
    private AdShowListener showListener = null;
    private String adUnitId;
    /**
     * Seconds since the epoch of the last successful show; 0 means none yet, so the first check
     * compares against the whole epoch time.
     */
    private long lastShowTime = 0;
    /**
     * Kept as text because it is the last argument to CellsMsg.a in tryShow, whose result is then
     * parsed with Integer.parseInt.
     */
    private String intervalSeconds = "60";
    /**
     * Recomputed at the start of every tryShow and read later inside the MobCells callback.
     */
    private boolean adReady = false;
    /**
     * shownCount counts interstitial shows since the last MobCells code 10000, and successCount
     * counts those 10000 codes; both are static but reset by bindConfig on each load.
     */
    private static int shownCount = 0;
    private static int successCount = 0;

    public static void show(Activity activ, AdShowListener listener) {
        AdManager.getInstance().bindShowListener(activ, listener);
        AdManager.getInstance().tryShow();
    }

    public static void load(Activity activ, String unitId) {
        AdManager.getInstance().bindConfig(activ, unitId);
        AdManager.getInstance().loadInterstitial();
    }

    public static void loadWithInterval(Activity activ, String unitId, int intervalSeconds) {
        AdManager.getInstance().setInterval(intervalSeconds);
        AdManager.load(activ, unitId);
    }

    private void setInterval(int intervalSec) {
        this.intervalSeconds = "" + intervalSec;
    }

    private void bindShowListener(Activity act, AdShowListener listener) {
        this.activity = act;
        this.showListener = listener;
    }

    private void bindConfig(Activity act, String unitId) {
        this.activity = act;
        this.adUnitId = unitId;
        // Resetting the time and both counters makes each load start a fresh pacing cycle.
        this.lastShowTime = 0;
        shownCount = 0;
        successCount = 0;
    }

    /**
     * Synchronized so two threads making the first call cannot create two instances.
     */
    private synchronized static AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    private void onShowSucceeded() {
        // Whole seconds, the same unit as nowSec in tryShow.
        lastShowTime = System.currentTimeMillis() / 1000;
        if (showListener != null) {
            showListener.showFinish(10000);
        }
    }

    private void onShowFailed() {
        if (showListener != null) {
            showListener.showFinish(10001);
        }
    }

    /**
     * Replaces any previous interstitial with a new one bound to the stored activity; the unit id
     * set is whatever CellsMsg.a returns for "admobid" and adUnitId.
     */
    private void loadInterstitial() {
        interstitialAd = null;
        interstitialAd = new InterstitialAd(this.activity);
        interstitialAd.setAdUnitId(CellsMsg.a(this.activity, "admobid", this.adUnitId));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
                // Dropping the reference makes the next tryShow start a fresh load instead of
                // testing a failed ad.
                interstitialAd = null;
            }

            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdOpened() {
            }

            @Override
            public void onAdLeftApplication() {
            }

            @Override
            public void onAdClosed() {
                // Preloads the next interstitial, then reports success; this is the only way a
                // show started in the 10001 branch reaches the listener.
                loadInterstitial();
                onShowSucceeded();
            }
        });
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    private void tryShow()
    {
        // admob 已经下载好了
        adReady = false;
        // Ready only when the ad has loaded and CellsMsg.a returns "on" for "admob"; with no
        // interstitial, a reload starts and adReady stays false for this call.
        if (interstitialAd != null) {
            if(interstitialAd.isLoaded() && CellsMsg.a(this.activity, "admob", "on").equals("on")) {
                adReady = true;
            }
        } else {
            // 重新下载
            loadInterstitial();
        }

        long nowSec = System.currentTimeMillis() / 1000;
        long interval = nowSec - lastShowTime;
        // Example: with an interval of 60 and lastShowTime 1000, a call at 1030 gives 30 < 60 and
        // fails at once, while a call at 1060 proceeds; parseInt throws if the text is not a
        // number.
        if (interval >= Integer.parseInt(CellsMsg.a(this.activity, "adinterval", this.intervalSeconds))) {
            // 可以显示

            boolean showCells = false;

            // Before the first MobCells success the threshold is CellsMsg.a(), afterwards
            // CellsMsg.b(); with shownCount 3 and a threshold of 3, showCells becomes true even
            // when the interstitial is ready.
            if (successCount < 1) {
                // admob 连续显示 CellsMsg.a() 次后，显示cells
                if (!adReady || shownCount >= CellsMsg.a()) {
                    showCells = true;
                }
            } else {
                // admob 连续显示 CellsMsg.b() 次后，显示cells
                if (!adReady || shownCount >= CellsMsg.b()) {
                    showCells = true;
                }
            }

            MobCells.a(this.activity, showCells, new HViewListener() {
                @Override
                public void onFinish(int code) {
                    // For 10001 the ready interstitial is shown instead, and the listener hears of
                    // it only in onAdClosed.
                    if(code == 10001) {
                        // 显示失败
                        if(adReady) {
                            shownCount++;
                            interstitialAd.show();
                        } else {
                            onShowFailed();
                        }
                    } else if(code == 10000) {
                        // 显示成功
                        successCount++;
                        // A MobCells success restarts the count of consecutive interstitial shows.
                        shownCount = 0;
                        onShowSucceeded();
                    } else {
                        onShowFailed();
                    }
                }
            });

        } else {
            // 不能显示
            onShowFailed();
        }

    }
}
