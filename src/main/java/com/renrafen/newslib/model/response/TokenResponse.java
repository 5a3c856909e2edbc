/*
 * Read-only token reply: getData() gives the token string and its lifetime. Both fields are
 * private with only getters, so a parser writing fields directly fills them.
 */
package com.renrafen.newslib.model.response;

public class TokenResponse {
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        private String token;
        /** In seconds. */
        private int expires_in;

        public String getToken() {
            return token;
        }

        public int getExpires_in() {
            return expires_in;
        }
    }
}
