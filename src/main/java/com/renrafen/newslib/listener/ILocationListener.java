/*
 * Callback that tells only whether a location request succeeded or failed.
 */
package com.renrafen.newslib.listener;

public interface ILocationListener {
    void onLocationSuccess();

    void onLocationFail();
}
