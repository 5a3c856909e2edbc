/*
 * Holds one parsed page of the store's static wallpaper list. Gson fills the private fields by
 * name, so each field name must stay equal to its JSON key, and a renamed field would silently
 * stay null. The one exception is the preview url, whose key is bound by annotation. Any key
 * missing from the JSON leaves its field null, and the getters return that null as it is.
 */
package com.renrafen.launcher.lib.store.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of static wallpapers: {"status":"ok","data":{"result":[{"id","title","tags",
 * "promotion_image_url","preview_gif_image_url","preview_image_url":{"235x414":url}}]}}.
 */
public class StoreStaticWallpaperResult {
    private String status;
    private DataBean data;

    public String getStatus() {
        return status;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * Null, not an empty list, when the response carries no result array.
         */
        private List<ResultBean> result;

        public List<ResultBean> getResult() {
            return result;
        }

        public static class ResultBean {
            private String id;
            private String title;
            private List<String> tags;
            private String promotion_image_url;
            private String preview_gif_image_url;
            private PreviewImageUrlBean preview_image_url;

            public String getId() {
                return id;
            }

            public String getTitle() {
                return title;
            }

            public List<String> getTags() {
                return tags;
            }

            public String getPromotion_image_url() {
                return promotion_image_url;
            }

            public String getPreview_gif_image_url() {
                return preview_gif_image_url;
            }

            public PreviewImageUrlBean getPreview_image_url() {
                return preview_image_url;
            }

            public static class PreviewImageUrlBean {
                /**
                 * A key such as 235x414 cannot be a Java field name, so the annotation binds it to
                 * this field instead.
                 */
                @SerializedName("235x414")
                private String url235x414;

                public String getUrl235x414() {
                    return url235x414;
                }
            }
        }
    }
}
