/*
 * Stands in for the H5 game site (the remote config's h5game_base_url, play.example) and the host of the game
 * list's icons (cdn.example), which can't be had here. The site answers its game center page, a link to each
 * game of its catalogue (h5_games.txt: id|name|icon path), and each game's page (detail?id=N), whose button
 * hands the game's icon and name to the app's java_functions bridge; the icon host answers every icon with one
 * small picture (h5_game_icon.png).
 */
package stubserver;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public final class GameService implements StubServer.Handler {
    public static final String SITE_HOST = "play.example";
    public static final String ICON_HOST = "cdn.example";

    private final boolean icons;

    public GameService(boolean icons) {
        this.icons = icons;
    }

    @Override
    public StubServer.Response handle(StubServer.Request request) throws IOException {
        if (icons) {
            return new StubServer.Response(200, "image/png", StubServer.resource(GameService.class, "h5_game_icon.png"));
        }
        String head = "<html><head><meta name=\"viewport\" content=\"width=device-width\"><title>";
        StringBuilder links = new StringBuilder();
        for (String line : new String(StubServer.resource(GameService.class, "h5_games.txt"), StandardCharsets.UTF_8).split("\n")) {
            String[] game = line.split("\\|");
            links.append("<p><a href=\"detail?id=").append(game[0]).append("\">").append(game[1]).append("</a></p>");
            if ("/detail".equals(request.path) && game[0].equals(request.param("id"))) {
                String icon = "https://" + ICON_HOST + "/" + game[2];
                return page(head + game[1] + "</title></head><body><h1>" + game[1] + "</h1><img src=\"" + icon
                        + "\"><button onclick=\"java_functions.send_info('" + icon + "', '" + game[1].replace("'", "\\'")
                        + "')\">+</button></body></html>");
            }
        }
        if (!"/".equals(request.path)) {
            return new StubServer.Response(404, "text/plain", "no such game".getBytes(StandardCharsets.UTF_8));
        }
        return page(head + "Games</title></head><body>" + links + "</body></html>");
    }

    private static StubServer.Response page(String html) {
        return new StubServer.Response(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }
}
