package com.dorroto.sdk.amberadsdk.nativeview;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

// Custom ad identification

public class ViewIds {
    /**
     * Layout ID
     */
    public final int layoutId;

    /**
     * Ad element view IDs
     */
    public final int titleId;
    public final int textId;
    public final int callToActionId;
    public final int mainImageId;
    public final int iconImageId;
    /**
     * Privacy information icon
     */
    public final int privacyInformationIconImageId;

    /**
     * Map of string to integer that represent renderer-specific extras to be bound
     */
    public final Map<String, Integer> extras;


    /**
     * The builder class used to construct the ViewIds object.
     */
    public static final class Builder {
        /**
         * The resource layout ID for views used in the renderer.
         */
        private final int layoutId;

        /**
         * The view ID of the ad's title.
         */
        private int titleId;

        /**
         * The view ID of the ad's text body.
         */
        private int textId;

        /**
         * The view ID of the view's call to action.
         */
        private int callToActionId;

        /**
         * The view ID of the ad's main image.
         */
        private int mainImageId;

        /**
         * The view ID of the ad's icon image.
         */
        private int iconImageId;

        /**
         * The view ID of the ad's privacy information icon image.
         */
        private int privacyInformationIconImageId;

        /**
         * This map must contain mappings between String keys and Integer view ids for non-standard
         * views.
         */
        private Map<String, Integer> extras = Collections.emptyMap();


        /**
         * Construct the ViewIds with resource layout ID for views that should be used in the renderer.
         *
         * @param layoutId the resource layout id for views that should be used in the renderer.
         */
        public Builder(int layoutId) {
            // Any id whose setter is never called stays 0 in the built ViewIds.
            this.layoutId = layoutId;
            // Replaces the emptyMap default above, so a built object always gets this mutable
            // HashMap.
            this.extras = new HashMap<>();
        }

        /**
         * Set title view id.
         *
         * @param titleId view id of ad's title.
         * @return this Builder object.
         */
        public final Builder setTitleId(int titleId) {
            this.titleId = titleId;
            return this;
        }

        /**
         * Set text view id.
         *
         * @param textId view id of ad's text body.
         * @return this Builder.
         */
        public final Builder setTextId(int textId) {
            this.textId = textId;
            return this;
        }

        /**
         * Set call to action view id.
         *
         * @param callToActionId view id of view's call to action.
         * @return this Builder.
         */
        public final Builder setCallToActionId(int callToActionId) {
            this.callToActionId = callToActionId;
            return this;
        }

        /**
         * Set main image view id.
         *
         * @param mainImageId view id of ad's main image.
         * @return this Builder.
         */
        public final Builder setMainImageId(int mainImageId) {
            this.mainImageId = mainImageId;
            return this;
        }

        /**
         * Set icon image view id.
         *
         * @param iconImageId view id of ad's icon image.
         * @return this Builder.
         */
        public final Builder setIconImageId(int iconImageId) {
            this.iconImageId = iconImageId;
            return this;
        }

        /**
         * Set privacy information icon view id. Returns this Builder.
         */
        public final Builder setPrivacyInformationIconImageId(int privacyInformationIconImageId) {
            this.privacyInformationIconImageId = privacyInformationIconImageId;
            return this;
        }

        /**
         * Build a ViewIds object.
         *
         * @return A newly constructed ViewIds.
         */
        public final ViewIds build() {
            // Each call makes a new ViewIds, but all of them share this builder's extras map.
            return new ViewIds(this);
        }
    }

    private ViewIds(Builder builder) {
        layoutId = builder.layoutId;
        titleId = builder.titleId;
        textId = builder.textId;
        callToActionId = builder.callToActionId;
        mainImageId = builder.mainImageId;
        iconImageId = builder.iconImageId;
        privacyInformationIconImageId = builder.privacyInformationIconImageId;
        // Stores the builder's map itself, not a copy, so later changes to it show up here.
        extras = builder.extras;
    }
}
