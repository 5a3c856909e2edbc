/*
 * Helpers for the prompt-based bridge. script() writes the page-side stub from the entry's
 * annotated public methods. isBridgeCall and parse turn a prompt message back into its JSON call,
 * and nameOf reads which bridge the call names. invoke then runs the matching method on the entry
 * and returns text for the prompt's answer.
 */
package com.cydetro.compat.web.core.js;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import java.lang.reflect.Method;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One bridge object reached through JS prompt messages: its script gives the page an object of the
 * bridge's name whose methods send "bridge_call:{name, method, args}" through prompt(), and invoke
 * runs the named @JavascriptInterface method with those arguments.
 */
public final class BridgeCall {
    private static final String PREFIX = "bridge_call:";
    private final Object entry;
    private final String name;

    private BridgeCall(Object entry, String name) {
        this.entry = entry;
        this.name = name;
    }

    public static BridgeCall of(Object entry, String name) {
        return new BridgeCall(entry, name);
    }

    public String script() {
        StringBuilder script = new StringBuilder("window.").append(name).append("={");
        // getMethods lists public methods, inherited ones included, and only those marked
        // @JavascriptInterface get a stub.
        for (Method method : entry.getClass().getMethods()) {
            if (method.isAnnotationPresent(JavascriptInterface.class)) {
                // Example: for the name app and a method ping, the stub is ping:function(){return
                // prompt('bridge_call:'+JSON.stringify({name:'app',method:'ping',args:[...]}));}.
                // The prompt's return value becomes the JS call's result, and JS allows the
                // trailing comma before the closing brace.
                script.append(method.getName()).append(":function(){return prompt('").append(PREFIX)
                        .append("'+JSON.stringify({name:'").append(name).append("',method:'").append(method.getName())
                        .append("',args:Array.prototype.slice.call(arguments)}));},");
            }
        }
        return script.append("};").toString();
    }

    public static boolean isBridgeCall(String message) {
        return message != null && message.startsWith(PREFIX);
    }

    public static JSONObject parse(String message) {
        try {
            // Only the text after the prefix is parsed, and malformed JSON gives null. A message
            // shorter than the prefix makes substring throw, so isBridgeCall must pass first.
            return new JSONObject(message.substring(PREFIX.length()));
        } catch (JSONException e) {
            return null;
        }
    }

    public static String nameOf(JSONObject call) {
        // A null call, or one with no name, gives null.
        return call == null ? null : call.optString("name", null);
    }

    /**
     * Returns the method's result as text, or "" when it returns nothing, is not found or fails.
     */
    public String invoke(WebView view, JSONObject call) {
        String methodName = call.optString("method");
        JSONArray args = call.optJSONArray("args");
        // A missing args array counts as zero arguments, which selects methods with no parameters.
        int count = args == null ? 0 : args.length();
        for (Method method : entry.getClass().getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            // Methods are matched by name, parameter count and annotation only, not by parameter
            // types.
            if (method.getName().equals(methodName) && types.length == count
                    && method.isAnnotationPresent(JavascriptInterface.class)) {
                Object[] values = new Object[count];
                for (int i = 0; i < count; i++) {
                    // String parameters get optString, which turns numbers into text; other types
                    // get the raw JSON value. Example: args [5,"a"] for a (String, String) method
                    // become "5" and "a".
                    values[i] = types[i] == String.class ? args.optString(i) : args.opt(i);
                }
                try {
                    method.setAccessible(true);
                    Object result = method.invoke(entry, values);
                    // A method that returns nothing, or returns null, gives the JS side an empty
                    // string.
                    return result == null ? "" : String.valueOf(result);
                } catch (Exception e) {
                    // A failed invocation only logs, and the loop goes on to any later method with
                    // the same name and count.
                    e.printStackTrace();
                }
            }
        }
        return "";
    }
}
