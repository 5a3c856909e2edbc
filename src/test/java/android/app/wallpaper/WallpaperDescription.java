package android.app.wallpaper;

/**
 * Test host only: Robolectric 4.18's WallpaperManager shadow names this Android 16 type in its
 * methods, which SDK 35's android-all lacks, so WallpaperManager can't load there without it.
 */
public final class WallpaperDescription {
}
