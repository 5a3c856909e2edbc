/*
 * Stand-in for the quiet close of Play services' IOUtils (play-services-basement; no registry this build uses
 * serves it). Only the member the project calls.
 */
package com.google.android.gms.common.util;

import java.io.Closeable;
import java.io.IOException;

public final class IOUtils {
    private IOUtils() {
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // quiet
            }
        }
    }
}
