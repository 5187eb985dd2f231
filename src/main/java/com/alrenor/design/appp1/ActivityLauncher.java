package com.alrenor.design.appp1;

import android.app.Activity;
import android.content.Intent;

/**
 * Starts the screens that the index screens open.
 */
public final class ActivityLauncher {

    private ActivityLauncher() {
    }

    public static void launch(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}
