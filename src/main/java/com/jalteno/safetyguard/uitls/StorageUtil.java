/*
 * Reports the total and available bytes of external storage and of the data partition through
 * StatFs, and turns byte counts into a value with a binary unit for display.
 */
package com.jalteno.safetyguard.uitls;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.jalteno.safetyguard.bean.SDCardInfo;
import com.jalteno.safetyguard.bean.StorageSize;

import java.io.File;

public class StorageUtil {

    private static final long KB = 1024;
    private static final long MB = KB * 1024;
    private static final long GB = MB * 1024;

    /**
     * 外部存储的总大小和可用大小；未挂载时为 null
     */
    public static SDCardInfo getSdCardInfo() {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // Callers must handle null when external storage is not mounted.
            return null;
        }
        return getInfo(Environment.getExternalStorageDirectory());
    }

    /**
     * 数据分区的总大小和可用大小
     */
    public static SDCardInfo getSystemStorageInfo(Context context) {
        return getInfo(Environment.getDataDirectory());
    }

    private static SDCardInfo getInfo(File path) {
        StatFs stat = new StatFs(path.getPath());
        SDCardInfo info = new SDCardInfo();
        // The long getters keep block count times block size from overflowing an int on large
        // volumes.
        info.total = stat.getBlockCountLong() * stat.getBlockSizeLong();
        // Available blocks are those open to apps, which can be fewer than the free blocks.
        info.free = stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
        return info;
    }

    /**
     * Binary units: 1536 gives 1.5 KB, 157286400 gives 150 MB.
     */
    public static StorageSize convertStorage(long size) {
        StorageSize storageSize = new StorageSize();
        // The thresholds are inclusive, so exactly 1048576 becomes 1.0 MB.
        if (size >= GB) {
            storageSize.value = (float) size / GB;
            storageSize.suffix = "GB";
        } else if (size >= MB) {
            storageSize.value = (float) size / MB;
            storageSize.suffix = "MB";
        } else if (size >= KB) {
            storageSize.value = (float) size / KB;
            storageSize.suffix = "KB";
        } else {
            storageSize.value = size;
            storageSize.suffix = "B";
        }
        return storageSize;
    }

    /**
     * The text of a size, as "1.5 KB" or "150 MB": above 100 of a unit, and for whole bytes, the
     * decimal is dropped.
     */
    public static String formatSize(long size) {
        StorageSize storageSize = convertStorage(size);
        // Exactly 100 of a unit keeps its decimal, so 102400 gives "100.0 KB"; String.format uses
        // the default locale, so the decimal mark may be a comma.
        String format = storageSize.value > 100 || size < KB ? "%.0f %s" : "%.1f %s";
        return String.format(format, storageSize.value, storageSize.suffix);
    }
}
