/*
 * Stands in for the plugin store server (host f.store.example) that lib/store/base asks with
 * GET /get_plugins_v2.php?type=..&o=<offset>&p=<count>. It answers with the plugins of that type listed in
 * store_plugins.json, the page asked, in the format StoreUtil reads.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public final class StoreService implements StubServer.Handler {

    @Override
    public StubServer.Response handle(StubServer.Request request) throws IOException {
        if (!"/get_plugins_v2.php".equals(request.path)) {
            return new StubServer.Response(404, "text/plain", new byte[0]);
        }
        try {
            JSONObject plugins = new JSONObject(new String(StubServer.resource(StoreService.class, "store_plugins.json"), StandardCharsets.UTF_8));
            JSONArray ofType = plugins.optJSONArray(String.valueOf(request.param("type")));
            int offset = number(request.param("o"), 0);
            int count = number(request.param("p"), 12);
            JSONArray themes = new JSONArray();
            for (int i = offset; ofType != null && i < ofType.length() && i < offset + count; i++) {
                themes.put(new JSONObject().put("package_name", ofType.getString(i)));
            }
            return StubServer.Response.json(new JSONObject().put("themes", themes).toString());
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
