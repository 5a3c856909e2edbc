/*
 * Stores and clears per-skin settings for the skin types declared in SkinType. Theme choices go
 * into the SkinDbHelper table, and each call opens a helper and closes it in a finally block. The
 * enabled flag lives in launcher preferences instead, and isSkinAvailable combines the skin
 * loader's support check with that flag. Passing a null SkinType to clearSkin or
 * setSkinEnabledFlag applies the call to every type.
 */
package com.renrafen.matrix;

import android.content.Context;

import com.renrafen.launcher.prefs.LauncherPrefs;
import com.renrafen.launcher.skin.SkinLoader;

public class MatrixSkins {

    /**
     * Each constant pairs the path segment registered by MatrixSkinProvider with the id its
     * UriMatcher returns; the provider serves only ids above zero, so ids must stay positive and
     * distinct.
     */
    public enum SkinType {
        KEYBOARD("keyboard", 1);

        private String skinName;
        private int skinId;

        public String getSkinName() {
            return skinName;
        }

        public int getSkinId() {
            return skinId;
        }

        SkinType(String skinName, int skinId) {
            this.skinName = skinName;
            this.skinId = skinId;
        }
    }

    /**
     * A null skinType is ignored; otherwise the theme is written under the skin's name, replacing
     * any theme stored for it earlier.
     */
    public static void setSkinEnabled(Context context, SkinType skinType, String themeUnique) {
        if (skinType != null) {
            SkinDbHelper skinDbHelper = new SkinDbHelper(context);
            try {
                skinDbHelper.upsertSkin(skinType.getSkinName(), themeUnique);
            } finally {
                skinDbHelper.close();
            }
        }
    }

    public static void clearSkin(Context context, SkinType skinType) {
        SkinDbHelper skinDbHelper = new SkinDbHelper(context);
        try {
            clearSkinFromDb(skinDbHelper, skinType);
        } finally {
            skinDbHelper.close();
        }
    }

    /**
     * A null type recurses once per enum constant, so the rows of every skin type are deleted.
     */
    private static void clearSkinFromDb(SkinDbHelper skinDbHelper, SkinType skinType) {
        if (skinDbHelper != null) {
            if (skinType == null) {
                for (SkinType type : SkinType.values()) {
                    if (type != null) {
                        clearSkinFromDb(skinDbHelper, type);
                    }
                }
            } else {
                skinDbHelper.deleteSkin(skinType.getSkinName());
            }
        }
    }

    /**
     * True only when the skin loader supports the extra skin and its preference flag has been set,
     * for example through setSkinEnabledFlag.
     */
    public static boolean isSkinAvailable(Context context, SkinType skinType) {
        return skinType != null &&
                SkinLoader.getInstance(context).isSupportExtraMatrix(skinType.getSkinName()) &&
                LauncherPrefs.isGuideMatrixShown(context, skinType.getSkinName());
    }

    public static void setSkinEnabledFlag(Context context, SkinType skinType, boolean enabled) {
        if (skinType == null) {
            for (SkinType type : SkinType.values()) {
                if (type != null) {
                    setSkinEnabledFlag(context, type, enabled);
                }
            }
        } else {
            LauncherPrefs.setGuideMatrixShown(context, skinType.getSkinName(), enabled);
        }
    }
}
