/*
 * Keeps the last fetched list and a page counter in the singleton. fetch either posts the cached
 * words at once or starts a worker thread that asks the server, parses the JSON and posts the
 * outcome. Every outcome goes through one main-looper Handler, and such a Handler runs posts in
 * order. So onFinish, posted last, runs after onResult or onError.
 */
package com.renrafen.module.search.hotword;

import android.os.Handler;
import android.os.Looper;

import com.renrafen.lib.net.ServerSetting;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the trending search words, each with the page it opens. Every fetch asks the next page of
 * words, so a refresh shows new ones; a callback that takes the cache gets the last words again when
 * there are some. Callbacks run on the main thread, onFinish last.
 */
public class HotWordManager {
    private static final String HOT_WORDS_URL = "https://hotword.example/hotwords";
    private static volatile HotWordManager instance;
    /**
     * Set only after a successful parse; a failed fetch leaves the earlier words in place.
     */
    private List<HotWord> lastWords;
    private int page;

    public static HotWordManager getInstance() {
        if (instance == null) {
            synchronized (HotWordManager.class) {
                if (instance == null) {
                    instance = new HotWordManager();
                }
            }
        }
        return instance;
    }

    public void fetch(final HotWordCallback callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        // Read once into a local, so the check and the posted runnable see the same list.
        final List<HotWord> cached = lastWords;
        // The cache branch does not advance page, so the next network fetch goes on from where the
        // last one stopped.
        if (callback.useCache && cached != null) {
            handler.post(() -> {
                // count larger than the cache gives the whole list; count 0 gives an empty one.
                callback.onResult(cached.subList(0, Math.min(callback.count, cached.size())));
                callback.onFinish();
            });
            return;
        }
        // Taken and advanced on the caller's thread before the request starts, so the first fetch
        // asks page 0, the next page 1, and a failed request still uses up its page.
        final int requestPage = page++;
        new Thread(() -> {
            HttpURLConnection connection = null;
            try {
                // With count 10, page 2 and an English locale, the query is
                // ?count=10&page=2&hl=en.
                String address = HOT_WORDS_URL + "?count=" + callback.count + "&page=" + requestPage
                        + "&hl=" + URLEncoder.encode(Locale.getDefault().getLanguage(), "UTF-8");
                connection = (HttpURLConnection) new URL(ServerSetting.url(address)).openConnection();
                final int code = connection.getResponseCode();
                // Any status but 200 reports that status as the code and leaves lastWords as it
                // was.
                if (code != HttpURLConnection.HTTP_OK) {
                    handler.post(() -> callback.onError(code, "http " + code));
                } else {
                    JSONArray array = new JSONObject(readText(connection.getInputStream())).getJSONArray("words");
                    final List<HotWord> words = new ArrayList<>();
                    // Stops at count even when the server sends more; a missing keyword or url
                    // becomes "" through optString.
                    for (int i = 0; i < array.length() && words.size() < callback.count; i++) {
                        JSONObject word = array.getJSONObject(i);
                        words.add(new HotWord(word.optString("keyword"), word.optString("url")));
                    }
                    lastWords = words;
                    handler.post(() -> callback.onResult(words));
                }
            } catch (final Exception e) {
                // Any exception, a JSON parse error included, is reported with code -1 and the
                // exception's text.
                handler.post(() -> callback.onError(-1, String.valueOf(e)));
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
                // Posted in finally, so onFinish follows the result or error on every path.
                handler.post(callback::onFinish);
            }
        }).start();
    }

    private static String readText(InputStream in) throws java.io.IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // Reads until read returns 0 or -1, then decodes all the bytes as UTF-8 at once, so a
            // multibyte character split across two buffers still decodes.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    public static class HotWord {
        public String keyword;
        public String url;

        public HotWord(String keyword, String url) {
            this.keyword = keyword;
            this.url = url;
        }
    }

    public abstract static class HotWordCallback {
        /**
         * Caps both the count asked of the server and the number of words kept.
         */
        final int count;
        final boolean useCache;

        public HotWordCallback(int count, boolean useCache) {
            this.count = count;
            this.useCache = useCache;
        }

        public abstract void onResult(List<HotWord> words);

        public abstract void onError(int code, String message);

        public abstract void onFinish();
    }
}
