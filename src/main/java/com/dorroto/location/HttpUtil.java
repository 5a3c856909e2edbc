/*
 * Runs a blocking GET on the address that ServerSetting.url builds from the given url, and reads
 * the whole body into memory as UTF-8 text; callers tell the outcomes apart only by the returned
 * string.
 */
package com.dorroto.location;

import com.renrafen.lib.net.ServerSetting;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain GET requests of the location code.
 */
public class HttpUtil {
    public static final String BAD_REQUEST = "__badrequest__";
    /**
     * Used for the connect timeout and the read timeout each, so a stalled server ends the call
     * through an IOException rather than hanging.
     */
    private static final int TIMEOUT_MILLIS = 15000;

    /**
     * Returns the body, BAD_REQUEST when the server answers with an error status, or "" when the
     * server can't be reached.
     */
    public static String get(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(ServerSetting.url(url)).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            // Any status but 200, including 201 or 204, counts as bad.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return BAD_REQUEST;
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                return out.toString("UTF-8");
            }
        } catch (IOException e) {
            // Timeouts and unreachable hosts end here as IOExceptions, so callers see them as an
            // empty string.
            return "";
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
