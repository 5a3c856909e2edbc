/*
 * Checks that one logged event lands both in the log database and in the floating log window. The
 * test first builds a config database whose single row turns on test logging and the floating view
 * for the app's own package, and points DatabaseUtils at that file. It then clears the manager's
 * once-per-process flags and its log helper, so the next call rereads the config. After one
 * logEvent and a drain of the main looper, it reads the testlog table through the manager's own
 * helper and the rows of the FloatView's list.
 */
package com.renrafen.lib.autotestlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.renrafen.lib.autotestlib.db.DatabaseUtils;
import com.renrafen.lib.autotestlib.logfloat.FloatView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AutoTestMangerTest {

    @Test
    public void anEventGoesToTheLogDatabaseAndTheFloatingList() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the test-config app's database switches logging and the floating window on for this package
        File config = new File(app.getCacheDir(), "autotest.db");
        // The file sits in the app's cache directory, and openOrCreateDatabase creates it when it
        // is missing.
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(config, null);
        db.execSQL("CREATE TABLE AmberAppInfo (packageName TEXT, opentest INTEGER, openfloatview INTEGER)");
        // A value of 1 in both flag columns enables test logging and the floating view. The
        // package name is bound as a parameter, so the row matches whatever package the test app
        // runs under.
        db.execSQL("INSERT INTO AmberAppInfo VALUES (?, 1, 1)", new Object[]{app.getPackageName()});
        db.close();
        // sDbPath is a private static field, so reflection is the only way to make DatabaseUtils
        // read this file.
        Field path = DatabaseUtils.class.getDeclaredField("sDbPath");
        path.setAccessible(true);
        path.set(null, config.getPath());
        // the config and the log database are read once a process: start as a new process would
        for (String name : new String[]{"sConfigLoaded", "sFloatInitialized"}) {
            Field field = AutoTestManger.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, false);
        }
        // A null helper makes the manager open its log database anew, and the query below reads
        // through this same field once logEvent has set it.
        AutoTestManger.sLogDbHelper = null;

        AutoTestManger.logEvent(app, "news_loaded", Collections.singletonMap("channel", "top"));
        // Idling the main looper runs the work logEvent posted there, such as adding the floating
        // window.
        shadowOf(Looper.getMainLooper()).idle();

        // the app's start may log its own events meanwhile (a failed ad config fetch): the test's is looked for
        Cursor log = AutoTestManger.sLogDbHelper.getReadableDatabase().rawQuery(
                "SELECT eventName, eventValue FROM testlog WHERE eventName = ?", new String[]{"news_loaded"});
        assertTrue(log.moveToFirst());
        assertEquals("news_loaded", log.getString(0));
        // The value is expected to begin with the event's parameters as key=value, followed by an
        // appended time field. The message argument prints the actual value if the check fails.
        assertTrue(log.getString(1), log.getString(1).startsWith("channel=top&time="));
        log.close();

        WindowManager windowManager = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        FloatView window = null;
        // Robolectric's window manager shadow lists every view added to it, and the loop keeps the
        // last FloatView among them.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windowManager)).getViews()) {
            if (view instanceof FloatView) {
                window = (FloatView) view;
            }
        }
        ListView list = window.findViewById(R.id.log_list);
        int shown = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build each row fresh. Rows are matched by their
            // event name, so events the app logs on its own are not counted.
            View row = list.getAdapter().getView(i, null, list);
            if ("news_loaded".equals(((TextView) row.findViewById(R.id.event_name)).getText().toString())) {
                shown++;
            }
        }
        // One event was logged, so exactly one row may show it; a second matching row would mean
        // the event was shown twice.
        assertEquals(1, shown);
    }
}
