/*
 * Exercises the set-as-wallpaper path on each entry of screens(), reaching it through the second
 * photo's long-press menu on index screens and through the options menu on viewers opened at
 * position 1. A MediaStoreStandIn is registered under the MediaStore authority so a saved copy's
 * file path can be matched to the row id the app puts in its ACTION_ATTACH_DATA intent. Tests
 * cover the write-permission request and its result, the rationale dialog, naming of repeated
 * copies in Pictures/Landscape Design, fallback to the system picker, and setting the bitmap
 * directly with a single toast. Each screen's activity is destroyed at the end of its loop pass.
 */
package com.alrenor.design.appp1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The wallpaper flow of every index screen (from the long-press menu, on the second photo) and
 * of every viewer with menus (from its options menu, opened at the second photo).
 */
@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {

    /**
     * Passed as the permissions array to onRequestPermissionsResult and to the grant and deny
     * calls; request code 2 is expected alongside it.
     */
    private static final String[] WRITE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    /**
     * Created fresh for each test in setUp; its paths list yields the id the app received on
     * insert.
     */
    private MediaStoreStandIn mediaStore;

    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Replaces whatever provider answers MediaStore.AUTHORITY, so the app's queries and
        // inserts for saved copies land here.
        mediaStore = Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
    }

    /** One entry per screen: the gallery id and whether it is the index screen. */
    private static List<Object[]> screens() {
        // Every id gets an index entry, and every id except 48008 also gets a viewer entry.
        List<Object[]> screens = new ArrayList<>();
        for (String id : Galleries.IDS) {
            screens.add(new Object[] {id, true});
            if (!id.equals("48008")) {
                screens.add(new Object[] {id, false});
            }
        }
        return screens;
    }

    private static ActivityController<? extends Activity> open(Object[] screen) throws Exception {
        String id = (String) screen[0];
        // screen[1] true opens the index activity with no extras; false opens the viewer at
        // position 1, the same second photo the index path long-presses.
        return (Boolean) screen[1]
                ? Galleries.start(Galleries.index(id), new Intent())
                : Galleries.start(Galleries.viewer(id), new Intent().putExtra("index_position", 1));
    }

    /** The long-press menu of an index screen's second photo. */
    private static ContextMenuBuilder longPressMenu(Activity activity) {
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        ((RecyclerView) activity.findViewById(R.id.recycler)).findViewHolderForAdapterPosition(1).itemView.createContextMenu(menu);
        return menu;
    }

    private static void setAsWallpaper(Activity activity, Object[] screen) {
        if ((Boolean) screen[1]) {
            // Wallpaper is the first long-press item; the viewer path uses the options menu item
            // set_as_wallpaper instead.
            MenuItem wallpaper = longPressMenu(activity).getItem(0);
            assertEquals(activity.getString(R.string.photo_context_menu_wallpaper), wallpaper.getTitle().toString());
            assertTrue(activity.onContextItemSelected(wallpaper));
        } else {
            shadowOf(activity).clickMenuItem(R.id.set_as_wallpaper);
        }
        // Idled so work posted by the click, such as a dialog or a permission request, has run
        // before the caller checks.
        Galleries.idle();
    }

    private static void share(Activity activity, Object[] screen) {
        if ((Boolean) screen[1]) {
            ContextMenuBuilder menu = longPressMenu(activity);
            // Share is taken as the last long-press item, whatever the size of the menu.
            assertTrue(activity.onContextItemSelected(menu.getItem(menu.size() - 1)));
        } else {
            shadowOf(activity).clickMenuItem(R.id.share);
        }
    }

    private static File[] copies() {
        File[] files = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Landscape Design").listFiles();
        // listFiles returns null when the folder does not exist yet, which counts as zero copies.
        return files == null ? new File[0] : files;
    }

    private void assertSetAsChooserForACopyOfThePhoto(Activity activity, Object[] screen, int copiesBefore) throws Exception {
        // Consumes the next started activity, which must be a chooser wrapping an
        // ACTION_ATTACH_DATA intent.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        // The expected name follows the earlier count: none gives wallpaper.jpg, one gives
        // wallpaper1.jpg, two gives wallpaper2.jpg. copies()[0] only supplies the folder, so at
        // least one copy must exist by now.
        File copy = new File(copies()[0].getParentFile(), copiesBefore == 0 ? "wallpaper.jpg" : "wallpaper" + copiesBefore + ".jpg");
        assertEquals(copiesBefore + 1, copies().length);
        // The data Uri must be EXTERNAL_CONTENT_URI with the index the provider gave the copy's
        // absolute path, so the first insert gives 0 appended.
        assertEquals(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(mediaStore.paths.indexOf(copy.getAbsolutePath()))),
                attach.getData());
        // The copy must match the second photo's asset byte for byte.
        assertArrayEquals(GalleryIndexTest.read(activity.getAssets().open(Galleries.assetPath((String) screen[0], 1))),
                GalleryIndexTest.read(new FileInputStream(copy)));
    }

    @Test
    public void withoutPermissionItAsksAndGoesOnWithTheSamePhotoOnlyWhenGranted() throws Exception {
        for (Object[] screen : screens()) {
            ActivityController<? extends Activity> controller = open(screen);
            Activity activity = controller.get();
            setAsWallpaper(activity, screen);
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            // Code 2 ties the permission request to the wallpaper action; the same code is handed
            // back below.
            assertEquals(2, request.requestCode);
            assertArrayEquals(WRITE, request.requestedPermissions);
            // Drained so the later null check only sees activities started after the denial.
            shadowOf(activity).getNextStartedActivity(); // the system's permission prompt

            activity.onRequestPermissionsResult(2, WRITE, new int[] {PackageManager.PERMISSION_DENIED});
            // A denial must start nothing and leave the pending photo in place for a later grant.
            assertNull(shadowOf(activity).getNextStartedActivity());

            int copiesBefore = copies().length;
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE);
            // Granting in both the application shadow and the callback must carry on with the same
            // second photo and save exactly one new copy.
            activity.onRequestPermissionsResult(2, WRITE, new int[] {PackageManager.PERMISSION_GRANTED});
            assertSetAsChooserForACopyOfThePhoto(activity, screen, copiesBefore);
            // Reset so the next screen again starts without the permission.
            shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(WRITE);
            controller.destroy();
        }
    }

    @Test
    public void aBlankPhotoEntryIsNeitherSetAsWallpaperNorShared() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE);
        for (Object[] screen : screens()) {
            ActivityController<? extends Activity> controller = open(screen);
            Activity activity = controller.get();
            // The entry at position 1 is blanked before either action, so neither a chooser nor a
            // saved file may appear.
            Galleries.emptyPhotoEntry(activity, 1);
            setAsWallpaper(activity, screen);
            share(activity, screen);
            assertNull(screen[0] + " " + screen[1], shadowOf(activity).getNextStartedActivity());
            // Zero copies also requires the folder to be empty when this test starts.
            assertEquals(0, copies().length);
            controller.destroy();
        }
    }

    @Test
    public void theRationaleDialogAsksOnlyFromItsPositiveButton() throws Exception {
        // With the rationale flag on, the wallpaper click shows a dialog instead of requesting at
        // once.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        for (Object[] screen : screens()) {
            ActivityController<? extends Activity> controller = open(screen);
            Activity activity = controller.get();
            setAsWallpaper(activity, screen);
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals(activity.getString(R.string.file_save_permission_request),
                    ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString());
            // The negative button must not request anything; after a second try, the positive
            // button must request with code 2.
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            Galleries.idle();
            assertNull(shadowOf(activity).getLastRequestedPermission());

            setAsWallpaper(activity, screen);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Galleries.idle();
            assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
            controller.destroy();
        }
    }

    @Test
    public void withPermissionEachCopyGetsANewName() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE);
        for (Object[] screen : screens()) {
            ActivityController<? extends Activity> controller = open(screen);
            Activity activity = controller.get();
            for (int i = 0; i < 2; i++) {
                int copiesBefore = copies().length;
                setAsWallpaper(activity, screen);
                assertSetAsChooserForACopyOfThePhoto(activity, screen, copiesBefore);
            }
            controller.destroy();
        }
    }

    @Test
    public void withNoSetAsAppTheSystemPickerIsStarted() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE);
        // checkActivities makes intents that nothing resolves fail to start, so with no
        // ACTION_ATTACH_DATA handler the app must fall back; the only resolvable target is this
        // picker registered for ACTION_SET_WALLPAPER.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ResolveInfo picker = new ResolveInfo();
        picker.activityInfo = new ActivityInfo();
        picker.activityInfo.packageName = "android";
        picker.activityInfo.name = "WallpaperPicker";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SET_WALLPAPER), picker);
        for (Object[] screen : screens()) {
            ActivityController<? extends Activity> controller = open(screen);
            Activity activity = controller.get();
            setAsWallpaper(activity, screen);
            assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(activity).getNextStartedActivity().getAction());
            controller.destroy();
        }
    }

    @Test
    public void withNoSetAsAppNorPickerItIsSetDirectlyAndOnlyThatChangeIsToasted() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(WRITE);
        // Neither an attach-data handler nor a picker is registered here, so the app must set the
        // bitmap itself through WallpaperManager.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(RuntimeEnvironment.getApplication());
        String success = RuntimeEnvironment.getApplication().getString(R.string.wallpaper_set_successfully);
        for (Object[] screen : screens()) {
            ActivityController<? extends Activity> controller = open(screen);
            Activity activity = controller.get();
            ShadowToast.reset();
            // A wallpaper change the app did not make must produce no toast.
            activity.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
            Galleries.idle();
            assertEquals(0, ShadowToast.shownToastCount());

            // Cleared so the bitmap check below proves this pass set it.
            wallpaperManager.clear();
            setAsWallpaper(activity, screen);
            assertNull(shadowOf(activity).getNextStartedActivity());
            assertNotNull(shadowOf(wallpaperManager).getBitmap(WallpaperManager.FLAG_SYSTEM));
            activity.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
            Galleries.idle();
            assertEquals(success, ShadowToast.getTextOfLatestToast());
            // A second broadcast after the success toast must add none, so only the change the app
            // made is toasted.
            int toasts = ShadowToast.shownToastCount();
            activity.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
            Galleries.idle();
            assertEquals(toasts, ShadowToast.shownToastCount());

            controller.destroy();
            // After destroy, no receiver registered with this activity as its context may remain.
            assertFalse(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                    .anyMatch(wrapper -> wrapper.context == activity));
        }
    }
}
