package com.renrafen.lib.net;

/**
 * A listener whose data is a String.
 */
public interface IHttpStrListener extends IHttpListener {
}
