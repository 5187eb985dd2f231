package android.app.wallpaper;

/**
 * Test-only stand-in: Robolectric 4.18.1's wallpaper shadow names this Android 16 class, which
 * the Android 15 runtime the tests run on lacks; without it no test can touch WallpaperManager.
 */
public final class WallpaperDescription {
}
