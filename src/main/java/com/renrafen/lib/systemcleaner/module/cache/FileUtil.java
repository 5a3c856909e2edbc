/*
 * Measures external storage capacity and free space through StatFs, sums file and folder sizes,
 * and deletes files or folder trees. getPathSize sends a folder to getDirectorySize, which
 * recurses and calls getFileSize for each non-folder entry. deletePath drives deleteRecursively
 * and then checks whether the path is gone. The storage helpers fall back to -1 and the size
 * helpers to 0, printing and swallowing exceptions. The class holds no state.
 */
package com.renrafen.lib.systemcleaner.module.cache;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class FileUtil {

    /**
     * 获取存储总容量
     */
    protected static long getTotalStorage(Context context) {
        // -1 stays as the result when the StatFs lookup throws. The byte count is block size times
        // block count, e.g. 4096-byte blocks × 1,000,000 blocks gives 4,096,000,000.
        long totalSize = -1;
        try {
            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
            long blockSize = stat.getBlockSize();
            long totalBlocks = stat.getBlockCount();
            totalSize = blockSize * totalBlocks;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return totalSize;
    }

    /**
     * 获取可用存储空间
     * @return 可用存储空间，单位byte
     */
    protected static long getAvailableStorage(Context context) {
        // Same calculation as getTotalStorage but with the blocks available to the app, again -1
        // when the lookup throws.
        long size = -1;
        try {
            StatFs fs = new StatFs(Environment.getExternalStorageDirectory().getPath());
            long count = fs.getAvailableBlocks();
            long bsize = fs.getBlockSize();
            size = count * bsize;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * Null or empty paths report false without touching the file system.
     */
    public static boolean fileExists(String path) {
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            return file.exists();
        }
        return false;
    }

    protected static long getPathSize(String path) {
        long total = 0;

        File file = new File(path);
        try {
            // A folder is summed recursively; anything else, including a missing path, goes to
            // getFileSize, which logs and returns 0 for a missing file.
            if (file.isDirectory()) {
                total = getDirectorySize(file);
            } else {
                total = getFileSize(file);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("获取文件大小", "获取失败!");
        }
        return total;
    }

    /**
     * 取得文件大小
     *
     * @param f 文件
     * @return 大小 or 0
     */
    private static long getFileSize(File f) {
        // size stays 0 when the file is missing or opening or reading fails, so unreadable files
        // count as empty in folder totals.
        long size = 0;
        FileInputStream fileInputStream = null;
        FileChannel fileChannel = null;
        try {
            if (!f.exists()) {
                Log.e("获取文件大小", "文件不存在!");
            } else {
                fileInputStream = new FileInputStream(f);
                fileChannel = fileInputStream.getChannel();
                // The channel's size is the file length in bytes; the available() fallback only
                // runs if no channel is obtained.
                if (fileChannel != null) {
                    size = fileChannel.size();
                } else if (fileInputStream != null) {
                    size = fileInputStream.available();
                }
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Channel and stream are both closed in finally, also after a failed read, and close
            // errors are only printed.
            if (fileChannel != null) {
                try {
                    fileChannel.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return size;
    }

    /**
     * 取得文件夹大小
     *
     * @param f 文件夹
     * @return 文件夹大小
     */
    private static long getDirectorySize(File f) {
        long size = 0;
        // listFiles returns null for an unreadable folder, which then adds 0 instead of failing
        // the whole sum.
        File[] flist = f.listFiles();
        if (flist != null) {
            for (int j = 0; j < flist.length; j++) {
                // Nested folders recurse, and each regular file is sized once by getFileSize.
                if (flist[j].isDirectory()) {
                    size = size + getDirectorySize(flist[j]);
                } else {
                    size = size + getFileSize(flist[j]);
                }
            }
        }

        return size;
    }

    protected static boolean deletePath(String path) {
        if (!TextUtils.isEmpty(path)) {
            File file = new File(path);
            // Success is judged after the fact: if any child could not be removed, the folder's
            // own delete fails, the path still exists and false is returned.
            deleteRecursively(file);
            return !file.exists();
        }
        return false;
    }

    private static void deleteRecursively(File file) {
        if (file == null) {
            return;
        }

        // Children are removed first because File.delete fails on a non-empty folder.
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            // When the listing is null, the folder itself is left in place too.
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    deleteRecursively(files[i]);
                }

                file.delete();
            }
        } else {
            if (file.exists()) {
                file.delete();
            }
        }
    }
}
