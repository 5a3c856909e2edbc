/*
 * Holds one comment under a comment field, in the JSON field names: author name and image, text,
 * digg_count and creation time.
 */
package com.renrafen.newslib.model.entity;

public class CommentData {
    public Comment comment;

    public static class Comment {
        public String user_profile_image_url;
        public String user_name;
        public String text;
        public int digg_count;
        /** In seconds. */
        public long create_time;
    }
}
