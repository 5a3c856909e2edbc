/*
 * Drives the web-game feature end to end on a phone-sized screen. StubServer serves the game list
 * and pages, tick stands in for a passing minute, and until polls the main looper. Games reach the
 * user three ways: the search screen's game card, the widgets panel's entry to the game center,
 * and a pushed notification. Robolectric's WebView loads nothing, so open and loaded feed the page
 * events by hand. Each path ends by finding the home-screen shortcut it made or the intent it
 * opened.
 */
package com.renrafen.module.h5game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.renrafen.launcher.BubbleTextView;
import com.renrafen.launcher.CellLayout;
import com.renrafen.launcher.Launcher;
import com.renrafen.launcher.ShortcutAndWidgetContainer;
import com.renrafen.launcher.lib.R;
import com.renrafen.launcher.timetick.TimeTickerIntentService;
import com.renrafen.module.search.ui.SearchActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.time.Instant;
import java.util.Scanner;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class H5GameTest {
    private Application app;
    private String server;
    /**
     * The default zone is saved because setUp replaces the JVM-wide default.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StubServer.start();
        // a zone where it is now noon, inside the hours games are pushed in
        long now = Instant.now().toEpochMilli();
        // The offset is noon minus the time of day in UTC. At 09:30 UTC it is 12 h − 9.5 h =
        // +2:30, and at 15:00 UTC it is −3 h, so local time is noon either way.
        TimeZone.setDefault(new SimpleTimeZone((int) (12 * 3600_000L - now % 86400_000L), "noon"));
    }

    @After
    public void tearDown() {
        // Restored after every test so no other test runs in the noon zone.
        TimeZone.setDefault(zone);
    }

    /**
     * Tries up to 500 times, each time advancing the main looper by 10 ms and sleeping 10 ms so
     * background threads can work. That gives at least 5 s of real time before it fails with an
     * AssertionError.
     */
    static void until(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("timed out");
    }

    /** A minute passes: the system's time tick and the services it starts. */
    public static void tick(Application app) {
        app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        shadowOf(Looper.getMainLooper()).idle();
        // Drains every service the tick started, in start order; only TimeTickerIntentService is
        // run, and the others are dropped.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            // the notification service hands its target on when it is not running yet
            Intent target = started.hasExtra("extra_target_intent") ? started.getParcelableExtra("extra_target_intent") : started;
            if (target.getComponent().getClassName().equals(TimeTickerIntentService.class.getName())) {
                // handleIntent runs the service's work synchronously here.
                Robolectric.buildIntentService(TimeTickerIntentService.class, target).create().handleIntent();
            }
        }
        // Idles again so that work the service posted to the main thread runs before tick returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void loadGames() throws Exception {
        tick(app);
        // Once pickGames returns any game, the first tick's fetch of the game list has landed.
        until(() -> !H5GameManager.pickGames(app, 1, false).isEmpty());
    }

    /**
     * Looks on every workspace page for a BubbleTextView whose text equals the label, and returns
     * null when none does.
     */
    static BubbleTextView findIcon(Launcher launcher, String label) {
        for (int page = 0; page < launcher.getWorkspace().getPageCount(); page++) {
            ShortcutAndWidgetContainer icons = ((CellLayout) launcher.getWorkspace().getPageView(page)).getShortcutsAndWidgets();
            for (int i = 0; i < icons.getChildCount(); i++) {
                if (icons.getChildAt(i) instanceof BubbleTextView && label.contentEquals(((BubbleTextView) icons.getChildAt(i)).getText())) {
                    return (BubbleTextView) icons.getChildAt(i);
                }
            }
        }
        return null;
    }

    /** Opens the game screen for the intent; the web engine reports the game center loaded. */
    private H5GameActivity open(Intent intent) {
        H5GameActivity activity = Robolectric.buildActivity(H5GameActivity.class, intent).setup().get();
        WebView web = activity.webContainer.getWebView();
        String center = server + "/play.example/";
        // The activity first loads the game center under the stub server, before any game page.
        assertEquals(center, shadowOf(web).getLastLoadedUrl());
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The client is told by hand that the center started and finished loading.
        client.onPageStarted(web, center, null);
        client.onPageFinished(web, center);
        return activity;
    }

    private void loaded(H5GameActivity activity) {
        WebView web = activity.webContainer.getWebView();
        // The web container stays transparent until progress reaches 100, then becomes opaque.
        assertEquals(0f, activity.webContainer.getAlpha(), 0f);
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(1f, activity.webContainer.getAlpha(), 0f);
    }

    @Test
    public void aGameOfTheSearchScreenOpensInTheGameScreenAndGetsAHomeScreenShortcut() throws Exception {
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        loadGames();
        launcher.getSearchBar().performClick();
        // The search bar's click starts the search screen, which is built from the very intent it
        // started.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        View games = search.findViewById(R.id.search_h5_game_card);
        assertEquals(View.VISIBLE, games.getVisibility());
        View item = games.findViewById(R.id.app_item_4);
        assertEquals(View.VISIBLE, item.getVisibility());
        String name = ((TextView) item.findViewById(R.id.text_search_game_name)).getText().toString();

        // Clicking a game starts the game screen with the game's detail URL as OPEN_URL, which
        // loads once the center is done.
        item.performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        H5GameActivity activity = open(intent);
        String game = intent.getStringExtra("OPEN_URL");
        assertTrue(game, game.startsWith(server + "/play.example/detail?id="));
        assertEquals(game, shadowOf(activity.webContainer.getWebView()).getLastLoadedUrl());
        loaded(activity);

        // The shortcut is added asynchronously after the game has loaded, so the test polls for an
        // icon with the game's name, and the shortcut must reopen the same URL.
        until(() -> findIcon(launcher, name) != null);
        findIcon(launcher, name).performClick();
        Intent shortcut = shadowOf(app).getNextStartedActivity();
        assertEquals(H5GameActivity.class.getName(), shortcut.getComponent().getClassName());
        assertEquals(game, shortcut.getStringExtra("OPEN_URL"));
    }

    @Test
    public void thePanelsGameItemOpensTheCenterWhereAGamesPageAddsItsShortcut() throws Exception {
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        loadGames();
        // the widgets panel's item starts the game screen by its component alone
        H5GameActivity activity = open(new Intent().setComponent(new ComponentName(app, H5GameActivity.class)));
        WebView web = activity.webContainer.getWebView();
        loaded(activity);

        // a link of the center leads to a game, whose page button hands its icon and name to the bridge
        String game = server + "/play.example/detail?id=88";
        // False means the WebView follows the game link itself.
        assertTrue(!shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, game));
        String page;
        try (InputStream in = new URL(game).openStream()) {
            // The \A delimiter makes next() return the whole page as one string.
            page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
        Matcher call = Pattern.compile("java_functions\\.send_info\\('(.*?)', '(.*?)'\\)").matcher(page);
        assertTrue(page, call.find());
        Object bridge = shadowOf(web).getJavascriptInterface("java_functions");
        // The bridge is reached by reflection because its class is not visible here; setAccessible
        // lets the call through.
        java.lang.reflect.Method sendInfo = bridge.getClass().getMethod("send_info", String.class, String.class);
        sendInfo.setAccessible(true);
        sendInfo.invoke(bridge, call.group(1), call.group(2));

        // The name the page sent becomes the shortcut label, and the shortcut keeps the detail URL
        // and its id, 88.
        until(() -> findIcon(launcher, "Fruit Ninja") != null);
        findIcon(launcher, "Fruit Ninja").performClick();
        Intent shortcut = shadowOf(app).getNextStartedActivity();
        assertEquals(game, shortcut.getStringExtra("OPEN_URL"));
        assertEquals("88", shortcut.getStringExtra("GAME_ID"));
    }

    @Test
    public void theTimeTickPushesAGameWhoseNotificationOpensIt() throws Exception {
        // a first start: no game list yet, the first tick fetches it and the next pushes a game
        H5GameManager.games.clear();
        // Both static game lists are emptied so the next tick must fetch the list anew, as on a
        // first start.
        H5GameManager.pendingGames.clear();
        loadGames();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The tick that loaded the list pushes nothing; the following one pushes a single game.
        assertEquals(0, H5GameManager.getPushCount(app));
        tick(app);
        until(() -> H5GameManager.getPushCount(app) == 1);
        // The push is the notification posted under id 9529. Its content intent carries the game
        // both as a GameInfo and as a GAME_ID string.
        Notification notification = shadowOf(notifications).getNotification(9529);
        Intent intent = shadowOf(notification.contentIntent).getSavedIntent();
        GameInfo game = intent.getParcelableExtra("GAME_INFO");
        // The title is the game name followed by the quick-game label in parentheses.
        assertEquals(game.getName() + " (" + app.getString(R.string.quick_game) + ")",
                notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(String.valueOf(game.getGameId()), intent.getStringExtra("GAME_ID"));

        H5GameActivity activity = open(intent);
        // Opened from the notification, the game screen loads that game's detail page.
        assertEquals(game.getDetailUrl(), shadowOf(activity.webContainer.getWebView()).getLastLoadedUrl());
        // the game is played: it is pushed no more
        for (GameInfo left : H5GameManager.pickGames(app, 100, true)) {
            assertTrue(left.getGameId() != game.getGameId());
        }
    }
}
