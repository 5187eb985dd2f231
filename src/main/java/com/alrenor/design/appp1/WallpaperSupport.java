package com.alrenor.design.appp1;

import android.app.WallpaperManager;

/**
 * Whether this device lets the app set the wallpaper.
 */
public final class WallpaperSupport {

    private WallpaperSupport() {
    }

    /**
     * True when the device does not support a wallpaper or does not allow this app to set it.
     */
    public static boolean isDisabled() {
        WallpaperManager manager = WallpaperManager.getInstance(AndromoApplication.getInstance());
        return !manager.isWallpaperSupported() || !manager.isSetWallpaperAllowed();
    }
}
