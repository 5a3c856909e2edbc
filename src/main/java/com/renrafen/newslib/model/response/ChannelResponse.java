/*
 * Read-only channel reply: a ret number beside a data object whose category list holds strings.
 * There are no setters, so only a parser that writes fields directly can fill them.
 */
package com.renrafen.newslib.model.response;

import java.util.List;

public class ChannelResponse {
    private Data data;
    private int ret;

    public Data getData() {
        return data;
    }

    public int getRet() {
        return ret;
    }

    public static class Data {
        private List<String> category;

        public List<String> getCategory() {
            return category;
        }
    }
}
