/*
 * Stand-in for MoPub's ViewBinder: the layout and view ids an ad would be drawn into.
 */
package com.mopub.nativeads;

public class ViewBinder {
    ViewBinder() {
    }

    public static final class Builder {
        /**
         * Every id given to this builder is ignored; MoPub's builder keeps them for its renderer.
         */
        public Builder(int layoutId) {
        }

        public Builder titleId(int id) {
            return this;
        }

        public Builder textId(int id) {
            return this;
        }

        public Builder callToActionId(int id) {
            return this;
        }

        public Builder mainImageId(int id) {
            return this;
        }

        public Builder iconImageId(int id) {
            return this;
        }

        public Builder privacyInformationIconImageId(int id) {
            return this;
        }

        public ViewBinder build() {
            return new ViewBinder();
        }
    }
}
