package com.renrafen.matrix.keyboardtheme;

import android.content.Context;

/** A theme built into the app ("default:" + this package) that comes with a keyboard skin. */
public class Skin extends com.renrafen.launcher.bubble.raindrops.waterdrops.Skin {
    public static final String KEYBOARD_THEME = "com.example.keyboard.theme.bubble";

    @Override
    protected boolean isSupportExtraMatrixImpl(Context context, String skinType) {
        return "keyboard".equals(skinType);
    }

    @Override
    protected String getUniqueIndicationExtraMatrixImpl(Context context, String skinType) {
        return KEYBOARD_THEME;
    }
}
