package com.alrenor.design.appp1;

import android.content.Context;

/**
 * The app's configuration, read from resources.
 */
public final class AppConfig {

    private AppConfig() {
    }

    /**
     * The configured index layout: 0 is a list, 1 a grid.
     */
    public static int getLayoutType(Context context) {
        return context.getResources().getInteger(R.integer.index_layout_type);
    }
}
