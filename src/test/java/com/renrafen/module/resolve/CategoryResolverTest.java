/*
 * Checks that CategoryResolver picks the category shared by most of the given apps, and that it
 * returns null when the apps share none or are unknown to it.
 */
package com.renrafen.module.resolve;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CategoryResolverTest {

    @Test
    public void theSharedTypeOfMostAppsIsTheirCategory() {
        Application app = RuntimeEnvironment.getApplication();
        CategoryResolver resolver = CategoryResolver.getInstance();

        // the broader ace type counts first: chat and social apps share it, not a play type
        assertEquals("ace_a", resolver.resolveCategory(app, "com.whatsapp", "com.instagram.android", "com.zhiliaoapp.musically", ""));
        // Apps that share no type give null, as do two packages the resolver does not know.
        assertNull(resolver.resolveCategory(app, "com.whatsapp", "com.spotify.music", "com.duolingo"));
        assertNull(resolver.resolveCategory(app, "com.whatsapp", "com.example.one", "com.example.two"));
    }
}
