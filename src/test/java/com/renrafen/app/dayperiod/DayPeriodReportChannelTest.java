/*
 * Checks what successive screen-off broadcasts do in the morning. With the morning report enabled,
 * the first shows nothing and the second starts the brief report exactly once. A later one posts a
 * news notification whose title comes from the stub server. The default time zone is moved so that
 * the local clock reads eight, and it is restored after each test because TimeZone.setDefault
 * affects the whole JVM.
 */
package com.renrafen.app.dayperiod;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.renrafen.lib.report.BriefReportMainActivity;
import com.renrafen.lib.report.ReportManger;
import com.renrafen.newslib.MainLooperWait;
import com.renrafen.newslib.push.NewsPushManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.TimeZone;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DayPeriodReportChannelTest {
    private final TimeZone zone = TimeZone.getDefault();
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    @Test
    public void inTheMorningTheSecondScreenOffShowsTheBriefReportOnceAndALaterOneTheTopNews() throws Exception {
        StubServer.start();
        // eight in the morning on the local clock
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // Picks a zone offset that makes the local hour 8 whatever the current UTC hour is. For
        // example, at 14:00 UTC the offset is 8 − 14 = −6, giving GMT-6. The %+d format always
        // writes a sign, so the ids come out as GMT+8 or GMT-6.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", 8 - utcHour)));
        ReportManger.enableMorningReport(app);

        screenOff();
        assertNull(shadowOf(app).getNextStartedActivity());
        screenOff();
        Intent report = shadowOf(app).getNextStartedActivity();
        assertEquals(BriefReportMainActivity.class.getName(), report.getComponent().getClassName());
        assertEquals(0, report.getIntExtra("report_type", -1));
        assertNull(shadowOf(app).getNextStartedActivity());

        // the day's number (1 to 3) puts the news push on screen-off number two more than it
        app.getSharedPreferences("app_screen_time", Context.MODE_PRIVATE).edit().putInt("key_day_random_number_off", 1).commit();
        screenOff();
        final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The news arrives from the stub server, so one idle may not be enough. The test waits
        // until a notification with the push id exists before it reads the title.
        MainLooperWait.until(() -> shadowOf(notifications).getNotification(NewsPushManager.NOTIFICATION_ID) != null);
        assertEquals("River towns prepare for the spring floods", shadowOf(notifications)
                .getNotification(NewsPushManager.NOTIFICATION_ID).extras.getString(Notification.EXTRA_TITLE));
    }

    private void screenOff() {
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Each broadcast is followed by a main-looper idle so its receivers have finished before
        // the next check or broadcast.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
