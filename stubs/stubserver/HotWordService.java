/*
 * Stands in for the hot-word (trending searches) server that HotWordManager asks, which can't be had here.
 * Answers {"words":[{"keyword":..., "url":...}]}: `count` phrases of the word list (search_words.txt) from
 * page `page` on, wrapping round, each with the address of its search result page.
 */
package stubserver;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class HotWordService implements StubServer.Handler {

    @Override
    public StubServer.Response handle(StubServer.Request request) throws IOException {
        String[] phrases = new String(StubServer.resource(HotWordService.class, "search_words.txt"), StandardCharsets.UTF_8).trim().split("\n");
        int count = number(request.param("count"), 6);
        int page = number(request.param("page"), 0);
        JSONArray words = new JSONArray();
        try {
            for (int i = 0; i < count; i++) {
                String phrase = phrases[(page * count + i) % phrases.length].trim();
                words.put(new JSONObject().put("keyword", phrase)
                        .put("url", "https://www.google.com/search?q=" + URLEncoder.encode(phrase, "UTF-8")));
            }
            return StubServer.Response.json(new JSONObject().put("words", words).toString());
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static int number(String value, int fallback) {
        try {
            return value == null ? fallback : Math.max(0, Integer.parseInt(value));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
