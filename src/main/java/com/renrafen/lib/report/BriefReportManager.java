/*
 * Decides on each call whether to open the brief report screen, using counters kept in
 * BriefReportPreference. Counters reset when the stored date differs from today. The hour then
 * picks a morning slot (06:00 to 10:59) or a night slot (19:00 to 23:59), and the second call
 * within an enabled slot starts the report activity. The class also holds static helpers to start
 * that activity and to map a weather type code to a background drawable.
 */
package com.renrafen.lib.report;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.renrafen.lib.weatherdata.utils.DateUtils;

import java.util.Calendar;

class BriefReportManager {

    private Context context;

    public BriefReportManager(Context context) {
        this.context = context;
    }

    // 尝试显示简报页面
    public void showReportIfNeeded(Context context) {
        // 如果日期变了 把该日期的时间次数清零
        String currentDate = BriefReportPreference.getCurrentDate(context);
        String today = DateUtils.formatTime(System.currentTimeMillis(), "yyyyMMdd");
        // Dates are compared as yyyyMMdd strings. On first run the stored date is empty, so it is
        // set here, and the next check also sees a mismatch and zeroes the counters.
        if (TextUtils.isEmpty(currentDate)) {
            // 第一次的情况
            BriefReportPreference.setCurrentDate(context, today);
        }
        // Zeroing on a new day lets each slot fire again; the running totals of reports shown are
        // not reset.
        if (!currentDate.equals(today)) {
            // 日期变了 把一系列次数清零
            BriefReportPreference.setMorningUnlockTimes(context, 0);
            BriefReportPreference.setNightUnlockTimes(context, 0);
            BriefReportPreference.setCurrentDate(context, today);
        }
        int timeSlot = getCurrentTimeSlot();
        switch (timeSlot) {
            case -1:
                // 无效时间段，不做任何事情
                break;
            case 0:
                // 在早上6点到10点中，如果之前提醒的次数小于2（时），
                // 增加对应次数的统计，并提醒
                if (BriefReportPreference.isMorningSwitchOn(context)) {
                    int times = BriefReportPreference.getMorningUnlockTimes(context);
                    // The counter is capped at 2. For example, the first call at 07:15 takes it
                    // from 0 to 1 with no report, and a second call at 08:00 takes it to 2 and
                    // shows the morning report. Any later call finds 2 and does nothing until a
                    // date change or a night report zeroes it.
                    if (2 > times) {
                        times++;
                        // 更新数据，如果是2了。提醒
                        BriefReportPreference.setMorningUnlockTimes(context, times);
                        // Only the call that reaches exactly 2 shows a report. The morning total
                        // is a running count that nothing here resets.
                        if (times == 2) {
                            // 把晚上统计值清零
                            BriefReportPreference.setNightUnlockTimes(context, 0);
                            int morningReportTime = BriefReportPreference.getMorningReportTime(context);
                            morningReportTime += 1;
                            BriefReportPreference.setMorningReportTime(context, morningReportTime);
                            startReportActivity(context, 0);
                        }
                    }
                }
                break;

            case 1:// 晚上7点到23点之间
                // 其他次数也相应的统计，并提醒
                if (BriefReportPreference.isNightSwitchOn(context)) {
                    int times = BriefReportPreference.getNightUnlockTimes(context);
                    if (2 > times) {
                        times++;
                        // 更新数据
                        BriefReportPreference.setNightUnlockTimes(context, times);
                        // Mirrors the morning case but starts the activity with type 1 and zeroes
                        // the morning counter instead.
                        if (times == 2) {
                            int nightReportTime = BriefReportPreference.getNightReportTime(context);
                            nightReportTime += 1;
                            BriefReportPreference.setNightReportTime(context, nightReportTime);
                            // 把早上的统计值清零
                            BriefReportPreference.setMorningUnlockTimes(context, 0);
                            startReportActivity(context, 1);
                        }
                    }
                }
                break;
        }
    }

    /**
     * @return -1 表示不在作用时间内
     * 0表示早上时间段
     * 1表示晚上时间段
     */
    private int getCurrentTimeSlot() {
        // Calendar uses the device's default time zone. Both bounds are inclusive hours, so 10:59
        // still counts as morning, while 11:00 and 18:59 return -1.
        Calendar calendar = Calendar.getInstance();
        int hourOfDay = calendar.get(Calendar.HOUR_OF_DAY);
        // 早上时间段
        if (hourOfDay >= 6 && hourOfDay <= 10) {
            return 0;
        }
        // 晚上的时间段
        if (hourOfDay >= 19 && hourOfDay <= 23) {
            return 1;
        }

        return -1;
    }

    /**
     * Returns false instead of throwing when startActivity fails. NEW_TASK is needed because
     * callers may pass a non-Activity context, such as the one from a screen-off event. CLEAR_TOP
     * clears activities above an existing instance in that task.
     */
    public static boolean startReportActivity(Context context, @ReportManger.BRIEF_REPORT_TYPE int type) {
        try {
            Intent intent = new Intent();
            intent.setClass(context, BriefReportMainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("report_type", type);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }


    /**
     * Groups weather type codes into background drawables. Codes not listed, such as 9, 24 or
     * anything above 44, get the unknown background; for example, 34 maps to cloudy and 25 to
     * hail.
     */
    public static int getWeatherBackground(int weatherType) {
        int bgId = R.drawable.lib_report_bg_sunny;

        switch (weatherType) {
            case 1:
            case 33:
                bgId = R.drawable.lib_report_bg_sunny;
                break;
            case 2:
            case 3:
            case 4:
            case 6:
            case 7:
            case 8:
            case 34:
            case 35:
            case 36:
            case 38:
                bgId = R.drawable.lib_report_bg_cloudy;
                break;
            case 5:
            case 11:
            case 37:
                bgId = R.drawable.lib_report_bg_fog_mist;
                break;
            case 12:
            case 13:
            case 14:
            case 15:
            case 18:
            case 39:
            case 40:
            case 41:
            case 42:
                bgId = R.drawable.lib_report_bg_rain;
                break;
            case 16:
            case 17:
                bgId = R.drawable.lib_report_bg_thunderstorm;
                break;
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 26:
            case 29:
            case 43:
            case 44:
                bgId = R.drawable.lib_report_bg_snow;
                break;
            case 25:
                bgId = R.drawable.lib_report_bg_hail;
                break;
            case 30:
                bgId = R.drawable.lib_report_bg_very_hot;
                break;
            case 31:
                bgId = R.drawable.lib_report_bg_very_cold;
                break;
            case 32:
                bgId = R.drawable.lib_report_bg_storm;
                break;
            default:
                bgId = R.drawable.lib_report_bg_unkown;
                break;
        }

        return bgId;
    }

}
