/*
 * Builds an Android notification channel from settings collected in a nested builder and registers
 * it with the system notification manager. build() passes the Builder to the private constructor.
 * On API 26 and later the constructor copies the builder's values into a NotificationChannel, and
 * createChannel then registers that channel unless one with the same id already exists. On older
 * API levels the channel and id stay unset and createChannel does nothing, so callers can run the
 * same code on every version.
 */
package com.braronor.lib.notification;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.AudioAttributes;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

/**
 * Notification帮助类
 */
public class ChannelHelper {
    /**
     * Importance levels callers can pass to setImportance. They hold the NotificationManager
     * values on API 24 and later and all equal 0 below that.
     */
    public static int importanceDefault, importanceHigh, importanceLow, importanceMax, importanceMin, importanceNone, importanceUnset;

    static {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            importanceDefault = NotificationManager.IMPORTANCE_DEFAULT;
            importanceHigh = NotificationManager.IMPORTANCE_HIGH;
            importanceLow = NotificationManager.IMPORTANCE_LOW;
            importanceMax = NotificationManager.IMPORTANCE_MAX;
            importanceMin = NotificationManager.IMPORTANCE_MIN;
            importanceNone = NotificationManager.IMPORTANCE_NONE;
            importanceUnset = NotificationManager.IMPORTANCE_UNSPECIFIED;
        } else {
            importanceDefault = importanceHigh = importanceLow = importanceMax = importanceMin = importanceNone = importanceUnset = 0;
        }

    }

    private NotificationChannel channel;
    private String channelId;

    @SuppressLint("WrongConstant")
    private ChannelHelper(Builder builder) {
        // Everything below needs API 26; on older versions channel and channelId stay null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            channel =
                    new NotificationChannel(builder.channelId, builder.name, builder.importance);

            channelId = builder.channelId;
            channel.enableVibration(builder.enableVibration);
            // Optional values are applied only when set. A null pattern, a light colour of -1, an
            // empty description or no setSound call leaves the system default in place.
            if (null != builder.vibrationPattern) {
                channel.setVibrationPattern(builder.vibrationPattern);
            }
            channel.enableLights(builder.enableLights);
            if (builder.lightColor != -1) {
                channel.setLightColor(builder.lightColor);
            }
            if (!TextUtils.isEmpty(builder.description)) {
                channel.setDescription(builder.description);
            }
            channel.setBypassDnd(builder.bypassDnd);
            // hasSound separates "never set" from setSound(null, ...), so a caller can pass a null
            // Uri on purpose to register a channel without sound.
            if (builder.hasSound) {
                channel.setSound(builder.sound, builder.audioAttributes);
            }
        }

    }

    /**
     * Call after build(); the context supplies the notification manager. A channel id that is
     * already registered is left untouched, so changed settings for that id do not reach the
     * system.
     */
    public void createChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // 通道不存在，就创建它
            if (!channelExists(context, channelId)) {
                notificationManager.createNotificationChannel(channel);
            }
        }
    }

    @TargetApi(26)
    private boolean channelExists(Context context,String channelId) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return notificationManager.getNotificationChannel(channelId) != null;
    }

    public static class Builder {
        /**
         * Starts at importanceDefault, which is 0 before API 24.
         */
        int importance = importanceDefault;
        String name;
        String channelId;
        boolean enableVibration;
        long[] vibrationPattern;
        boolean enableLights;
        /**
         * -1 marks "no colour chosen" for the constructor's check.
         */
        int lightColor = -1;
        String description;
        boolean bypassDnd;
        Uri sound;
        boolean hasSound = false;
        AudioAttributes audioAttributes;

        public Builder() {
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setChannelId(String channelId) {
            this.channelId = channelId;
            return this;
        }

        public Builder setImportance(int importance) {
            this.importance = importance;
            return this;
        }

        public Builder setEnableVibration(boolean enableVibration) {
            this.enableVibration = enableVibration;
            return this;
        }

        public Builder setEnableLights(boolean enableLights) {
            this.enableLights = enableLights;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setSound(Uri sound, AudioAttributes audioAttributes) {
            this.sound = sound;
            this.audioAttributes = audioAttributes;
            this.hasSound = true;
            return this;
        }

        public ChannelHelper build() {
            return new ChannelHelper(this);
        }
    }


}
