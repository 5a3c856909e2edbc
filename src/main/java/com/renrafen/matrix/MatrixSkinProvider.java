/*
 * Serves the stored theme choice for each skin type to other components through a read-only
 * content provider. onCreate registers one URI path per SkinType, using the skin's id as the match
 * code. query turns a matched id back into the skin name and asks SkinDbHelper for the matching
 * theme_unique rows. insert, update, delete and getType do nothing.
 */
package com.renrafen.matrix;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.renrafen.launcher.config.LauncherSettings;

public class MatrixSkinProvider extends ContentProvider {

    private final String authority = LauncherSettings.skinAuthority;
    private UriMatcher uriMatcher;
    private SkinDbHelper dbHelper;

    @Override
    public boolean onCreate() {
        dbHelper = new SkinDbHelper(getContext());

        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        for (MatrixSkins.SkinType skinType : MatrixSkins.SkinType.values()) {
            uriMatcher.addURI(authority, skinType.getSkinName(), skinType.getSkinId());
        }

        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        if (uri != null) {
            // UriMatcher returns NO_MATCH (-1) for unknown paths, so the check below lets only
            // registered positive skin ids through; the path "keyboard" matches as 1.
            int skinId = uriMatcher.match(uri);
            if (skinId > 0) {
                String skinName = null;
                // The matcher only hands back the code, so the enum is scanned to map that id back
                // to its skin name.
                for (MatrixSkins.SkinType skinType : MatrixSkins.SkinType.values()) {
                    if (skinType != null && skinId == skinType.getSkinId()) {
                        skinName = skinType.getSkinName();
                    }
                }
                if (!TextUtils.isEmpty(skinName)) {
                    cursor = dbHelper.queryThemeUnique(skinName);
                }
            }
        }
        // Null when the URI is null, unmatched or names no skin; otherwise the caller owns the
        // returned cursor and must close it.
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
