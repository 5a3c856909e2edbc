package com.renrafen.launcher.lib.store.model;

import com.google.b.a.c_2;

import java.util.List;

/**
 * Has no setters or constructor, so every field stays null unless filled from outside these
 * methods.
 */
public class StoreResult {
    @c_2(a = "themes")
    private List<ThemeResult> themeResults;

    /**
     * Returns the held list itself, which may be null; StoreItem.convertFromResult treats null and
     * empty the same.
     */
    public List<ThemeResult> getThemeResults() {
        return themeResults;
    }

    /**
     * Only name, packageName, iconUrl, promotionImageUrl, previewImageUrls, tags and
     * previewGifImageUrl are copied by StoreItem.convertFromResult. Flags and counts such as paid,
     * isNew and downloads stay unparsed strings.
     */
    public static class ThemeResult {
        @c_2(a = "real_package_name")
        private String packageName;
        @c_2(a = "name")
        private String name;
        @c_2(a = "icon")
        private String iconUrl;
        @c_2(a = "promotion_image")
        private String promotionImageUrl;
        @c_2(a = "paid")
        private String paid;
        @c_2(a = "is_new")
        private String isNew;
        @c_2(a = "featured")
        private String isFeatured;
        @c_2(a = "preview_gif_image_url")
        private String previewGifImageUrl;
        @c_2(a = "description")
        private String description;
        @c_2(a = "downloads")
        private String downloads;
        @c_2(a = "rating_score")
        private String ratingScore;
        @c_2(a = "rating_count")
        private String ratingCount;
        @c_2(a = "min_app_version")
        private String minAppVersion;
        @c_2(a = "img_group_name")
        private String imgGroupName;
        @c_2(a = "preview_image_urls")
        private List<String> previewImageUrls;
        @c_2(a = "tags")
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
