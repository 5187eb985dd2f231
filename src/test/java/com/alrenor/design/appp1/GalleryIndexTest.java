/*
 * Checks the index screen of each of the eight galleries in Galleries.IDS: title, Up, three cached
 * thumbnails, a single banner, tap to the viewer, Up to home, and sharing through the provider. A
 * final test checks ImageLoadTask's tag rule. AsyncTask work is made to run inline, so a cache
 * miss decodes and fills the cache at once, while onPostExecute still waits for the main looper to
 * idle. Byte comparisons use read, which AppPartsTest also calls.
 */
package com.alrenor.design.appp1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import adnetwork.BannerView;

@RunWith(RobolectricTestRunner.class)
public class GalleryIndexTest {

    @Before
    public void loadImagesAtOnce() {
        // Runnable::run makes doInBackground run synchronously on the calling thread instead of on
        // a pool thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private static Activity open(String id) throws Exception {
        // The returned screen has already been set up and idled, so posted work such as ad loading
        // and thumbnail delivery has run.
        return Galleries.start(Galleries.index(id), new Intent()).get();
    }

    private static RecyclerView grid(Activity gallery) {
        return (RecyclerView) gallery.findViewById(R.id.recycler);
    }

    @Test
    public void showsTitleUpThumbnailsAndOneBanner() throws Exception {
        for (String id : Galleries.IDS) {
            Activity gallery = open(id);
            // The expected title's resource id is found by field name on R.string, e.g.
            // Gallery48007_activity_title for id 48007.
            assertEquals(gallery.getString(R.string.class.getField("Gallery" + id + "_activity_title").getInt(null)),
                    gallery.getTitle().toString());
            ActionBar bar = ((AppCompatActivity) gallery).getSupportActionBar();
            assertTrue(id, (bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
            RecyclerView grid = grid(gallery);
            assertEquals(3, grid.getAdapter().getItemCount());
            for (int i = 0; i < 3; i++) {
                ImageView thumbnail = (ImageView) grid.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.thumbnail);
                // Passing a null task is safe only on a hit, because loadBitmap touches the task
                // only on a miss; assertSame shows the thumbnail is the cached drawable itself.
                assertSame(id, ImageCache.getInstance(gallery).loadBitmap(Galleries.assetPath(id, i), null), thumbnail.getDrawable());
                // A cleared tag means the image was delivered, either from the cache or by
                // ImageLoadTask.
                assertNull(thumbnail.getTag());
            }
            LinearLayout ads = (LinearLayout) gallery.findViewById(R.id.contentAdLayout);
            // Exactly one child is expected, because AdLoader adds a banner only to an empty
            // layout.
            assertEquals(1, ads.getChildCount());
            assertTrue(ads.getChildAt(0) instanceof BannerView);
        }
    }

    @Test
    public void aTapOpensTheViewerAtThatPhoto() throws Exception {
        for (String id : Galleries.IDS) {
            Activity gallery = open(id);
            // Tapping the third thumbnail must start the viewer with index_position 2, which the
            // viewer uses as its opening page.
            grid(gallery).findViewHolderForAdapterPosition(2).itemView.performClick();
            Intent started = shadowOf(gallery).getNextStartedActivity();
            assertEquals(Galleries.viewer(id).getName(), started.getComponent().getClassName());
            assertEquals(2, started.getIntExtra("index_position", -1));
        }
    }

    @Test
    public void upGoesHome() throws Exception {
        for (String id : Galleries.IDS) {
            Activity gallery = open(id);
            // Clicking the home item goes through the screen's onOptionsItemSelected, as the Up
            // arrow does.
            shadowOf(gallery).clickMenuItem(android.R.id.home);
            Intent up = shadowOf(gallery).getNextStartedActivity();
            assertEquals(HomeActivity.class.getName(), up.getComponent().getClassName());
            // The mask checks only the CLEAR_TOP bit, so other flags on the intent are allowed.
            assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, up.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
    }

    @Test
    public void shareFromTheLongPressMenuSendsTheAssetThroughTheProvider() throws Exception {
        for (String id : Galleries.IDS) {
            Activity gallery = open(id);
            // ContextMenuBuilder collects the items a long press would create; Share is expected
            // as the last one.
            ContextMenuBuilder menu = new ContextMenuBuilder(gallery);
            grid(gallery).findViewHolderForAdapterPosition(1).itemView.createContextMenu(menu);
            MenuItem share = menu.getItem(menu.size() - 1);
            assertEquals(gallery.getString(R.string.photo_context_menu_share), share.getTitle().toString());
            assertTrue(gallery.onContextItemSelected(share));

            Intent chooser = shadowOf(gallery).getNextStartedActivity();
            assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
            // The chooser carries the actual SEND intent in EXTRA_INTENT.
            Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals("image/jpeg", send.getType());
            Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
            assertEquals("content://com.alrenor.design.appp1.provider.FileAssetProvider/" + Galleries.assetPath(id, 1),
                    stream.toString());
            // Reading the shared URI back through the ContentResolver must give the asset's exact
            // bytes.
            assertArrayEquals(id, read(gallery.getAssets().open(Galleries.assetPath(id, 1))),
                    read(gallery.getContentResolver().openInputStream(stream)));
        }
    }

    @Test
    public void aLoadLandsOnlyOnTheViewStillWaitingForItsPath() {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        String path = Galleries.assetPath("48007", 0);
        // The view already waits for another path, as a recycled view would, so this load must not
        // land on it.
        view.setTag("another/photo.jpg");
        ImageCache cache = ImageCache.getInstance(view.getContext());
        // A miss returns null and starts the task; with the inline executor the decoded image is
        // already cached when this returns.
        assertNull(cache.loadBitmap(path, new ImageLoadTask(view, path)));
        // Idling runs onPostExecute, which sees the tag mismatch and leaves both the view and its
        // tag untouched.
        Galleries.idle();
        assertNull(view.getDrawable());
        assertEquals("another/photo.jpg", view.getTag());
        // The skipped delivery still left the decoded image in the cache, so a hit needs no task.
        BitmapDrawable cached = cache.loadBitmap(path, null);
        assertNotNull(cached);
        assertEquals(320, cached.getBitmap().getWidth());
    }

    /**
     * Drains the stream in 8 KB chunks and closes it, returning every byte read.
     */
    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // read returns -1 at end of stream, which ends the loop.
        for (int n; (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }
}
