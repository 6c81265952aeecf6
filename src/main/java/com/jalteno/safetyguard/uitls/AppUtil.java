/*
 * Gives free memory from ActivityManager and total memory parsed from /proc/meminfo, both in
 * bytes, so callers can compute a share in use.
 */
package com.jalteno.safetyguard.uitls;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.ActivityManager.MemoryInfo;
import android.content.Context;
import android.os.Build;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.List;

public class AppUtil {

    /**
     * availMem is in bytes, the same unit as getTotalMemory's result.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public static long getAvailableMemory(Context context) {// 获取android当前可用内存大小
        ActivityManager am = (ActivityManager) context
                .getSystemService(Context.ACTIVITY_SERVICE);
        MemoryInfo mi = new MemoryInfo();
        am.getMemoryInfo(mi);
        // 当前系统的可用内存
        return mi.availMem;
    }

    public static long getTotalMemory(Context context) {
        String memTotalLine = "";
        long total = 0;
        try {
            FileReader fileReader = new FileReader("/proc/meminfo");
            BufferedReader bufferedReader = new BufferedReader(fileReader, 8192);
            //读取第一行，即内存总量
            memTotalLine = bufferedReader.readLine();
            //取出第一行中的内存总量（单位kB）
            String[] array = memTotalLine.split("\\s+");
            // A first line such as "MemTotal: 3852000 kB" splits into array[1] = 3852000, returned
            // as 3944448000 bytes. Any failure, including a count too large for an int, leaves
            // total at 0, so 0 is returned.
            total = Integer.valueOf(array[1]).intValue();
            //关闭缓冲区
            bufferedReader.close();
            fileReader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return total * 1024;
    }

    public static List<String[]> cachedEntries = null;
}
