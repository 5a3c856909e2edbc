/*
 * Instances are made only through Builder, whose setters write into the one CallbackInfo it
 * creates. build returns that same object, so Builder calls made after build still change it. The
 * ICallbackInfo methods let a channel change the status and extras after building, and each
 * returns this for chaining.
 */
package com.renrafen.lib.flow.callback;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What a channel reports about one request or message: its channel, request id and status, and the
 * named values of that step.
 */
public class CallbackInfo implements ICallbackInfo {

    private final String channelId;
    private final String requestId;
    private int statusCode;
    private String statusMsg;
    /**
     * Extras come out in the order their keys were first added; a key set again keeps its place
     * but takes the new value. getExtras returns this live map.
     */
    private final Map<String, String> extras = new LinkedHashMap<String, String>();

    /**
     * Private, so Builder is the only way to construct one.
     */
    private CallbackInfo(String channelId, String requestId, int statusCode) {
        this.channelId = channelId;
        this.requestId = requestId;
        this.statusCode = statusCode;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getRequestId() {
        return requestId;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getStatusMsg() {
        return statusMsg;
    }

    public Map<String, String> getExtras() {
        return extras;
    }

    @Override
    public ICallbackInfo addExtra(String key, String value) {
        extras.put(key, value);
        return this;
    }

    @Override
    public ICallbackInfo changeStatusCode(int statusCode) {
        this.statusCode = statusCode;
        return this;
    }

    @Override
    public ICallbackInfo changeStatusMsg(String statusMsg) {
        this.statusMsg = statusMsg;
        return this;
    }

    public static class Builder {

        /**
         * The single object that every setter writes into and that build returns.
         */
        private final CallbackInfo info;

        public Builder(String channelId, String requestId, int statusCode) {
            info = new CallbackInfo(channelId, requestId, statusCode);
        }

        public Builder setStatusMsg(String statusMsg) {
            info.statusMsg = statusMsg;
            return this;
        }

        public Builder addExtra(String key, String value) {
            info.extras.put(key, value);
            return this;
        }

        public Builder setRetryCount(int retryCount) {
            // Numbers and booleans are stored as their String.valueOf text, so 3 becomes "3" and
            // true becomes "true".
            return addExtra("retry_count", String.valueOf(retryCount));
        }

        public Builder setErrorCode(int errorCode) {
            return addExtra("error_code", String.valueOf(errorCode));
        }

        public Builder setErrorMsg(String errorMsg) {
            // LinkedHashMap accepts null values, so a null message is stored as a null entry under
            // its key.
            return addExtra("error_msg", errorMsg);
        }

        public Builder setMessage(String message) {
            return addExtra("message", message);
        }

        public Builder setNetType(String netType) {
            return addExtra("net_type", netType);
        }

        public Builder setMessageId(int messageId) {
            return addExtra("message_id", String.valueOf(messageId));
        }

        public Builder setGid(String gid) {
            return addExtra("gid", gid);
        }

        public Builder setHasImage(boolean hasImage) {
            return addExtra("has_big_img", String.valueOf(hasImage));
        }

        public Builder setHasIcon(boolean hasIcon) {
            return addExtra("has_icon", String.valueOf(hasIcon));
        }

        public Builder setHasPermission(boolean hasPermission) {
            return addExtra("has_permission", String.valueOf(hasPermission));
        }

        public Builder setUsefulPermission(boolean usefulPermission) {
            return addExtra("useful_permission", String.valueOf(usefulPermission));
        }

        public Builder setPermissionState(String permissionState) {
            return addExtra("permission_state", permissionState);
        }

        public Builder setActionTime(String actionTime) {
            return addExtra("action_time", actionTime);
        }

        public Builder setShowTime(String showTime) {
            return addExtra("show_time", showTime);
        }

        public Builder setIntersect(boolean intersect) {
            return addExtra("intersect", String.valueOf(intersect));
        }

        public Builder setStatusInfo(String statusInfo) {
            return addExtra("status_info", statusInfo);
        }

        public CallbackInfo build() {
            // Returns the same instance each time rather than a copy, so two builds give one
            // object.
            return info;
        }
    }
}
