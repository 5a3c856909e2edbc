/*
 * Tracks one attempt of a given type to make this app the default launcher: how many times the
 * type was promoted and how many retries followed. Each step goes to an abstract report hook that
 * subclasses supply. The mark methods update flags, call the matching hook and, except for
 * markRetryClicked, persist the type name and counts to a private preference table so restore can
 * rebuild an unfinished record after a restart. A finished record writes an empty type name, which
 * restore reads as nothing pending. A static flag set when the class loads lets the first success
 * send a one-time elapsed-minutes event.
 */
package com.renrafen.launcher.guide;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.renrafen.launcher.LauncherApplication;
import com.renrafen.launcher.ana.FacebookStatistics;
import com.renrafen.launcher.ana.UmengStatistics;
import com.renrafen.launcher.prefs.LauncherPrefs;

import java.util.HashMap;

public abstract class PromoteRecord {
    private String typeName;
    private int promoteCount = 0;
    private int tryAgainCount = 0;
    private boolean showing;
    private boolean clicked;
    private boolean finished;
    /**
     * Shared by all records in the process and only ever switched from true to false.
     */
    private static boolean firstBecomeDefault;

    static {
        // False if a first success is already stored; otherwise true only when the stored first
        // version code is at least 87.
        if (LauncherPrefs.isFirstSetDefaultLauncherSuccess(LauncherApplication.getContext())){
            firstBecomeDefault = false;
        }else {
            firstBecomeDefault = LauncherPrefs.getFirstVersionCode(LauncherApplication.getContext()) >= 87;
        }
    }

    /**
     * Reads the stored promote count for the type without incrementing it, and stores 1 when none
     * exists yet.
     */
    public PromoteRecord(String typeName) {
        this.typeName = typeName;
        promoteCount = PromoteRecord.updateCount(typeName, false);
    }

    public boolean isShowing() {
        return showing;
    }

    /**
     * Double-checked under the record's monitor so the click is reported and saved at most once
     * per record. Restored records start with clicked set and never report it.
     */
    void markClicked() {
        if (!clicked) {
            synchronized (this) {
                if (!clicked) {
                    clicked = true;
                    reportClick(getTypeName(), getPromoteCount());
                    saveState();
                }
            }
        }
    }

    /**
     * Reports the retry dialog once until markRetryClicked, markResult or markSuccess clears
     * showing. isShowing lets showResolverDialog avoid stacking a second dialog.
     */
    void markRetryShown() {
        if (!showing) {
            showing = true;
            reportRetryShown(getTypeName(), getPromoteCount(), getTryAgainCount());
            saveState();
        }
    }

    /**
     * Increments before reporting, so the first retry click reports 1. State is not saved here;
     * the next saving mark call persists the new count.
     */
    void markRetryClicked() {
        tryAgainCount++;
        reportRetryClick(getTypeName(), getPromoteCount(), getTryAgainCount());
        showing = false;
    }

    void markResult(boolean isDefault) {
        showing = false;
        reportResult(getTypeName(), getPromoteCount(), getTryAgainCount(), isDefault);
        saveState();
    }

    /**
     * Sets finished so that saveState wipes the stored type. Elapsed-event example: a first open
     * at 1,000,000 ms and a success at 6,400,000 ms give 5,400,000 / 60,000, so DIFF_MINUTE is 90.
     */
    synchronized void markSuccess(boolean isDefault) {
        showing = false;

        finished = true;
        // The flag is cleared both in memory and in preferences, so later successes, including
        // ones in later processes, skip this event.
        if (firstBecomeDefault && isDefault) {
            firstBecomeDefault = false;
            //首次设置Default的埋点
            LauncherPrefs.markFirstSetDefaultLauncherSuccess(LauncherApplication.getContext());
            long firstOpenTime = LauncherPrefs.getFirstOpenTime(LauncherApplication.getContext());
            long minutes = (System.currentTimeMillis() - firstOpenTime)/(60 * 1000);
            HashMap<String, String> map = new HashMap<>();
            map.put("DIFF_MINUTE", String.valueOf(minutes));
            UmengStatistics.logEventWithParams(LauncherApplication.getContext(),
                    "first_become_default_minute", map);
            FacebookStatistics.logEventWithParams(LauncherApplication.getContext(),
                    "first_become_default_minute", map);
        }
        reportSuccess(getTypeName(), getPromoteCount(), getTryAgainCount(), isDefault);
        saveState();
    }

    @SuppressLint("ApplySharedPref")
    private void saveState() {
        SharedPreferences prefs = getPrefs();
        if (prefs != null) {
            // restore treats an empty type name as no record, so a finished record is never
            // rebuilt. commit writes synchronously, so the snapshot is stored before the flow
            // continues.
            if (finished) {
                prefs.edit().putString(KEY_REVERT_DATA_NAME, "").commit();
            } else {
                prefs.edit().putString(KEY_REVERT_DATA_NAME, getTypeName()).putInt
                        (KEY_PROMOTE_COUNT, getPromoteCount()).putInt(KEY_TRY_AGAIN_COUNT,
                        getTryAgainCount()).commit();
            }
        }
    }

    private String getTypeName() {
        return typeName;
    }

    private int getPromoteCount() {
        return promoteCount;
    }

    private int getTryAgainCount() {
        return tryAgainCount;
    }

    protected abstract void reportClick(String typeName, int promoteCount);

    protected abstract void reportRetryShown(String typeName, int promoteCount, int tryAgainCount);

    protected abstract void reportResult(String typeName, int promoteCount, int tryAgainCount, boolean
            isDefault);

    protected abstract void reportRetryClick(String typeName, int promoteCount, int tryAgainCount);

    protected abstract void reportSuccess(String typeName, int promoteCount, int tryAgainCount,
                                          boolean isDefault);

    /**
     * Rebuilds the last unfinished record through PromoteRecordFactory, with clicked set. An empty
     * stored name, or one the factory does not know, gives null.
     */
    public synchronized static PromoteRecord restore() {
        SharedPreferences prefs = getPrefs();
        String typeName = prefs.getString(KEY_REVERT_DATA_NAME, "");
        if (!TextUtils.isEmpty(typeName)) {
            PromoteRecord record = PromoteRecordFactory.create(typeName);
            if (record != null) {
                record.clicked = true;
                // The factory's constructor has already run updateCount; these saved values
                // overwrite what it read. Missing values give promote count 1 and retry count 0.
                record.promoteCount = prefs.getInt(KEY_PROMOTE_COUNT, 1);
                record.tryAgainCount = prefs.getInt(KEY_TRY_AGAIN_COUNT, 0);
                return record;
            }
        }
        return null;
    }

    private static SharedPreferences getPrefs() {
        return LauncherApplication.getContext().getSharedPreferences
                ("app_default_guide_statistics", Context.MODE_PRIVATE);
    }

    @SuppressLint("ApplySharedPref")
    public static int updateCount(String typeName, boolean increment) {
        SharedPreferences prefs = getPrefs();
        // -1 marks a type with no stored count yet.
        int value = prefs.getInt(typeName, -1);
        // increment=false reads the count and stores 1 when absent; increment=true increments.
        // Absent gives 1 either way; stored 3 gives 3 (false) or 4 (true).
        int count = increment ? (value != -1 ? value + 1 : 1) : (value != -1 ? value : 1);
        prefs.edit().putInt(typeName, count).commit();
        return count;
    }

    /**
     * Keys of the pending-record snapshot. The per-type promote counts live in the same table,
     * keyed by the type name itself.
     */
    private static final String KEY_REVERT_DATA_NAME = "key_revert_data_name";
    private static final String KEY_PROMOTE_COUNT = "key_promote_count";
    private static final String KEY_TRY_AGAIN_COUNT = "key_try_again_count";
}
