/*
 * Stands in for the web search suggestion servers the suggestion engines ask (Google, Yahoo, Bing, Yandex),
 * which can't be had here. Each instance answers in the format one engine parses, with the phrases of a small
 * word list (search_words.txt) that have a word starting with the typed text, best matches (phrase prefix)
 * first, at most ten.
 */
package stubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SuggestService implements StubServer.Handler {
    public enum Format { GOOGLE, YAHOO, BING, YANDEX }

    private final Format format;

    public SuggestService(Format format) {
        this.format = format;
    }

    @Override
    public StubServer.Response handle(StubServer.Request request) throws IOException {
        String query;
        switch (format) {
            case GOOGLE: query = request.param("q"); break;
            case YAHOO: query = request.param("command"); break;
            case BING: query = request.param("qry"); break;
            default: query = request.param("part"); break;
        }
        query = query == null ? "" : query;
        List<String> words = suggest(query);
        try {
            switch (format) {
                case GOOGLE: {
                    // [query, [[suggestion with the completion in <b>, 0, [512]], ...], {}]
                    JSONArray list = new JSONArray();
                    for (String word : words) {
                        // Only the part after the typed text goes in <b>. A phrase found through a
                        // later word, such as "weather today" for "tod", fails the startsWith
                        // check and is sent without highlighting.
                        String completion = word.substring(Math.min(query.length(), word.length()));
                        String text = word.toLowerCase(Locale.US).startsWith(query.toLowerCase(Locale.US))
                                ? word.substring(0, query.length()) + "<b>" + completion + "</b>" : word;
                        list.put(new JSONArray().put(text.replace("&", "&amp;")).put(0).put(new JSONArray().put(512)));
                    }
                    return StubServer.Response.json(new JSONArray().put(query).put(list).put(new JSONObject()).toString());
                }
                case YAHOO: {
                    JSONArray list = new JSONArray();
                    for (String word : words) {
                        list.put(new JSONObject().put("k", word).put("m", 0));
                    }
                    return StubServer.Response.json(new JSONObject().put("q", query).put("r", list).toString());
                }
                case BING: {
                    StringBuilder html = new StringBuilder("<ul class=\"sa_drw\">");
                    for (String word : words) {
                        html.append("<li class=\"sa_sg\" query=\"").append(word).append("\"><span>").append(word).append("</span></li>");
                    }
                    html.append("</ul>");
                    return new StubServer.Response(200, "text/html; charset=utf-8", html.toString().getBytes(StandardCharsets.UTF_8));
                }
                default: {
                    JSONArray list = new JSONArray();
                    for (String word : words) {
                        list.put(word);
                    }
                    return StubServer.Response.json(new JSONArray().put(query).put(list).toString());
                }
            }
        } catch (org.json.JSONException e) {
            throw new IOException(e);
        }
    }

    private static List<String> suggest(String query) throws IOException {
        String typed = query.trim().toLowerCase(Locale.US);
        List<String> first = new ArrayList<>();
        List<String> then = new ArrayList<>();
        if (typed.isEmpty()) {
            return first;
        }
        for (String phrase : new String(StubServer.resource(SuggestService.class, "search_words.txt"), StandardCharsets.UTF_8).split("\n")) {
            String lower = phrase.trim().toLowerCase(Locale.US);
            if (lower.startsWith(typed)) {
                first.add(phrase.trim());
            } else if (lower.contains(" " + typed)) {
                then.add(phrase.trim());
            }
        }
        first.addAll(then);
        return first.size() > 10 ? first.subList(0, 10) : first;
    }
}
