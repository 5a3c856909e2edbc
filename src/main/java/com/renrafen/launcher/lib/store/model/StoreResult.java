/*
 * Gson model for a store theme listing: the top-level themes array becomes a list of ThemeResult
 * objects whose fields are filled from the JSON keys named in the SerializedName annotations.
 * Every ThemeResult field, including counts, scores and flags, is a String or a list of strings,
 * so the numeric default adapters never apply and values keep their raw text. Keys absent from the
 * response leave their field null, and each getter returns that null as is.
 */
package com.renrafen.launcher.lib.store.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class StoreResult {
    /**
     * Null when the response has no themes key; StoreItem.convertFromResult treats that and an
     * empty list the same, returning null.
     */
    @SerializedName("themes")
    private List<ThemeResult> themeResults;

    public List<ThemeResult> getThemeResults() {
        return themeResults;
    }

    public static class ThemeResult {
        /**
         * Read from real_package_name, not from a key named package_name; convertFromResult copies
         * it into StoreItem.pkgName.
         */
        @SerializedName("real_package_name")
        private String packageName;
        @SerializedName("name")
        private String name;
        @SerializedName("icon")
        private String iconUrl;
        /**
         * convertFromResult uses this promotion image as StoreItem.imgUrl.
         */
        @SerializedName("promotion_image")
        private String promotionImageUrl;
        @SerializedName("paid")
        private String paid;
        @SerializedName("is_new")
        private String isNew;
        @SerializedName("featured")
        private String isFeatured;
        @SerializedName("preview_gif_image_url")
        private String previewGifImageUrl;
        @SerializedName("description")
        private String description;
        @SerializedName("downloads")
        private String downloads;
        @SerializedName("rating_score")
        private String ratingScore;
        @SerializedName("rating_count")
        private String ratingCount;
        @SerializedName("min_app_version")
        private String minAppVersion;
        @SerializedName("img_group_name")
        private String imgGroupName;
        /**
         * Copied by reference into StoreItem.previewUrls, so both objects share the same list.
         */
        @SerializedName("preview_image_urls")
        private List<String> previewImageUrls;
        @SerializedName("tags")
        private List<String> tags;

        public String getPackageName() {
            return packageName;
        }

        public String getName() {
            return name;
        }

        public String getIconUrl() {
            return iconUrl;
        }

        public String getPromotionImageUrl() {
            return promotionImageUrl;
        }

        public String getPaid() {
            return paid;
        }

        public String getIsNew() {
            return isNew;
        }

        public String getIsFeatured() {
            return isFeatured;
        }

        public String getPreviewGifImageUrl() {
            return previewGifImageUrl;
        }

        public String getDescription() {
            return description;
        }

        public String getDownloads() {
            return downloads;
        }

        public String getRatingScore() {
            return ratingScore;
        }

        public String getRatingCount() {
            return ratingCount;
        }

        public String getMinAppVersion() {
            return minAppVersion;
        }

        public String getImgGroupName() {
            return imgGroupName;
        }

        public List<String> getPreviewImageUrls() {
            return previewImageUrls;
        }

        public List<String> getTags() {
            return tags;
        }
    }
}
