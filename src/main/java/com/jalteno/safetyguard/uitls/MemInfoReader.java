/*
 * Parses /proc/meminfo into total, free and cached byte counts, which the getters combine;
 * readMemInfo must run first, and again for fresh figures.
 */
package com.jalteno.safetyguard.uitls;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Reads /proc/meminfo. Used memory is what is neither free nor cached; cached memory counts the
 * page cache and the buffers.
 */
public class MemInfoReader {

    private long totalSize;
    private long freeSize;
    private long cachedSize;

    public void readMemInfo() {
        // Resetting first keeps repeated calls from adding Buffers and Cached onto an old sum.
        totalSize = 0;
        freeSize = 0;
        cachedSize = 0;
        try {
            BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    // A line reads like "Cached:  1234 kB".
                    String[] parts = line.split("\\s+");
                    if (parts.length < 2) {
                        continue;
                    }
                    // Converts kB to bytes; a second field that is not a number throws, which
                    // stops the parse and keeps the values read so far.
                    long bytes = Long.parseLong(parts[1]) * 1024;
                    if (parts[0].equals("MemTotal:")) {
                        totalSize = bytes;
                    } else if (parts[0].equals("MemFree:")) {
                        freeSize = bytes;
                    } else if (parts[0].equals("Buffers:") || parts[0].equals("Cached:")) {
                        cachedSize += bytes;
                    }
                }
            } finally {
                reader.close();
            }
        } catch (IOException | NumberFormatException e) {
            e.printStackTrace();
        }
    }

    public long getUsedSize() {
        // Example: MemTotal 2000000, MemFree 500000, Buffers 100000 and Cached 400000 kB give
        // 1000000 kB used, or 1024000000 bytes.
        return totalSize - freeSize - cachedSize;
    }

    public long getCachedSize() {
        return cachedSize;
    }
}
