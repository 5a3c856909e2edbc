/*
 * Tests of the brief weather report, run on a fixed 411 by 731 dp xxhdpi screen. Each report test
 * starts the stub server and locates Oslo through TestSkinApplication. It then has ReportManger
 * start the report and builds the started BriefReportMainActivity. Three seconds of main-looper
 * time let its data load before the views are checked. The third test instead sends screen-off
 * broadcasts. Tests that move the default time zone restore it in a finally block.
 */
package com.renrafen.lib.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrafen.launcher.weather.activity.WeatherActivity;
import com.renrafen.lib.tools.ToolUtils;
import com.renrafen.launcher.bubble.raindrops.waterdrops.TestSkinApplication;
import com.renrafen.lib.weatherdata.core.module.cityWeather.CityWeather;
import com.renrafen.lib.weatherdata.core.module.weather.WeatherData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.Calendar;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class BriefReportTest {

    @Test
    public void theReportShowsTheDaysWeatherAndMoreDetailOpensTheWeatherScreen() throws Exception {
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // Oslo's forecast, which the report loads from the stub server, is the source of the
        // expected values below.
        CityWeather oslo = TestSkinApplication.locateCurrentCity(app, 59.92, 10.74);

        // the one-day card: today's in the morning report, tomorrow's in the evening one (Saturday's morning
        // report shows the weekend instead)
        int type = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY ? 1 : 0;
        // Type 0 is the morning report and type 1 is the evening one.
        ReportManger.showBriefReport(app, type);
        // setup runs the activity through create, start and resume with the intent ReportManger
        // started.
        BriefReportMainActivity report = Robolectric.buildActivity(BriefReportMainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // idleFor advances the main looper's clock by three seconds and runs tasks that come due
        // in that time, including delayed ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        // The index matches the report type, because dayForecast index 0 is today and index 1 is
        // tomorrow.
        WeatherData.Day day = oslo.weatherData.dayForecast.get(type);
        assertEquals(report.getString(type == 0 ? R.string.lib_report_today_weather : R.string.lib_report_tomorrow_forecast),
                ((TextView) report.findViewById(R.id.report_type_tv)).getText().toString());
        assertEquals("Oslo", ((TextView) report.findViewById(R.id.report_location_tv)).getText().toString());
        TextView high = report.findViewById(R.id.report_temp_high);
        // Temperatures are shown with the degree sign, U+00B0, appended.
        assertEquals(day.dayTime.showHighTemperature(app) + "\u00B0", high.getText().toString());
        assertTrue(high.isShown());
        assertEquals(day.dayTime.showLowTemperature(app) + "\u00B0", ((TextView) report.findViewById(R.id.report_temp_low_tv)).getText().toString());
        assertNotNull(high.getTypeface());
        assertEquals(ToolUtils.getTypeface(report, "lib_report_oswald_demibold.ttf"), high.getTypeface());

        View moreDetail = report.findViewById(R.id.report_more_detail_tv);
        // getGlobalVisibleRect returns false when the view lies wholly outside the visible screen,
        // so this checks the button on a 731 dp tall display.
        assertTrue("the buttons fit on the card", moreDetail.getGlobalVisibleRect(new Rect()));
        moreDetail.performClick();
        // Tapping more detail finishes the report as well as opening the weather screen.
        assertTrue(report.isFinishing());
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(WeatherActivity.class.getName(), started.getComponent().getClassName());
        // The key_from extra tells the weather screen which report opened it.
        assertEquals(type == 0 ? "report_morning" : "report_evening", started.getStringExtra("key_from"));
    }

    /**
     * NATIVE graphics mode draws real pixels into the bitmap, and the pixel scan below depends on
     * them.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void sundaysEveningReportChartsTheWeeksWeather() throws Exception {
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        CityWeather oslo = TestSkinApplication.locateCurrentCity(app, 59.92, 10.74);
        TimeZone zone = TimeZone.getDefault();
        try {
            // a zone in which it is Sunday, 20 o'clock now
            Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
            long day = Duration.ofDays(1).toMillis();
            // The day gap to Sunday plus 20 hours, minus the time since UTC midnight, is the
            // offset. Suppose it is Wednesday 15:00 UTC: the gap is (1 - 4 + 7) % 7 = 4 days, and
            // 20h - 15h adds 5 hours. The offset of 101 hours makes the local time Sunday 20:00.
            // The largest offset, 164 hours, still fits an int of milliseconds.
            long offset = (Calendar.SUNDAY - utc.get(Calendar.DAY_OF_WEEK) + 7) % 7 * day
                    + Duration.ofHours(20).toMillis() - utc.getTimeInMillis() % day;
            // SimpleTimeZone accepts any raw offset, even one longer than a day, which no real
            // zone would allow.
            TimeZone.setDefault(new SimpleTimeZone((int) offset, "Sunday evening"));
            // On Sunday evening, type 1 shows the week's daily forecast.
            ReportManger.showBriefReport(app, 1);
            BriefReportMainActivity report = Robolectric.buildActivity(BriefReportMainActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

            assertEquals(report.getString(R.string.lib_report_daily_forecast),
                    ((TextView) report.findViewById(R.id.report_type_tv)).getText().toString());
            Bitmap chart = ((BitmapDrawable) ((ImageView) report.findViewById(R.id.report_day_trend_img)).getDrawable()).getBitmap();
            // every column is drawn: the last one has its day's marks
            int columns = Math.min(oslo.weatherData.dayForecast.size() - 1, 7);
            // This is the x at the middle of the last column. For a 700 px wide chart with 7
            // columns: 100 × 6 + 50 = 650.
            int lastColumn = chart.getWidth() / columns * (columns - 1) + chart.getWidth() / columns / 2;
            boolean marked = false;
            // The scan goes down that column and stops at the first pixel that is not fully
            // transparent.
            for (int y = 0; y < chart.getHeight() && !marked; y++) {
                marked = Color.alpha(chart.getPixel(lastColumn, y)) != 0;
            }
            assertTrue("the last column is drawn", marked);
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    @Test
    public void theSecondScreenOffOfTheMorningOpensTheMorningReportOnce() {
        Application app = RuntimeEnvironment.getApplication();
        // Enabling the morning report registers whatever responds to the screen-off broadcasts
        // below.
        ReportManger.enableMorningReport(app);
        TimeZone zone = TimeZone.getDefault();
        try {
            // a zone in which it is 8 o'clock now
            int offset = Math.floorMod(8 - Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY) + 12, 24) - 12;
            // %+03d writes a sign and two digits, such as "+05" or "-12", as the GMT id format
            // needs.
            TimeZone.setDefault(TimeZone.getTimeZone(String.format(Locale.US, "GMT%+03d:00", offset)));

            app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
            shadowOf(Looper.getMainLooper()).idle();
            // The first screen-off of the morning must start nothing.
            assertNull(shadowOf(app).getNextStartedActivity());
            app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            TimeZone.setDefault(zone);
        }
        // The zone is already restored here, but the start the second broadcast caused was
        // recorded by Robolectric.
        Intent report = shadowOf(app).getNextStartedActivity();
        assertEquals(BriefReportMainActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(0, report.getIntExtra("report_type", -1));
        // Only one report is started for the two broadcasts.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
