/*
 * Feeds the shared effect list into panel items, each showing the effect name and icon. It tints
 * the icon of the entry whose id equals EffectManager.configuredEffect, so with -1 stored the
 * Random entry is highlighted.
 */
package com.renrafen.launcher.effects;

import android.graphics.Color;
import android.support.v7.widget.AppCompatImageView;

import com.renrafen.launcher.lib.R;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

public class EffectPanelAdapter extends BaseQuickAdapter<EffectTransformer.EffectItem, BaseViewHolder> {

    public EffectPanelAdapter() {
        super(R.layout.item_effect_panel, EffectTransformer.effects);
    }

    @Override
    protected void convert(BaseViewHolder helper, EffectTransformer.EffectItem item) {
        bindEffectItem(helper, item);
    }

    protected void bindEffectItem(BaseViewHolder holder, EffectTransformer.EffectItem item) {
        holder.setText(R.id.text_effect_panel_item, item.name);
        AppCompatImageView effectIcon = holder.getView(R.id.img_effect_panel_item);
        effectIcon.setImageResource(item.iconResId);
        // Item views are recycled and keep their last filter, so the other branch must clear it
        // with a transparent filter.
        if (item.effectId == EffectManager.configuredEffect) {
            effectIcon.setColorFilter(effectIcon.getResources().getColor(R.color.effect_panel_high_Light));
        } else {
            effectIcon.setColorFilter(Color.TRANSPARENT);

        }

    }
}
