package com.renrafen.newslib.utils;

import android.content.Context;
import android.widget.Toast;

public class UIUtils {
    public static String getString(Context context, int resId) {
        return context.getResources().getString(resId);
    }

    public static String[] getStringArr(Context context, int resId) {
        return context.getResources().getStringArray(resId);
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
