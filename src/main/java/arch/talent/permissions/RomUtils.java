/*
 * Classifies the device's vendor ROM once, at class load, from the manufacturer string and from
 * system properties read by running getprop. The static block stores the result as one of the
 * ROM_TYPE constants and, for MIUI and EMUI, also reads a version number. The getters only return
 * these cached values, so no work is repeated after initialization. isIntentAvailable is a
 * separate helper that checks whether an intent resolves to an activity.
 */
package arch.talent.permissions;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public final class RomUtils {

    /**
     * Upper-cased once, so every vendor check compares against upper-case literals.
     */
    public static final String manufacturer = Build.MANUFACTURER.toUpperCase();

    /**
     * Holds one of the ROM_TYPE constants, assigned only in the static block below.
     */
    private static int romType;

    private static final int miuiVersion;// /< Minus if not MIUI
    private static final float emuiVersion;// /< Minus if not EMUI

    public static float getEmuiVersion() {
        return emuiVersion;
    }

    public static int getMiuiVersion() {
        return miuiVersion;
    }

    private static final boolean hasKnownRom;

    public static boolean isKnownRom() {
        return hasKnownRom;
    }

    private static final int ROM_TYPE_UNKNOWN = 0;
    private static final int ROM_TYPE_FLYME = 1;
    private static final int ROM_TYPE_EMUI = 2;
    private static final int ROM_TYPE_OPPO = 3;
    private static final int ROM_TYPE_QIHOO = 4;// 360
    private static final int ROM_TYPE_MIUI = 5;
    private static final int ROM_TYPE_VIVO = 6;
    private static final int ROM_TYPE_LETV = 7;
    private static final int ROM_TYPE_COOLPAD = 8;
    private static final int ROM_TYPE_SAMSUNG = 9;
    private static final int ROM_TYPE_SONY = 10;
    private static final int ROM_TYPE_LG = 11;

    static {
        // The first matching branch wins, so the order settles overlaps. Flyme is tested first and
        // may already run getprop; for example, a device whose manufacturer contains "XIAOMI" is
        // classed as MIUI only if none of the earlier branches matched.
        if (checkFlyme()) {
            romType = ROM_TYPE_FLYME;
        } else if (manufacturer.contains("HUAWEI")) {
            romType = ROM_TYPE_EMUI;
        } else if (manufacturer.contains("OPPO")) {
            romType = ROM_TYPE_OPPO;
        } else if (manufacturer.contains("QIKU") || manufacturer.contains("360")) {
            romType = ROM_TYPE_QIHOO;
        } else if (isXiaomi()) {
            romType = ROM_TYPE_MIUI;
        } else if (manufacturer.contains("SONY")) {
            romType = ROM_TYPE_SONY;
        } else if (manufacturer.contains("LETV")) {
            romType = ROM_TYPE_LETV;
        } else if (manufacturer.contains("COOLPAD")) {
            romType = ROM_TYPE_COOLPAD;
        } else if (manufacturer.contains("SAMSUNG")) {
            romType = ROM_TYPE_SAMSUNG;
        } else if (manufacturer.contains("VIVO")) {
            romType = ROM_TYPE_VIVO;
        } else if(manufacturer.equals("LG")){
            romType = ROM_TYPE_LG;
        } else {
            romType = ROM_TYPE_UNKNOWN;
        }
        // Versions are read only for the matching ROM, so other devices get -1 without extra
        // getprop calls.
        miuiVersion = (romType == ROM_TYPE_MIUI ? getMiuiVersionCode() : -1);
        emuiVersion = (romType == ROM_TYPE_EMUI ? getEmuiVersionFloat() : -1);
        // Only Oppo, MIUI and Flyme count as known here; the other detected types leave this
        // false.
        hasKnownRom = (RomUtils.isOppo() || RomUtils.isMiui() || RomUtils.isFlyme());
    }

    /**
     * Runs getprop in a child process and returns the first line of its output. It returns null on
     * IOException or when there is no output. The finally block closes the reader and error stream
     * and destroys the process on every path.
     */
    private static String getSystemProperty(String propName) {
        BufferedReader input = null;
        Process p = null;
        try {
            p = Runtime.getRuntime().exec("getprop " + propName);
            input = new BufferedReader(new InputStreamReader(p.getInputStream()), 1024);
            return input.readLine();
        } catch (IOException ex) {
            return null;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException ignored) {
                }
            }
            if (p != null) {
                try {
                    p.getErrorStream().close();
                } catch (IOException ignored) {
                }
                p.destroy();
            }
        }
    }

    public static boolean isMiui() {
        return romType == ROM_TYPE_MIUI;
    }

    public static boolean isFlyme() {
        return romType == ROM_TYPE_FLYME;
    }

    public static boolean isOppo() {
        return romType == ROM_TYPE_OPPO;
    }

    private static boolean checkFlyme() {
        if (manufacturer.contains("MEIZU")) {
            return true;
        }
        String display = getSystemProperty("ro.build.display.id");
        // Falls back to the build display id, matched case-insensitively, when the manufacturer
        // does not name Meizu.
        return !TextUtils.isEmpty(display) && display.toLowerCase().contains("flyme");
    }

    private static boolean isXiaomi() {
        // A non-empty MIUI version property classes the device as MIUI whatever its manufacturer,
        // as long as no earlier branch in the static block matched.
        return manufacturer.contains("XIAOMI") || !TextUtils.isEmpty(getSystemProperty("ro.miui.ui.version.name"));
    }

    private static int getMiuiVersionCode() {
        String version = getSystemProperty("ro.miui.ui.version.name");
        if (version != null) {
            try {
                // Drops the first character, so "V12" gives 12. Empty or non-numeric values throw,
                // are caught, and end at -1.
                return Integer.parseInt(version.substring(1));
            } catch (Throwable ignored) {
            }
        }
        return -1;
    }

    public static boolean isIntentAvailable(Intent intent, Context context) {
        // Counts activities that match with MATCH_DEFAULT_ONLY; a null intent gives false without
        // querying.
        return intent != null && context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() > 0;
    }

    private static float getEmuiVersionFloat() {
        try {
            final String property = getSystemProperty("ro.build.version.emui");
            // Keeps the text after the first underscore, so "EmotionUI_5.0" gives 5.0f. With no
            // underscore, indexOf gives -1, the +1 makes it 0, and the whole string is parsed. A
            // null property throws here and lands in the catch.
            final String emuiString = property.substring(property.indexOf("_") + 1);
            return Float.parseFloat(emuiString);
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure to read or parse the property yields 4.0f rather than a negative value.
            return 4.0f;
        }
    }

    public static int getRomType() {
        return romType;
    }

}
