/*
 * Carries one store entry, theme or wallpaper, between the network models, a JSON file cache and
 * Android parcels. The two convert methods build lists of items from StoreResult and
 * StoreStaticWallpaperResult, saveListToFileAsync writes such a list as JSON to a private file
 * keyed by type, and readItemsFromFileCache reads it back. Parcel writing and the Parcel
 * constructor must keep the same field order. The transient fields are skipped both by Gson and by
 * the parcel methods, so they come back at their defaults.
 */
package com.renrafen.launcher.lib.store.model.entity;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;

import com.renrafen.launcher.lib.store.model.StoreResult;
import com.renrafen.launcher.lib.store.model.StoreStaticWallpaperResult;
import com.google.gson.Gson;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class StoreItem implements Parcelable {

    /**
     * The type number is appended, so type 3 uses the file store_first_page_type_3 and each type
     * has its own cache.
     */
    private static final String CACHE_FILE_NAME = "store_first_page_type_";

    public String name;
    public String pkgName;
    public String iconUrl;
    public String imgUrl;
    public String gifUrl;
    public transient Drawable previewDrawable;
    /**
     * Left at 0 by both convert methods; the wallpaper file readers in Utils set it to 104.
     */
    public int storeType;
    public List<String> previewUrls;
    public List<String> tags;

    public transient boolean mIsInnerTheme = false;

    public StoreItem() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; reordering either side without
     * the other shifts every value after the change.
     */
    public StoreItem(Parcel in) {
        name = in.readString();
        pkgName = in.readString();
        iconUrl = in.readString();
        imgUrl = in.readString();
        previewUrls = in.createStringArrayList();
        tags = in.createStringArrayList();
        gifUrl = in.readString();
        storeType = in.readInt();
    }

    public static List<StoreItem> convertFromResult(StoreResult result) {
        if (result == null) return null;
        // A missing or empty themes list gives null, not an empty list, so callers must check for
        // null.
        if (result.getThemeResults() == null || result.getThemeResults().isEmpty()) return null;

        List<StoreResult.ThemeResult> themeResults = result.getThemeResults();

        List<StoreItem> list = new ArrayList<>();
        for (StoreResult.ThemeResult themeResult : themeResults) {
            StoreItem storeItem = new StoreItem();
            storeItem.name = themeResult.getName();
            storeItem.pkgName = themeResult.getPackageName();
            storeItem.iconUrl = themeResult.getIconUrl();
            storeItem.imgUrl = themeResult.getPromotionImageUrl();
            storeItem.previewUrls = themeResult.getPreviewImageUrls();
            storeItem.tags = themeResult.getTags();
            storeItem.gifUrl = themeResult.getPreviewGifImageUrl();
            list.add(storeItem);
        }
        return list;
    }

    public static List<StoreItem> convertFromStaticWallpaperResult(StoreStaticWallpaperResult result) {
        if (result == null) return null;
        if (!result.getStatus().equals("ok")) return null;
        if (result.getData() == null || result.getData().getResult() == null
                || result.getData().getResult().isEmpty()) return null;

        List<StoreStaticWallpaperResult.DataBean.ResultBean> resultBeanList = result.getData().getResult();

        List<StoreItem> list = new ArrayList<>();

        for (StoreStaticWallpaperResult.DataBean.ResultBean resultBean : resultBeanList) {
            StoreItem storeItem = new StoreItem();
            storeItem.imgUrl = resultBean.getPromotion_image_url();
            storeItem.pkgName = resultBean.getId();
            storeItem.previewUrls = new ArrayList<>();
            // Each wallpaper gets a one-element preview list holding only its 235x414 image.
            storeItem.previewUrls.add(resultBean.getPreview_image_url().getUrl235x414());
            storeItem.name = resultBean.getTitle();
            storeItem.tags = resultBean.getTags();
            storeItem.gifUrl = resultBean.getPreview_gif_image_url();
            storeItem.iconUrl = "";
            list.add(storeItem);
        }
        return list;
    }

    public static void saveListToFileAsync(Context context, List<StoreItem> list, int type) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The list is serialized on the background thread, so changes the caller makes to
                // it before the thread runs can appear in the file.
                String json = new Gson().toJson(list);
                if (context != null) {
                    // MODE_PRIVATE replaces any earlier file for this type; a read started before
                    // this thread finishes may still see the earlier content.
                    try (FileOutputStream outStream = context.openFileOutput(CACHE_FILE_NAME + type, Context.MODE_PRIVATE)) {
                        outStream.write(json.getBytes());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }).start();
    }

    public static List<StoreItem> readItemsFromFileCache(Context context, int type) {
        if (context == null) return null;
        FileInputStream inputStream = null;
        try {
            inputStream = context.openFileInput(CACHE_FILE_NAME + type);
            // The buffer is sized from available() and filled with one read call; the bytes are
            // decoded with the same default charset getBytes used when saving.
            byte[] bytes = new byte[inputStream.available()];
            inputStream.read(bytes);
            String json = new String(bytes);
            return new Gson().fromJson(json, new com.google.gson.reflect.TypeToken<List<StoreItem>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
        return null;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(name);
        out.writeString(pkgName);
        out.writeString(iconUrl);
        out.writeString(imgUrl);
        out.writeStringList(previewUrls);
        out.writeStringList(tags);
        out.writeString(gifUrl);
        out.writeInt(storeType);
    }

    public static final Parcelable.Creator<StoreItem> CREATOR = new Parcelable.Creator<StoreItem>() {
        @Override
        public StoreItem createFromParcel(Parcel in) {
            return new StoreItem(in);
        }

        @Override
        public StoreItem[] newArray(int size) {
            return new StoreItem[size];
        }
    };
}
