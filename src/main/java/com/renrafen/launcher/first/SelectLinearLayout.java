/*
 * Shows one inflated item per skin preview, each tagged with its preview and listening for clicks.
 * A click, or a direct setChooseSkin call, selects the image whose tag is the given preview and
 * clears the others. The preview is then passed to the listener set through setOnSkinChooseChange.
 */
package com.renrafen.launcher.first;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.renrafen.launcher.lib.R;
import com.renrafen.launcher.view.LauncherPreviewView;

import java.util.List;

public class SelectLinearLayout extends LinearLayout implements View.OnClickListener {

    private SkinChooseListener skinChooseListener;
    /**
     * True after setSkinsData receives two or more previews; an empty or null list leaves the
     * previous value.
     */
    boolean hasMultipleSkins = false;

    public SelectLinearLayout(Context context) {
        super(context);
        init(context);
    }

    public SelectLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SelectLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void setOnSkinChooseChange(SkinChooseListener skinChooseListener) {
        // Only one listener is held; a later call replaces it.
        this.skinChooseListener = skinChooseListener;
    }

    private void init(Context context) {

    }

    public void setSkinsData(List<LauncherPreviewView.SkinPreview> skins) {
        // Existing items are cleared first, so a null or empty list leaves the layout empty.
        removeAllViews();
        if (skins != null && !skins.isEmpty()) {
            hasMultipleSkins = skins.size() >= 2;
            for (LauncherPreviewView.SkinPreview skinPreview : skins) {
                // Passing this as root attaches the item, so the new item is the last child. The
                // item layout's root must be a ViewGroup whose first child is an
                // AppCompatImageView, or the casts below throw.
                LayoutInflater.from(getContext()).inflate(R.layout.item_first_select, this);
                ViewGroup itemView = (ViewGroup) getChildAt(getChildCount() - 1);
                AppCompatImageView imageView = (AppCompatImageView) itemView.getChildAt(0);
                imageView.setBackgroundDrawable(skinPreview.getTertiaryDrawable());
                itemView.setTag(skinPreview);
                itemView.setOnClickListener(this);
            }
        }
    }

    public void setChooseSkin(LauncherPreviewView.SkinPreview chosenSkinPreview) {
        for (int i = 0; i < getChildCount(); i++) {
            ViewGroup view = (ViewGroup) getChildAt(i);
            if (view != null && view.getTag() != null) {
                Object tag = view.getTag();
                if (tag instanceof LauncherPreviewView.SkinPreview) {
                    AppCompatImageView imageView = (AppCompatImageView) view.getChildAt(0);
                    // Matching uses identity, so the argument must be the same instance passed to
                    // setSkinsData. A null or unknown preview deselects every item but is still
                    // passed on.
                    imageView.setSelected(tag == chosenSkinPreview);
                }
            }
        }
        // The listener is notified on every call, even when the selection did not change.
        if (skinChooseListener != null) {
            skinChooseListener.onSkinChosen(chosenSkinPreview);
        }
    }


    @Override
    public void onClick(View v) {
        Object tag = v.getTag();
        // Views without a preview tag are ignored.
        if (tag != null && tag instanceof LauncherPreviewView.SkinPreview) {
            LauncherPreviewView.SkinPreview skinPreview = (LauncherPreviewView.SkinPreview) tag;
            setChooseSkin(skinPreview);
        }
    }

    public interface SkinChooseListener {
        void onSkinChosen(LauncherPreviewView.SkinPreview chosenSkin);
    }
}
