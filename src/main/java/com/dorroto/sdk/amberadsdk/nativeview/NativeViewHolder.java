/*
 * Holds typed references to the title, text, call-to-action, main image, icon and privacy icon of
 * an inflated native ad view, found by the ids in ViewIds. swapView puts one view in the place of
 * another inside the same parent.
 */
package com.dorroto.sdk.amberadsdk.nativeview;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorroto.sdk.amberadsdk.util.AmberLog;

public class NativeViewHolder {

    /**
     * EMPTY is one shared holder whose view fields are all null. Its fields are public, so writing
     * to it changes it for every caller that receives it.
     */
    private static final NativeViewHolder EMPTY = new NativeViewHolder();

    @SuppressWarnings("unused")
    private View rootView;

    public TextView titleView;
    public TextView textView;

    public ImageView mainImageView;
    public ImageView iconView;
    public ImageView privacyIconView;
    public TextView ctaView;


    /**
     * Bind views
     */
    public static NativeViewHolder bind(View nativeView, ViewIds viewIds) {
        final NativeViewHolder nativeViewHolder = new NativeViewHolder();
        nativeViewHolder.rootView = nativeView;

        // Each assignment casts the found view to TextView or ImageView, so a view of another type
        // under one of these ids throws ClassCastException. An id that matches nothing leaves that
        // field null.
        try {
            nativeViewHolder.titleView =
                    nativeView.findViewById(viewIds.titleId);
            nativeViewHolder.textView =
                    nativeView.findViewById(viewIds.textId);
            nativeViewHolder.ctaView =
                    nativeView.findViewById(viewIds.callToActionId);
            nativeViewHolder.mainImageView =
                    nativeView.findViewById(viewIds.mainImageId);
            nativeViewHolder.iconView =
                    nativeView.findViewById(viewIds.iconImageId);
            nativeViewHolder.privacyIconView =
                    nativeView.findViewById(viewIds.privacyInformationIconImageId);

        } catch (ClassCastException exception) {
            AmberLog.error("ClassCastException", exception);
            // One mismatched view throws away the views already found and returns the all-null
            // EMPTY holder, so callers must null-check every field.
            return EMPTY;
        }

        return nativeViewHolder;
    }


    /**
     * Replace OldView with NewView
     */
    public void swapView(View oldView, View newView) {

        // Nothing happens if either view is null.
        if (oldView == null || newView == null) {
            return;
        }

        // ViewGroup: A view group is a special view that can contain other views
        final ViewParent parent = oldView.getParent();

        // If the old view has no ViewGroup parent, the swap is skipped.
        if (parent instanceof ViewGroup) {
            final ViewGroup viewGroup = (ViewGroup) parent;
            // The index is read before removal so the new view takes the same slot. For example,
            // if the old view is child 2 of 4, removing it leaves 3 children, and addView at index
            // 2 restores the original order.
            final int index = viewGroup.indexOfChild(oldView);

            viewGroup.removeView(oldView);

            // Make swap happen
            newView.setId(oldView.getId());
            viewGroup.addView(newView, index);

            // Copy layout params if necessary
            final ViewGroup.LayoutParams layoutParams = oldView.getLayoutParams();
            if (layoutParams != null) {
                newView.setLayoutParams(layoutParams);
            }

        }
    }
}
