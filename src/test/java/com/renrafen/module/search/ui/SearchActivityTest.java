/*
 * Runs the home screen's search bar and the search screen end to end, with an in-memory contacts
 * and SMS provider, installed shadow apps and the stub server. Each test opens the screen through
 * the bar, so the bar's hint and its extras travel in the start intent. It then types or clicks
 * and waits with until(), which alternates main-looper idling with real sleeps so background loads
 * can finish. Checks cover the cards shown, the intents started for apps, contacts, messages, web
 * results and hot words, the search history, the engine chosen in settings, and the keyboard guide
 * dialog.
 */
package com.renrafen.module.search.ui;

import static com.renrafen.launcher.LauncherTest.installApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.renrafen.launcher.Launcher;
import com.renrafen.launcher.lib.R;
import com.renrafen.launcher.config.LauncherSettings;
import com.renrafen.launcher.dialog.KeyboardGuideDialog;
import com.renrafen.launcher.prefs.LauncherPrefs;
import com.renrafen.launcher.settings.SearchSettingsActivity;
import com.renrafen.launcher.skin.SkinLoader;
import com.renrafen.launcher.view.GlobalSearchBarView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import stubserver.StubServer;
import stubserver.SuggestService;

/**
 * A fixed screen size and density, so the cards lay out their rows and texts() finds them as
 * children.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class SearchActivityTest {
    /**
     * The app that the typed "ma" is expected to find and launch.
     */
    private static final ComponentName MAPS = new ComponentName("com.example.maps", "com.example.maps.Main");
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        StubServer.start();
    }

    /**
     * Advances the main looper by 10 ms of simulated time, then checks the condition, up to 500
     * rounds; the real sleep between rounds gives background threads time to post their results.
     */
    static void until(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        // Reached only if the condition never held, so a test fails instead of asserting on a
        // half-loaded screen.
        throw new AssertionError("timed out");
    }

    /** The phone's contacts and messages: one table each, which the queries run on. */
    static class DeviceStore extends ContentProvider {
        /**
         * An in-memory SQLite database (create(null)), so the rows live only as long as this
         * provider object.
         */
        final SQLiteDatabase db = SQLiteDatabase.create(null);

        /**
         * Columns and rows are raw SQL fragments: each row string must list a value for every
         * column, in order, with text already quoted.
         */
        DeviceStore(String columns, String... rows) {
            db.execSQL("create table t (" + columns + ")");
            for (String row : rows) {
                db.execSQL("insert into t values (" + row + ")");
            }
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The URI is ignored, so every path under the registered authority queries the same
            // table t; selection and sort come from the caller unchanged.
            return db.query("t", projection, selection, args, null, null, sortOrder);
        }

        @Override
        public String getType(Uri uri) {
            // Writes and type lookups are not supported: they return null or 0 and change nothing.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Collects one text view's text from each row currently attached to the list, so rows not laid
     * out are not counted.
     */
    private static List<String> texts(View card, int recyclerId, int textId) {
        RecyclerView list = card.findViewById(recyclerId);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(((TextView) list.getChildAt(i).findViewById(textId)).getText().toString());
        }
        return texts;
    }

    /** Opens the search screen as the home screen's search bar does. */
    private ActivityController<SearchActivity> openFromTheSearchBar() throws Exception {
        // The launcher is fully set up, which starts the bar loading its hint from the server.
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        GlobalSearchBarView bar = (GlobalSearchBarView) launcher.getSearchBar();
        // The hint arrives asynchronously; reading the text before it lands would compare against
        // an empty view.
        until(() -> bar.getSearchHint() != null);
        String hint = ((TextView) bar.findViewById(R.id.global_search_text)).getText().toString();
        assertEquals(bar.getSearchHint().keyword, hint);
        // The click does not open the screen directly; it records a start request that is taken
        // from the shadow application next.
        launcher.getSearchBar().performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), intent.getComponent().getClassName());
        // The bar passes its visible hint on as an extra, which the search screen later searches
        // when nothing is typed.
        assertEquals(hint, intent.getStringExtra("extra_hint_text"));
        return Robolectric.buildActivity(SearchActivity.class, intent).setup();
    }

    @Test
    public void theSearchBarOpensTheSearchScreenWhereTypingShowsTheCardsAndSearchOpensTheBrowser() throws Exception {
        // "Maps" matches "ma" and "Notes" does not, so only one app row is expected.
        installApp(app, MAPS, "Maps");
        installApp(app, new ComponentName("com.example.notes", "com.example.notes.Main"), "Notes");
        // Mime types are stored as quoted SQL literals, ready to be dropped into the row strings.
        String name = "'vnd.android.cursor.item/name'", phone = "'vnd.android.cursor.item/phone_v2'";
        // Two contacts, each with a name row and a phone row sharing a contact_id; data1 holds the
        // name or the number.
        ShadowContentResolver.registerProviderInternal("com.android.contacts", new DeviceStore(
                "_id, contact_id, mimetype, display_name, photo_uri, photo_thumb_uri, lookup, data1, data2, data3, data4, data5, data6, data7, data8, data9, data15",
                "1, 1, " + name + ", 'Mark Adams', null, null, 'k1', 'Mark Adams', 'Mark', 'Adams', null, null, null, null, null, null, null",
                "2, 1, " + phone + ", 'Mark Adams', null, null, 'k1', '5550100', 2, null, null, null, null, null, null, null, null",
                "3, 2, " + name + ", 'Bob Stone', null, null, 'k2', 'Bob Stone', 'Bob', 'Stone', null, null, null, null, null, null, null",
                "4, 2, " + phone + ", 'Bob Stone', null, null, 'k2', '5550199', 2, null, null, null, null, null, null, null, null"));
        // One message from each contact's number; only the first body contains "ma", inside
        // "market".
        ShadowContentResolver.registerProviderInternal("sms", new DeviceStore(
                "_id, thread_id, address, person, body, date, protocol, read, status, type, service_center",
                "1, 1, '5550100', null, 'See you at the market at noon', 1, 0, 1, 0, 1, null",
                "2, 2, '5550199', null, 'Running late', 2, 0, 1, 0, 1, null"));

        // The permissions are not granted yet, so typing below triggers the permission request.
        ActivityController<SearchActivity> controller = openFromTheSearchBar();
        SearchActivity search = controller.get();
        // the screen's own hot words come first (a later answer would show them over the results)
        until(() -> search.hotWordsCard.getVisibility() == View.VISIBLE);
        ((EditText) search.findViewById(R.id.edit_search_bar_view)).setText("ma");
        // Runs the text watcher's work so the permission request is made before it is read.
        shadowOf(Looper.getMainLooper()).idle();

        // contacts and messages are asked for first
        ShadowActivity.PermissionsRequest request = shadowOf(search).getLastRequestedPermission();
        // Both permissions are asked in one request, SMS first.
        assertEquals(Arrays.asList(Manifest.permission.READ_SMS, Manifest.permission.READ_CONTACTS), Arrays.asList(request.requestedPermissions));
        // Granting in the shadow before delivering the result lets the screen's later permission
        // checks pass when it queries the providers.
        shadowOf(app).grantPermissions(request.requestedPermissions);
        search.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        // The four cards fill in at different times, so the wait covers all of them before any of
        // them is read.
        until(() -> search.netResultCard.getVisibility() == View.VISIBLE && search.messagesCard.getVisibility() == View.VISIBLE
                && search.contactsCard.getVisibility() == View.VISIBLE && search.recentAppsCard.getVisibility() == View.VISIBLE);
        assertEquals(Collections.singletonList("Maps"), texts(search.recentAppsCard, R.id.rv_search_apps, R.id.text_search_recent_apps_name));
        assertEquals(Collections.singletonList("Mark Adams"), texts(search.contactsCard, R.id.rv_search_contacts, R.id.text_search_contacts_item_name));
        // The message row shows the sender's contact name, looked up from address 5550100, not the
        // number.
        assertEquals(Collections.singletonList("Mark Adams"), texts(search.messagesCard, R.id.rv_search_messages, R.id.text_search_messages_item_name));
        // The web card keeps at most three suggestions, in the server's order.
        assertEquals(Arrays.asList("maps and directions", "stock market today", "how to make pancakes"),
                texts(search.netResultCard, R.id.rv_search_net, R.id.text_search_net_text));
        // Once results show, the hot words card is hidden.
        assertEquals(View.GONE, search.hotWordsCard.getVisibility());

        ((RecyclerView) search.findViewById(R.id.rv_search_apps)).getChildAt(0).performClick();
        assertEquals(MAPS, shadowOf(app).getNextStartedActivity().getComponent());
        ((RecyclerView) search.findViewById(R.id.rv_search_contacts)).getChildAt(0).findViewById(R.id.img_search_contacts_sms).performClick();
        // The SMS icon in a contact row opens a compose intent to that contact's number.
        assertEquals("smsto:5550100", shadowOf(app).getNextStartedActivity().getDataString());
        ((RecyclerView) search.findViewById(R.id.rv_search_messages)).getChildAt(0).performClick();
        // Tapping a message row opens a dialog rather than starting an activity; its call button
        // places the call.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_message_dialog_call).performClick();
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:5550100", call.getDataString());

        search.findViewById(R.id.search_bar_action_btn).performClick();
        Intent browser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        // With text typed, the action button opens the current engine's page for that text, the
        // default engine here.
        assertEquals("https://www.google.com/search?q=ma", browser.getDataString());
        // The submitted text is saved to the search history.
        assertEquals(Collections.singletonList("ma"), LauncherPrefs.getSearchHistory(app));

        // Back from the browser, then back clears the text: history and hot words come back
        controller.pause().stop().restart().start().resume();
        // The text is cleared, which brings back the empty-text cards.
        search.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, search.historyWordsCard.getVisibility());
        // The first tag of the history cloud holds the only search made.
        assertEquals("ma", ((TextView) ((ViewGroup) search.findViewById(R.id.search_history_tag_view)).getChildAt(0)).getText().toString());
        assertEquals(View.VISIBLE, search.hotWordsCard.getVisibility());
        // The web card hides again once there is no text.
        assertEquals(View.GONE, search.netResultCard.getVisibility());
    }

    @Test
    public void anAppInstalledWhileTheScreenIsOpenIsFoundByTheNextSearch() throws Exception {
        installApp(app, MAPS, "Maps");
        // Granted before the screen opens, so no permission request interrupts the search.
        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS, Manifest.permission.READ_CONTACTS);
        SearchActivity search = openFromTheSearchBar().get();
        EditText input = search.findViewById(R.id.edit_search_bar_view);
        input.setText("ma");
        // Only the apps card is awaited; the other cards do not matter to this test.
        until(() -> search.recentAppsCard.getVisibility() == View.VISIBLE);
        assertEquals(Collections.singletonList("Maps"), texts(search.recentAppsCard, R.id.rv_search_apps, R.id.text_search_recent_apps_name));

        installApp(app, new ComponentName("com.example.mail", "com.example.mail.Main"), "Mail");
        // The added app is only picked up after this broadcast has been delivered.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.mail")));
        // the next search after the broadcast reads the apps again
        for (int attempt = 0; attempt < 20 && !texts(search.recentAppsCard, R.id.rv_search_apps, R.id.text_search_recent_apps_name).contains("Mail"); attempt++) {
            // Retyping the same text starts a new search, and it is that search which reads the
            // app list again.
            input.setText("ma");
            // The app list reload runs off the main thread, so real time has to pass as well as
            // looper time.
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // The loop stops early once "Mail" shows; this assertion fails if 20 rounds pass without
        // it.
        assertTrue(texts(search.recentAppsCard, R.id.rv_search_apps, R.id.text_search_recent_apps_name).contains("Mail"));
    }

    @Test
    public void theSettingsScreenSwitchesTheEngineAndDeniedContactsLeaveTheWebSuggestions() throws Exception {
        List<String> asked = new ArrayList<>();
        // Replaces the Bing suggestion host's handler for this test, recording each request's qry
        // parameter before answering in the Bing format.
        StubServer.handle("cn.bing.com", request -> {
            asked.add("bing " + request.param("qry"));
            return new SuggestService(SuggestService.Format.BING).handle(request);
        });
        ActivityController<SearchActivity> controller = openFromTheSearchBar();
        SearchActivity search = controller.get();
        // The bar icon opens the search settings, as an activity started from this screen.
        search.findViewById(R.id.search_bar_icon).performClick();
        SearchSettingsActivity settings = Robolectric.buildActivity(SearchSettingsActivity.class,
                shadowOf(app).getNextStartedActivity()).setup().get();
        ViewGroup engines = settings.findViewById(R.id.ll_search_setting_engine_group);
        // The engine rows are in list order, so child 2 is the third engine, whose suggestions
        // come from the Bing host.
        engines.getChildAt(2).findViewById(R.id.ll_setting_item_click).performClick();
        // The search screen picks up the new engine on resume, so the pause and resume must come
        // before typing.
        controller.pause().resume();

        ((EditText) search.findViewById(R.id.edit_search_bar_view)).setText("foot");
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(search).getLastRequestedPermission();
        // Both permissions are denied through the same request code the screen used.
        search.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // asked never to be asked again: the offer to open the settings is turned down
        ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
        until(() -> search.netResultCard.getVisibility() == View.VISIBLE);
        assertEquals(Arrays.asList("football scores", "football transfer news"),
                texts(search.netResultCard, R.id.rv_search_net, R.id.text_search_net_text));
        // Only Bing was asked, once, with the typed text, so the earlier default engine is no
        // longer used.
        assertEquals(Collections.singletonList("bing foot"), asked);
        // With the permissions denied, the contacts and messages cards stay hidden while the web
        // card still shows.
        assertEquals(View.GONE, search.contactsCard.getVisibility());
        assertEquals(View.GONE, search.messagesCard.getVisibility());

        ((RecyclerView) search.findViewById(R.id.rv_search_net)).getChildAt(1).performClick();
        // A tapped suggestion is searched on the chosen engine's own page, not the suggestion
        // host's.
        assertEquals("http://www.bing.com/search?q=football+transfer+news", shadowOf(app).getNextStartedActivity().getDataString());
    }

    /**
     * Collects the texts of the hot-word tags, one child view per tag.
     */
    private static List<String> tags(View card) {
        ViewGroup tags = card.findViewById(R.id.search_hot_tag_view);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < tags.getChildCount(); i++) {
            texts.add(((TextView) tags.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    @Test
    public void hotWordsShowRefreshAndOpenTheirPagesAndTheBarsHintIsSearchedAsItIs() throws Exception {
        ActivityController<SearchActivity> controller = openFromTheSearchBar();
        SearchActivity search = controller.get();
        // Waits for a full set of six tags, since the card can show before its words are in.
        until(() -> tags(search.hotWordsCard).size() == 6);
        assertEquals(View.VISIBLE, search.hotWordsCard.getVisibility());
        // Kept so the refresh can be seen to replace it with a different set.
        List<String> first = tags(search.hotWordsCard);
        search.findViewById(R.id.img_search_hot_refresh).performClick();
        // The refresh must bring a new set of six, not fewer and not the same.
        until(() -> tags(search.hotWordsCard).size() == 6 && !tags(search.hotWordsCard).equals(first));

        ViewGroup cloud = search.findViewById(R.id.search_hot_tag_view);
        // A tag opens the default engine's page for its text, UTF-8 encoded as URLEncoder does.
        String word = ((TextView) cloud.getChildAt(2)).getText().toString();
        cloud.getChildAt(2).performClick();
        assertEquals("https://www.google.com/search?q=" + URLEncoder.encode(word, "UTF-8"), shadowOf(app).getNextStartedActivity().getDataString());

        // nothing typed: the search button searches the bar's hint, with its own page
        Intent opened = controller.getIntent();
        // The input is empty here, so the button searches the hint that the bar passed in.
        search.findViewById(R.id.search_bar_action_btn).performClick();
        // The hint carries its own URL, which is opened as given rather than built from the
        // engine.
        assertEquals(opened.getStringExtra("extra_hint_url"), shadowOf(app).getNextStartedActivity().getDataString());
        // The hint searched last comes first, then the hot word searched before it: the history is
        // newest first.
        assertEquals(Arrays.asList(opened.getStringExtra("extra_hint_text"), word), LauncherPrefs.getSearchHistory(app));
    }

    @Test
    public void withAKeyboardSkinInTheThemeASearchShowsTheKeyboardGuideOnce() throws Exception {
        // the user applies a theme that has a keyboard skin; the skin loader reads it at the next start
        SkinLoader.getInstance(app).setNewSkin("default:" + com.renrafen.matrix.keyboardtheme.Skin.class.getPackage().getName());
        // Clears the loader singleton so the next getInstance builds a new loader that reads the
        // skin just saved.
        ReflectionHelpers.setStaticField(SkinLoader.class, "mInstance", null);
        // Granted up front so no permission prompt is counted among the shown dialogs.
        shadowOf(app).grantPermissions(Manifest.permission.READ_SMS, Manifest.permission.READ_CONTACTS);
        ActivityController<SearchActivity> controller = openFromTheSearchBar();
        SearchActivity search = controller.get();
        // Two searches, each followed by a return to the screen; the guide may only appear after
        // the first.
        for (int i = 0; i < 2; i++) {
            ((EditText) search.findViewById(R.id.edit_search_bar_view)).setText("weather " + i);
            search.findViewById(R.id.search_bar_action_btn).performClick();
            // The full lifecycle round trip and the window focus copy a return from the browser,
            // which is when the guide is offered.
            controller.pause().stop().restart().start().resume().windowFocusChanged(true);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        // Only one dialog was shown across both rounds.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(guide instanceof KeyboardGuideDialog && guide.isShowing());

        // The try button stores the theme's keyboard skin in the skin provider and sends the user
        // to the keyboard's store page.
        guide.findViewById(R.id.sgb_action_try_keyboard).performClick();
        try (Cursor cursor = app.getContentResolver().query(
                Uri.parse("content://" + LauncherSettings.skinAuthority + "/keyboard"), null, null, null, null)) {
            // The provider's keyboard row must exist and carry the skin's theme id.
            assertTrue(cursor.moveToFirst());
            assertEquals(com.renrafen.matrix.keyboardtheme.Skin.KEYBOARD_THEME, cursor.getString(cursor.getColumnIndex("theme_unique")));
        }
        assertTrue(shadowOf(app).getNextStartedActivity().getDataString().startsWith("market://details?id=com.melon.android.keyboard"));
    }
}
