package com.renrafen.lib.net;

/**
 * A listener whose data is a InputStream.
 */
public interface IHttpInputStreamListener extends IHttpListener {
}
