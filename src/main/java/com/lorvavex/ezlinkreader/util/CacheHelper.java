/*
 * Creates file paths under the app cache directory, in an optional subdirectory, and trims that
 * directory once its files exceed 5 MB.
 */
package com.lorvavex.ezlinkreader.util;

import android.content.Context;

import java.io.File;

public class CacheHelper {

    // 5MB
    private static final long MAX_SIZE = 1024 * 1024 * 5;

    public static File newFile(Context context, String path, String filename) {

        String cachePath = context.getCacheDir().getAbsolutePath();

        if (path != null && !path.isEmpty())
            cachePath += File.separator + path;

        // mkdir creates only the last path level, and newFile returns a path without creating the
        // file itself.
        if (!new File(cachePath).exists())
            new File(cachePath).mkdir();

        File file = new File(cachePath + File.separator + filename);
        Logger.debug("#: returning file path: %s", file.getAbsolutePath());
        return file;
    }

    public static void cleanUp(Context context, String path, File skip) {

        String cachePath = context.getCacheDir().getAbsolutePath();

        if (path != null && !path.isEmpty())
            cachePath += File.separator + path;

        File dir = new File(cachePath);
        long dirSize = getDirSize(dir);

        Logger.debug("#: current cache size: %d bytes", dirSize);

        // Example: 6 MB of files gives 1 MB to free; files are deleted in listing order until at
        // least 1 MB is gone.
        if (dirSize > MAX_SIZE) {

            Logger.debug("#: deleting cached files ..");

            // bytes still to be freed to get back under the limit
            long free = dirSize - MAX_SIZE;

            for (File item : dir.listFiles()) {
                // Keeps the file given as skip, usually one that was just written, by comparing
                // path names.
                if (item.compareTo(skip) == 0)
                    continue;

                long itemSize = item.length();
                Logger.debug("#: deleting %s, saving %d bytes..", item.getName(), itemSize);

                // A file's size counts toward the goal only if its deletion succeeded.
                if (item.delete())
                    free -= itemSize;

                if (free <= 0)
                    return;
            }
        }
    }

    /**
     * Adds up only the files directly in dir; subdirectories and their contents are not counted.
     */
    private static long getDirSize(File dir) {

        long size = 0;

        for (File item : dir.listFiles()) {
            if (item.isFile())
                size += item.length();
        }

        return size;
    }
}
