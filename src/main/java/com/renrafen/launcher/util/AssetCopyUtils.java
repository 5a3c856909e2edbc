/*
 * Copies one asset to a file path in 8 KB chunks.
 */
package com.renrafen.launcher.util;

import android.content.Context;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies files out of the app's assets.
 */
public class AssetCopyUtils {

    /**
     * Overwrites any file at outPath. Try-with-resources closes both streams even when open, read
     * or write throws. The IOException reaches the caller and may leave a partly written file.
     */
    public static void copy(Context context, String assetPath, String outPath) throws IOException {
        try (InputStream in = context.getAssets().open(assetPath);
             OutputStream out = new FileOutputStream(outPath)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        }
    }
}
