package com.alrenor.design.appp1;

import android.app.Application;

/**
 * The app; gives code without a Context of its own (the provider's messages, the wallpaper
 * checks) the application context.
 */
public class AndromoApplication extends Application {

    private static AndromoApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static AndromoApplication getInstance() {
        return instance;
    }
}
