/*
 * Stands in for the plugin store server (host f.store.example). GET /get_plugins_v2.php?type=&lang=&o=<offset>&p=<count>
 * answers the page asked of the plugins of that type (type 30: themes, 22: live wallpapers, 50: keyboards) listed in
 * store_plugins.json, in the format StoreUtil's update check and the store's StoreResult read;
 * GET /get_wallpapers.php?w=&h=&o=&p= answers a page of its static wallpapers in the format of
 * StoreStaticWallpaperResult. Every image address points back at this server (/img/...), which serves
 * store_placeholder.png.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public final class StoreService implements StubServer.Handler {
    private static final String IMAGES = "http://f.store.example/img/";

    @Override
    public StubServer.Response handle(StubServer.Request request) throws IOException {
        try {
            JSONObject data = new JSONObject(new String(StubServer.resource(StoreService.class, "store_plugins.json"), StandardCharsets.UTF_8));
            int offset = number(request.param("o"), 0);
            int count = number(request.param("p"), 12);
            if ("/get_plugins_v2.php".equals(request.path)) {
                JSONArray ofType = data.optJSONArray(String.valueOf(request.param("type")));
                JSONArray themes = new JSONArray();
                for (int i = offset; ofType != null && i < ofType.length() && i < offset + count; i++) {
                    String pkg = ofType.getJSONArray(i).getString(0);
                    // Apart from the package and display name taken from store_plugins.json, each
                    // entry is built the same way: real_package_name repeats package_name, and
                    // tags and the preview GIF address are always empty.
                    themes.put(new JSONObject().put("package_name", pkg).put("real_package_name", pkg)
                            .put("name", ofType.getJSONArray(i).getString(1))
                            .put("icon", IMAGES + pkg + "/icon.png")
                            .put("promotion_image", IMAGES + pkg + "/promotion.png")
                            .put("preview_gif_image_url", "")
                            .put("preview_image_urls", new JSONArray().put(IMAGES + pkg + "/preview1.png").put(IMAGES + pkg + "/preview2.png"))
                            .put("tags", new JSONArray()));
                }
                return StubServer.Response.json(new JSONObject().put("themes", themes).toString());
            } else if ("/get_wallpapers.php".equals(request.path)) {
                JSONArray wallpapers = data.getJSONArray("wallpapers");
                JSONArray result = new JSONArray();
                for (int i = offset; i < wallpapers.length() && i < offset + count; i++) {
                    String id = wallpapers.getJSONArray(i).getString(0);
                    result.put(new JSONObject().put("id", id).put("title", wallpapers.getJSONArray(i).getString(1))
                            .put("tags", new JSONArray())
                            .put("promotion_image_url", IMAGES + id + "/" + request.param("w") + "x" + request.param("h") + ".png")
                            .put("preview_gif_image_url", "")
                            .put("preview_image_url", new JSONObject().put("235x414", IMAGES + id + "/235x414.png")));
                }
                return StubServer.Response.json(new JSONObject().put("status", "ok").put("data", new JSONObject().put("result", result)).toString());
            } else if (request.path.startsWith("/img/")) {
                return new StubServer.Response(200, "image/png", StubServer.resource(StoreService.class, "store_placeholder.png"));
            }
            return new StubServer.Response(404, "text/plain", new byte[0]);
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    private static int number(String value, int fallback) {
        try {
            return Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
