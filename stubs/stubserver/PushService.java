/*
 * Stands in for the push-message server (host push.flowservice.example) that lib/flow asks with a form POST to
 * /api/v1/message. It answers with the messages of the channel asked (form field "appid"), read from
 * push_messages.json, in the format FlowMessageParser reads.
 */
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

public final class PushService implements StubServer.Handler {

    @Override
    public StubServer.Response handle(StubServer.Request request) throws IOException {
        if (!"POST".equals(request.method) || !"/api/v1/message".equals(request.path)) {
            return new StubServer.Response(404, "text/plain", new byte[0]);
        }
        String channel = request.param("appid");
        try {
            JSONObject answer = new JSONObject();
            if (channel == null || channel.isEmpty()) {
                return StubServer.Response.json(answer.put("status", "no channel").toString());
            }
            JSONObject messages = new JSONObject(new String(StubServer.resource(PushService.class, "push_messages.json"), StandardCharsets.UTF_8));
            JSONArray msg = messages.optJSONArray(channel);
            return StubServer.Response.json(answer.put("status", "ok").put("msg", msg == null ? new JSONArray() : msg).toString());
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }
}
