package com.alrenor.design.appp1;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

/**
 * The eight galleries' screens, for tests that run over all of them.
 */
final class Galleries {

    static final String[] IDS = {"48007", "48008", "48009", "48010", "48011", "48012", "48013", "48014"};

    private Galleries() {
    }

    static Class<? extends Activity> index(String id) throws ClassNotFoundException {
        return Class.forName("com.alrenor.design.appp1.Gallery" + id).asSubclass(Activity.class);
    }

    static Class<? extends Activity> viewer(String id) throws ClassNotFoundException {
        return Class.forName("com.alrenor.design.appp1.Gallery" + id + "_Content").asSubclass(Activity.class);
    }

    static String assetPath(String id, int position) {
        return "Gallery" + id + "/gallery_400921_385992_" + id + "/photo_" + (position + 1) + ".jpg";
    }

    /** Starts a screen as the app does, with the intent it would get, and lets it settle. */
    static <T extends Activity> ActivityController<T> start(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        idle();
        return controller;
    }

    /** From now on the screen reads its photo_files entry at position as a blank item: a new empty string. */
    static void emptyPhotoEntry(Activity screen, final int position) throws Exception {
        Resources real = screen.getResources();
        Field resources = AppCompatActivity.class.getDeclaredField("mResources");
        resources.setAccessible(true);
        resources.set(screen, new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
            @Override
            public String[] getStringArray(int id) {
                String[] entries = super.getStringArray(id);
                if (getResourceEntryName(id).endsWith("_photo_files")) {
                    entries[position] = new String("");
                }
                return entries;
            }
        });
    }

    /** Runs what the main thread has waiting. */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
