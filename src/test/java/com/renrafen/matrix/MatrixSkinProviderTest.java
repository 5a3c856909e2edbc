/*
 * Queries MatrixSkinProvider, registered under the launcher's skin authority, the way another app
 * would. Enabling keyboard skins through MatrixSkins must show as a single row naming the latest
 * theme. Clearing must empty it, and a path other than keyboard gets no cursor.
 */
package com.renrafen.matrix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.renrafen.launcher.config.LauncherSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MatrixSkinProviderTest {

    @Test
    public void theProviderAnswersTheKeyboardSkin() {
        Context context = RuntimeEnvironment.getApplication();
        // Registers the provider under the skin authority so the resolver reaches it.
        Robolectric.setupContentProvider(MatrixSkinProvider.class, LauncherSettings.skinAuthority);
        ContentResolver resolver = context.getContentResolver();
        Uri keyboard = Uri.parse("content://" + LauncherSettings.skinAuthority + "/keyboard");

        MatrixSkins.setSkinEnabled(context, MatrixSkins.SkinType.KEYBOARD, "com.example.keyboard.theme.one");
        MatrixSkins.setSkinEnabled(context, MatrixSkins.SkinType.KEYBOARD, "com.example.keyboard.theme.two");
        // Two enables leave one row holding the second theme, so a new keyboard skin replaces the
        // old one.
        try (Cursor cursor = resolver.query(keyboard, null, null, null, null)) {
            assertEquals(1, cursor.getCount());
            assertTrue(cursor.moveToFirst());
            assertEquals("com.example.keyboard.theme.two", cursor.getString(cursor.getColumnIndex("theme_unique")));
        }

        // With a null argument, clearSkin leaves the keyboard query with no rows.
        MatrixSkins.clearSkin(context, null);
        try (Cursor cursor = resolver.query(keyboard, null, null, null, null)) {
            assertEquals(0, cursor.getCount());
        }
        assertNull(resolver.query(Uri.parse("content://" + LauncherSettings.skinAuthority + "/wallpaper"), null, null, null, null));
    }
}
