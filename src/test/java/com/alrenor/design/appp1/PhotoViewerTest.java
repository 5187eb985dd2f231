/*
 * Drives each photo viewer activity through Robolectric, opened with an index_position extra, and
 * checks the starting page, swiping, caption toggling, options-menu sharing and the photo's
 * long-press menu. Pages are found by their one-based title text rather than by pager position.
 * Share checks read the chooser's wrapped ACTION_SEND intent and compare its stream Uri with the
 * photo's asset path.
 */
package com.alrenor.design.appp1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhotoViewerTest {

    /** The viewers written in the first commit, each with its menus. */
    private static final List<String> WITH_MENUS = Arrays.asList("48007", "48009", "48010", "48011", "48012", "48013", "48014");

    @Before
    public void loadImagesAtOnce() {
        // Runs each AsyncTask body synchronously on execute, so work started while a viewer opens
        // is finished before the assertions read drawables and pages.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private static ActivityController<? extends Activity> open(String id, int index) throws Exception {
        // Every viewer receives its starting photo as the index_position extra.
        return Galleries.start(Galleries.viewer(id), new Intent().putExtra("index_position", index));
    }

    /** The live page showing the photo at position, or null. */
    private static View page(Activity viewer, int position) {
        // Scans the support fragments and matches on the one-based title, so position 2 matches
        // Photo 3; fragments without a view are skipped.
        for (Fragment fragment : ((FragmentActivity) viewer).getSupportFragmentManager().getFragments()) {
            View view = fragment.getView();
            if (view != null && ("Photo " + (position + 1)).equals(((TextView) view.findViewById(R.id.title)).getText().toString())) {
                return view;
            }
        }
        return null;
    }

    private static boolean captionShown(Activity viewer, int position) {
        // Throws if no live page shows that position, so callers only ask for the current page or
        // a neighbour the pager keeps.
        return page(viewer, position).findViewById(R.id.captions).getVisibility() == View.VISIBLE;
    }

    private static void assertSharesPhoto(Activity viewer, String id, int position) {
        // Consumes the next started activity, expects an ACTION_SEND intent wrapped under
        // EXTRA_INTENT, and requires its stream Uri to be the photo's asset path under the
        // FileAssetProvider authority.
        Intent send = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.parse("content://com.alrenor.design.appp1.provider.FileAssetProvider/" + Galleries.assetPath(id, position)),
                send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void opensAtTheTappedPhotoAndSwipes() throws Exception {
        // Runs for every gallery id. The caption's gallery number is one-based from the order of
        // Galleries.IDS, so the third id opened at position 2 gives Gallery 3, photo 3.
        for (String id : Galleries.IDS) {
            Activity viewer = open(id, 2).get();
            PhotoViewPager pager = (PhotoViewPager) viewer.findViewById(R.id.pager);
            assertEquals(id, 2, pager.getCurrentItem());
            View page = page(viewer, 2);
            assertEquals("Gallery " + (Arrays.asList(Galleries.IDS).indexOf(id) + 1) + ", photo 3",
                    ((TextView) page.findViewById(R.id.caption)).getText().toString());
            assertNotNull(id, ((ImageView) page.findViewById(R.id.photo)).getDrawable());
            // Each viewer is expected to hold exactly one child in its ad layout.
            assertEquals(1, ((LinearLayout) viewer.findViewById(R.id.contentAdLayout)).getChildCount());

            // Page 2 is marked active so the test can see whether changing page clears it; only
            // the viewers in WITH_MENUS are held to that reset.
            pager.activeView = page;
            pager.setCurrentItem(0, false);
            // Idled so the page change is processed before page 0 is looked up.
            Galleries.idle();
            assertNotNull(page(viewer, 0));
            if (WITH_MENUS.contains(id)) {
                assertNull(id, pager.activeView);
            }
        }
    }

    @Test
    public void captionsToggleOnEveryPageAndSurviveRecreation() throws Exception {
        // Captions start shown. One menu click must hide them on the current page and its
        // neighbour, on pages created later such as page 0, and across recreation.
        for (String id : WITH_MENUS) {
            ActivityController<? extends Activity> controller = open(id, 2);
            Activity viewer = controller.get();
            assertTrue(captionShown(viewer, 2));
            shadowOf(viewer).clickMenuItem(R.id.captions);
            assertTrue(id, !captionShown(viewer, 2) && !captionShown(viewer, 1));

            ((PhotoViewPager) viewer.findViewById(R.id.pager)).setCurrentItem(0, false);
            Galleries.idle();
            assertTrue(id, !captionShown(viewer, 0));

            // After recreate the hidden state must be restored for page 0 to stay hidden; a second
            // click then shows captions again on pages 0 and 1.
            viewer = controller.recreate().get();
            Galleries.idle();
            assertTrue(id, !captionShown(viewer, 0));
            shadowOf(viewer).clickMenuItem(R.id.captions);
            assertTrue(id, captionShown(viewer, 0) && captionShown(viewer, 1));
        }
    }

    @Test
    public void menuShareSendsTheCurrentPhoto() throws Exception {
        for (String id : WITH_MENUS) {
            // Opened at position 1, so the shared asset must be the second photo rather than the
            // first.
            Activity viewer = open(id, 1).get();
            shadowOf(viewer).clickMenuItem(R.id.share);
            assertSharesPhoto(viewer, id, 1);
        }
    }

    @Test
    public void longPressOnThePhotoOffersWallpaperAndShare() throws Exception {
        for (String id : WITH_MENUS) {
            Activity viewer = open(id, 2).get();
            // The builder collects the items the photo view registers on long press; exactly two
            // are expected, wallpaper first and share second.
            ContextMenuBuilder menu = new ContextMenuBuilder(viewer);
            page(viewer, 2).findViewById(R.id.photo).createContextMenu(menu);
            assertEquals(id, 2, menu.size());
            assertEquals(viewer.getString(R.string.photo_context_menu_wallpaper), menu.getItem(0).getTitle().toString());
            MenuItem share = menu.getItem(1);
            assertEquals(viewer.getString(R.string.photo_context_menu_share), share.getTitle().toString());
            assertTrue(viewer.onContextItemSelected(share));
            assertSharesPhoto(viewer, id, 2);
        }
    }
}
