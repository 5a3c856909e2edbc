/*
 * Stand-in for the Facebook SDK's GraphRequest: only its callback type is used; no request is ever sent.
 */
package com.facebook;

public class GraphRequest {
    private GraphRequest() {
    }

    public interface Callback {
        void onCompleted(GraphResponse response);
    }
}
