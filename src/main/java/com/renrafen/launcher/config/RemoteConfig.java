/*
 * Wraps the Firebase Remote Config singleton, seeding its defaults at most once per process and
 * refetching at most every six hours. getConfig lazily applies defaults from an XML resource and
 * an embedded game-list JSON, but only when the version stored in private shared preferences is
 * missing or below the latest version; getValue reads strings through it. fetchIfExpired compares
 * the stored fetch time with now; on success it activates fetched values, stores the time, logs an
 * event and asks H5GameManager to fetch games, and on failure it logs whether a network was
 * present. The update version and the fetch time share one preferences file.
 */
package com.renrafen.launcher.config;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import com.renrafen.launcher.LauncherApplication;
import com.renrafen.launcher.ana.UmengStatistics;
import com.renrafen.launcher.lib.R;
import com.renrafen.lib.net.NetUtil;
import com.renrafen.module.h5game.H5GameManager;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.HashMap;
import java.util.Map;

public class RemoteConfig {

    /**
     * Set after the first version check in this process, whether or not defaults were applied, so
     * later getConfig calls skip the preference read.
     */
    private static boolean initialized = false;

    /**
     * All members are static; the private constructor keeps the class from being instantiated.
     */
    private RemoteConfig() {
    }

    /**
     * Returns the singleton on every call; the first call also runs the version check under the
     * class lock, and the flag is rechecked inside the lock so concurrent first callers seed
     * defaults only once.
     */
    public static FirebaseRemoteConfig getConfig() {
        FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        if (!initialized) {
            if (!initialized) {
                synchronized (RemoteConfig.class) {
                    if (!initialized) {
                        // Defaults are only (re)applied when the stored version is outdated.
                        if (needsUpdate()) {
                            // The XML resource defaults are set first and the map holding the game
                            // list is set second.
                            firebaseRemoteConfig.setDefaults(R.xml.firebase_remote_default);
                            Map<String, Object> defaults = new HashMap<>(1);
                            // The default is a JSON object whose game_list array holds entries
                            // with id, name, desc, url and icon_url, giving h5game_game_list a
                            // value before any fetch succeeds.
                            defaults.put("h5game_game_list", "{\"game_list\":[{\"id\":81,\"name\":\"Endless paper boat\",\"desc\":\"Drive your paper boat to see how far you can go?\",\"url\":\"https://play.example/detail?id=81\",\"icon_url\":\"https://cdn.example/2018062210164512066.png\"},{\"id\":86,\"name\":\"Chase Racing Cars\",\"desc\":\"Reasonable operation, together to catch up with the car to get high marks it!\",\"url\":\"https://play.example/detail?id=86\",\"icon_url\":\"https://cdn.example/2018070101415412984.jpg\"},{\"id\":95,\"name\":\"Free Kick\",\"desc\":\"Soccer is always our favorite sport, if you want to play soccer well, it's important to shoot accurately. This game will train you this skill. You will have three chances to shoot the aim, if you lose all of them, you need to restart. See how many points you can get!\",\"url\":\"https://play.example/detail?id=95\",\"icon_url\":\"https://cdn.example/2018070711532060574.png\"},{\"id\":94,\"name\":\"Car Rush\",\"desc\":\"Start the engine and drive through three words with three different tracks of increasing difficulty each. Avoid obstacles and complete all the laps before the time runs out!\",\"url\":\"https://play.example/detail?id=94\",\"icon_url\":\"https://cdn.example/2018070711214876000.jpg\"},{\"id\":93,\"name\":\"Cliff-Diving\",\"desc\":\"Do you like diving? In this game you can experience the diving by yourself. Enter the water and then you can collect a bunch of money and unlock all levels! It will be hard to control the character at first, but if you keep trying, you can do it! Have fun!\",\"url\":\"https://play.example/detail?id=93\",\"icon_url\":\"https://cdn.example/2018070116554652420.jpg\"},{\"id\":91,\"name\":\"Finger Driver\",\"desc\":\"Finger Driver is an interesting online car driving game, it's easy to drive your car, you just need to tap your screen and then you can control its direction. Don't tap too hard or too soft, make your car keep balance and drive further.\",\"url\":\"https://play.example/detail?id=91\",\"icon_url\":\"https://cdn.example/2018073109535096848.jpg\"},{\"id\":90,\"name\":\"Color Valley\",\"desc\":\"A super-addicting game where you have to tap the ball carefully to go through obstacles. To cross an obstacle your ball must have the same color! Be careful not to pass through the wrong color, or you\u2019ll have to start again.\",\"url\":\"https://play.example/detail?id=90\",\"icon_url\":\"https://cdn.example/2018070113594623756.png\"},{\"id\":89,\"name\":\"Glow Hockey\",\"desc\":\"Glow Hockey is a cool hockey game allow you and your friends play at the same time. You can choose to play with pc or play with another people. This game needs some skill, so pay attention to your opponent or you will lose.\",\"url\":\"https://play.example/detail?id=89\",\"icon_url\":\"https://cdn.example/2018070113401651888.png\"},{\"id\":88,\"name\":\"Fruit Ninja\",\"desc\":\"Fruit Ninja is an addicting arcade game about many delicious fruits. Your job in this game is slice as many fruits as you can and avoid bombs. You have limited time, so hurry up and try to get a high score! Have a good time!\",\"url\":\"https://play.example/detail?id=88\",\"icon_url\":\"https://cdn.example/2018070110043319456.png\"},{\"id\":87,\"name\":\"Geometry Dash\",\"desc\":\"Geometry Dash is an amazing cool fast-pace running game, if you like running game, don't miss this game. In this game you need to avoid tons of deadly obstacles, or you will start at the beginning. There are many challenges waiting for you, have a try!\",\"url\":\"https://play.example/detail?id=87\",\"icon_url\":\"https://cdn.example/2018070109570062048.jpg\"},{\"id\":92,\"name\":\"Spongebob-Restaurant\",\"desc\":\"Spongebob has his own restaurant now. Help him serve his hungry customers and earn money.\",\"url\":\"https://play.example/detail?id=92\",\"icon_url\":\"https://cdn.example/2018070115515060260.jpg\"},{\"id\":85,\"name\":\"Dino Steak\",\"desc\":\"Greedy little dinosaur,began to greedy model,however,greedy road is rugged,small dinosaurs used their own circle of bubble,eat all the food,all to eat steak,steak is big star,come quickly to help small blame a helping hand.\",\"url\":\"https://play.example/detail?id=85\",\"icon_url\":\"https://cdn.example/2018062910094443430.jpg\"},{\"id\":97,\"name\":\"Archery\",\"desc\":\"Archery is an interesting bow fighting game, you need to control your stick man to shoot your enemies using a bow.It's all depend on you how long he can survive, try to get as many score as you can. Have fun!\",\"url\":\"https://play.example/detail?id=97\",\"icon_url\":\"https://cdn.example/2018070712355936117.jpg\"},{\"id\":83,\"name\":\"Stickman Tour\",\"desc\":\"Start your stickman journey\",\"url\":\"https://play.example/detail?id=83\",\"icon_url\":\"https://cdn.example/2018062218290593612.png\"},{\"id\":82,\"name\":\"Pin ball\",\"desc\":\"Classic Pinball game. Use the arrow keys to control the game or drag and tap on the screen.\",\"url\":\"https://play.example/detail?id=82\",\"icon_url\":\"https://cdn.example/2018062214562398981.png\"},{\"id\":80,\"name\":\"Pebble Boy\",\"desc\":\"Hungry dragons have caged the birds of the realm. Join Pebble Boy, the Orc, to set them free.\",\"url\":\"https://play.example/detail?id=80\",\"icon_url\":\"https://cdn.example/2018071709095073401.png\"},{\"id\":79,\"name\":\"Save Your Pinky\",\"desc\":\"Aim the knife between your fingers in this game. No margin for error: inaccuracy causes pain.\",\"url\":\"https://play.example/detail?id=79\",\"icon_url\":\"https://cdn.example/2018071709091620342.png\"},{\"id\":78,\"name\":\"Juicy Dash\",\"desc\":\"Juicy, tasty, match-3 madness. Prove your skills and match as many fruits as possible.\",\"url\":\"https://play.example/detail?id=78\",\"icon_url\":\"https://cdn.example/201806110310147463.png\"},{\"id\":84,\"name\":\"Find the Penguiny\",\"desc\":\"Can you see properly?To find out, there is nothing better than taking a test!Try to reach the highest level! Leave it in the comments until you came ... and compare the level with others!\",\"url\":\"https://play.example/detail?id=84\",\"icon_url\":\"https://cdn.example/2018062909444490440.jpg\"},{\"id\":1,\"name\":\"2048\",\"desc\":\"Slide tiles in any direction in this mathematical puzzle game to make identical digits converge.\",\"url\":\"https://play.example/detail?id=1\",\"icon_url\":\"https://cdn.example/2018062210005969271.png\"}]}");
                            firebaseRemoteConfig.setDefaults(defaults);
                            // The stored number is 195 while getLatestVersion returns 115, so once
                            // this runs needsUpdate returns false on later launches until the
                            // stored value is cleared.
                            saveUpdateVersion();
                        }
                        initialized = true;
                    }
                }
            }
        }
        return firebaseRemoteConfig;
    }

    public static void fetchIfExpired() {
        // The window is 6 * 60 * 60 * 1000 = 21,600,000 ms; with no stored time the default 0
        // makes the difference far larger, so the first call fetches, while a fetch saved at time
        // T blocks new fetches until now exceeds T + 21,600,000.
        if (System.currentTimeMillis() - getLastFetchTime() <= 6 * 60 * 60 * 1000)
            return;
        // Uses the instance directly rather than getConfig, so a fetch does not itself trigger
        // default seeding.
        FirebaseRemoteConfig firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        firebaseRemoteConfig.fetch()
                .addOnCompleteListener(task -> {
                    if (task.isSuccessful()) {
                        // Fetched values take effect only after activation; the time is saved only
                        // on success, so a failed fetch is retried on the next call.
                        firebaseRemoteConfig.activateFetched();
                        saveFetchTime();
                        UmengStatistics.logEvent(LauncherApplication.getContext(), "dev_firebase_fatch_success");
                        // Game fetching is triggered only after a successful fetch has been
                        // activated.
                        H5GameManager.fetchGames();
                    } else {
                        // Failures are split by connectivity so the logged event tells a missing
                        // network apart from an error while a network was available.
                        if (!NetUtil.isNetworkAvailable(LauncherApplication.getContext())) {
                            UmengStatistics.logEvent(LauncherApplication.getContext(), "dev_firebase_fatch_error_not_network");
                        } else {
                            Map<String, String> params = new HashMap<>();
                            // Any exception while reading the network type records get_exception
                            // instead, so the event is still logged.
                            try {
                                params.put("net_status", NetUtil.getNetworkTypeName(LauncherApplication.getContext()));
                            } catch (Exception ex) {
                                params.put("net_status", "get_exception");
                            }
                            UmengStatistics.logEventWithParams(LauncherApplication.getContext(), "dev_firebase_fatch_error_had_network", params);
                        }
                    }
                });
    }

    /**
     * Goes through getConfig so the defaults check has run before the first read.
     */
    public static String getValue(String key) {
        return getConfig().getString(key);
    }

    private static boolean needsUpdate() {
        final int lastUpdate = getLastUpdateVersion();
        // A stored -1 means no version was ever saved and forces seeding; a stored 100 against
        // latest 115 also returns true, while 115 or more returns false.
        return lastUpdate == -1 || lastUpdate < getLatestVersion();
    }

    private static int getLatestVersion() {
        return 115;
    }

    /**
     * One private preferences file holds both the update-version key and the fetch-time key.
     */
    private static SharedPreferences getPrefs() {
        return LauncherApplication.getContext().getSharedPreferences("remote_config_update_versions",
                Context.MODE_PRIVATE);
    }

    private static SharedPreferences.Editor getEditor() {
        return getPrefs().edit();
    }

    private static int getLastUpdateVersion() {
        return getPrefs().getInt("key_last_update_version", -1);
    }

    @SuppressLint("ApplySharedPref")
    private static void saveUpdateVersion() {
        // commit writes synchronously, so the version is persisted before getConfig sets
        // initialized; the lint warning about commit is suppressed above.
        getEditor().putInt("key_last_update_version", 195)
                .commit();
    }

    private static long getLastFetchTime() {
        // Returns 0 when no fetch has succeeded yet, which makes fetchIfExpired treat the config
        // as expired.
        return getPrefs().getLong("key_fetch_time", 0);
    }

    private static void saveFetchTime() {
        // apply writes in the background, unlike the commit in saveUpdateVersion, so the fetch
        // time may reach disk after the listener returns.
        getEditor().putLong("key_fetch_time", System.currentTimeMillis())
                .apply();
    }
}
