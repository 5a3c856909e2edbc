/*
 * Assigns this install to an A/B test group and keeps that group from then on. pickBucket derives
 * a group from the current time and hands it to getOrSaveBucket, which stores it only if nothing
 * is saved yet, so later calls return the first value. A negative range gives -1 and touches no
 * storage.
 */
package com.renrafen.launcher.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class AbTestPrefs {

    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("launcher_ab_test_sp", Context.MODE_PRIVATE);
    }

    /**
     * 按当前时间随机取一个分组，作为ab test.
     */
    public synchronized static int pickBucket(Context context, String key, int bucketRange) {
        if (bucketRange < 0) {
            return -1;
        }
        long nowMillis = System.currentTimeMillis();
        // Groups run from 1 to bucketRange. For example, with range 2 a time ending in 7 ms gives
        // 7 % 2 = 1, so the group is 2.
        int slot = (int) (nowMillis % bucketRange);
        return getOrSaveBucket(context, key, bucketRange, slot + 1);
    }

    /**
     * 保存一个分组值，并且这个值只保存一次，不会被覆写.
     */
    public synchronized static int getOrSaveBucket(Context context, String key, int bucketRange, int pickBucketNum) {
        if (bucketRange < 0) {
            pickBucketNum = -1;
        } else {
            String bigKey = buildKey(key, bucketRange);
            int theSaveBucket = getPrefs(context).getInt(bigKey, -1);
            // -1 stands for "not saved yet", so only the first call for a key and range writes
            // anything.
            if (theSaveBucket == -1) {
                getPrefs(context).edit().putInt(bigKey, pickBucketNum).commit();
            } else {
                pickBucketNum = theSaveBucket;
            }
        }
        return pickBucketNum;
    }


    /**
     * Builds keys such as "test_hiboard_2", so changing the range for the same test name starts a
     * new, separate assignment.
     */
    private static String buildKey(String key, int bucketRange) {
        StringBuffer sb = new StringBuffer();
        sb.append("test_");
        sb.append(key);
        sb.append("_");
        sb.append(bucketRange);
        return sb.toString();
    }

}
