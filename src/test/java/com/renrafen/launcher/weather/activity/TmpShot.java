package com.renrafen.launcher.weather.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.renrafen.lib.report.BriefReportMainActivity;
import com.renrafen.lib.report.ReportManger;
import com.renrafen.lib.weatherdata.WeatherTestApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = WeatherTestApplication.class, qualifiers = "w411dp-h731dp-xxhdpi")
public class TmpShot {
    static void shot(Activity a, String name) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        View v = a.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        try (FileOutputStream out = new FileOutputStream("/tmp/shot/" + name + ".png")) {
            b.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    static void dump(View v, String indent) {
        String id = v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "";
        System.out.println("DUMP " + indent + v.getClass().getSimpleName() + " " + id + " " + v.getWidth() + "x" + v.getHeight() + " vis=" + v.getVisibility());
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
        }
    }

    @Test
    public void shots() throws Exception {
        StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        WeatherTestApplication.locateCurrentCity(app, 59.92, 10.74);
        WeatherActivity w = Robolectric.buildActivity(WeatherActivity.class).setup().visible().get();
        WeatherTestApplication.await(() -> "Sentrum, Oslo".contentEquals(((android.widget.TextView) w.findViewById(com.renrafen.launcher.lib.R.id.action_bar_title)).getText()));
        shot(w, "weather");
        ReportManger.showBriefReport(app, 0);
        BriefReportMainActivity r = Robolectric.buildActivity(BriefReportMainActivity.class, shadowOf(app).getNextStartedActivity()).setup().visible().get();
        shot(r, "report");
        dump(r.getWindow().getDecorView(), "");
        Robolectric.buildActivity(WeatherHourlyActivity.class).setup().visible();
    }
}
