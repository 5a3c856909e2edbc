package com.renrafen.launcher.hiboard;

import static android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
import static com.renrafen.lib.systemcleaner.EmptyCallbacks.await;
import static com.renrafen.lib.systemcleaner.EmptyCallbacks.process;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.renrafen.NotificationToolbarTest;
import com.renrafen.launcher.lib.R;
import com.renrafen.lib.systemcleaner.module.memory.MemoryManagerTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MemoryManagerTest.ShadowMemoryActivityManager.class)
public class HiboardResultTest {

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        MemoryManagerTest.ShadowMemoryActivityManager.killed.clear();
    }

    @Test
    public void theToolbarsBoostButtonOpensTheBoostScreenThatFreesTheBackgroundAppsMemory() throws Exception {
        // each pid holds as many KB as its number: 150 MB and 50 MB
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(
                process("com.example.game", 150 * 1024, IMPORTANCE_CACHED),
                process("com.example.mail", 50 * 1024, IMPORTANCE_CACHED)));
        NotificationToolbarTest.runToolbarCommands(app, null);
        NotificationToolbarTest.toolbar(app).findViewById(R.id.ll_action_boost).performClick();
        Intent boost = shadowOf(app).getNextStartedActivity();
        assertEquals(HiboardBoostResultActivity.class.getName(), boost.getComponent().getClassName());

        HiboardBoostResultActivity screen = Robolectric.buildActivity(HiboardBoostResultActivity.class, boost).setup().get();
        await(() -> MemoryManagerTest.ShadowMemoryActivityManager.killed.size() == 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));

        assertEquals(Arrays.asList("com.example.game", "com.example.mail"), MemoryManagerTest.ShadowMemoryActivityManager.killed);
        String result = ((TextView) screen.findViewById(R.id.text_hiboard_result_boost_result)).getText().toString();
        assertTrue(result, result.startsWith("200Mb") && result.contains(app.getString(R.string.hiboard_boost_freed)));
    }
}
