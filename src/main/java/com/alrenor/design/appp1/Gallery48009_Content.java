/*
 * Shows a swipeable gallery of image assets listed in a string-array resource, with one fragment
 * per photo, and lets the user toggle captions, share a photo or set it as wallpaper. onCreate
 * connects the pager to PhotoPagerAdapter and registers a receiver for wallpaper-changed
 * broadcasts, and onDestroy unregisters it. Caption visibility is kept in captionsShown, saved and
 * restored under the "CaptionState" key, and pushed to fragments on page changes and menu toggles.
 * Setting wallpaper first checks storage write permission with request code 2. Once permission is
 * granted, setAsWallpaper either streams the asset into WallpaperManager or copies it to the
 * public pictures folder and offers a media-store URI to a "set as" chooser.
 */
package com.alrenor.design.appp1;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery48009_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
    /**
     * Static, so every instance of this activity shares one helper; only isParentReachable uses
     * it.
     */
    private static AndromoActivity.NavigationHelper navigationHelper = new AndromoActivity.NavigationHelper();
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager pager;
    int lastPosition = -1;
    /**
     * Controls whether onCreate moves the pager to the "index_position" extra of the launching
     * intent.
     */
    private boolean restoreIndex = true;
    /**
     * Evaluated once when each instance is constructed, so later changes to WallpaperSupport do
     * not affect a running activity.
     */
    private boolean wallpaperEnabled = !WallpaperSupport.isDisabled();
    private boolean shareEnabled = true;
    private boolean captionsEnabled = true;
    /**
     * Registered in onCreate and unregistered in onDestroy, so those two calls must stay paired.
     */
    private final BroadcastReceiver wallpaperChangedReceiver = new Gallery48009_Content.WallpaperSetReceiver();
    /**
     * Set to true just before a direct WallpaperManager call, and cleared either by the receiver
     * after the change broadcast or by the IOException handler.
     */
    private boolean wallpaperPending = false;
    /**
     * The initializer reads captionsEnabled, which is declared earlier and so already true;
     * onCreate then overwrites this value from saved state or the default.
     */
    private boolean captionsShown = captionsEnabled;
    /**
     * Assigned in onCreate before any page fragment is built, because getItem passes it to every
     * fragment.
     */
    private ImageCache imageCache = null;
    /**
     * Lets the anonymous dialog listener read the request code later; onRequestPermissionsResult
     * compares against the literal 2.
     */
    private int permissionRequestCode;

    // Copies the photo asset into the public pictures folder and returns its file URI.
    private Uri exportPhotoToStorage(int position, boolean asWallpaper) {
        // getPhotoPath returns an empty string for a position with no photo, which sends the
        // method straight to returning null.
        String photoPath = this.getPhotoPath(position);
        File destination = null;
        if (photoPath != "") {
            Uri photoUri = Uri.parse(photoPath);
            if (photoUri != null) {
                String name = photoUri.getLastPathSegment();
                // The extension keeps its dot, so the asset name "rose.png" gives ".png".
                String extension = name.substring(name.lastIndexOf("."));
                // A wallpaper export is always named "wallpaper" with the asset's own extension,
                // so "rose.png" becomes "wallpaper.png"; a normal export keeps "rose.png".
                if (asWallpaper) {
                    if (name != null && !"".equals(name)) {
                        extension = name.substring(name.lastIndexOf("."));
                        name = "wallpaper";
                    } else {
                        name = "wallpaper";
                        extension = ".jpg";
                    }
                } else if (name == null || "".equals(name)) {
                    name = "image";
                    extension = ".jpg";
                }

                File directory;
                // API level 8 (Froyo) added getExternalStoragePublicDirectory; older versions
                // build the same Pictures subfolder under the storage root by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    directory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Landscape Design");
                } else {
                    directory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Landscape Design");
                }

                // mkdirs also creates any missing parent folders; its boolean result is not read
                // here.
                if (!directory.exists()) {
                    directory.mkdirs();
                }

                String path = directory.getAbsolutePath();
                if (path != null) {
                    path = uniqueFilePath(path, name, extension);
                }

                Uri fileUri;
                if (path != null) {
                    fileUri = Uri.parse(path);
                    if (fileUri != null) {
                        destination = new File(fileUri.getPath());
                    }
                } else {
                    fileUri = null;
                }

                // After a good copy, the scanner broadcast asks the media store to index the file,
                // and setAsWallpaper later queries the store by this same absolute path.
                if (destination != null) {
                    try {
                        copyAsset(this.getResources().getAssets().openFd(photoPath), destination);
                        this.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri));
                        return fileUri;
                    } catch (IOException e) {
                        e.printStackTrace();
                        destination.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        return fileUri;
                    }
                }

                return fileUri;
            }
        }

        return null;
    }

    // Appends a counter to the file name until no file with that name exists.
    private static String uniqueFilePath(String directory, String name, String extension) {
        String fileName = name + extension;
        File file = new File(directory, fileName);
        // Counting starts at 1 on the first clash: with wallpaper.jpg and wallpaper1.jpg present,
        // the loop tries wallpaper1.jpg, then wallpaper2.jpg, and returns that name.
        int counter = 0;

        for (; file.exists(); file = new File(directory, fileName)) {
            ++counter;
            fileName = name + counter + extension;
        }

        // The result is a file URI string, not a plain filesystem path.
        return "file://" + directory + File.separator + fileName;
    }

    /**
     * Sets the current page as wallpaper at once if write permission is already held; otherwise it
     * requests permission, first showing a rationale dialog when the platform says one is due, and
     * the answer arrives in onRequestPermissionsResult under code 2.
     */
    private void checkPermissionAndSetWallpaper() {
        this.permissionRequestCode = 2;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String message = this.getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        // Any button but the positive one leaves the permission unrequested.
                        if (which != DialogInterface.BUTTON_POSITIVE) {
                            return;
                        }

                        ActivityCompat.requestPermissions(Gallery48009_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Gallery48009_Content.this.permissionRequestCode);
                    }
                };
                (new AlertDialog.Builder(this)).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
            } else {
                // This literal 2 matches permissionRequestCode and the value
                // onRequestPermissionsResult checks for.
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            }
        } else {
            this.setAsWallpaper(this.pager.getCurrentItem());
        }

    }

    /**
     * Positions outside the adapter's range are ignored, for example position + 1 while scrolling
     * on the last page.
     */
    private void updateFragmentCaptions(int position, boolean showCaptions, boolean animate) {
        if (position >= 0 && position < this.pagerAdapter.getCount()) {
            // instantiateItem returns the fragment the adapter already holds for that page or
            // creates one, and in both cases records it in fragmentRefs.
            PhotoViewerFragment fragment = (PhotoViewerFragment)this.pagerAdapter.instantiateItem(this.pager, position);
            if (fragment != null) {
                fragment.setCaptionVisible(showCaptions, animate);
            }
        }

    }

    /**
     * Copies the asset into file in 8192-byte chunks until read returns -1; any IOException is
     * logged and rethrown so exportPhotoToStorage can delete the partial file.
     */
    private static void copyAsset(AssetFileDescriptor descriptor, File file) throws IOException {
        byte[] buffer = new byte[8192];
        InputStream input = null;
        OutputStream output = null;
        try {
            input = new BufferedInputStream(descriptor.createInputStream());
            output = new BufferedOutputStream(new FileOutputStream(file));
            while (true) {
                int read = input.read(buffer);
                if (read == -1) {
                    break;
                }
                output.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            // Closing the buffered output flushes its last bytes, so a write failure can also
            // surface here and is rethrown.
            try {
                if (input != null) {
                    input.close();
                }
                if (output != null) {
                    output.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Wraps an ACTION_SEND in a chooser, with EXTRA_STREAM set to a content URI made of the app's
     * asset provider authority plus the asset path; returns null when sharing is off or the
     * position has no photo.
     */
    private Intent createShareIntent(int position) {
        if (this.shareEnabled) {
            Intent intent;
            if (this.shareEnabled) {
                intent = new Intent(Intent.ACTION_SEND);
                // The MIME type is always image/jpeg, whatever the asset's extension.
                intent.setType("image/jpeg");
                String photoPath = this.getPhotoPath(position);
                if (photoPath != "") {
                    intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.alrenor.design.appp1.provider.FileAssetProvider/" + photoPath));
                } else {
                    intent = null;
                }
            } else {
                intent = null;
            }

            if (intent != null) {
                return Intent.createChooser(intent, this.getString(R.string.share_using));
            }
        }

        return null;
    }

    // Returns the asset path of the photo at the given position, or "" if there is none.
    private String getPhotoPath(int position) {
        String[] files = this.getResources().getStringArray(R.array.Gallery48009_photo_files);
        // Out-of-range positions such as -1, and blank entries in the array, both count as no
        // photo.
        if (position >= 0 && position < files.length && !"".equals(files[position])) {
            // This folder prefix must match the one in PhotoPagerAdapter.getItem, because both
            // point at the same assets.
            return "Gallery48009/gallery_400921_385992_48009/" + files[position];
        }
        return "";
    }

    /**
     * Uses one of two routes. Before Gingerbread, unless the chooser is forced, the asset is
     * streamed straight into WallpaperManager. Otherwise the photo is exported to public storage,
     * found in or inserted into the media store, and offered to other apps through an
     * ACTION_ATTACH_DATA chooser.
     */
    private void setAsWallpaper(int position) {
        if (this.wallpaperEnabled) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.isChooserForced()) {
                String photoPath = this.getPhotoPath(position);
                if (photoPath != "") {
                    try {
                        // Set before setStream so the ACTION_WALLPAPER_CHANGED broadcast that
                        // follows finds it true and shows the success toast.
                        this.wallpaperPending = true;
                        try (InputStream stream = this.getResources().getAssets().open(photoPath)) {
                            WallpaperManager.getInstance(this).setStream(stream);
                        }
                        this.getActivityTitleForAnalytics();
                        return;
                    } catch (IOException e) {
                        this.wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                return;
            }

            if (this.wallpaperEnabled) {
                String photoPath = this.getPhotoPath(position);
                if (photoPath != "") {
                    // wallpaperEnabled is true on this path, so the export always uses the
                    // "wallpaper" base name.
                    Uri fileUri = this.exportPhotoToStorage(position, this.wallpaperEnabled);
                    File file = new File(fileUri.getPath());
                    String absolutePath = file.getAbsolutePath();
                    // Looks for an existing media-store row whose DATA column equals the exported
                    // path; a found _ID of 42, for example, gives EXTERNAL_CONTENT_URI with "/42"
                    // appended.
                    Cursor cursor = this.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{absolutePath}, null);
                    Uri mediaUri;
                    if (cursor != null && cursor.moveToFirst()) {
                        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                        mediaUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    } else if (file.exists()) {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, absolutePath);
                        mediaUri = this.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    } else {
                        mediaUri = null;
                    }
                    // The cursor is closed whichever branch produced mediaUri.
                    if (cursor != null) {
                        cursor.close();
                    }

                    if (mediaUri != null) {
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(mediaUri, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        // The read and write grants let the chosen app open mediaUri.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        Intent chooser = Intent.createChooser(intent, this.getString(R.string.set_as_chooser_title));
                        // NEW_TASK lets the chooser start as its own task.
                        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        this.getActivityTitleForAnalytics();
                        try {
                            this.startActivity(chooser);
                            return;
                        } catch (ActivityNotFoundException e) {
                            // When no activity can handle the chooser, a fallback provided by
                            // WallpaperHelper is used before setting the wallpaper directly.
                            if (WallpaperHelper.hasFallback()) {
                                WallpaperHelper.showFallback(this);
                                return;
                            }

                            // No app handles the chooser: set the wallpaper directly.
                            try {
                                if (photoPath != "") {
                                    try {
                                        this.wallpaperPending = true;
                                        try (InputStream stream = this.getResources().getAssets().open(photoPath)) {
                                            WallpaperManager.getInstance(this).setStream(stream);
                                        }
                                        this.getActivityTitleForAnalytics();
                                        return;
                                    } catch (IOException ioException) {
                                        this.wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        return;
                                    }
                                }
                                return;
                            } catch (NullPointerException nullPointerException) {
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        // Reports the gallery's localized title string for analytics.
        return this.getString(R.string.Gallery48009_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    /**
     * Maps the two unpinned detail styles from the superclass to their pinned versions and returns
     * any other style unchanged.
     */
    @Override
    protected int getDetailOverridesResId() {
        int resId = super.getDetailOverridesResId();
        if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            return R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else {
            return resId == R.style.DetailOverrides_UnpinnedNoImage ? R.style.DetailOverrides_PinnedNoImage : resId;
        }
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        // Parent class names come from a string-array resource shared by other activities.
        return this.getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared static helper with the key "material".
        return navigationHelper.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Branches on the group ids set in onCreateContextMenu: 1 sets wallpaper, 3 shares, 2 is
     * consumed with no action, and any other group goes to the superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int currentItem = this.pager.getCurrentItem();
        if (currentItem == -1) {
            return super.onContextItemSelected(item);
        } else {
            switch(item.getGroupId()) {
                case 1:
                    if (this.wallpaperEnabled) {
                        this.checkPermissionAndSetWallpaper();
                    }
                    break;
                case 2:
                    break;
                case 3:
                    if (this.shareEnabled) {
                        Intent intent = this.createShareIntent(currentItem);
                        if (intent != null) {
                            this.startActivity(intent);
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }

            return true;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setToolbarTitle(R.string.Gallery48009_activity_title);
        // A saved state takes priority over the default, and a bundle without the key restores
        // captions as shown.
        if (savedInstanceState != null) {
            this.captionsShown = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            this.captionsShown = this.captionsEnabled;
        }

        // Fetched before the pager gets its adapter, so fragments that getItem creates receive the
        // cache.
        this.imageCache = ImageCache.getInstance(this);
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        this.registerReceiver(this.wallpaperChangedReceiver, filter);
        this.pagerAdapter = new Gallery48009_Content.PhotoPagerAdapter(this.getSupportFragmentManager());
        this.pager = (PhotoViewPager)this.findViewById(R.id.pager);
        // 16 dp is 32 px at density 2.0, and the int cast truncates fractions.
        int pageMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0F, this.getResources().getDisplayMetrics());
        this.pager.setPageMargin(pageMargin);
        // The adapter must be attached before setCurrentItem below, or the index could not be
        // applied.
        this.pager.setAdapter(this.pagerAdapter);
        this.pager.setOnPageChangeListener(this);
        int index = -1;
        if (this.restoreIndex) {
            Bundle extras = this.getIntent().getExtras();
            if (extras != null) {
                index = extras.getInt("index_position", -1);
            }

            // The pager opens at the launcher's index_position extra without animation; a missing
            // extra or -1 leaves it on page 0.
            if (index != -1) {
                this.pager.setCurrentItem(index, false);
            }
        }

        // Loads the content-screen ad into contentAdLayout; onDelayedAdLoad makes the same call
        // again.
        AdLoader.loadAd(this, (LinearLayout)this.findViewById(R.id.contentAdLayout), com.alrenor.design.appp1.ads.AdConfig.CONTENT);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        // Group ids 1 and 3 are the values onContextItemSelected switches on, and each item is
        // added only when its feature is enabled.
        if (this.wallpaperEnabled) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }

        if (this.shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }

    }

    /**
     * Removes the caption and wallpaper items when those features are disabled, then adds a share
     * action shown on the toolbar with its icon.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        this.getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            if (!this.captionsEnabled) {
                menu.removeItem(R.id.captions);
            }

            if (!this.wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        MenuItem shareItem;
        if (this.shareEnabled) {
            // The item uses R.id.share so that onOptionsItemSelected handles it.
            shareItem = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
            if (shareItem != null) {
                // The item uses R.id.share so onOptionsItemSelected handles it.
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, (LinearLayout)this.findViewById(R.id.contentAdLayout), com.alrenor.design.appp1.ads.AdConfig.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate.
        this.unregisterReceiver(this.wallpaperChangedReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case R.id.captions:
                // XOR with true flips the flag.
                this.captionsShown ^= true;
                int currentItem = this.pager.getCurrentItem();
                // Only the visible page animates. The loop below updates the other live fragments
                // without animation and skips the current page and any reference already cleared.
                this.updateFragmentCaptions(currentItem, this.captionsShown, true);

                for(int index = 0; index < this.pagerAdapter.getCount(); ++index) {
                    Fragment fragment = null;
                    WeakReference<Fragment> reference = this.pagerAdapter.fragmentRefs.get(index);
                    if (reference != null) {
                        fragment = reference.get();
                    }
                    PhotoViewerFragment photoFragment = (PhotoViewerFragment)fragment;
                    if (index != currentItem && photoFragment != null) {
                        photoFragment.setCaptionVisible(this.captionsShown, false);
                    }
                }

                return true;
            case R.id.set_as_wallpaper:
                this.checkPermissionAndSetWallpaper();
                return true;
            case R.id.share:
                Intent shareIntent = this.createShareIntent(this.pager.getCurrentItem());
                if (shareIntent != null) {
                    this.startActivity(shareIntent);
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageScrolled(int position, float offset, int positionOffsetPixels) {
        // During a swipe, the page at position and the page to its right can both be on screen, so
        // both get the current caption state.
        this.updateFragmentCaptions(position, this.captionsShown, false);
        this.updateFragmentCaptions(position + 1, this.captionsShown, false);
    }

    @Override
    public final void onPageSelected(int position) {
        // Resets the pager's activeView and applies the caption state to the newly selected page.
        this.pager.activeView = null;
        this.updateFragmentCaptions(position, this.captionsShown, false);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only code 2 is handled here: a grant sets the current page as wallpaper, and a denial or
        // an empty result does nothing.
        if (requestCode != 2) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                this.setAsWallpaper(this.pager.getCurrentItem());
                return;
            }

        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Reads the caption flag before the superclass restores the view state.
            this.captionsShown = savedInstanceState.getBoolean("CaptionState", true);
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // Uses the same key that onCreate and onRestoreInstanceState read.
            outState.putBoolean("CaptionState", this.captionsShown);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Supplies one PhotoViewerFragment per entry in the photo files array, and keeps weak
     * references to live fragments by position so the caption toggle can reach them without
     * keeping them alive.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        Map<Integer, WeakReference<Fragment>> fragmentRefs;

        public PhotoPagerAdapter(FragmentManager manager) {
            super(manager);
            this.fragmentRefs = new HashMap<>();
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // Clears the weak reference of a destroyed page. The map entry stays, and its get()
            // then returns null, which the caption loop skips.
            WeakReference<Fragment> reference = this.fragmentRefs.get(position);
            if (reference != null) {
                reference.clear();
            }

        }

        @Override
        public final int getCount() {
            // Reads the resource array on each call, so the count matches the bounds getPhotoPath
            // checks.
            return Gallery48009_Content.this.getResources().getStringArray(R.array.Gallery48009_photo_files).length;
        }

        @Override
        public final Fragment getItem(int position) {
            Resources resources = Gallery48009_Content.this.getResources();
            if (resources != null) {
                // The three arrays are read in parallel by position, so titles and captions need
                // at least as many entries as files.
                String[] files = resources.getStringArray(R.array.Gallery48009_photo_files);
                String[] titles = resources.getStringArray(R.array.Gallery48009_photo_titles);
                String[] captions = resources.getStringArray(R.array.Gallery48009_photo_captions);
                if (files != null && titles != null && captions != null) {
                    // Every fragment shares imageCache and starts with the current caption
                    // state.
                    return PhotoViewerFragment.newInstance("Gallery48009/gallery_400921_385992_48009/" + files[position], titles[position], captions[position], Gallery48009_Content.this.captionsShown, Gallery48009_Content.this.imageCache);
                }
            }

            return null;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // Any older reference for this position is cleared and replaced by one to the fragment
            // just returned, whether it was reused or newly created.
            Object item = super.instantiateItem(container, position);
            if (item != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment)item;
                WeakReference<Fragment> reference = this.fragmentRefs.get(position);
                if (reference != null) {
                    reference.clear();
                }

                this.fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
            }

            return item;
        }
    }

    @Override
    protected void setContentView() {
        this.setContentView(R.layout.photo_main);
    }

    /**
     * Handles ACTION_WALLPAPER_CHANGED while the activity exists. It shows the success toast only
     * while wallpaperPending is set, then clears the flag, so a later change made elsewhere shows
     * nothing.
     */
    private final class WallpaperSetReceiver extends BroadcastReceiver {
        private WallpaperSetReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (Gallery48009_Content.this.wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Gallery48009_Content.this.wallpaperPending = false;
            }

        }
    }
}
