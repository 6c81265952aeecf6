/*
 * Lists running processes with each one's label, icon, system flag and memory, and ends one
 * package's background processes on request. The scan runs on its own thread, and the start, the
 * progress for each process and the finished list are posted to the main thread for the listener.
 * activityManager and packageManager are set in onCreate, which runs before any bind hands out the
 * service.
 */
package com.jalteno.safetyguard.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Debug;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.jalteno.safetyguard.bean.AppProcessInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 扫描正在运行的进程并结束它们的后台进程。Bound by PhoneAccelerateActivity; the scan runs on a
 * worker thread and reports on the main thread.
 */
public class CoreService extends Service {

    public interface OnPeocessActionListener {
        void onScanStarted(Context context);

        void onScanProgressUpdated(Context context, int current, int max);

        void onScanCompleted(Context context, List<AppProcessInfo> apps);

        void onCleanStarted(Context context);

        void onCleanCompleted(Context context, long cacheSize);
    }

    public class ProcessServiceBinder extends Binder {
        public CoreService getService() {
            return CoreService.this;
        }
    }

    private final ProcessServiceBinder binder = new ProcessServiceBinder();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ActivityManager activityManager;
    private PackageManager packageManager;
    private OnPeocessActionListener listener;

    @Override
    public void onCreate() {
        super.onCreate();
        activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        packageManager = getPackageManager();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void setOnActionListener(OnPeocessActionListener listener) {
        this.listener = listener;
    }

    public void scanRunProcess() {
        // Each call starts a new thread; two overlapping scans both report to the one listener.
        new Thread(new Runnable() {
            @Override
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onScanStarted(CoreService.this);
                        }
                    }
                });
                List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
                // A null answer becomes an empty list, so the scan still reports a start, no
                // progress and an empty result.
                if (processes == null) {
                    processes = new ArrayList<ActivityManager.RunningAppProcessInfo>();
                }
                final List<AppProcessInfo> apps = new ArrayList<AppProcessInfo>();
                // max is fixed before the loop, so every progress post reports against the same
                // total.
                final int max = processes.size();
                for (ActivityManager.RunningAppProcessInfo process : processes) {
                    apps.add(readProcess(process));
                    // The count after adding, so progress runs from 1 to max; each post captures
                    // its own value.
                    final int current = apps.size();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onScanProgressUpdated(CoreService.this, current, max);
                            }
                        }
                    });
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onScanCompleted(CoreService.this, apps);
                        }
                    }
                });
            }
        }).start();
    }

    private AppProcessInfo readProcess(ActivityManager.RunningAppProcessInfo process) {
        AppProcessInfo info = new AppProcessInfo();
        info.processName = process.processName;
        try {
            // processName is used as the package name; a name that is no package, for example one
            // with a ':' suffix, goes to the catch below.
            ApplicationInfo app = packageManager.getApplicationInfo(process.processName, 0);
            info.appName = app.loadLabel(packageManager).toString();
            info.icon = app.loadIcon(packageManager);
            info.isSystem = (app.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            // A process that no installed app owns, such as "system", counts as the system's.
            info.appName = process.processName;
            info.icon = packageManager.getDefaultActivityIcon();
            info.isSystem = true;
        }
        // Proportional set size, in kB.
        Debug.MemoryInfo[] memoryInfos = activityManager.getProcessMemoryInfo(new int[]{process.pid});
        // The 1024L makes the product a long, so 51200 kB becomes 52428800 bytes, which formatSize
        // shows as 50.0 MB.
        info.memory = memoryInfos[0].getTotalPss() * 1024L;
        return info;
    }

    public void killBackgroundProcesses(String processName) {
        // The name is passed as a package name; the system ends that package's background
        // processes and requires the KILL_BACKGROUND_PROCESSES permission.
        activityManager.killBackgroundProcesses(processName);
    }
}
