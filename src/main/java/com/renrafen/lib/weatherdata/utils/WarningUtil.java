/*
 * Helpers for weather warnings: formatting and comparing warning times given as "yyyy-MM-dd
 * HH:mm:ss" text, mapping two-letter warning type codes to localized string resources, and mapping
 * a one-letter grade to a color resource id. Every method is static and keeps no state. The public
 * constants are action names, intent extra keys, a time span and notification ids exposed for
 * callers; none of them is used by the methods here.
 */
package com.renrafen.lib.weatherdata.utils;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.renrafen.lib.weatherdata.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class WarningUtil {

    public static final String ACTION_CLICK = "click";
    public static final String ACTION_CANCEL = "cancel";
    public static final String EXTRA_ACTION = "action";
    public static final String EXTRA_GRADE = "grade";
    public static final String WEATHER_WARN_ID = "warn_id";
    /**
     * One hour in milliseconds: 60 * 60 * 1000 = 3,600,000.
     */
    public static final long HOUR = 60 * 60 * 1000;
    public static int NOTIFICATION_ID_WARN = 2;
    public static int NOTIFICATION_ID_CLICK = 3;
    private static String NOTIFICATION_WARN_CLICK_ACTION_CLICK = "notification.action.weather_warning_click";
    private static String NOTIFICATION_WARN_CLICK_ACTION_CANCEL = "notification.action.weather_warning_cancel";

    /**
     * 转换天气预警时间
     */
    public static String getFormatTime(Context context, String time) {
        // Parsing uses the default locale and time zone, and the input must begin with the full
        // pattern or ParseException is thrown.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // Stays empty if parsing fails, so on bad input the caller gets an empty string instead of
        // an exception.
        String intime = "";
        try {
            Date date = format.parse(time);
            // Day and month come out without zero padding; getMonth is zero-based, hence the + 1,
            // and %tY gives the four-digit year. The text starts and ends with a space before the
            // time is appended.
            intime = " " + date.getDate()
                    + "/"
                    + (date.getMonth() + 1)
                    + "/"
                    + String.format("%tY", date)
                    + " ";
            // Follows the device's 12/24-hour setting: 24-hour gives %tR, such as 14:07; otherwise
            // %tI:%tM plus the am/pm marker, forced to English and upper-cased, such as 02:07 PM.
            if (DateFormat.is24HourFormat(context)) {
                intime += String.format("%tR", date);
            } else {
                intime += String.format("%tI", date)
                        + ":" + String.format("%tM", date)
                        + " " + String.format(Locale.ENGLISH, "%tp", date).toUpperCase();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return intime;
    }

    /**
     * 比较报警时间
     */
    public static boolean compareTime(String time) {
        // True only when the text parses and the current time has reached or passed it; null or
        // empty input and unparseable text give false.
        boolean flag = false;
        if (!TextUtils.isEmpty(time)) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date date = format.parse(time);
                // Compares epoch milliseconds, so the result depends on the default time zone used
                // to read the text.
                if (System.currentTimeMillis() >= date.getTime()) {
                    flag = true;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return flag;
    }

    /**
     * 获取天气预警类型名称
     */
    public static String getTypeExplanation(Resources resources, String warnType) {
        // Codes are matched exactly and case-sensitively; any code not listed falls through and
        // null is returned. A null warnType throws NullPointerException from the string switch.
        String typeExplanation = null;
        switch (warnType) {
            case "TH":
                typeExplanation = resources.getString(R.string.wearther_warning_th);

                break;
            case "TL":
                typeExplanation = resources.getString(R.string.wearther_warning_tl);

                break;
            case "FO":
                typeExplanation = resources.getString(R.string.wearther_warning_fo);

                break;
            case "IC":
                typeExplanation = resources.getString(R.string.wearther_warning_ic);

                break;
            case "RA":
                typeExplanation = resources.getString(R.string.wearther_warning_ra);

                break;
            case "SN":
                typeExplanation = resources.getString(R.string.wearther_warning_sn);

                break;
            case "TS":
                typeExplanation = resources.getString(R.string.wearther_warning_ts);

                break;
            case "WI":
                typeExplanation = resources.getString(R.string.wearther_warning_wi);

                break;
            case "AQ":
                typeExplanation = resources.getString(R.string.wearther_warning_aq);

                break;
            case "AS":
                typeExplanation = resources.getString(R.string.wearther_warning_as);

                break;
            case "AV":
                typeExplanation = resources.getString(R.string.wearther_warning_av);

                break;
            case "TU":
                typeExplanation = resources.getString(R.string.wearther_warning_tu);

                break;
            case "DU":
                typeExplanation = resources.getString(R.string.wearther_warning_du);

                break;
            case "EA":
                typeExplanation = resources.getString(R.string.wearther_warning_ea);

                break;
            case "FD":
                typeExplanation = resources.getString(R.string.wearther_warning_fd);

                break;
            case "FL":
                typeExplanation = resources.getString(R.string.wearther_warning_fl);

                break;
            case "HW":
                typeExplanation = resources.getString(R.string.wearther_warning_hw);

                break;

            case "UV":
                typeExplanation = resources.getString(R.string.wearther_warning_uv);

                break;

            case "LW":

                typeExplanation = resources.getString(R.string.wearther_warning_lw);

                break;
            case "SM":

                typeExplanation = resources.getString(R.string.wearther_warning_sm);

                break;
            case "VO":

                typeExplanation = resources.getString(R.string.wearther_warning_vo);

                break;
            case "IM":

                typeExplanation = resources.getString(R.string.wearther_warning_im);

                break;
            case "CE":

                typeExplanation = resources.getString(R.string.wearther_warning_ce);

                break;
            case "CD":

                typeExplanation = resources.getString(R.string.wearther_warning_cd);

                break;
            case "EV":

                typeExplanation = resources.getString(R.string.wearther_warning_ev);

                break;
            case "HM":

                typeExplanation = resources.getString(R.string.wearther_warning_hm);

                break;
            case "RH":

                typeExplanation = resources.getString(R.string.wearther_warning_rh);

                break;
            case "SP":

                typeExplanation = resources.getString(R.string.wearther_warning_sp);

                break;
            case "OT":

                typeExplanation = resources.getString(R.string.wearther_warning_ot);

                break;
            case "OK":

                typeExplanation = resources.getString(R.string.wearther_warning_ok);

                break;
            case "NC":

                typeExplanation = resources.getString(R.string.wearther_warning_nc);

                break;
            case "NA":

                typeExplanation = resources.getString(R.string.wearther_warning_na);

                break;
        }

        return typeExplanation;
    }

    /**
     * 获取预警背景色
     */
    public static int getBackgroundColor(String grade) {

        // Yellow is the starting value, so every grade other than R or O, including Y, yields the
        // yellow resource; a null grade throws NullPointerException from the switch.
        int colorid = R.color.warning_yellow;
        switch (grade) {
            case "R":
                colorid = R.color.warning_red;
                break;
            case "O":
                colorid = R.color.warning_orange;
                break;
            case "Y":
                colorid = R.color.warning_yellow;
                break;
        }
        return colorid;
    }
}
