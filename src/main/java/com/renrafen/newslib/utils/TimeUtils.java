/*
 * Formats timestamps as short relative labels for news items, formats second counts as clock text,
 * and checks a stored token against its lifetime. Both getShortTime variants compare the source
 * time with now twice: as raw milliseconds for the minute and hour labels, and as a calendar-day
 * difference from calculateDayStatus for the yesterday, month-day and year-month labels. The first
 * variant reads its words from app string resources; the second uses fixed Chinese text.
 */
package com.renrafen.newslib.utils;

import android.content.Context;
import android.text.format.DateFormat;

import com.renrafen.newslib.R;

import java.util.Calendar;
import java.util.Date;

public class TimeUtils {

    /**
     * Millisecond lengths used as the thresholds in both getShortTime methods.
     */
    public static final long ONE_MINUTE_MILLIS = 60 * 1000;
    public static final long ONE_HOUR_MILLIS = 60 * ONE_MINUTE_MILLIS;
    public static final long ONE_DAY_MILLIS = 24 * ONE_HOUR_MILLIS;

    public static String getShortTime(Context context, long sourceTime) {
        // 定义最终返回的结果字符串。
        String interval;
        Date nowDate = new Date();

        Date sourceDate = new Date(sourceTime);
        // 获取当前时间的时间戳
        long nowTime = nowDate.getTime();

        //  相差时间
        long difAll = nowTime - sourceTime;

        // 计算时差
        int difDay = calculateDayStatus(sourceDate, new Date());

        // A future sourceTime makes difAll negative, so it also lands here.
        if (difAll < ONE_MINUTE_MILLIS) {
            interval = context.getResources().getString(R.string.moments_ago);
        } else if (difAll < ONE_HOUR_MILLIS) {
            interval = (difAll / ONE_MINUTE_MILLIS) + context.getResources().getString(R.string.mins_ago);
        } else if (difAll < ONE_HOUR_MILLIS * 12) {
            // Hours are checked before the calendar day, so a post from 3 hours ago that fell
            // before midnight still shows "3" plus the hours-ago text, not yesterday.
            interval = (difAll / ONE_HOUR_MILLIS) + context.getResources().getString(R.string.hours_ago);
        } else if (difAll < ONE_DAY_MILLIS && difDay == 0) {
            //currently
            interval = DateFormat.format("HH:mm", sourceDate).toString();
        } else if (difDay == -1) {
            interval = context.getResources().getString(R.string.yesterday)
                    + DateFormat.format("HH:mm", sourceDate).toString();
        } else if (isSameYear(sourceDate, nowDate) && difDay < -1) {
            interval = DateFormat.format("MM-dd", sourceDate).toString();
        } else {
            // Posts from an earlier year, or any case not caught above, show year and month.
            interval = DateFormat.format("yyyy-MM", sourceDate).toString();
        }
        return interval;
    }


    /**
     * 获取信息流中文章时间
     *
     * @return
     */
    public static String getShortTime(long sourceTime) {
        // 定义最终返回的结果字符串。
        String interval;
        Date nowDate = new Date();
        Date sourceDate = new Date(sourceTime);
        // 获取当前时间的时间戳
        long nowTime = nowDate.getTime();
        //  相差时间
        long difAll = nowTime - sourceTime;
        // 计算时差
        int difDay = calculateDayStatus(sourceDate, new Date());

        // Up to exactly ten minutes reads as just now; 11 minutes gives "11分钟前".
        if (difAll <= 10 * ONE_MINUTE_MILLIS) {
            interval = "刚刚";
        } else if (difAll < ONE_HOUR_MILLIS) {
            interval = (difAll / ONE_MINUTE_MILLIS) + "分钟前";
        }
        else if (difDay == 0) {
            interval = (difAll / ONE_HOUR_MILLIS) + "小时前";
        } else if (difDay == -1) {
            interval = "昨天" + DateFormat.format("HH:mm", sourceDate).toString();
        } else if (isSameYear(sourceDate, nowDate) && difDay < -1) {
            interval = DateFormat.format("MM-dd", sourceDate).toString();
        } else {
            interval = DateFormat.format("yyyy-MM", sourceDate).toString();
        }
        return interval;
    }

    public static boolean isSameYear(Date dateOne, Date dateTwo) {
        Calendar calDateA = Calendar.getInstance();
        calDateA.setTime(dateOne);

        Calendar calDateB = Calendar.getInstance();
        calDateB.setTime(dateTwo);

        return calDateA.get(Calendar.YEAR) == calDateB.get(Calendar.YEAR);

    }


    /**
     * Counts calendar days between the two dates, across years; negative when dateOne falls on an
     * earlier day, e.g. yesterday gives -1.
     */
    public static int calculateDayStatus(Date dateOne, Date dateTwo) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(dateOne);
        final int currentDay = calendar.get(Calendar.DAY_OF_YEAR);
        // The clone keeps dateOne's year while calendar is reset to dateTwo.
        Calendar cursor = (Calendar) calendar.clone();
        calendar.setTime(dateTwo);
        final int todayDay = calendar.get(Calendar.DAY_OF_YEAR);
        int dayDiff = currentDay - todayDay;
        // Year lengths are added or removed until the cursor reaches dateTwo's year: the last day
        // of a 365-day year (day 365) against the first day of the next (day 1) starts at 364,
        // then subtracts 365 to give -1.
        while (cursor.get(Calendar.YEAR) < calendar.get(Calendar.YEAR)) {
            dayDiff -= cursor.getActualMaximum(Calendar.DAY_OF_YEAR);
            cursor.add(Calendar.YEAR, 1);
        }
        while (cursor.get(Calendar.YEAR) > calendar.get(Calendar.YEAR)) {
            cursor.add(Calendar.YEAR, -1);
            dayDiff += cursor.getActualMaximum(Calendar.DAY_OF_YEAR);
        }
        return dayDiff;
    }

    public static String secToTime(int time) {
        String timeStr = null;
        int hour = 0;
        int minute = 0;
        int second = 0;
        if (time <= 0)
            return "00:00";
        else {
            // Under an hour prints mm:ss, e.g. 125 gives "02:05"; 3725 gives hour 1, minute 2,
            // second 5, i.e. "01:02:05"; 100 hours or more is capped at "99:59:59".
            minute = time / 60;
            if (minute < 60) {
                second = time % 60;
                timeStr = unitFormat(minute) + ":" + unitFormat(second);
            } else {
                hour = minute / 60;
                if (hour > 99)
                    return "99:59:59";
                minute = minute % 60;
                second = time - hour * 3600 - minute * 60;
                timeStr = unitFormat(hour) + ":" + unitFormat(minute) + ":" + unitFormat(second);
            }
        }
        return timeStr;
    }

    public static String unitFormat(int i) {
        String retStr = null;
        // Pads 0 to 9 with a leading zero; larger and negative values print as is.
        if (i >= 0 && i < 10)
            retStr = "0" + Integer.toString(i);
        else
            retStr = "" + i;
        return retStr;
    }


    public static boolean isTokenValidity(Context context) {
        long checkTime = NewsPreUtils.getLastTokenTime(context);
        // Zero means no token time was stored, so the token counts as invalid.
        if (checkTime == 0) {
            return false;
        }
        // Elapsed milliseconds become whole seconds before being compared with the stored
        // lifetime.
        long deltaTime = (System.currentTimeMillis() - checkTime) / 1000;
        if (deltaTime < NewsPreUtils.getTokenExpiresIn(context)) {
            return true;
        } else {
            return false;
        }
    }
}
