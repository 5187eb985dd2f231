package com.alrenor.design.appp1;

import android.app.Activity;
import android.widget.LinearLayout;

import adnetwork.BannerView;

/**
 * Puts one ad banner into a screen's ad layout; a layout that already holds it, or no layout, is
 * left as it is.
 */
public final class AdLoader {

    private AdLoader() {
    }

    public static void loadAd(Activity activity, LinearLayout adLayout) {
        loadAd(activity, adLayout, null);
    }

    public static void loadAd(Activity activity, LinearLayout adLayout, String placement) {
        if (adLayout != null && adLayout.getChildCount() == 0) {
            adLayout.addView(new BannerView(activity, placement));
        }
    }
}
