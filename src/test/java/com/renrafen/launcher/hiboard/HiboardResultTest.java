/*
 * Checks the four cleaning result screens against one faked device built in setUp. The device has
 * a 60 % battery at 35 °C and two cached background processes of 150 MB and 50 MB. setUp also
 * empties the kill-recording shadow, points external storage at the junk test's folder, and resets
 * the memory, battery and CPU managers' last run. Each test opens a screen from the notification
 * toolbar or the hiboard and waits for its result text. It then checks which packages were killed
 * or what was cleaned, and the text shown.
 */
package com.renrafen.launcher.hiboard;

import static android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
import static com.renrafen.lib.systemcleaner.EmptyCallbacks.await;
import static com.renrafen.lib.systemcleaner.EmptyCallbacks.process;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;
import android.Manifest;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;

import com.renrafen.NotificationToolbarTest;
import com.renrafen.launcher.lib.R;
import com.renrafen.launcher.prefs.LauncherPrefs;
import com.renrafen.lib.systemcleaner.interf.AbsOptimizable;
import com.renrafen.lib.systemcleaner.module.battery.BatteryManager;
import com.renrafen.lib.systemcleaner.module.cache.JunkManagerTest;
import com.renrafen.lib.systemcleaner.module.cpu.CpuManager;
import com.renrafen.lib.systemcleaner.module.memory.MemoryManager;
import com.renrafen.lib.systemcleaner.module.memory.MemoryManagerTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;
import java.util.Arrays;

/**
 * The memory shadow stands in for ActivityManager in this class; the tests compare its static
 * killed list with the expected package names.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MemoryManagerTest.ShadowMemoryActivityManager.class)
public class HiboardResultTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The killed list is static, so it is emptied before each test; otherwise names from an
        // earlier test would remain.
        MemoryManagerTest.ShadowMemoryActivityManager.killed.clear();
        // Points external storage at the junk test's storage folder, where the junk test below
        // creates its cache files.
        ShadowEnvironment.setExternalStorageDirectory(JunkManagerTest.STORAGE);
        // the device's battery: 60 %, 35 °C
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(android.os.BatteryManager.EXTRA_LEVEL, 60)
                .putExtra(android.os.BatteryManager.EXTRA_SCALE, 100).putExtra(android.os.BatteryManager.EXTRA_TEMPERATURE, 350));
        // the managers live as long as the JVM: none of them has run lately
        for (AbsOptimizable<?, ?> manager : new AbsOptimizable<?, ?>[]{MemoryManager.getInstance(app),
                BatteryManager.getInstance(app), CpuManager.getInstance(app)}) {
            // Set by field name through reflection, because the managers are per-JVM singletons
            // and the value from an earlier test would otherwise stay.
            ReflectionHelpers.setField(manager, "lastRunTime", 0L);
        }
        // Both processes are cached, so both count as background apps for the cleaners to stop.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(
                process("com.example.game", 150 * 1024, IMPORTANCE_CACHED),
                process("com.example.mail", 50 * 1024, IMPORTANCE_CACHED)));
    }

    @Test
    public void theToolbarsBoostButtonOpensTheBoostScreenThatFreesTheBackgroundAppsMemory() throws Exception {
        // each pid holds as many KB as its number: 150 MB and 50 MB
        NotificationToolbarTest.runToolbarCommands(app, null);
        NotificationToolbarTest.toolbar(app).findViewById(R.id.ll_action_boost).performClick();
        Intent boost = shadowOf(app).getNextStartedActivity();
        assertEquals(HiboardBoostResultActivity.class.getName(), boost.getComponent().getClassName());

        HiboardBoostResultActivity screen = Robolectric.buildActivity(HiboardBoostResultActivity.class, boost).setup().get();
        // at the clean's end the toolbar is told to show the freed memory
        await(() -> shadowOf(app).peekNextStartedService() != null);
        // Once the service start is seen, 10 s of looper time lets the screen's delayed steps run
        // through to the result text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

        // Both cached apps must be killed, in the order setUp lists them.
        assertEquals(Arrays.asList("com.example.game", "com.example.mail"), MemoryManagerTest.ShadowMemoryActivityManager.killed);
        String result = ((TextView) screen.findViewById(R.id.text_hiboard_result_boost_result)).getText().toString();
        // 150 MB plus 50 MB, that is 153600 KB plus 51200 KB, gives 204800 KB, shown as 200Mb at
        // the start of the text.
        assertTrue(result, result.startsWith("200Mb") && result.contains(app.getString(R.string.hiboard_boost_freed)));
        // The clean's end starts the toolbar service with COMMAND set to update.
        assertEquals("update", shadowOf(app).getNextStartedService().getStringExtra("COMMAND"));
    }

    @Test
    public void theJunkButtonAsksForStorageThenTheJunkScreenListsAndCleansAnAppsCache() throws Exception {
        PackageInfo reader = new PackageInfo();
        reader.packageName = "com.example.reader";
        reader.applicationInfo = new ApplicationInfo();
        reader.applicationInfo.packageName = reader.packageName;
        reader.applicationInfo.nonLocalizedLabel = "Reader";
        shadowOf(app.getPackageManager()).installPackage(reader);
        File cache = new File(Environment.getExternalStorageDirectory(), "Android/data/com.example.reader/cache");
        cache.mkdirs();
        // Sets the file's length to 3 x 1024 x 1024 = 3145728 bytes without writing it; the screen
        // must show this as 3.0Mb.
        new RandomAccessFile(new File(cache, "feed.json"), "rw").setLength(3 * 1024 * 1024);
        // With storage already granted, the button goes straight to the junk screen.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The hiboard must be switched on for the Launcher to contain a HiboardView.
        LauncherPrefs.setUseHiboard(app, true);
        HiboardView hiboard = HiboardTest.find(HiboardTest.startLauncher().getWindow().getDecorView(), HiboardView.class);

        hiboard.findViewById(R.id.btn_hiboard_junk_cleaner).performClick();
        Intent junk = shadowOf(app).getNextStartedActivity();
        assertEquals(HiboardJunkResultActivity.class.getName(), junk.getComponent().getClassName());
        HiboardJunkResultActivity screen = Robolectric.buildActivity(HiboardJunkResultActivity.class, junk).setup().get();
        RecyclerView list = screen.findViewById(R.id.hiboard_result_junk_rv);
        // Before cleaning, the list must hold exactly one entry, the reader's cache.
        await(() -> list.getAdapter().getItemCount() == 1);
        // the clean starts by itself after a 3 s count down
        for (int i = 0; i < 100 && cache.exists(); i++) {
            // Up to 100 rounds of 500 ms looper time, 50 s in all, stopping as soon as the cache
            // folder is deleted; the short sleep gives the background delete real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(10);
        }
        TextView resultText = screen.findViewById(R.id.text_hiboard_result_junk_result);
        await(() -> resultText.getText().length() > 0);

        // The whole cache folder is gone, not only its file.
        assertFalse(cache.exists());
        String result = resultText.getText().toString();
        assertEquals("3.0Mb\n" + app.getString(R.string.hiboard_junk_cleaned), result);
    }

    @Test
    public void theToolbarsBatteryButtonOpensTheBatterySaverThatStopsTheBackgroundApps() throws Exception {
        NotificationToolbarTest.runToolbarCommands(app, null);
        NotificationToolbarTest.toolbar(app).findViewById(R.id.ll_action_battery).performClick();
        Intent battery = shadowOf(app).getNextStartedActivity();
        assertEquals(HiboardBatteryResultActivity.class.getName(), battery.getComponent().getClassName());

        HiboardBatteryResultActivity screen = Robolectric.buildActivity(HiboardBatteryResultActivity.class, battery).setup().get();
        TextView resultText = screen.findViewById(R.id.text_hiboard_result_battery_result);
        await(() -> resultText.getText().length() > 0);

        assertEquals(Arrays.asList("com.example.game", "com.example.mail"), MemoryManagerTest.ShadowMemoryActivityManager.killed);
        // The text must be a number of minutes, as in "1 min" or "25 mins", then a newline and the
        // battery result string.
        assertTrue(resultText.getText().toString(), resultText.getText().toString()
                .matches("\\d+ mins?\\n" + app.getString(R.string.hiboard_battery_result)));
    }

    @Test
    public void theHiboardsCpuButtonOpensTheCpuCoolerThatCoolsByStoppingTheBackgroundApps() throws Exception {
        LauncherPrefs.setUseHiboard(app, true);
        // Starts the Launcher with the hiboard on and finds its HiboardView in the window's view
        // tree.
        HiboardView hiboard = HiboardTest.find(HiboardTest.startLauncher().getWindow().getDecorView(), HiboardView.class);
        hiboard.findViewById(R.id.btn_hiboard_cpu_cooler).performClick();
        Intent cpu = shadowOf(app).getNextStartedActivity();
        assertEquals(HiboardCpuResultActivity.class.getName(), cpu.getComponent().getClassName());

        HiboardCpuResultActivity screen = Robolectric.buildActivity(HiboardCpuResultActivity.class, cpu).setup().get();
        TextView resultText = screen.findViewById(R.id.text_hiboard_result_cpu_result);
        await(() -> resultText.getText().length() > 0);

        assertEquals(Arrays.asList("com.example.game", "com.example.mail"), MemoryManagerTest.ShadowMemoryActivityManager.killed);
        // Only the end is checked: a Celsius sign, a newline and the CPU result string; the
        // temperature number before it is not.
        assertTrue(resultText.getText().toString(), resultText.getText().toString()
                .endsWith("\u2103\n" + app.getString(R.string.hiboard_cpu_result)));
    }
}
