/*
 * Scans every installed package's cache size through PackageManager's hidden getPackageSizeInfo
 * and frees all caches through freeStorageAndNotify, both reached by reflection. A scan runs on a
 * new thread that asks for each package's stats, waits on a latch until every package has answered
 * or failed, and then hands the packages with a non-empty cache, and their summed size, to the
 * listener. scanning, cleaning and cacheSize are the state shared with the bound screen through
 * the getters.
 */
package com.jalteno.safetyguard.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDataObserver;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.jalteno.safetyguard.bean.CacheListItem;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * 扫描并清理已安装应用的缓存。Bound by CCleanerActivity; the scan runs on a worker thread and
 * every callback reaches the listener on the main thread.
 */
public class CleanerService extends Service {

    public interface OnActionListener {
        void onScanStarted(Context context);

        void onScanProgressUpdated(Context context, int current, int max);

        void onScanCompleted(Context context, List<CacheListItem> apps);

        void onCleanStarted(Context context);

        void onCleanCompleted(Context context, long cacheSize);
    }

    public class CleanerServiceBinder extends Binder {
        public CleanerService getService() {
            return CleanerService.this;
        }
    }

    private final CleanerServiceBinder binder = new CleanerServiceBinder();
    /**
     * Results are posted here so the listener always runs on the main thread, whatever thread did
     * the work or delivered the system's callback.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnActionListener listener;
    private boolean scanning = false;
    private boolean cleaning = false;
    private long cacheSize = 0;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void setOnActionListener(OnActionListener listener) {
        this.listener = listener;
    }

    public boolean isScanning() {
        return scanning;
    }

    public boolean isCleaning() {
        return cleaning;
    }

    public long getCacheSize() {
        return cacheSize;
    }

    public void scanCache() {
        // Set before the thread starts, so isScanning is true as soon as scanCache returns; only
        // the completion post clears it.
        scanning = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onScanStarted(CleanerService.this);
                        }
                    }
                });
                final PackageManager packageManager = getPackageManager();
                final List<ApplicationInfo> apps = packageManager.getInstalledApplications(0);
                final List<CacheListItem> items = new ArrayList<CacheListItem>();
                // One-element arrays let the observer callbacks, which may run on binder threads,
                // update the totals from inside anonymous classes; every update happens under the
                // items lock.
                final long[] total = {0};
                final int[] scanned = {0};
                // One count per package, released either by its stats callback or by the catch
                // below, so await returns once every package is settled; with no packages it
                // returns at once.
                final CountDownLatch latch = new CountDownLatch(apps.size());
                for (final ApplicationInfo app : apps) {
                    IPackageStatsObserver.Stub observer = new IPackageStatsObserver.Stub() {
                        @Override
                        public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
                            final int current;
                            synchronized (items) {
                                // Failed lookups and packages with no cache still count toward
                                // progress but add no row. Example: caches of 0, 2048 and 4096
                                // bytes give two rows, a total of 6144 and progress 1, 2 and 3 of
                                // 3.
                                if (succeeded && pStats.cacheSize > 0) {
                                    items.add(new CacheListItem(app.packageName,
                                            app.loadLabel(packageManager).toString(),
                                            app.loadIcon(packageManager), pStats.cacheSize));
                                    total[0] += pStats.cacheSize;
                                }
                                // current is copied under the lock, so each posted update carries
                                // its own count, in the order the callbacks arrived.
                                current = ++scanned[0];
                            }
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (listener != null) {
                                        listener.onScanProgressUpdated(CleanerService.this, current, apps.size());
                                    }
                                }
                            });
                            latch.countDown();
                        }
                    };
                    try {
                        // getPackageSizeInfo is hidden from the SDK, so it is reached by reflection.
                        Method getPackageSizeInfo = packageManager.getClass().getMethod(
                                "getPackageSizeInfo", String.class, IPackageStatsObserver.class);
                        getPackageSizeInfo.invoke(packageManager, app.packageName, observer);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A package whose call throws is released here without a progress update,
                        // so the last progress shown can stay below max.
                        latch.countDown();
                    }
                }
                // An interrupt ends the wait early, and the completion below reports whatever has
                // arrived by then.
                try {
                    latch.await();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Stored on the main thread together with scanning, so the listener and
                        // the getters agree when onScanCompleted runs.
                        cacheSize = total[0];
                        scanning = false;
                        if (listener != null) {
                            listener.onScanCompleted(CleanerService.this, items);
                        }
                    }
                });
            }
        }).start();
    }

    public void cleanCache() {
        // Unlike the scan, cleaning calls onCleanStarted directly on the caller's thread.
        cleaning = true;
        if (listener != null) {
            listener.onCleanStarted(this);
        }
        PackageManager packageManager = getPackageManager();
        try {
            // Asking to free more than the storage holds makes the system clear every app's cache.
            Method freeStorageAndNotify = packageManager.getClass().getMethod(
                    "freeStorageAndNotify", long.class, IPackageDataObserver.class);
            freeStorageAndNotify.invoke(packageManager, Long.MAX_VALUE, new IPackageDataObserver.Stub() {
                @Override
                public void onRemoveCompleted(String packageName, boolean succeeded) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // The amount reported as freed is the last scan's total, not a
                            // measured figure; it is then zeroed.
                            long freed = cacheSize;
                            cacheSize = 0;
                            cleaning = false;
                            if (listener != null) {
                                listener.onCleanCompleted(CleanerService.this, freed);
                            }
                        }
                    });
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            // If the method cannot be found or invoked, only the flag is reset and no completion
            // reaches the listener.
            cleaning = false;
        }
    }
}
