/*
 * Time-window checks on epoch milliseconds using one-hour and one-day spans.
 */
package com.renrafen.launcher.weather.util;

public class HourTimeUtil {

    @SuppressWarnings("unused")
    private static final String TAG = HourTimeUtil.class.getSimpleName();

    /**
     * True when the current time lies in the range from pastLocalMills up to, but not including,
     * one hour later; a future value gives false.
     */
    public static boolean isWithinOneHour(long pastLocalMills) {
        long currentLocalMills = System.currentTimeMillis();
        return currentLocalMills >= pastLocalMills && currentLocalMills < pastLocalMills + 60 * 60 * 1000;
    }

    /**
     * An inclusive range check on targetTime that also accepts the same range shifted exactly one
     * day later.
     */
    public static boolean isInRangeOrNextDay(long targetTime, long startTime, long endTime) {
        return (targetTime >= startTime && targetTime <= endTime) ||
                (targetTime >= startTime + 60 * 60 * 1000 * 24 && targetTime <= endTime + 60 * 60 * 1000 * 24);
    }

}
