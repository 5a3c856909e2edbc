/*
 * Drives the widgets panel's wallpaper item from start to finish. The picker asks the system for
 * any image and receives a PNG that the test wrote to the cache. It hands that picture to the
 * wallpaper detail screen as a one-item list and finishes, and a tap on the detail screen's set
 * button must leave a system bitmap in the shadow wallpaper manager.
 */
package com.renrafen.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.renrafen.launcher.lib.R;
import com.renrafen.launcher.lib.store.model.entity.StoreItem;
import com.renrafen.launcher.store.WallpaperDetailActivity;
import com.renrafen.newslib.MainLooperWait;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.StoreService;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class WallpaperPickerActivityTest {

    @Test
    public void theWidgetsPanelsWallpaperItemSetsAPickedPictureAsTheWallpaper() throws Exception {
        WallpaperPickerActivity picker = Robolectric.buildActivity(WallpaperPickerActivity.class,
                AppItemInfo.makeLaunchIntent(new ComponentName("com.renrafen.launcher.bubble.raindrops.waterdrops", WallpaperPickerActivity.class.getName())))
                .setup().get();
        Intent pick = shadowOf(picker).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/*", pick.getType());

        File picture = new File(picker.getCacheDir(), "picked.png");
        // The picked file holds real PNG bytes read from the stub server's resources, so whatever
        // opens the returned file Uri finds a decodable image.
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(StubServer.resource(StoreService.class, "store_placeholder.png"));
        }
        shadowOf(picker).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Intent detail = shadowOf(picker).getNextStartedActivity();
        assertEquals(WallpaperDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The test expects 2 in the from extra, where −1 would mean the extra is missing. The
        // single item's image URL is the file Uri itself, not a remote address.
        assertEquals(2, detail.getIntExtra("from", -1));
        StoreItem item = detail.<StoreItem>getParcelableArrayListExtra("data").get(0);
        assertEquals(Uri.fromFile(picture).toString(), item.imgUrl);
        assertTrue(picker.isFinishing());

        WallpaperDetailActivity activity = Robolectric.buildActivity(WallpaperDetailActivity.class, detail).setup().visible().get();
        View set = activity.findViewById(R.id.store_wallpaper_detail_button_set);
        // The test waits for the set button to become enabled before tapping it, then waits again
        // until the shadow wallpaper manager holds a system bitmap, because neither happens in the
        // same step as the call before it.
        MainLooperWait.until(set::isEnabled);
        set.performClick();
        MainLooperWait.until(() -> shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM) != null);
    }
}
