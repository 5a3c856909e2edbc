/*
 * Drives LauncherStoreActivity in Robolectric against a stub server across its theme, keyboard,
 * wallpaper and mine pages. The tests cover theme paging and previews, setting, saving and
 * deleting static wallpapers, picking a photo, applying a theme, the one-time wallpaper app offer,
 * and the cached first page shown when the server is unreachable. Each test starts the stub,
 * builds the activity, uses MainLooperWait until an adapter fills, and idles the main looper so
 * view holders exist. It then clicks items and reads the intents the shadow recorded. The fragment
 * helper finds pages and their nested child pages by class and position.
 */
package com.renrafen.launcher.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.app.Activity;
import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.renrafen.launcher.AppItemInfo;
import com.renrafen.launcher.lib.R;
import com.renrafen.launcher.lib.store.Utils;
import com.renrafen.launcher.lib.store.model.entity.StoreItem;
import com.renrafen.lib.net.ServerSetting;
import com.renrafen.newslib.MainLooperWait;
import com.chad.library.adapter.base.BaseQuickAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubserver.StubServer;

/**
 * Fixes one simulated screen size and density for every test here.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h731dp-xxhdpi")
public class LauncherStoreActivityTest {

    @Test
    public void theThemeTabShowsTheStoresThemesPageByPageAndATapOpensThePreview() throws Exception {
        // Each test starts the stub itself; the offline test repoints the server address and
        // restarts the stub in its finally block.
        StubServer.start();
        // Unlike the other tests, this store is started with a launch intent for the store
        // component in the given package.
        LauncherStoreActivity store = Robolectric.buildActivity(LauncherStoreActivity.class,
                AppItemInfo.makeLaunchIntent(new ComponentName("com.renrafen.launcher.bubble.raindrops.waterdrops", LauncherStoreActivity.class.getName())))
                .setup().visible().get();
        RecyclerView grid = store.findViewById(R.id.rv_theme_fragment);
        // The first page brings at least 12 themes; scrolling to the last one loads the next page,
        // and the data list must then hold exactly 14.
        MainLooperWait.until(() -> grid.getAdapter().getItemCount() >= 12);
        grid.scrollToPosition(grid.getAdapter().getItemCount() - 1);
        // The adapter's data list is measured, not its item count.
        MainLooperWait.until(() -> ((BaseQuickAdapter<?, ?>) grid.getAdapter()).getData().size() == 14);
        grid.scrollToPosition(0);
        // Idling lets the grid lay out after the scroll back; without it,
        // findViewHolderForAdapterPosition(0) can return null.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView.ViewHolder first = grid.findViewHolderForAdapterPosition(0);
        assertEquals("Raindrops", ((TextView) first.itemView.findViewById(R.id.text_store_theme_item_title)).getText().toString());

        // Several grids share the id rv_theme_fragment, so each grid is found inside its own
        // fragment's view. Index 0 is the first instance of that class in the helper's order.
        RecyclerView keyboards = fragment(store, KeyboardFragment.class, 0).getView().findViewById(R.id.rv_theme_fragment);
        RecyclerView liveWallpapers = fragment(store, WallpaperSubFragment.class, 0).getView().findViewById(R.id.rv_theme_fragment);
        // Both lists are waited on together: the stub is expected to give one keyboard and two
        // live wallpapers.
        MainLooperWait.until(() -> ((BaseQuickAdapter<?, ?>) keyboards.getAdapter()).getData().size() == 1
                && ((BaseQuickAdapter<?, ?>) liveWallpapers.getAdapter()).getData().size() == 2);

        first.itemView.findViewById(R.id.img_store_theme_item_pic).performClick();
        // The shadow hands back the first intent started since setup, so the preview must be the
        // first activity this store starts.
        Intent preview = shadowOf(store).getNextStartedActivity();
        assertEquals(ThemePreviewActivity.class.getName(), preview.getComponent().getClassName());
        // The theme's package travels in a bundle under extra_bundle, with the key bundle_pkg.
        assertEquals("com.renrafen.launcher.theme.raindrops", preview.getBundleExtra("extra_bundle").getString("bundle_pkg"));

        // a keyboard opens its page in the app store
        shadowOf(Looper.getMainLooper()).idle();
        keyboards.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img_store_keyboard_item_pic).performClick();
        // Only the id parameter in the data string is checked; the scheme and host of the link are
        // not asserted.
        assertTrue(shadowOf(store).getNextStartedActivity().getDataString().contains("id=com.renrafen.launcher.keyboard.water"));
    }

    @Test
    public void aStaticWallpaperOfTheStoreIsSetSavedAndListedInMine() throws Exception {
        StubServer.start();
        LauncherStoreActivity store = Robolectric.buildActivity(LauncherStoreActivity.class).setup().visible().get();
        ((ViewPager) store.findViewById(R.id.vp_launcher_store)).setCurrentItem(1);
        ((ViewPager) store.findViewById(R.id.store_wallpaper_viewpager)).setCurrentItem(1);
        // Both pagers were moved to their second pages first, so the second WallpaperSubFragment
        // has been selected before its grid is read.
        RecyclerView grid = fragment(store, WallpaperSubFragment.class, 1).getView().findViewById(R.id.rv_theme_fragment);
        MainLooperWait.until(() -> grid.getAdapter().getItemCount() >= 12);
        shadowOf(Looper.getMainLooper()).idle();
        // Position 2 is the third static wallpaper; clicking its picture opens the detail screen.
        grid.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.img_store_swp_item_pic).performClick();
        Intent detail = shadowOf(store).getNextStartedActivity();
        assertEquals(WallpaperDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The default of -1 makes a missing extra fail the check; 0 marks a detail opened from the
        // store list.
        assertEquals(0, detail.getIntExtra("from", -1));

        WallpaperDetailActivity activity = Robolectric.buildActivity(WallpaperDetailActivity.class, detail).setup().visible().get();
        View set = activity.findViewById(R.id.store_wallpaper_detail_button_set);
        // The set button is clicked only once it is enabled.
        MainLooperWait.until(set::isEnabled);
        set.performClick();
        // The shadow WallpaperManager keeps the system bitmap, so a non-null bitmap shows the
        // wallpaper was set.
        MainLooperWait.until(() -> shadowOf(WallpaperManager.getInstance(activity)).getBitmap(WallpaperManager.FLAG_SYSTEM) != null);

        // Mine starts with one entry at position 0, as the other tests show, so the saved
        // wallpaper makes 1 + 1 = 2 items, at position 1.
        RecyclerView mineWallpapers = fragment(store, MineSubFragment.class, 1).getView().findViewById(R.id.rv_mine_fragment);
        MainLooperWait.until(() -> mineWallpapers.getAdapter().getItemCount() == 2);
        StoreItem saved = ((BaseQuickAdapter<StoreItem, ?>) mineWallpapers.getAdapter()).getData().get(1);
        // The saved item keeps the store wallpaper's id "103" as pkgName and a local file path as
        // imgUrl.
        assertEquals("103", saved.pkgName);
        assertTrue(new File(saved.imgUrl).exists());

        shadowOf(Looper.getMainLooper()).idle();
        mineWallpapers.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.img_store_swp_item_pic).performClick();
        Intent own = shadowOf(store).getNextStartedActivity();
        // Opened from mine, the detail gets from 1, against 0 from the store and 2 from a picked
        // photo.
        assertEquals(1, own.getIntExtra("from", -1));
        WallpaperDetailActivity ownDetail = Robolectric.buildActivity(WallpaperDetailActivity.class, own).setup().visible().get();
        ownDetail.findViewById(R.id.store_wallpaper_detail_delete_button).performClick();
        // Idling lets the confirmation DialogFragment attach, so its view exists before the yes
        // button is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ((DialogFragment) ownDetail.getSupportFragmentManager().findFragmentByTag("dialog")).getView()
                .findViewById(R.id.button_delete_wallpaper_yes).performClick();
        // The count is read in the store activity's mine list, so the delete made in the detail
        // activity must reach that list too.
        MainLooperWait.until(() -> mineWallpapers.getAdapter().getItemCount() == 1);
        assertFalse(new File(saved.imgUrl).exists());
        // The detail screen finishes after the confirmed delete.
        assertTrue(ownDetail.isFinishing());
    }

    @Test
    public void aSavedWallpaperLongPressedInMineIsDeletedOnceConfirmed() throws Exception {
        StubServer.start();
        // A 4x4 bitmap is saved under id "105" before the store is built, so mine loads it as a
        // second item next to the entry at position 0.
        String path = Utils.saveWallpaperToFile(RuntimeEnvironment.getApplication(), Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), "105");
        LauncherStoreActivity store = Robolectric.buildActivity(LauncherStoreActivity.class).setup().visible().get();
        RecyclerView mineWallpapers = fragment(store, MineSubFragment.class, 1).getView().findViewById(R.id.rv_mine_fragment);
        MainLooperWait.until(() -> mineWallpapers.getAdapter().getItemCount() == 2);
        List<Boolean> removedOnMainThread = new ArrayList<>();
        // For each removal it is told of, the observer records whether it ran on the main looper;
        // singletonList(true) then means exactly one removal, made on the main thread.
        mineWallpapers.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                removedOnMainThread.add(Looper.myLooper() == Looper.getMainLooper());
            }
        });
        shadowOf(Looper.getMainLooper()).idle();
        // The long press is on the item itself, and the confirmation it opens is hosted by the
        // store activity's fragment manager.
        mineWallpapers.findViewHolderForAdapterPosition(1).itemView.performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((DialogFragment) store.getSupportFragmentManager().findFragmentByTag("dialog")).getView()
                .findViewById(R.id.button_delete_wallpaper_yes).performClick();
        MainLooperWait.until(() -> mineWallpapers.getAdapter().getItemCount() == 1);
        assertEquals(Collections.singletonList(true), removedOnMainThread);
        assertFalse(new File(path).exists());
    }

    @Test
    public void mineKeepsItsWallpaperTabWhenTheStoreIsMadeAgain() throws Exception {
        StubServer.start();
        ActivityController<LauncherStoreActivity> controller = Robolectric.buildActivity(LauncherStoreActivity.class).setup().visible();
        // recreate destroys and rebuilds the activity, so the lookup below must use the new
        // instance from controller.get().
        controller.recreate();
        RecyclerView mineWallpapers = fragment(controller.get(), MineSubFragment.class, 1).getView().findViewById(R.id.rv_mine_fragment);
        MainLooperWait.until(() -> mineWallpapers.getAdapter().getItemCount() == 1);
        shadowOf(Looper.getMainLooper()).idle();
        // The single item still has the wallpaper layout's picture view (themes use
        // img_store_mine_item_pic), so the rebuilt second mine fragment still lists wallpapers.
        assertNotNull(mineWallpapers.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img_store_swp_item_pic));
    }

    @Test
    public void myPhotosInMinePicksAPictureForTheWallpaperScreen() throws Exception {
        StubServer.start();
        LauncherStoreActivity store = Robolectric.buildActivity(LauncherStoreActivity.class).setup().visible().get();
        RecyclerView mineWallpapers = fragment(store, MineSubFragment.class, 1).getView().findViewById(R.id.rv_mine_fragment);
        MainLooperWait.until(() -> mineWallpapers.getAdapter().getItemCount() == 1);
        shadowOf(Looper.getMainLooper()).idle();
        mineWallpapers.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img_store_swp_item_pic).performClick();
        // The click starts an activity for a result; the shadow keeps the intent so a result can
        // be sent back for it.
        Intent pick = shadowOf(store).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());

        Uri picture = Uri.parse("content://media/external/images/media/7");
        // receiveResult matches the pending request by its intent and delivers RESULT_OK with the
        // picture's Uri as data.
        shadowOf(store).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        Intent detail = shadowOf(store).getNextStartedActivity();
        assertEquals(WallpaperDetailActivity.class.getName(), detail.getComponent().getClassName());
        // A picked photo opens the detail with from 2 and its Uri as the imgUrl of the first
        // StoreItem under "data".
        assertEquals(2, detail.getIntExtra("from", -1));
        assertEquals(picture.toString(), detail.<StoreItem>getParcelableArrayListExtra("data").get(0).imgUrl);
    }

    @Test
    public void aThemeInMineIsAppliedToTheHomeScreenOnceConfirmed() throws Exception {
        StubServer.start();
        LauncherStoreActivity store = Robolectric.buildActivity(LauncherStoreActivity.class).setup().visible().get();
        // Index 0 is the mine fragment listing themes; its single item is the app's own theme.
        RecyclerView mineThemes = fragment(store, MineSubFragment.class, 0).getView().findViewById(R.id.rv_mine_fragment);
        MainLooperWait.until(() -> mineThemes.getAdapter().getItemCount() == 1);
        shadowOf(Looper.getMainLooper()).idle();
        mineThemes.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img_store_mine_item_pic).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling after the dialog's positive button lets the change-skin intent be started before
        // it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent home = shadowOf(store).getNextStartedActivity();
        assertEquals("com.renrafen.launcher.action.CHANGE_SKIN", home.getAction());
        // The extra is "default:" followed by the store's own package name, as the assertion
        // builds it.
        assertEquals("default:" + store.getPackageName(), home.getStringExtra("launcher_skin_pkg_extra"));
    }

    @Test
    public void theFirstVisitToTheWallpapersOffersTheWallpaperAppWhoseDownloadOpensItsPage() throws Exception {
        StubServer.start();
        LauncherStoreActivity store = Robolectric.buildActivity(LauncherStoreActivity.class).setup().visible().get();
        ViewPager pages = store.findViewById(R.id.vp_launcher_store);
        pages.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        // The offer is a framework DialogFragment held by getFragmentManager, not by the support
        // manager the other dialogs use.
        android.app.DialogFragment offer = (android.app.DialogFragment) store.getFragmentManager().findFragmentByTag("anyWallpaperDialog");
        offer.getDialog().findViewById(R.id.store_button_download).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(store).getNextStartedActivity().getDataString().contains("id=hd.wallpapers.backgrounds.live.new1080p.free2k4k"));

        // Leaving the wallpaper page and coming back gives the offer a second chance to show; null
        // means it is shown only once.
        pages.setCurrentItem(0);
        pages.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("offered once", store.getFragmentManager().findFragmentByTag("anyWallpaperDialog"));
    }

    @Test
    public void withoutTheServerTheThemeTabShowsTheLastFirstPageAndSaysTheNetworkFailed() throws Exception {
        StubServer.start();
        RecyclerView online = Robolectric.buildActivity(LauncherStoreActivity.class).setup().get().findViewById(R.id.rv_theme_fragment);
        MainLooperWait.until(() -> online.getAdapter().getItemCount() >= 12);
        File cache = new File(RuntimeEnvironment.getApplication().getFilesDir(), "store_first_page_type_101");
        // Waiting for a non-empty cache file ensures the first page is stored before the server
        // address is cut off.
        MainLooperWait.until(() -> cache.length() > 0);

        // Port 1 on the loopback address has no stub listening; init is called so the next
        // activity's requests use that address.
        System.setProperty(ServerSetting.PROPERTY, "http://127.0.0.1:1");
        ServerSetting.init();
        try {
            RecyclerView offline = Robolectric.buildActivity(LauncherStoreActivity.class).setup().get().findViewById(R.id.rv_theme_fragment);
            MainLooperWait.until(() -> ShadowToast.showedToast(RuntimeEnvironment.getApplication().getString(R.string.network_error)));
            // Exactly 12 items, the cached first page only, not the 14 both pages give online.
            assertEquals(12, ((BaseQuickAdapter<?, ?>) offline.getAdapter()).getData().size());
        } finally {
            // The stub is started again in finally, even when an assertion above fails.
            StubServer.start();
        }
    }

    /** The index-th fragment of that class the store's pagers hold, pages and their own pages. */
    static <T extends Fragment> T fragment(LauncherStoreActivity store, Class<T> type, int index) {
        List<T> found = new ArrayList<>();
        for (Fragment page : store.getSupportFragmentManager().getFragments()) {
            // The child list is copied because the page is inserted at its front; each page
            // therefore comes before its own child fragments.
            List<Fragment> fragments = new ArrayList<>(page.getChildFragmentManager().getFragments());
            fragments.add(0, page);
            for (Fragment fragment : fragments) {
                if (type.isInstance(fragment)) {
                    found.add(type.cast(fragment));
                }
            }
        }
        // If fewer than index + 1 fragments match, get throws IndexOutOfBoundsException and the
        // test fails at this lookup.
        return found.get(index);
    }
}
