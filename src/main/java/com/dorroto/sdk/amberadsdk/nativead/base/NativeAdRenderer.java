package com.dorroto.sdk.amberadsdk.nativead.base;

import android.view.View;
import android.view.ViewGroup;

import com.dorroto.sdk.amberadsdk.nativeview.NativeViewHolder;
import com.dorroto.sdk.amberadsdk.nativeview.ViewIds;

import java.util.List;

/**
 * 广告渲染
 */
public interface NativeAdRenderer {

    /**
     * 第一步： 创建容器
     *
     * @param viewGroup 父容器
     * @return AdView的最外层容器
     */
    View createAdView(ViewGroup viewGroup);

    /**
     * 第二部
     * 数据绑定
     *
     * @param adView view
     * @return 填充了数据的ViewHolder
     */
    NativeViewHolder renderAdView(View adView);

    /**
     * * 第三步
     * 可点击view的处理 “点击”
     *
     * @param adView         adView
     * @param clickableViews 可点击的view
     */

    void prepare(View adView, List<View> clickableViews);

    /**
     * Replaces the ViewIds used by the steps above. In the Facebook ad, prepare must follow
     * renderAdView, which creates the media and icon views it registers.
     */
    void setAdSettings(ViewIds nativeView);
}
