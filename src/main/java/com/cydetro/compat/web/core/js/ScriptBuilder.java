package com.cydetro.compat.web.core.js;

public final class ScriptBuilder {

    public static String buildInjectionScript(String name, String content) {
        // For name "app" the flag is __injectFlag_app__. The name is inserted unescaped, so it
        // must be valid in a JS identifier.
        String flag = String.format("__injectFlag_%1$s__", name);
        // runs the content once per page, guarded by a window flag and wrapped in try/catch
        return "javascript:try{" +
                "(function(){if(window." +
                flag +
                "){console.log('" +
                flag +
                " has been injected');return;}" +
                "window." +
                flag +
                "=true;" +
                content +
                "}())}catch(e){console.warn(e)}";
    }
}
