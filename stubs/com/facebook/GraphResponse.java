/*
 * Stand-in for the Facebook SDK's GraphResponse: the answer type of a request; no request is ever sent.
 */
package com.facebook;

public class GraphResponse {
    private GraphResponse() {
    }
}
