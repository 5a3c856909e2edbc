/*
 * Places prebuilt ad views from the static AdPool into list rows. Each News stores its pool slot
 * in adPosition, so binding the same item again shows the same ad view. An item without a slot
 * takes the next one from the shared currentIndex cursor. A view may move between rows, so it is
 * detached from its old parent before it is added.
 */
package com.renrafen.newslib.ui.adapter.provider.news;

import android.view.View;
import android.widget.LinearLayout;

import com.renrafen.newslib.R;
import com.renrafen.newslib.ad.AdPool;
import com.renrafen.newslib.model.entity.News;
import com.renrafen.newslib.ui.adapter.NewsListAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chaychan.adapter.BaseItemProvider;

public class AdItemProvider extends BaseItemProvider<News, BaseViewHolder> {

    private boolean haveAdMargin; //根据样式决定广告是否带左右边距

    public AdItemProvider(boolean haveMargin) {
        this.haveAdMargin = haveMargin;
    }

    @Override
    public int viewType() {
        return NewsListAdapter.NATIVE_AD;
    }

    @Override
    public int layout() {
        return haveAdMargin ? R.layout.item_native_ad : R.layout.item_native_ad_no_margin;
    }

    @Override
    public void convert(BaseViewHolder helper, News item, int position) {
        // With a null or empty pool the row stays as inflated and nothing is added.
        if (AdPool.adViews != null && AdPool.adViews.size() != 0) {
            // adPosition 0 counts as unassigned, so an item stored at slot 0 goes through the else
            // branch again on its next bind.
            if (item.adPosition > 0 && item.adPosition < AdPool.adViews.size()) { //说明当前View已经被分配到AdPool了，位置在item中记录着
                View view = AdPool.adViews.get(item.adPosition).view;
                //广告View可能已挂在其他父布局上，先从父布局移除
                if (view.getParent() != null) {
                    // The old parent is cast to LinearLayout and emptied completely, which leaves
                    // that other row blank.
                    LinearLayout oldParent = (LinearLayout) view.getParent();
                    oldParent.removeAllViews();
                }

                ((LinearLayout) helper.itemView).removeAllViews();
                ((LinearLayout) helper.itemView).addView(view);
            } else {              //没有分配到AdPool,还是默认值0
                // currentIndex advances before use and wraps from the last slot to 1 (0 with a
                // single view); with 3 views, 0 hands out 1, then 2, then 1.
                if (AdPool.currentIndex < AdPool.adViews.size()) {

                    // Runs only while currentIndex is below the pool size; otherwise the row gets
                    // no ad and adPosition stays 0.
                    if (AdPool.currentIndex == AdPool.adViews.size() - 1) {
                        AdPool.currentIndex = AdPool.adViews.size() > 1 ? 1 : 0;
                    } else {
                        AdPool.currentIndex++;
                    }

                    // The chosen slot is written back to the item, so later binds of this row take
                    // the reuse branch, unless the slot is 0.
                    View view = AdPool.adViews.get(AdPool.currentIndex).view;
                    //记录当前item 对应的AdPool中的View的位置
                    item.adPosition = AdPool.currentIndex;

                    if (view.getParent() != null) {
                        LinearLayout oldParent = (LinearLayout) view.getParent();
                        oldParent.removeAllViews();
                    }
                    ((LinearLayout) helper.itemView).removeAllViews();
                    ((LinearLayout) helper.itemView).addView(view);
                }
            }
        }
    }
}
