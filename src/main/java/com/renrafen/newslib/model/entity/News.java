package com.renrafen.newslib.model.entity;

import java.util.List;

/**
 * One article of a news list, with the field names of the news API's JSON. isAD, isViewed and
 * adPosition are set on the device only.
 */
public class News {
    public String title;
    public String source;
    public String tag;
    public String article_url;
    public long behot_time;
    public boolean has_video;
    public boolean has_gallery;
    public boolean has_gif;
    public int cover_mode;
    public int important_level;
    public List<ImageEntity> cover_image_list;
    public ImageEntity middle_image;
    public VideoInfo video_info;
    public UserInfo user_info;
    public StatisticsInfo statistics_info;

    public boolean isAD;
    public boolean isViewed;
    public int adPosition;

    public static class VideoInfo {
        public int video_duration;
    }

    public static class UserInfo {
        public String avatar_url;
        public String name;
    }

    public static class StatisticsInfo {
        private int comment_count;

        public int getComment_count() {
            return comment_count;
        }
    }
}
