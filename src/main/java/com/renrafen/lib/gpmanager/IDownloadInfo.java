package com.renrafen.lib.gpmanager;

/**
 * The promotion data put into store links.
 */
public interface IDownloadInfo {

    String getUtmSource();
}
