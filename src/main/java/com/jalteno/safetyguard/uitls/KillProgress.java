/*
 * Two static helpers: one asks the system to end the background processes of other apps, the other
 * turns AppUtil's total and available memory into a used percentage.
 */
package com.jalteno.safetyguard.uitls;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class KillProgress {

    /**
     * 结束除本应用外所有正在运行的应用的后台进程
     */
    public static void killBackgroundProcesses(Context context) {
        ActivityManager activityManager = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager
                .getRunningAppProcesses();
        if (processes == null) {
            return;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Skips entries whose process name equals this app's package, so this app's main
            // process is spared.
            if (!context.getPackageName().equals(process.processName)) {
                activityManager.killBackgroundProcesses(process.processName);
            }
        }
    }

    /**
     * 内存使用率（百分比）. Total 4,000,000,000 and available 1,000,000,000 give 75.
     */
    public static int getMemoryUsagePercent(Context context) {
        long available = AppUtil.getAvailableMemory(context);
        long total = AppUtil.getTotalMemory(context);
        // The cast truncates, so 74.9 percent is reported as 74.
        return (int) ((double) (total - available) / total * 100);
    }
}
