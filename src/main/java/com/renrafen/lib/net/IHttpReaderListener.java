package com.renrafen.lib.net;

/**
 * A listener whose data is a Reader.
 */
public interface IHttpReaderListener extends IHttpListener {
}
