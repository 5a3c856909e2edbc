/*
 * Exposes Java objects to page JavaScript through injected scripts and JS prompts. Each object is
 * wrapped as a BridgeCall keyed by name, and every add re-injects all scripts. handlePrompt sends
 * a recognised message to the named entry and writes the entry's return into the JsPromptResult.
 * The map is created on the first add and dropped by release.
 */
package com.cydetro.compat.web.core.js;

import android.webkit.JsPromptResult;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class JsBridgeRegistry implements JsBridge {
    /**
     * Null until the first addBridge and again after release; a repeated name replaces the earlier
     * entry.
     */
    private Map<String, BridgeCall> bridges;

    @Override
    public void addBridge(WebView view, Object entry, String name) {
        if (bridges == null) {
            bridges = new HashMap<>();
        }
        bridges.put(name, BridgeCall.of(entry, name));
        // Reloads every registered script, not only the new one; the window flag built by
        // ScriptBuilder makes a script that has already run on the current page return early.
        injectAll(view);
    }

    @Override
    public void injectAll(WebView view) {
        if (bridges == null) {
            return;
        }
        Iterator<Map.Entry<String, BridgeCall>> iterator = bridges.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, BridgeCall> entry = iterator.next();
            String script = ScriptBuilder.buildInjectionScript(entry.getKey(), entry.getValue().script());
            view.loadUrl(script);
        }
    }

    @Override
    public boolean handlePrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
        boolean handled = false;
        if (bridges != null && BridgeCall.isBridgeCall(message)) {
            JSONObject call = BridgeCall.parse(message);
            String name = BridgeCall.nameOf(call);
            if (name != null) {
                BridgeCall entry = bridges.get(name);
                if (entry != null) {
                    // An unknown name cancels the result.
                    result.confirm(entry.invoke(view, call));
                } else {
                    result.cancel();
                }
            } else {
                result.cancel();
            }
            // Any message BridgeCall recognises counts as handled, even when cancelled, so only
            // other prompts fall through to the caller.
            handled = true;
        }
        return handled;
    }

    @Override
    public void release() {
        if(bridges != null) {
            bridges.clear();
            bridges = null;
        }
    }
}
