/*
 * Exercises HttpManager against a local MockWebServer, which is started before each test and shut
 * down after it. The tests cover four behaviours. A GET sends its parameters plus a device id and
 * returns the body. Failed calls give null from getString and an empty string from postString. The
 * ServerSetting system property redirects a remote address to this server. postString sends its
 * parameters as a form body.
 */
package com.renrafen.lib.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.renrafen.lib.net.params.HttpRequestParamsImpl;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class HttpManagerTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own server on a fresh port.
     */
    private final MockWebServer server = new MockWebServer();
    private Context context;

    @Before
    public void setUp() throws Exception {
        server.start();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void getStringSendsParamsWithTheDeviceIdAndReturnsTheBody() throws Exception {
        server.enqueue(new MockResponse().setBody("sunny"));
        HttpRequestParamsImpl params = new HttpRequestParamsImpl();
        params.put("q", "new york");

        // server.url builds an address on the local port the server was given at start.
        String body = HttpManager.getInstance(context).getString(context, server.url("/w").toString(), params);

        assertEquals("sunny", body);
        RecordedRequest request = server.takeRequest();
        assertTrue(request.getPath(), request.getPath().startsWith("/w?"));
        // The space in "new york" is encoded as + in the query.
        assertTrue(request.getPath(), request.getPath().contains("q=new+york"));
        // The request also carries a device_id parameter, whose value starts with Z in this
        // environment.
        assertTrue(request.getPath(), request.getPath().contains("device_id=Z"));
    }

    @Test
    public void failuresGiveNullOnGetAndEmptyOnPost() throws Exception {
        // Queued responses are served in order, so the GET below gets the 500 and the POST gets
        // the 404.
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(new MockResponse().setResponseCode(404));

        assertNull(HttpManager.getInstance(context).getString(context, server.url("/a").toString(), null));
        assertEquals("", HttpManager.getInstance(context).postString(context, server.url("/b").toString(), null));
    }

    @Test
    public void theServerSettingPointsAnAddressAtThisMachine() throws Exception {
        server.enqueue(new MockResponse().setBody("from here"));
        // The property holds the server's base URL with its one trailing slash removed.
        // ServerSetting.init reads the property when it is called, so init must follow the set.
        System.setProperty(ServerSetting.PROPERTY, server.url("/").toString().replaceAll("/$", ""));
        ServerSetting.init();
        try {
            assertEquals("from here", HttpManager.getInstance(context).getString(context, "https://api.forecast.example/v1/now", null));
        } finally {
            // Clearing the property and calling init again puts the real addresses back for later
            // tests, even if the assertion fails.
            System.clearProperty(ServerSetting.PROPERTY);
            ServerSetting.init();
        }
        // The original host moves into the path on the local server, followed by the original path
        // and the query string HttpManager appends.
        assertTrue(server.takeRequest().getPath().startsWith("/api.forecast.example/v1/now?"));
    }

    @Test
    public void postStringSendsAFormBody() throws Exception {
        server.enqueue(new MockResponse().setBody("ok"));
        HttpRequestParamsImpl params = new HttpRequestParamsImpl();
        // The parameter is an int, and it is sent as its decimal text.
        params.put("channel", 17001);

        assertEquals("ok", HttpManager.getInstance(context).postString(context, server.url("/push").toString(), params));

        RecordedRequest request = server.takeRequest();
        assertEquals("POST", request.getMethod());
        assertTrue(request.getBody().readUtf8().contains("channel=17001"));
    }
}
