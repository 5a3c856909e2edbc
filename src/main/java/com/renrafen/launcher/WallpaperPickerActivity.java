/*
 * Opens the system content picker for an image on first creation and, when a picture comes back,
 * wraps its URI in a one-item StoreItem list and opens WallpaperDetailActivity on it. The activity
 * finishes after any result, including a cancel, so it does not stay on screen by itself.
 */
package com.renrafen.launcher;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.renrafen.launcher.lib.store.model.entity.StoreItem;
import com.renrafen.launcher.store.WallpaperDetailActivity;
import com.renrafen.lib.tools.MD5Util;

import java.util.ArrayList;

/**
 * The widgets panel's wallpaper item: the user picks a picture, which opens in the store's
 * wallpaper detail screen to be set, as the store's "my photos" card does.
 */
public class WallpaperPickerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on first creation; after recreation the picker is already open and its result still
        // arrives here.
        if (savedInstanceState == null) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            startActivityForResult(intent, 0);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick brings no data and goes straight to finish.
        if (requestCode == 0 && data != null && data.getData() != null) {
            String uri = data.getData().toString();
            StoreItem storeItem = new StoreItem();
            // The item's package name is derived from the picture's URI.
            storeItem.pkgName = MD5Util.md5(uri);
            storeItem.storeType = 104;
            storeItem.imgUrl = uri;
            // The one URI serves as both the image and the only preview.
            storeItem.previewUrls = new ArrayList<>();
            storeItem.previewUrls.add(uri);
            ArrayList<StoreItem> items = new ArrayList<>();
            items.add(storeItem);
            Intent intent = new Intent(this, WallpaperDetailActivity.class);
            intent.putExtra("from", 2);
            // Index 0 selects the single item in the list.
            intent.putExtra("index", 0);
            intent.putParcelableArrayListExtra("data", items);
            startActivity(intent);
        }
        finish();
    }
}
