/*
 * Stands in for the two servers the news library (com.renrafen.newslib) asks: the IP-location service (host
 * f.loca.newsfeed.example, form POST /ipToutiao.php with the device's language), which answers the language_region
 * and the news API's base address; and that news API (host open.isnssdk.com), which gives a token (POST /v1/token),
 * the channels (/v1/category), the next page of a channel's feed for the token asking (/v1/feed?category=), an
 * article's comments (/v1/comment?group_id=&offset=&count=) and its detail (/v1/detail?group_id=), in the JSON the
 * library's model classes read. The articles are those of news.json; their image and page addresses point back at
 * this server, which serves news_placeholder.png for every image and a small page for every article.
 */
package stubserver;

import com.renrafen.lib.net.ServerSetting;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class NewsService implements StubServer.Handler {
    public static final String LOCATION_HOST = "f.loca.newsfeed.example";
    public static final String NEWS_HOST = "open.isnssdk.com";
    private static final int TOKEN_EXPIRES_IN = 24 * 60 * 60;

    private final Set<String> tokens = new HashSet<>();
    /** The next page of each feed, by token and channel. */
    private final Map<String, Integer> nextPages = new HashMap<>();

    @Override
    public synchronized StubServer.Response handle(StubServer.Request request) throws IOException {
        try {
            JSONObject data = new JSONObject(new String(StubServer.resource(NewsService.class, "news.json"), StandardCharsets.UTF_8));
            if (request.path.equals("/ipToutiao.php")) {
                String language = request.param("language");
                String languageRegion = data.getJSONObject("regions").optString(language == null ? "" : language, "en_US");
                return StubServer.Response.json(new JSONObject().put("language_region", languageRegion).put("url", "https://" + NEWS_HOST + "/").toString());
            } else if (request.path.equals("/v1/token")) {
                String token = UUID.randomUUID().toString();
                // Issued tokens stay valid for as long as this server runs, because the expires_in
                // it reports is never enforced. The feed's token-expired answer therefore comes
                // only for a token this instance never issued, for example one kept from before a
                // restart.
                tokens.add(token);
                return ok(new JSONObject().put("token", token).put("expires_in", TOKEN_EXPIRES_IN));
            } else if (request.path.equals("/v1/category")) {
                return ok(new JSONObject().put("category", data.getJSONArray("categories")));
            } else if (request.path.equals("/v1/feed")) {
                return feed(data, request.param("access_token"), String.valueOf(request.param("category")));
            } else if (request.path.equals("/v1/comment")) {
                return comments(article(data, request.param("group_id")), Integer.parseInt(request.param("offset")), Integer.parseInt(request.param("count")));
            } else if (request.path.equals("/v1/detail")) {
                JSONObject article = article(data, request.param("group_id"));
                return StubServer.Response.json(new JSONObject().put("title", article.getString("title")).put("content", article.getString("source")).toString());
            } else if (request.path.startsWith("/article/")) {
                JSONObject article = article(data, request.path.substring("/article/".length()));
                String page = "<html><body><h1>" + article.getString("title") + "</h1><p>" + article.getString("source") + "</p></body></html>";
                return new StubServer.Response(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
            } else if (request.path.startsWith("/img/")) {
                return new StubServer.Response(200, "image/png", StubServer.resource(NewsService.class, "news_placeholder.png"));
            }
            return new StubServer.Response(404, "text/plain", new byte[0]);
        } catch (JSONException | RuntimeException e) {
            throw new IOException(e);
        }
    }

    private StubServer.Response feed(JSONObject data, String token, String category) throws JSONException {
        if (!tokens.contains(token)) {
            return StubServer.Response.json(new JSONObject().put("ret", 1004).put("message", "token expired").put("data", new JSONArray()).toString());
        }
        JSONArray articles = data.getJSONArray("articles");
        JSONArray list = new JSONArray();
        for (int i = 0; i < articles.length(); i++) {
            JSONObject article = articles.getJSONObject(i);
            if (category.equals("_all_") || category.equalsIgnoreCase(article.getString("category"))) {
                list.put(article);
            }
        }
        String key = token + "/" + category.toLowerCase();
        int page = nextPages.containsKey(key) ? nextPages.get(key) : 0;
        // Each feed call moves that token's channel on by one page, and nothing resets it. With a
        // page_size of 10 and 25 matching articles, the calls give 10, 10, 5 and then 0 articles,
        // and every later call repeats the empty No more news page.
        nextPages.put(key, page + 1);
        int pageSize = data.getInt("page_size");
        JSONArray news = new JSONArray();
        for (int i = page * pageSize; i < Math.min(list.length(), (page + 1) * pageSize); i++) {
            news.put(news(list.getJSONObject(i)));
        }
        String message = news.length() == 0 ? "No more news" : news.length() + " new articles";
        return StubServer.Response.json(new JSONObject().put("ret", 0).put("message", message).put("data", news).toString());
    }

    private static JSONObject news(JSONObject article) throws JSONException {
        int id = article.getInt("id");
        JSONArray images = new JSONArray();
        for (int i = 0; i < article.getInt("images"); i++) {
            images.put(new JSONObject().put("url", ServerSetting.url("https://" + NEWS_HOST + "/img/" + id + "_" + i + ".png")));
        }
        JSONArray comments = article.optJSONArray("comments");
        return new JSONObject()
                .put("title", article.getString("title"))
                .put("source", article.getString("source"))
                .put("tag", "news")
                .put("article_url", ServerSetting.url("https://" + NEWS_HOST + "/article/" + id))
                .put("behot_time", System.currentTimeMillis() / 1000 - article.getInt("minutes_ago") * 60)
                .put("has_video", false)
                .put("cover_mode", article.getInt("cover_mode"))
                .put("cover_image_list", images)
                .put("middle_image", images.length() == 0 ? null : images.get(0))
                .put("statistics_info", new JSONObject().put("comment_count", comments == null ? 0 : comments.length()));
    }

    private static StubServer.Response comments(JSONObject article, int offset, int count) throws JSONException {
        JSONArray comments = article.optJSONArray("comments");
        comments = comments == null ? new JSONArray() : comments;
        JSONArray page = new JSONArray();
        for (int i = Math.max(offset, 0); i < Math.min(comments.length(), offset + count); i++) {
            JSONObject comment = comments.getJSONObject(i);
            page.put(new JSONObject().put("comment", new JSONObject()
                    .put("user_name", comment.getString("user"))
                    .put("user_profile_image_url", ServerSetting.url("https://" + NEWS_HOST + "/img/user_" + i + ".png"))
                    .put("text", comment.getString("text"))
                    .put("digg_count", comment.getInt("likes"))
                    .put("create_time", System.currentTimeMillis() / 1000 - comment.getInt("minutes_ago") * 60)));
        }
        return StubServer.Response.json(new JSONObject().put("ret", 0).put("data", page).put("has_more", offset + count < comments.length()).toString());
    }

    private static JSONObject article(JSONObject data, String id) throws JSONException {
        JSONArray articles = data.getJSONArray("articles");
        for (int i = 0; i < articles.length(); i++) {
            if (String.valueOf(articles.getJSONObject(i).getInt("id")).equals(id)) {
                return articles.getJSONObject(i);
            }
        }
        throw new JSONException("no article " + id);
    }

    private static StubServer.Response ok(JSONObject data) throws JSONException {
        return StubServer.Response.json(new JSONObject().put("ret", 0).put("data", data).toString());
    }
}
