/*
 * Holds one push message's fields, which can only be filled through the nested Builder, since the
 * constructor is private and the message itself has no setters. The Builder writes straight into
 * the single instance it creates, and build hands out that same instance rather than a copy.
 * Readers then use the getters, and isOutTime checks the start and end window against the device
 * clock.
 */
package com.renrafen.lib.flow.mesage;

import android.graphics.Bitmap;

/**
 * One push message of a channel, as the server sent it. Start and end are epoch seconds; 0 leaves
 * that side of the time window open.
 */
public class FlowMessage {

    private String uniqueId;
    private String channelId;
    private String gid;
    private int id;
    private int prob;
    private String title;
    private String description;
    private String link;
    private String callToAction;
    private String icon;
    private String image;
    /**
     * Epoch seconds, compared in isOutTime with the clock divided by 1000; as ints they reach only
     * up to 2147483647.
     */
    private int start;
    private int end;
    /**
     * Decoded images carried alongside the icon and image addresses; the builder stores whatever
     * it is given, null included.
     */
    private Bitmap iconBitmap;
    private Bitmap imageBitmap;

    /**
     * Private, so a message can only come from Builder.
     */
    private FlowMessage() {
    }

    public String getUniqueId() {
        return uniqueId;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getGid() {
        return gid;
    }

    public int getId() {
        return id;
    }

    public int getProb() {
        return prob;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getLink() {
        return link;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public String getIcon() {
        return icon;
    }

    public String getImage() {
        return image;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public Bitmap getIconBitmap() {
        return iconBitmap;
    }

    public Bitmap getImageBitmap() {
        return imageBitmap;
    }

    /**
     * True before the start or after the end of the message's time window.
     */
    public boolean isOutTime() {
        // Whole seconds, to match the unit of start and end.
        long now = System.currentTimeMillis() / 1000;
        // The current time is positive, so start 0 never makes the first test true, and end 0
        // skips the second; a 0/0 message is never out of time. With start 100, end 200 and now
        // 250 the result is true.
        return now < start || (end > 0 && now > end);
    }

    /**
     * Each setter returns this so calls chain. Unset fields keep Java defaults, null for strings
     * and 0 for ints, so a message built without setStart or setEnd has an open window.
     */
    public static class Builder {

        private final FlowMessage message = new FlowMessage();

        public Builder setUniqueId(String uniqueId) {
            message.uniqueId = uniqueId;
            return this;
        }

        public Builder setChannelId(String channelId) {
            message.channelId = channelId;
            return this;
        }

        public Builder setGid(String gid) {
            message.gid = gid;
            return this;
        }

        public Builder setId(int id) {
            message.id = id;
            return this;
        }

        public Builder setProb(int prob) {
            message.prob = prob;
            return this;
        }

        public Builder setTitle(String title) {
            message.title = title;
            return this;
        }

        public Builder setDescription(String description) {
            message.description = description;
            return this;
        }

        public Builder setLink(String link) {
            message.link = link;
            return this;
        }

        public Builder setCallToAction(String callToAction) {
            message.callToAction = callToAction;
            return this;
        }

        public Builder setIcon(String icon) {
            message.icon = icon;
            return this;
        }

        public Builder setImage(String image) {
            message.image = image;
            return this;
        }

        public Builder setStart(int start) {
            message.start = start;
            return this;
        }

        public Builder setEnd(int end) {
            message.end = end;
            return this;
        }

        public Builder setIconBitmap(Bitmap iconBitmap) {
            message.iconBitmap = iconBitmap;
            return this;
        }

        public Builder setImageBitmap(Bitmap imageBitmap) {
            message.imageBitmap = imageBitmap;
            return this;
        }

        /**
         * Returns the object the setters wrote to, so calling build twice gives the same message.
         */
        public FlowMessage build() {
            return message;
        }
    }
}
