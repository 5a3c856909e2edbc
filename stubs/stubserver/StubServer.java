/*
 * Local replacement for the servers the program talks to (weather, news, push, store, search suggestions...),
 * which can't be had here. One HTTP server on this machine; each service registers a handler under the host
 * name the program's code uses, and ServerSetting turns http(s)://<host>/<path> into <base>/<host>/<path>.
 * Tests and the start command call start(), which also sets the setting.
 */
package stubserver;

import com.renrafen.lib.net.ServerSetting;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class StubServer {

    /** One service: answers a request to its host. */
    public interface Handler {
        Response handle(Request request) throws IOException;
    }

    public static final class Request {
        public final String method;
        /** The path below the host, e.g. /v1/forecast. */
        public final String path;
        public final Map<String, String> query;
        /** Form fields of a POST body, or empty. */
        public final Map<String, String> form;
        public final String body;

        Request(String method, String path, String query, String body) {
            this.method = method;
            this.path = path;
            this.query = parse(query);
            this.body = body;
            this.form = parse(body);
        }

        public String param(String name) {
            return query.containsKey(name) ? query.get(name) : form.get(name);
        }
    }

    public static final class Response {
        final int code;
        final String contentType;
        final byte[] body;

        public Response(int code, String contentType, byte[] body) {
            this.code = code;
            this.contentType = contentType;
            this.body = body;
        }

        public static Response json(String json) {
            return new Response(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }
    }

    private static final Map<String, Handler> HANDLERS = new LinkedHashMap<>();
    private static HttpServer server;

    private StubServer() {
    }

    /** Starts the server once on a free local port and points the program's addresses at it. */
    public static synchronized String start() throws IOException {
        if (server == null) {
            register();
            // Port 0 lets the system pick a free loopback port, so the base address written to the
            // ServerSetting property differs from run to run. start() must therefore run before
            // the program sends any request.
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", StubServer::serve);
            server.start();
        }
        String base = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
        System.setProperty(ServerSetting.PROPERTY, base);
        ServerSetting.init();
        return base;
    }

    public static synchronized void handle(String host, Handler handler) {
        HANDLERS.put(host, handler);
    }

    /** The services this server stands in for. */
    private static void register() {
        handle("www.google.com", new SuggestService(SuggestService.Format.GOOGLE));
        handle("search.yahoo.com", new SuggestService(SuggestService.Format.YAHOO));
        handle("cn.bing.com", new SuggestService(SuggestService.Format.BING));
        handle("yandex.com", new SuggestService(SuggestService.Format.YANDEX));
        handle("hotword.example", new HotWordService());
        handle(GameService.SITE_HOST, new GameService(false));
        handle(GameService.ICON_HOST, new GameService(true));
        handle("w.ws.forecast.example", new WeatherService());
        handle("aqi.wd.forecast.example", new WeatherService());
        handle("htc2.accu-weather.com", new WeatherService());
        handle("accuwxturbo.accu-weather.com", new WeatherService());
        handle("maps.googleapis.com", new GeocodeService());
        handle("geo.weather-service.example", new GeocodeService());
        handle("location.weather-data.example", new GeocodeService());
        handle("api.map.baidu.com", new GeocodeService());
        handle("push.flowservice.example", new PushService());
        handle("f.store.example", new StoreService());
        NewsService news = new NewsService();
        handle(NewsService.LOCATION_HOST, news);
        handle(NewsService.NEWS_HOST, news);
    }

    private static void serve(HttpExchange exchange) throws IOException {
        String rawPath = exchange.getRequestURI().getRawPath();
        int slash = rawPath.indexOf('/', 1);
        String host = slash < 0 ? rawPath.substring(1) : rawPath.substring(1, slash);
        String path = slash < 0 ? "/" : rawPath.substring(slash);
        Handler handler;
        synchronized (StubServer.class) {
            handler = HANDLERS.get(host);
        }
        Response response;
        if (handler == null) {
            response = new Response(404, "text/plain", ("no service for " + host).getBytes(StandardCharsets.UTF_8));
        } else {
            String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
            try {
                response = handler.handle(new Request(exchange.getRequestMethod(), path, exchange.getRequestURI().getRawQuery(), body));
            } catch (RuntimeException | IOException e) {
                response = new Response(500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        }
        exchange.getResponseHeaders().set("Content-Type", response.contentType);
        // An empty body is announced with length -1, which HttpServer takes as a response without
        // a body, so the write below then sends nothing.
        exchange.sendResponseHeaders(response.code, response.body.length == 0 ? -1 : response.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(response.body);
        }
    }

    /** Reads a resource file that a service holds its data in (next to its class). */
    public static byte[] resource(Class<?> owner, String name) throws IOException {
        try (InputStream in = owner.getResourceAsStream(name)) {
            if (in == null) {
                throw new IOException("missing " + name);
            }
            return readAll(in);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> map = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) {
            return map;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            try {
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                map.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                // not a form: the handler reads the raw body
            }
        }
        return map;
    }
}
