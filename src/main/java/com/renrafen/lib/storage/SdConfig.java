/*
 * Builds one root path when the class loads: the external storage directory's path followed by a
 * fixed subfolder name and a trailing slash.
 */
package com.renrafen.lib.storage;

import android.os.Environment;

public class SdConfig {

    private static final String TAG = SdConfig.class.getSimpleName();
    private static final String ROOT_DIR;

    static {
        StringBuilder sb = new StringBuilder();
        sb.append(Environment.getExternalStorageDirectory().getPath()).append("/amber widgets/");
        ROOT_DIR = sb.toString();
    }
}
