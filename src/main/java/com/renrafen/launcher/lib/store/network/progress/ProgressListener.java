package com.renrafen.launcher.lib.store.network.progress;

/**
 * Told the download progress of one image, in percent.
 */
public interface ProgressListener {
    void onProgress(int progress);
}
