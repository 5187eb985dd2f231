package com.alrenor.design.appp1;

import android.app.Activity;
import android.content.Intent;

/**
 * The ways of setting a wallpaper besides the "Set as" chooser's apps.
 */
public final class WallpaperHelper {

    private WallpaperHelper() {
    }

    /**
     * The "Set as" chooser is used on every API level, even below API 9.
     */
    public static boolean isChooserForced() {
        return true;
    }

    /**
     * True when an activity can set the wallpaper (the system wallpaper picker).
     */
    public static boolean hasFallback() {
        return new Intent(Intent.ACTION_SET_WALLPAPER)
                .resolveActivity(AndromoApplication.getInstance().getPackageManager()) != null;
    }

    /**
     * Starts the system wallpaper picker.
     */
    public static void showFallback(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }
}
