/*
 * Builds colors from a fixed RGB hex string and a variable alpha byte, written as two hex digits
 * in front of it.
 */
package com.renrafen.launcher.bluray;

import android.graphics.Color;

public class BluRayColors {
    public static int getDimColor(int alpha) {
        return Color.parseColor("#" + toHexByte(alpha) + "000000");
    }

    public static int getBlueColor(int alpha) {
        return Color.parseColor("#" + toHexByte(alpha) + "b8701f");
    }

    /**
     * Pads a single digit to two, so 5 gives "05" and 200 gives "c8".
     */
    public static String toHexByte(int n) {
        String hex = Integer.toHexString(n);
        if (hex.length() == 1) {
            hex = "0" + hex;
        }
        return hex;
    }
}
