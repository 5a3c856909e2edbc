/*
 * Holds the text fields that every native ad shares, and leaves rendering to subclasses through
 * NativeAdRenderer. Ad classes fill the fields with the setters once the network returns content.
 * Renderers then read title, body and call-to-action back through the getters.
 */
package com.dorroto.sdk.amberadsdk.nativead.base;

/**
 * 广告额外信息
 */
public abstract class AdInfo implements NativeAdRenderer {

    //ad基础信息， 统一属性名
    private String title;
    private String imageUrl;
    private String iconUrl;
    private String callToAction;
    private String body;
    private String socialContext;
    private int priority;

    /**
     * 广告标题
     */
    public final String getTitle() {
        return title;
    }

    public final void setTitle(String title) {
        this.title = title;
    }

    public final String getBody() {
        return body;
    }

    public final void setBody(String body) {
        this.body = body;
    }

    public final String getCallToAction() {
        return callToAction;
    }

    public final void setCallToAction(String callToAction) {
        this.callToAction = callToAction;
    }

    public final void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public final void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public final void setSocialContext(String socialContext) {
        this.socialContext = socialContext;
    }

    /**
     * Unlike the other setters, this one is not final. BaseNativeAd's constructor calls it, so an
     * override would run before the subclass's own fields are assigned.
     */
    public void setPriority(int priority) {
        this.priority = priority;
    }

}
