package com.renrafen.lib.net;

/**
 * A listener whose data is a byte[].
 */
public interface IHttpBytesListener extends IHttpListener {
}
