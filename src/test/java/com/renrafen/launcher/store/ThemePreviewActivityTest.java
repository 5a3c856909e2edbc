/*
 * Drives a theme from the store grid to the home screen under Robolectric. A fake installed
 * package stands for the theme. The store activity fills its grid from the stub server, and a tap
 * on the first tile starts the preview. The recorded start intent is replayed into a real
 * ThemePreviewActivity, whose pages, blurred backdrop, name and button are checked once they have
 * loaded. Because the package is installed, the button must read apply. Its click must send the
 * Launcher a change-skin intent that carries that package name.
 */
package com.renrafen.launcher.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.renrafen.launcher.Launcher;
import com.renrafen.launcher.lib.R;
import com.renrafen.newslib.MainLooperWait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class ThemePreviewActivityTest {

    @Test
    public void anInstalledThemeOpenedFromTheStoreIsPreviewedAndAppliedToTheHomeScreen() throws Exception {
        // Started before the store activity so the requests the store makes during setup find it.
        StubServer.start();
        PackageInfo skin = new PackageInfo();
        skin.packageName = "com.renrafen.launcher.theme.raindrops";
        // Registering the package with the shadow package manager makes the theme count as
        // installed. Only its name is set, and that name later travels in the apply intent.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(skin);
        LauncherStoreActivity store = Robolectric.buildActivity(LauncherStoreActivity.class).setup().visible().get();
        RecyclerView grid = store.findViewById(R.id.rv_theme_fragment);
        // Waits on the main looper until at least 12 tiles are bound, so position 0 has a view
        // holder for the click below.
        MainLooperWait.until(() -> grid.getAdapter().getItemCount() >= 12);
        grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img_store_theme_item_pic).performClick();

        // Robolectric records the start but does not launch the activity, so the intent the store
        // recorded is fed to a fresh controller.
        ThemePreviewActivity preview = Robolectric.buildActivity(ThemePreviewActivity.class,
                shadowOf(store).getNextStartedActivity()).setup().visible().get();
        RecyclerView pages = preview.findViewById(R.id.rv_store_preview);
        // All three conditions must hold: an adapter is set, at least one page is laid out and the
        // blur image has loaded. Otherwise getChildAt(0) below could return null.
        MainLooperWait.until(() -> pages.getAdapter() != null && pages.getChildCount() > 0
                && ((ImageView) preview.findViewById(R.id.img_preview_blur)).getDrawable() != null);
        assertEquals(2, pages.getAdapter().getItemCount());
        assertNotNull(((ImageView) pages.getChildAt(0).findViewById(R.id.img_item_store_preview)).getDrawable());
        assertEquals("Raindrops", ((TextView) preview.findViewById(R.id.text_store_preview_name)).getText().toString());
        TextView apply = preview.findViewById(R.id.btn_store_preview_download);
        assertEquals(preview.getString(R.string.apply), apply.getText().toString());

        // The click is expected to start an activity rather than change the skin in place, so the
        // recorded intent is read back from the preview's shadow.
        apply.performClick();
        Intent home = shadowOf(preview).getNextStartedActivity();
        assertEquals(Launcher.class.getName(), home.getComponent().getClassName());
        assertEquals("com.renrafen.launcher.action.CHANGE_SKIN", home.getAction());
        assertEquals("com.renrafen.launcher.theme.raindrops", home.getStringExtra("launcher_skin_pkg_extra"));
    }
}
