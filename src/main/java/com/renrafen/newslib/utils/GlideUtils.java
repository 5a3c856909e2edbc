/*
 * Wraps Glide loads of a URL into an ImageView, each variant choosing a placeholder that is shown
 * until the image arrives. Glide.with ties every request to the given context's lifecycle.
 */
package com.renrafen.newslib.utils;

import android.content.Context;
import android.widget.ImageView;

import com.renrafen.newslib.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

public class GlideUtils {

    /**
     * Always shows R.mipmap.ic_default while loading.
     */
    public static void load(Context mContext, String url, ImageView imageView) {
        RequestOptions options = new RequestOptions();
        options.placeholder(R.mipmap.ic_default);
        Glide.with(mContext).load(url).apply(options).into(imageView);
    }
/**
     * 加载图片，placeholderResId 为 -1 时不设置占位图
     */

    public static void load(Context mContext, String url, ImageView iv, int placeholderResId) {
        // -1 is the sentinel; any other value is passed to Glide as a drawable resource id.
        if(placeholderResId==-1){
            Glide.with(mContext).load(url).into(iv);
        }else{
            RequestOptions options = new RequestOptions();
            options.placeholder(placeholderResId);
            Glide.with(mContext).load(url).apply(options).into(iv);
        }
    }

    public static void loadRound(Context mContext, String url, ImageView imageView) {
        RequestOptions options = new RequestOptions();
        // Applies center-crop, then circle-crop, with the round default placeholder.
        options.placeholder(R.mipmap.ic_circle_default).centerCrop().circleCrop();
        Glide.with(mContext).load(url).apply(options).into(imageView);
    }


}
