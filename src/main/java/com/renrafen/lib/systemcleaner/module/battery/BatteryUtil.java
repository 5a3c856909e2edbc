/*
 * Reads battery state from two sources and turns it into a charge ratio and a rough remaining-time
 * estimate. getBatteryInfo takes the sticky ACTION_BATTERY_CHANGED intent and copies its extras
 * into a BatteryInfo. BatteryOther parses the kernel power-supply uevent file and, on API 21 and
 * later, fills fields still at zero from BatteryManager properties. calculateRemainingTime uses a
 * voltage-based figure when BatteryOther has both voltage bounds and the intent voltage is
 * non-zero, falls back to the level/scale figure otherwise, and adds a time-seeded random delay to
 * any positive result. No static state is kept, so each call reads fresh values.
 */
package com.renrafen.lib.systemcleaner.module.battery;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Random;

/**
 * 电池工具类<br/>
 * <br/><b>使用指南</b>
 * <br/>获取电池信息时，尽量只调用一个API方法获取信息，如
 * <li>{@link #getBatteryInfo(Context)}获取电池信息 </li>
 * <li>{@link BatteryInfo#getLevel()}获取电池电量</li>
 * <br/>若调用多个API方法，{@link #getBatteryInfo(Context)}返回值就需要保存供多个API方法复用，
 * 如{@link #calculateRemainingTime(Context, BatteryInfo, BatteryOther, int)}可复用{@link #getBatteryInfo(Context)}的返回值
 */
public class BatteryUtil {

    /**
     * 获取电池相关信息
     * @param context 上下文
     * @return 失败，返回null<br/>
     *         成功，返回指定实例<br/>
     */
    public static final BatteryInfo getBatteryInfo(Context context) {
        // The application context does the registration. Registering a null receiver registers
        // nothing and only returns the current sticky battery intent, or null when none exists.
        Context appContext = context.getApplicationContext();
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        Intent batteryStatus = appContext.registerReceiver(null, ifilter);
        // A missing sticky intent gives null instead of an exception, so callers must check the
        // result, as getChargeRatio and calculateRemainingTime do.
        return batteryStatus == null ? null : new BatteryInfo(batteryStatus);
    }

    /**
     * 获取电池其他信息
     * @param context 上下文
     * @return 返回电池其他信息实例
     */
    protected static final BatteryOther getBatteryOther(Context context) {
        // Each call builds a new instance, which rereads the uevent file and the battery intent. A
        // null context leaves only the default bounds 2860 and 4400 and nothing else read.
        return new BatteryOther(context);
    }

    /**
     * 校准电池电流
     * @param chargingState 是否正在充电
     * @param batteryCurrent 电池电流
     * @return 返回校准后的电池电流
     */
    private static int adjustCurrent(boolean chargingState, int batteryCurrent) {
        // Forces the sign to match the charging state: while charging a negative reading is made
        // positive, and while discharging a positive reading is made negative, and both flips
        // divide by 1000. Example: charging with -1500000 gives 1500; discharging with 800000
        // gives -800.
        if (chargingState && batteryCurrent < 0) {
            batteryCurrent = -batteryCurrent / 1000;
        } else if (!chargingState && batteryCurrent > 0) {
            batteryCurrent = -batteryCurrent / 1000;
        }
        // A magnitude above 2000 is divided by 1000 here, so a charging reading of 1500000 that
        // needed no flip becomes 1500, while 1800 stays 1800.
        return Math.abs(batteryCurrent) > 2000 ? batteryCurrent / 1000 : batteryCurrent;
    }

    /**
     * 估计剩余时长
     * @param context 上下文
     * @param batteryCapacity 用于计算随机延时
     * @return 估算值，无法估算时返回-1
     */
    protected static long estimateRemainingTime(Context context, int batteryCapacity) {
        // Both sources are fetched fresh on each call. batteryInfo may be null, which
        // calculateRemainingTime tolerates by skipping to the -1 path.
        BatteryInfo batteryInfo = getBatteryInfo(context);
        BatteryOther batteryOther = getBatteryOther(context);
        return calculateRemainingTime(context, batteryInfo, batteryOther, batteryCapacity);
    }

    /**
     * 计算待机时长
     * @param context 上下文
     * @param batteryInfo 从电池广播中获取到的电池信息
     * @param batteryOther 其他通过特殊方式获取到的电池信息
     * @param batteryCapacity 用于计算随机延时
     * @return 估算值，无法估算时返回-1
     */
    protected static long calculateRemainingTime(Context context, BatteryInfo batteryInfo, BatteryOther batteryOther, int batteryCapacity) {
        // -1 means no estimate. It is the result whenever neither branch yields a positive value.
        long estimate = -1;

        // 基于电池百分比的估算值
        long percentageBased = batteryInfo != null && batteryInfo.getScale() > 0 && batteryInfo.getLevel() > 0 ?
                (batteryInfo.getLevel() * 900L / batteryInfo.getScale()) :
                -1;

        // 由电压估算结果进行估算
        if (batteryOther != null && batteryOther.maxVoltage > 0 && batteryOther.minVoltage > 0 &&
                batteryInfo != null && batteryInfo.getVoltage() != 0) {
            // 低于最小电压，无法进行估算
            if (batteryInfo.getVoltage() < batteryOther.minVoltage) {
                // A voltage below the minimum returns -1 at once, without trying the percentage
                // fallback.
                return estimate;
            }
            // Maps the voltage's position between the bounds onto 0..900 using integer division.
            // Example: 3700 with bounds 2860 and 4400 gives 840*900/1540 = 490. A voltage above
            // the maximum yields more than 900.
            estimate = (batteryInfo.getVoltage() - batteryOther.minVoltage) * 900L /
                            (batteryOther.maxVoltage - batteryOther.minVoltage);
        } else {
            // Without usable bounds, or with a zero voltage, the level/scale figure is used: level
            // 50 of scale 100 gives 50*900/100 = 450. It is -1 when either level or scale is not
            // positive.
            estimate = percentageBased;
        }

        // 随机延时
        if (estimate > 0) {
            // Only a positive estimate gets the delay, so -1 and 0 are returned unchanged.
            estimate += randomDelay(batteryCapacity);
        }
        return estimate;
    }

    /**
     * 生成随机延时: batteryCapacity 的 2 - 3 倍
     * @param batteryCapacity 电池容量
     * @return 随机延时
     */
    public static long randomDelay(int batteryCapacity) {
        // Seeded from the current millisecond, so two calls within the same millisecond return the
        // same delay.
        double seed = System.currentTimeMillis();
        Random mRandom = new Random((long) seed);
        // nextDouble lies in [0,1), and % 1L leaves it unchanged, so the factor is in [2,3).
        // Example: capacity 1000 and a draw of 0.25 give 2.25*1000 = 2250.
        return (long) ((mRandom.nextDouble() % 1L + 2) * batteryCapacity);
    }

    /**
     * 获取电池电量比率
     * @param context 上下文
     * @return 返回电量比率
     */
    public static Float getChargeRatio(Context context) {
        // A fresh intent is read on every call.
        BatteryInfo batteryInfo = getBatteryInfo(context);
        // The result is level/scale as a fraction, e.g. 45 of 100 gives 0.45. It is -1 when the
        // intent is unavailable or level or scale is not positive, so a level of 0 also reports
        // -1.
        return batteryInfo == null || batteryInfo.getLevel() <= 0 || batteryInfo.getScale() <= 0 ?
                -1f : ((float)batteryInfo.getLevel() / (float)batteryInfo.getScale());
    }

    /**
     * 电池相关信息
     * <br/>电池信息使用Sticky Broadcast机制
     * <br/>使用注意：
     * <li>把广播获取过来的电池信息保存，供多个API方法复用</li>
     * <li>该对象字段值保持最新可能需要对象内容更新或者重新调用{@link #getBatteryInfo(Context)}方法</li>
     */
    public final static class BatteryInfo {

        /**
         * 电池状态
         * <p>BatteryManager.EXTRA_STATUS</p>
         */
        private int status;

        /**
         * 电池健康状态
         * <p>BatteryManager.EXTRA_HEALTH</p>
         */
        private int health;

        /**
         * 是否存在
         * <p>BatteryManager.EXTRA_PRESENT</p>
         */
        private boolean present;

        /**
         * 电池百分比
         * <p>BatteryManager.EXTRA_LEVEL</p>
         */
        private int level;

        /**
         * 电池百分比范围
         * <p>BatteryManager.EXTRA_SCALE</p>
         */
        private int scale;

        /**
         * 电池连接状态
         * <p>BatteryManager.EXTRA_PLUGGED</p>
         */
        private int plugged;

        /**
         * 电池电压
         * <p>BatteryManager.EXTRA_VOLTAGE</p>
         */
        private int voltage;

        /**
         * 电池温度
         * <p>BatteryManager.EXTRA_TEMPERATURE</p>
         */
        private int temperature;

        /**
         * 电池技术
         * <p>BatteryManager.EXTRA_TECHNOLOGY</p>
         */
        private String technology;

        /**
         * 获取电池信息
         * @param statusIntent 电池信息
         * @throws NullPointerException 获取到的电池信息为NULL，抛出异常
         * <p>BatteryManager.EXTRA_STATUS</p>
         * <p>BatteryManager.EXTRA_HEALTH</p>
         * <p>BatteryManager.EXTRA_PRESENT</p>
         * <p>BatteryManager.EXTRA_LEVEL</p>
         * <p>BatteryManager.EXTRA_SCALE</p>
         * <p>BatteryManager.EXTRA_PLUGGED</p>
         * <p>BatteryManager.EXTRA_VOLTAGE</p>
         * <p>BatteryManager.EXTRA_TEMPERATURE</p>
         * <p>BatteryManager.EXTRA_TECHNOLOGY</p>
         */
        private BatteryInfo(Intent statusIntent) {
            // Extras that are missing fall back to 0, false or unknown health, and technology to
            // null. Code that divides by level, scale or voltage therefore treats 0 as absent.
            if (statusIntent == null) {
                throw new NullPointerException("获取到的电池Intent 信息为空");
            }

            // 描述电池状态
            // 如{@link BatteryManager#BATTERY_STATUS_CHARGING}
            status = statusIntent.getIntExtra(BatteryManager.EXTRA_STATUS, 0);

            // 电池健康状态
            health = statusIntent.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_UNKNOWN);

            // 是否有电池
            present = statusIntent.getBooleanExtra(BatteryManager.EXTRA_PRESENT, false);

            // 当前电量
            level = statusIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);

            // 百分比的范围
            scale = statusIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 0);

            // 连接状态
            plugged = statusIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);

            // 电压, 单位: 1/1000V
            voltage = statusIntent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);

            // 温度, 单位: 1/10℃
            temperature = statusIntent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);

            // 电池类型
            technology = statusIntent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
        }

        /**
         * 电池充电状态
         * @return 在设备电池的充电状态。
         * <br/>{@link BatteryManager#BATTERY_STATUS_CHARGING}
         * <br/>{@link BatteryManager#BATTERY_STATUS_FULL}
         * <br/>{@link BatteryManager#BATTERY_STATUS_DISCHARGING}
         * <br/>{@link BatteryManager#BATTERY_STATUS_NOT_CHARGING}
         * <br/>{@link BatteryManager#BATTERY_STATUS_UNKNOWN}
         */
        public int getStatus() {
            // The raw EXTRA_STATUS value; BatteryOther counts both charging and full as charging.
            return status;
        }

        /**
         * 获取电量
         * @return 当前电池电量
         */
        public int getLevel() {
            return level;
        }

        /**
         * 获取电池电量最大值
         * @return 电池电量最大值
         */
        public int getScale() {
            // 0 when the extra was absent, so callers check for a positive scale before dividing
            // by it.
            return scale;
        }

        /**
         * 获取电池电压
         * @return 电池电压，单位: 1/1000V
         */
        public int getVoltage() {
            // 0 when the extra was absent; calculateRemainingTime then uses the percentage path.
            return voltage;
        }

        /**
         * 电池温度
         * @return 电池温度，单位: ℃
         */
        public double getTemperature() {
            // The raw extra is in tenths of a degree, so 315 becomes 31.5.
            return ((double)temperature / 10d);
        }
    }

    /**
     * 电池其他信息
     * <br/>通过特殊的途径获得的一些电池的信息
     */
    public final static class BatteryOther {

        /**
         * 当前充电电流，单位(mA)
         * <p>POWER_SUPPLY_CURRENT_NOW</p>
         * <br/>{@link BatteryManager#BATTERY_PROPERTY_CURRENT_NOW}
         */
        private int currentNow;

        /**
         * 平均充电电流，单位(mA)
         * <p>POWER_SUPPLY_CURRENT_AVG</p>
         * <br/>{@link BatteryManager#BATTERY_PROPERTY_CURRENT_AVERAGE}
         */
        @SuppressWarnings(value = "unused")
        private int currentAvg;

        /**
         * 满充电时的电荷
         * <p>POWER_SUPPLY_CHARGE_FULL </p>
         * <br/>{@link BatteryManager#BATTERY_PROPERTY_CHARGE_COUNTER}
         */
        @SuppressWarnings(value = "unused")
        private int chargeFull;

        /**
         * @see BatteryManager#BATTERY_PROPERTY_ENERGY_COUNTER
         */
        @SuppressWarnings(value = "unused")
        private int energyCounter;

        /**
         * @see BatteryManager#BATTERY_PROPERTY_CHARGE_COUNTER
         */
        @SuppressWarnings(value = "unused")
        private int chargeCounter;

        /**
         * 供电状态
         * <p>POWER_SUPPLY_STATUS</p>
         */
        private boolean charging;

        /**
         * 电池最小电压
         * <br/>POWER_SUPPLY_VOLTAGE_MIN
         */
        private int minVoltage;

        /**
         * 电池最大电压
         * <br/>POWER_SUPPLY_VOLTAGE_MAX
         */
        private int maxVoltage;

        /**
         * 电池当前电压
         * <br/>POWER_SUPPLY_VOLTAGE_NOW
         */
        @SuppressWarnings(value = "unused")
        private int voltageNow;

        /**
         * Android手机电池属性信息
         * @param context 上下文
         */
        private BatteryOther(Context context) {
            // The defaults are set before the context check so that even a null context leaves
            // voltage bounds that calculateRemainingTime can use.
            charging = false;

            //默认最大值：4400 最小值：2860
            maxVoltage = 4400;
            minVoltage = 2860;
            if (context == null) {
                return;
            }

            // 保持电池另外一些信息
            BatteryInfo batteryStatus = BatteryUtil.getBatteryInfo(context);
            // Full counts as charging here. A POWER_SUPPLY_STATUS line in the uevent file later
            // overrides this, giving true only for the exact value Charging.
            charging = batteryStatus.getStatus() == BatteryManager.BATTERY_STATUS_CHARGING ||
                         batteryStatus.getStatus() == BatteryManager.BATTERY_STATUS_FULL;
            BufferedReader br = null;
            try {
                // Reads KEY=VALUE lines from the kernel uevent file with an 8 KB buffer. If the
                // file cannot be opened, the IOException is printed and only the defaults and the
                // API 21 fallback apply.
                br = new BufferedReader(new FileReader("/sys/class/power_supply/battery/uevent"), 8 * 1024);
                String line;
                while ((line = br.readLine()) != null) {
                    // Every raw line is logged under the BATTERY tag, including empty ones.
                    Log.d("BATTERY", line);
                    if (TextUtils.isEmpty(line)) {
                        continue;
                    }
                    // Each line is tested against the prefixes in turn, and the first match ends
                    // the test through continue. A number that fails to parse is printed and the
                    // loop moves on to the next line.
                    try {
                        final String PREFIX_CHARGING = "POWER_SUPPLY_STATUS=";
                        // The length check skips keys that have no value after the equals sign.
                        if (line.startsWith(PREFIX_CHARGING) && line.length() > PREFIX_CHARGING.length()) {
                            String value = line.substring(PREFIX_CHARGING.length());
                            // File order matters: the current lines after this one use this
                            // charging flag when adjustCurrent corrects their sign.
                            this.charging = TextUtils.equals(value, "Charging");
                            continue;
                        }

                        final String PREFIX_VOLTAGE_MAX = "POWER_SUPPLY_VOLTAGE_MAX=";
                        if (line.startsWith(PREFIX_VOLTAGE_MAX) && line.length() > PREFIX_VOLTAGE_MAX.length()) {
                            String value = line.substring(PREFIX_VOLTAGE_MAX.length());
                            // Divided by 1000, as VOLTAGE_NOW and CHARGE_FULL_DESIGN are.
                            this.maxVoltage = Integer.valueOf(value) / 1000;
                            continue;
                        }

                        final String PREFIX_VOLTAGE_NOW = "POWER_SUPPLY_VOLTAGE_NOW=";
                        if (line.startsWith(PREFIX_VOLTAGE_NOW) && line.length() > PREFIX_VOLTAGE_NOW.length()) {
                            String value = line.substring(PREFIX_VOLTAGE_NOW.length());
                            // Divided by 1000 in the same way as the maximum voltage.
                            this.voltageNow = Integer.valueOf(value) / 1000;
                            continue;
                        }

                        final String PREFIX_CHARGEFULL = "POWER_SUPPLY_CHARGE_FULL=";
                        // A CHARGE_FULL_DESIGN line does not match this prefix, because it has an
                        // underscore where this one has an equals sign. Both prefixes write
                        // chargeFull, the later line in the file wins, and only the design value
                        // is divided by 1000.
                        if (line.startsWith(PREFIX_CHARGEFULL) && line.length() > PREFIX_CHARGEFULL.length()) {
                            String value = line.substring(PREFIX_CHARGEFULL.length());
                            this.chargeFull = Integer.valueOf(value);
                            continue;
                        }

                        final String PREFIX_CHARGE_FULL_DESIGN = "POWER_SUPPLY_CHARGE_FULL_DESIGN=";
                        if (line.startsWith(PREFIX_CHARGE_FULL_DESIGN) && line.length() > PREFIX_CHARGE_FULL_DESIGN.length()) {
                            String value = line.substring(PREFIX_CHARGE_FULL_DESIGN.length());
                            this.chargeFull = Integer.valueOf(value) / 1000;
                            continue;
                        }

                        final String PREFIX_NOW = "POWER_SUPPLY_CURRENT_NOW=";
                        if (line.startsWith(PREFIX_NOW) && line.length() > PREFIX_NOW.length()) {
                            String value = line.substring(PREFIX_NOW.length());
                            // The sign and scale are corrected by adjustCurrent, using the
                            // charging flag as known at this point in the file.
                            this.currentNow = adjustCurrent(charging, Integer.valueOf(value));
                            continue;
                        }

                        final String PREFIX_AVG = "POWER_SUPPLY_CURRENT_AVG=";
                        if (line.startsWith(PREFIX_AVG) && line.length() > PREFIX_AVG.length()) {
                            String value = line.substring(PREFIX_AVG.length());
                            this.currentAvg = adjustCurrent(charging, Integer.valueOf(value));
                            continue;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Closed in finally so that the reader is released on both the success and
                // IOException paths.
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            // #2 方式获取
            if (android.os.Build.VERSION.SDK_INT >= 21) {
                // getIntProperty needs API 21. Each field is filled only if the uevent pass left
                // it at 0, so values from the file take precedence.
                BatteryManager manager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
                if (manager != null) {
                    if (currentAvg == 0 && manager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_AVERAGE) != 0) {
                        currentAvg = adjustCurrent(charging, manager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_AVERAGE));
                    }
                    if (currentNow == 0 && manager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW) != 0) {
                        currentNow = adjustCurrent(charging, manager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW));
                    }
                    // chargeFull falls back to the charge-counter property passed through
                    // adjustCurrent, while chargeCounter below stores the same property unchanged.
                    if (chargeFull == 0 && manager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER) != 0) {
                        chargeFull = adjustCurrent(charging, manager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER));
                    }
                    if (energyCounter == 0 && manager.getIntProperty(BatteryManager.BATTERY_PROPERTY_ENERGY_COUNTER) != 0) {
                        energyCounter = manager.getIntProperty(BatteryManager.BATTERY_PROPERTY_ENERGY_COUNTER);
                    }
                    if (chargeCounter == 0 && manager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER) != 0) {
                        chargeCounter = manager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CHARGE_COUNTER);
                    }
                }

            }
        }
    }
}
