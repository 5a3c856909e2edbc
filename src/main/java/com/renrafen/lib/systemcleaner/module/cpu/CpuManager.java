/*
 * Estimates CPU load from /proc/stat, derives a battery-drain estimate from the number of running
 * apps, and scores both, as a process-wide singleton built on AbsOptimizable. Scanning reuses
 * MemoryManager's scan and adapts its callbacks through a per-call ScanInfo, replacing byte sizes
 * with a running total of calcEffect increments. execute kills each listed AppClearInfo on a
 * background thread, paces it through a TimeController and posts start, progress, result and
 * finish to the listener on the main thread. calculateScore combines the scanned app count with
 * getCpuUsage.
 */
package com.renrafen.lib.systemcleaner.module.cpu;

import android.app.ActivityManager;
import android.content.Context;

import com.renrafen.lib.systemcleaner.interf.AbsOptimizable;
import com.renrafen.lib.systemcleaner.listener.IExecListener;
import com.renrafen.lib.systemcleaner.listener.IScanListener;
import com.renrafen.lib.systemcleaner.module.battery.BatteryUtil;
import com.renrafen.lib.systemcleaner.module.memory.MemoryManager;
import com.renrafen.lib.systemcleaner.module.memory.bean.AppClearInfo;
import com.renrafen.lib.systemcleaner.time.TimeController;
import com.renrafen.lib.systemcleaner.util.ContextCheckUtil;
import com.renrafen.lib.systemcleaner.util.ThreadUtil;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * cpu管理模块
 */
public class CpuManager extends AbsOptimizable<AppClearInfo, Double> {

    /**
     * volatile supports the double-checked locking in getInstance.
     */
    private static volatile CpuManager instance;

    /**
     * Base increment per app in the estimates; calcEffect divides it by the app's position.
     */
    private static final Double cpuFactor = 1.3;

    public static CpuManager getInstance(Context context) {
        if (instance == null) {
            synchronized (CpuManager.class) {
                if (instance == null) {
                    // Only the first caller's context is used, and the constructor does not keep
                    // it.
                    instance = new CpuManager(context);
                }
            }
        }
        return instance;
    }

    private CpuManager(Context context) {
    }

    public int getCpuUsage() {
        int usage = 0;

        // Lines starting with "cpu" hold cumulative time counters; the fourth number on each is
        // idle time and every number counts toward the total.
        final String statFile = "/proc/stat";
        final int MAX_SAMPLINGS = 2;
        final long samplingInterval = 50;

        // Slot 0 holds the first read and slot 1 the second; each slot sums every cpu line, the
        // aggregate line and per-core lines alike.
        long[] cpuusage = new long[2];
        long[] cpufree = new long[2];
        int position = 0;
        BufferedReader reader = null;

        // 循环统计两次，第二次与第一次的差值统计更准确。
        for (int i = 0; i < MAX_SAMPLINGS; i++) {
            cpufree[i] = 0;
            cpuusage[i] = 0;
            try {
                reader = new BufferedReader(new FileReader(statFile), 8192);

                String line = "";
                int index = 0;
                // Only numbers preceded by a space match, so the digits in a label such as cpu0
                // are not counted.
                Pattern p = Pattern.compile(" [0-9]+");

                // 统计读取到的cpu信息
                while ((line = reader.readLine()) != null) {
                    // 第二次只统计与第一次相同数量的cpu行
                    if (i != 0 && index >= position) {
                        // position holds the number of cpu lines seen on the first read, so the
                        // second read stops after the same number of lines.
                        break;
                    }
                    if (line.toLowerCase().startsWith("cpu")) {
                        index++;
                        Matcher m = p.matcher(line);
                        int ip = 0;
                        while (m.find()) {
                            try {
                                long usageTime = Long.parseLong(m.group(0).trim());
                                // ip counts matches within one line, so ip 3 is the fourth field,
                                // the idle counter, which is added to the free sum as well as the
                                // total.
                                cpuusage[i] += usageTime;
                                // 取出free cpu
                                if (ip == 3)
                                    cpufree[i] += usageTime;
                                ip++;
                            } catch (NumberFormatException ignore) {
                                ignore.printStackTrace();
                            }
                        }
                    }
                    // During the first read a 50 ms pause follows every line, not only cpu lines,
                    // and position is refreshed each time, so the two reads lie at least 50 ms
                    // apart.
                    if (i == 0) { // 间隔休眠一定时间，再次统计更准确些
                        try {
                            Thread.sleep(samplingInterval);
                            position = index;
                        } catch (InterruptedException ignore) {
                            ignore.printStackTrace();
                            position = index;
                        }
                    }
                }
            } catch (IOException ignore) {
                ignore.printStackTrace();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }

        // work out the cpu state
        double usageRate = -1d;
        // The rate is busy time over total time between the reads; e.g. totals 1000 then 1100 with
        // idle 600 then 650 give (450 − 400) / 100 = 0.5, so 50 is returned. If either read found
        // nothing or nothing changed, usageRate stays -1 and -100 is returned.
        if (cpuusage[0] > 0 && cpuusage[1] > 0 && cpuusage[0] != cpuusage[1]) {
            usageRate = 1d * ((cpuusage[1] - cpufree[1]) - (cpuusage[0] - cpufree[0])) / (cpuusage[1] - cpuusage[0]);
        }

        usage = (int) (usageRate * 100);

        return usage;
    }

    /**
     * 获取耗电量
     */
    public double getPowerEstimate(Context context) {
        // getScore comes from AbsOptimizable; a score of exactly 100 is treated as no apps, so
        // only the base estimate is used.
        double result = 0;
        int score = getScore(context);
        if (score == 100) {
            result = estimateBatteryLoss(context, 0);
        } else {
            List<AppClearInfo> list = scan(context, null, null);
            if (list != null) {
                result = estimateBatteryLoss(context, list.size());
            } else {
                // A failed scan counts as four apps.
                result = estimateBatteryLoss(context, 4);
            }
        }
        return result;
    }

    private double estimateBatteryLoss(Context context, int count) {
        BatteryUtil.BatteryInfo batteryInfo = BatteryUtil.getBatteryInfo(context);
        // The base is the battery temperature from BatteryUtil, or 23.4 when no battery info is
        // available; each of count apps adds calcEffect(0), calcEffect(1), …, so two apps on the
        // default base give 23.4 + 1.3 + 1.3, which rounds to 26.0.
        double batteryLoss = batteryInfo == null ? 23.4 : batteryInfo.getTemperature();
        for (int i = 0; i < count; i++) {
            batteryLoss = batteryLoss + calcEffect(i);
        }
        return roundToOneDecimal(batteryLoss);
    }

    private double calcEffect(int i) {
        // Positions 0 and 1 both add the full 1.3, after which the increment falls as 1.3 / i,
        // e.g. 0.65 at 2; the i == 0 case avoids dividing by zero.
        return i == 0 ? cpuFactor : (cpuFactor / i);
    }

    @Override
    public List<AppClearInfo> scan(final Context context, final IScanListener<AppClearInfo, Double> listener, TimeController controller) {
        // Each scan call gets its own ScanInfo, so the running totals start from zero every time.
        final ScanInfo scanInfo = new ScanInfo();
        // The memory scan's Long byte sizes are dropped, and this listener rebuilds Double values
        // from the item count instead.
        return MemoryManager.getInstance(context).scan(context, new IScanListener<AppClearInfo, Long>() {
            @Override
            public void onScanStart(Context context) {
                if (!ContextCheckUtil.isValid(context)) {
                    return;
                }

                if (listener != null) {
                    listener.onScanStart(context);
                }
            }

            @Override
            public void onScanItem(Context context, int curPosition, int index, int progress, Long totalSize, AppClearInfo info) {
                if (!ContextCheckUtil.isValid(context)) {
                    return;
                }

                // count is raised before calcEffect, so the first item adds calcEffect(1) = 1.3
                // and calcEffect(0) is never used here, unlike estimateBatteryLoss.
                scanInfo.count += 1;
                scanInfo.delta = roundToOneDecimal(calcEffect(scanInfo.count));
                // Both delta and the running total are rounded after each step, so rounding
                // differences can build up over many items.
                scanInfo.total = roundToOneDecimal(scanInfo.total + scanInfo.delta);

                if (listener != null) {
                    listener.onScanItem(context, curPosition, index, progress, scanInfo.total, info);
                }
            }

            @Override
            public void onScanProgress(Context context, int curPosition, int index, int progress, Long countSize, Long leftSize, AppClearInfo info) {
                if (!ContextCheckUtil.isValid(context)) {
                    return;
                }

                if (listener != null) {
                    // Progress reports the last delta and total stored by onScanItem, not the
                    // memory scan's own sizes.
                    listener.onScanProgress(context, curPosition, index, progress, scanInfo.delta, scanInfo.total, info);
                }
            }

            @Override
            public void onScanFinished(Context context, int progress, Long totalSize, List<AppClearInfo> list) {
                if (!ContextCheckUtil.isValid(context)) {
                    return;
                }

                if (listener != null) {
                    // The finished callback gets the estimate total together with the memory
                    // scan's list unchanged.
                    listener.onScanFinished(context, progress, scanInfo.total, list);
                }
            }
        }, controller);
    }

    @Override
    public void execute(final Context context, final List<AppClearInfo> list, final IExecListener<AppClearInfo, Double> listener, TimeController controller) {
        // With nothing to kill, the listener still receives start, result and finish with the base
        // estimate and zero amounts.
        if (context == null || list == null) {
            if (listener != null) {
                double powerEstimate = estimateBatteryLoss(context, 0);
                ThreadUtil.runOnMainThread(context, new Runnable() {
                    @Override
                    public void run() {
                        if (!ContextCheckUtil.isValid(context)) {
                            return;
                        }

                        listener.onExecStart(context, roundToOneDecimal(powerEstimate), 0D);
                    }
                });
                ThreadUtil.runOnMainThread(context, new Runnable() {
                    @Override
                    public void run() {
                        if (!ContextCheckUtil.isValid(context)) {
                            return;
                        }

                        listener.onExecResult(context, powerEstimate, 0D, 0D);
                    }
                });
                ThreadUtil.runOnMainThread(context, new Runnable() {
                    @Override
                    public void run() {
                        if (!ContextCheckUtil.isValid(context)) {
                            return;
                        }

                        listener.onExecFinished(context);
                    }
                });
            }
            return;
        }
        ThreadUtil.execute(new Runnable() {
            @Override
            public void run() {
                // otherSize is the combined increment for the whole list, the n-app estimate minus
                // the base; for two apps that is 1.3 + 1.3 = 2.6.
                double totalSize = estimateBatteryLoss(context, list.size());
                double powerEstimate = estimateBatteryLoss(context, 0);
                double otherSize = roundToOneDecimal(totalSize - powerEstimate);
                // The start value comes from getPowerEstimate, which calls getScore and may scan
                // again, so it reflects apps running now rather than the list size.
                powerEstimate = roundToOneDecimal(getPowerEstimate(context));
                if (listener != null) {
                    final double initialPowerEstimate = powerEstimate;
                    ThreadUtil.runOnMainThread(context, new Runnable() {
                        @Override
                        public void run() {
                            listener.onExecStart(context, initialPowerEstimate, otherSize);
                        }
                    });
                }
                int count = 0, curPosition = 0;
                double countSize = 0;
                double tem = 0;
                final int total = list.size();
                // The ActivityManager is fetched once and handed to every kill call.
                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                Iterator<AppClearInfo> ite = list.iterator();
                while (ite != null && ite.hasNext()) {
                    final AppClearInfo info = ite.next();
                    if (info == null) {
                        curPosition++;
                        continue;
                    }
                    final int index = curPosition;
                    long startTime = System.currentTimeMillis();
                    info.kill(context, am);
                    long endTime = System.currentTimeMillis();
                    if (controller != null) {
                        controller.sleepIfNeeded(index, total, endTime - startTime);
                    }
                    // count only advances for non-null entries, while index follows list positions
                    // including nulls.
                    count++;
                    // The running reduction sums calcEffect(1), calcEffect(2), …; after the first
                    // kill in a two-app list it is 1.3, and the remaining amount reported is 2.6 −
                    // 1.3 = 1.3.
                    countSize += calcEffect(count);
                    tem = roundToOneDecimal(countSize);
                    final double afterRound = tem;

                    if (listener != null) {
                        // With a listener attached, an invalid context ends the worker here,
                        // skipping the remaining kills, markRun and the final callbacks; without a
                        // listener the loop runs to the end.
                        if (!ContextCheckUtil.isValid(context)) {
                            return;
                        }
                        ThreadUtil.runOnMainThread(context, new Runnable() {
                            @Override
                            public void run() {
                                if (!ContextCheckUtil.isValid(context)) {
                                    return;
                                }
                                // The percentage uses integer division on the list index. For
                                // example, index 1 of 4 gives 50.
                                listener.onExecProgress(context, index, total, (index + 1) * 100 / total, roundToOneDecimal(afterRound), roundToOneDecimal(otherSize - afterRound), otherSize,
                                        info);
                            }
                        });
                    }
                    curPosition++;
                }

                // markRun is reached for any non-empty list, even if every entry was null.
                if (list.size() != 0) {
                    markRun();
                }

                if (listener != null) {
                    // The result reports a fresh base estimate with no app increments, the battery
                    // temperature or the default base.
                    tem = roundToOneDecimal(estimateBatteryLoss(context, 0));
                    final double powerNow = tem;
                    final double endCount = roundToOneDecimal(countSize);
                    ThreadUtil.runOnMainThread(context, new Runnable() {
                        @Override
                        public void run() {
                            if (!ContextCheckUtil.isValid(context)) {
                                return;
                            }

                            listener.onExecResult(context, powerNow, otherSize, roundToOneDecimal(endCount));
                        }
                    });
                    ThreadUtil.runOnMainThread(context, new Runnable() {
                        @Override
                        public void run() {
                            if (!ContextCheckUtil.isValid(context)) {
                                return;
                            }

                            listener.onExecFinished(context);
                        }
                    });
                }

            }
        });
    }

    private double roundToOneDecimal(double d) {
        // new BigDecimal(double) keeps the exact binary value, so ROUND_HALF_UP works on that
        // value rather than on a decimal literal; 0.25, exactly representable, becomes 0.3.
        BigDecimal bigDecimal = new BigDecimal(d);
        bigDecimal = bigDecimal.setScale(1, BigDecimal.ROUND_HALF_UP);
        return bigDecimal.doubleValue();
    }

    @Override
    protected int calculateScore(Context context) {
        int score = 0;

        if (context == null) {
            return score;
        }

        List<AppClearInfo> list = scan(context, null, null);
        // Starts at 90 less 5 per app for up to eight apps (three apps give 75); nine or more
        // apps, or a failed scan, give 40.
        if (list != null && list.size() < 9) {
            score = 90 - list.size() * 5;
        } else {
            score = 40;
        }
        // Integer division happens first. For example, 45% usage removes 2 × 7 = 14. A failed
        // reading (-100) removes nothing.
        score = score - (Math.max(getCpuUsage(), 0) / 20 * 7);
        return score;
    }

    @Override
    protected Float calculateFloatScore(Context context) {
        // A failed usage reading of -100 yields -1.0 here.
        return getCpuUsage() / 100f;
    }

    /**
     * Running state for one scan: the number of items seen, the last rounded increment and the
     * rounded running total.
     */
    public static class ScanInfo {
        public int count;
        public double delta;
        public double total;
    }
}
