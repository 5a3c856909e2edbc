package com.renrafen.shortcut;

import android.content.Context;

/**
 * shortcut interface
 */
public interface ShortcutContract {

    /**
     * shortcut callback
     */
    interface ShortcutCallback {

        /**
         * attach context to shortcut callback
         *
         * @param context
         */
        void attach(Context context);

        /**
         * shortcut button onclick listener
         */
        void onShortcutClick();

        /**
         * brightness button click
         */
        void onBrightnessClick();

        /**
         * refresh shortcut status
         */
        void onRefresh();

        /**
         * detach context to shortcut callback
         */
        void detach();
    }
}
