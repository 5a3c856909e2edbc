/*
 * Small string helpers: capitalizing a first letter and turning a feed channel code into its
 * display name from app string resources.
 */
package com.renrafen.newslib.utils;

import android.content.Context;
import android.text.TextUtils;

import com.renrafen.newslib.R;

public class StringUtils {
    /**
     * 首字母大写
     *
     * @param name 转换的对象
     */
    public static String captureName(String name) {
        char[] cs = name.toCharArray();
        // Subtracting 32 maps ASCII lowercase to uppercase, e.g. 'n' (110) to 'N' (78); the input
        // must be non-empty and start with an ASCII lowercase letter for the result to be a
        // capital.
        cs[0] -= 32;
        return String.valueOf(cs);
    }

    /**
     * Only the listed codes are translated through the context's resources, so their display names
     * follow the current resource configuration.
     */
    public static String getChannelByCode(Context context, String code) {
        // 未知的频道代码原样返回
        String channel = code;
        // Null or empty codes give an empty string rather than the code.
        if (TextUtils.isEmpty(code)) {
            return "";
        } else if (code.equals("_all_")) {
            channel = context.getResources().getString(R.string.channel_recommended);
        } else if (code.equals("Video")) {
            channel = context.getResources().getString(R.string.channel_video);
        } else if (code.equals("Entertainment")) {
            channel = context.getResources().getString(R.string.channel_entertainment);
        } else if (code.equals("Sports")) {
            channel = context.getResources().getString(R.string.channel_sports);
        } else if (code.equals("World")) {
            channel = context.getResources().getString(R.string.channel_world);
        } else if (code.equals("Politics")) {
            channel = context.getResources().getString(R.string.channel_politics);
        } else if (code.equals("Science")) {
            channel = context.getResources().getString(R.string.channel_science);
        } else if (code.equals("Health")) {
            channel = context.getResources().getString(R.string.channel_health);
        } else if (code.equals("Tech")) {
            channel = context.getResources().getString(R.string.channel_tech);
        } else if (code.equals("Business")) {
            channel = context.getResources().getString(R.string.channel_business);
        } else if (code.equals("Autos")) {
            channel = context.getResources().getString(R.string.channel_autos);
        } else if (code.equals("Food")) {
            channel = context.getResources().getString(R.string.channel_food);
        } else if (code.equals("Travel")) {
            channel = context.getResources().getString(R.string.channel_travel);
        }
        return channel;
    }

}
