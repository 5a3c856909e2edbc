/*
 * Loads a list of browser games from remote config, keeps it in memory, and picks random games for
 * in-app use or for push notifications. fetchGames parses the config on a background thread and
 * hands the result to setGames, which replaces the full list and, through storeGames, a second
 * list with used ids removed. pickGames and pushRandomGame work on copies of these lists taken
 * under the class lock. PushStorage keeps used ids and the time and count of pushes in
 * SharedPreferences. showNotification downloads the icon on a new thread, posts the notification
 * and then records the push.
 */
package com.renrafen.module.h5game;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.renrafen.launcher.LauncherApplication;
import com.renrafen.launcher.config.RemoteConfig;
import com.renrafen.launcher.event.AnalyticsEvents;
import com.renrafen.launcher.lib.R;
import com.renrafen.lib.flow.impl.channel.util.PushLibUtils;
import com.renrafen.lib.net.HttpManager;
import com.renrafen.lib.net.ServerSetting;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.braronor.lib.notification.ChannelHelper;
import com.braronor.lib.notification.NotificationWrapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class H5GameManager {

    /**
     * Read once when the class loads, then refreshed on each fetchGames run.
     */
    static String baseUrl;
    /**
     * Full parsed list, while pendingGames is the same list minus used ids; both change only
     * inside the synchronized static methods, so they share the class lock that pickGames takes to
     * copy them.
     */
    static final List<GameInfo> games = new ArrayList<>();
    static final List<GameInfo> pendingGames = new LinkedList<>();

    static {
        baseUrl = ServerSetting.url(RemoteConfig.getConfig().getString("h5game_base_url"));
    }

    public static void fetchGames() {

        // Runs off the calling thread; any JSONException, including one from a single entry that
        // isn't an object, skips setGames, so the previous lists stay as they were.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            FirebaseRemoteConfig config = RemoteConfig.getConfig();
            baseUrl = ServerSetting.url(config.getString("h5game_base_url"));
            String json = config.getString("h5game_game_list");

            try {
                // An empty or non-JSON config string throws here, as does a missing "game_list"
                // array.
                JSONArray array = new JSONObject(json).getJSONArray("game_list");
                List<GameInfo> new_game = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    GameInfo game = parseGame(array.getJSONObject(i));
                    if (game != null) {
                        new_game.add(game);
                    }
                }
                setGames(new_game);

            } catch (JSONException ignored) {

            }
        });
    }

    /**
     * Missing fields become 0 or an empty string through optInt and optString; any exception while
     * building the game yields null, which fetchGames drops.
     */
    private static GameInfo parseGame(JSONObject json) {
        try {
            return new GameInfo(
                    json.optInt("id")
                    , json.optString("icon_url")
                    , json.optString("name")
                    , json.optString("desc")
            );
        } catch (Exception e) {

        }
        return null;
    }

    /**
     * Because this is synchronized on the class, a pickGames copy sees either the whole old list
     * or the whole new one; storeGames filters its list in place, so it gets its own copy rather
     * than the caller's list.
     */
    private synchronized static void setGames(List<GameInfo> games_new) {
        games.clear();
        games.addAll(games_new);
        storeGames(LauncherApplication.getContext(), new ArrayList<>(games_new));
    }

    /**
     * Called from setGames while it holds the same class lock, which Java lets the thread take
     * again; used ids are filtered out before the list becomes pendingGames.
     */
    private synchronized static void storeGames(Context context, List<GameInfo> games_new) {
        removeUsed(context, games_new);
        pendingGames.clear();
        pendingGames.addAll(games_new);
    }

    /**
     * Returns up to num entries in random order, none picked twice, drawn from a private copy so
     * the shared lists never change. Example: 3 candidates and num 5 gives all 3 in random order,
     * while 0 candidates gives an empty list. With deep_delete the pendingGames copy is filtered
     * again, since ids may have been marked used after the last fetch.
     */
    public static List<GameInfo> pickGames(Context context, int num, boolean deep_delete) {

        if (num <= 0) {
            throw new IllegalArgumentException("count must > 0");
        }

        // Either pick from the not-yet-used games (filtered again) or from the full list
        List<GameInfo> games_new;
        if (deep_delete) {
            synchronized (H5GameManager.class) {
                games_new = new LinkedList<>(pendingGames);
            }
            // Runs outside the lock on the private copy, so the SharedPreferences read for each
            // game doesn't hold the class lock.
            removeUsed(context, games_new);
        } else {
            synchronized (H5GameManager.class) {
                games_new = new LinkedList<>(games);
            }
        }


        List<GameInfo> pick = new ArrayList<>();

        Random random = new Random();

        for (int i = 0; i < num; i++) {
            int size = games_new.size();
            if (size == 0) {
                break;
            }
            // nextInt(size) gives 0 to size-1, and removing the picked entry shrinks the copy so
            // the next draw can't repeat it.
            int index = random.nextInt(size);
            if (index < games_new.size()) {
                pick.add(games_new.remove(index));
            }
        }

        return pick;
    }

    /**
     * Removes null entries and games whose id PushStorage records as used, in place through the
     * iterator, so the list must support Iterator.remove.
     */
    private static void removeUsed(Context context, List<GameInfo> games_get) {
        Iterator<GameInfo> iterator = games_get.iterator();
        while (iterator.hasNext()) {
            GameInfo gameInfo = iterator.next();
            if (gameInfo == null) {
                iterator.remove();
                continue;
            }
            if (PushStorage.isUsed(context, gameInfo.gameId)) {
                iterator.remove();
            }
        }
    }


    /**
     * Keeps push state in a private SharedPreferences file: the used game ids, the time of the
     * last push and the number of pushes.
     */
    static class PushStorage {
        static SharedPreferences prefs(Context context) {
            return context.getSharedPreferences("amber_h5game", Context.MODE_PRIVATE);
        }


        // Used game ids are kept as a comma-separated string
        static String getUsedIds(Context context) {
            return prefs(context).getString("USED_ID_SET", "");
        }

        /**
         * Appends a comma and the id to the stored string, so marking 3 then 7 stores ",3,7";
         * marking an id again adds a second copy, which isUsed still treats as a match.
         */
        static void markUsed(Context context, int id) {
            String ids = getUsedIds(context);
            prefs(context).edit()
                    .putString("USED_ID_SET", ids + "," + id)
                    .apply();
        }

        /**
         * Splits on commas and compares whole strings: with ",3,7" stored the parts are "", "3"
         * and "7", so 7 counts as used and 37 does not; with nothing stored no id is used.
         */
        static boolean isUsed(Context context, int id) {
            String[] ids = getUsedIds(context).split(",");

            boolean used = false;
            String match = String.valueOf(id);

            for (String s : ids) {
                if (TextUtils.equals(s, match)) {
                    used = true;
                    break;
                }
            }

            return used;
        }

        /**
         * Milliseconds since the epoch of the last recordPush, or 0 when no push has been
         * recorded.
         */
        static long readPushTime(Context context) {
            return prefs(context).getLong("PUSH_TIME", 0);
        }

        /**
         * Called after each notification is shown; the time and the count go out in two separate
         * apply() writes.
         */
        static void recordPush(Context context) {
            prefs(context).edit().putLong("PUSH_TIME", System.currentTimeMillis()).apply();

            incrementPushCount(context);
        }


        static int readPushCount(Context context) {
            return prefs(context).getInt("PUSH_COUNT", 0);
        }

        static void incrementPushCount(Context context) {
            int count = readPushCount(context);
            prefs(context).edit().putInt("PUSH_COUNT", count + 1).apply();
        }

    }
    public static void openGame(Context context, GameInfo info, String from) {
        H5GameActivity.launch(context, info, from);
    }

    /**
     * A null game posts nothing; the channel is set up before each post so the notification has
     * its channel to go to.
     */
    public static void showNotification(Context context, GameInfo gameInfo) {
        if (gameInfo == null) {
            return;
        }
        createChannel(context);
        postNotification(context, gameInfo);
    }

    private static final String NOTI_CHANNEL_ID = "h5_games";

    private static void createChannel(Context context) {
        new ChannelHelper.Builder()
                .setChannelId(NOTI_CHANNEL_ID)
                .setName(context.getString(R.string.h5_game_ntf_channel_name))
                .setImportance(ChannelHelper.importanceMax)
                .setDescription(context.getString(R.string.h5_game_ntf_channel_des)).build().createChannel(context);
    }

    /**
     * The icon download runs on a new thread, and only the application context is captured, so the
     * thread holds no reference to a passed-in activity.
     */
    private static void postNotification(Context context, final GameInfo gameInfo) {
        final Context app = context.getApplicationContext();
        new Thread(() -> {
            InputStream stream = HttpManager.getInstance(app).getStream(app, gameInfo.iconUrl, null);
            Bitmap large_icon;

            Bitmap bitmap;
            try {
                bitmap = BitmapFactory.decodeStream(stream);
            } finally {
                if (stream != null) {
                    try {
                        stream.close();
                    } catch (IOException ignored) {
                    }
                }
            }
            // A decoded icon gets rounded corners; otherwise the bundled game drawable's bitmap is
            // used, which the cast requires to be a BitmapDrawable.
            if (bitmap != null) {
                large_icon = PushLibUtils.getRoundedCornerBitmap(bitmap, 40);
            } else {
                BitmapDrawable drawable = (BitmapDrawable) ContextCompat.getDrawable(app, R.drawable.ic_game);
                large_icon = drawable.getBitmap();
            }

            Intent intent = new Intent(app, H5GameActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("OPEN_URL", gameInfo.detailUrl);
            intent.putExtra("FROM", "notification");
            intent.putExtra("GAME_INFO", gameInfo);
            intent.putExtra("GAME_ID", String.valueOf(gameInfo.gameId));

            // The same constant is both the request code and the notification id, so with
            // FLAG_UPDATE_CURRENT each new push updates the existing PendingIntent's extras and
            // replaces the previous game notification instead of adding another.
            PendingIntent pendingIntent = PendingIntent.getActivity(app, 9529, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            NotificationWrapper.Builder builder = new NotificationWrapper.Builder(app)
                    .setAutoCancel(true)
                    .setContentTitle(gameInfo.name + " (" + app.getString(R.string.quick_game) + ")")
                    .setContentText(gameInfo.extraInfo)
                    .setLargeIcon(large_icon)
                    .setSmallIcon(R.drawable.ic_app)
                    .setChannelId(NOTI_CHANNEL_ID)
                    .setContentIntent(pendingIntent);
            NotificationWrapper wrapper = builder.build();
            wrapper.show(9529);

            Map<String, String> params = new HashMap<>();
            params.put("game_id", String.valueOf(gameInfo.gameId));
            AnalyticsEvents.logEvent("h5game_noti_show", params);

            PushStorage.recordPush(app);
        }).start();
    }

    /**
     * Posts one game from the filtered pending list, and posts nothing when every game has been
     * used or none were fetched.
     */
    public static void pushRandomGame(Context context) {
        List<GameInfo> list = pickGames(context, 1, true);
        if (list == null || list.size() == 0) {
            return;
        }
        H5GameManager.showNotification(context, list.get(0));
    }

    public static long getPushTime(Context context) {
        return PushStorage.readPushTime(context);
    }

    public static int getPushCount(Context context) {
        return PushStorage.readPushCount(context);
    }

}
