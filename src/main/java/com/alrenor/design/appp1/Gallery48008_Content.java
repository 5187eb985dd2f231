/*
 * Shows gallery 48008's photos one per page in a PhotoViewPager, opening at the position sent in
 * the "index_position" extra. The base class's onCreate runs first: it applies the detail style,
 * calls setContentView for photo_main, sets up the action bar, and posts onDelayedAdLoad. This
 * class then builds each page as a PhotoViewerFragment from three parallel resource arrays and
 * puts the content banner in directly. Up goes to the first class named in activity_000_classes.
 */
package com.alrenor.design.appp1;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.widget.LinearLayout;

import com.alrenor.design.appp1.ads.AdConfig;

/**
 * Photo viewer of gallery 48008: pages through its photos, starting at the "index_position" extra.
 */
public class Gallery48008_Content extends AndromoActivity {

    /**
     * One helper shared by every instance; it holds no state, so sharing it is harmless.
     */
    private static AndromoActivity.NavigationHelper navigationHelper = new AndromoActivity.NavigationHelper();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery48008_activity_title);
        // Every page gets this one cache, so a photo decoded for one page is reused when the pager
        // rebuilds that page.
        final ImageCache imageCache = ImageCache.getInstance(this);
        Resources res = getResources();
        // Entry i of files, titles and captions describes the same photo; getItem indexes all
        // three by a position bounded only by files.length, so the arrays must be the same length.
        final String[] files = res.getStringArray(R.array.Gallery48008_photo_files);
        final String[] titles = res.getStringArray(R.array.Gallery48008_photo_titles);
        final String[] captions = res.getStringArray(R.array.Gallery48008_photo_captions);
        PhotoViewPager pager = (PhotoViewPager) findViewById(R.id.pager);
        // This adapter drops the fragments of far-off pages and recreates them from saved state; a
        // recreated page has no imageCache and fetches the shared instance itself.
        pager.setAdapter(new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return files.length;
            }

            @Override
            public Fragment getItem(int position) {
                // The asset path is the gallery folder plus the file entry, e.g. photo_3.jpg gives
                // Gallery48008/gallery_400921_385992_48008/photo_3.jpg; captions start visible.
                return PhotoViewerFragment.newInstance("Gallery48008/gallery_400921_385992_48008/" + files[position],
                        titles[position], captions[position], true, imageCache);
            }
        });
        // Without the extra the first photo opens; false jumps there without a scroll animation.
        pager.setCurrentItem(getIntent().getIntExtra("index_position", 0), false);
        // AdLoader adds a banner only to an empty layout, so this call never stacks a second one.
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.CONTENT);
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery48008_activity_title);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isParentReachable() {
        // Up shows only when the app_theme string is "material" and activity_000_classes names at
        // least one class.
        return navigationHelper.isReachable(this, "material");
    }
}
