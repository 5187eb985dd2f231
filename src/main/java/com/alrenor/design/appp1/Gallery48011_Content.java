/*
 * Shows a swipeable gallery of photos bundled as app assets, where file names, titles and captions
 * come from three string-array resources indexed by the same page position. PhotoPagerAdapter
 * builds one PhotoViewerFragment per position and keeps weak references to them, so the activity
 * can push caption visibility to live pages when the captions option is toggled or a page scrolls
 * or is selected. Setting a wallpaper first checks the storage write permission, then copies the
 * asset into a public Pictures folder, finds or adds its Media Store row and offers an attach-data
 * chooser, with WallpaperHelper or WallpaperManager.setStream as fallbacks. Sharing wraps a
 * content URI built from the asset path in a send chooser. The wallpaperPending flag links a
 * direct setStream call to the toast shown by WallpaperReceiver.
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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alrenor.design.appp1.ads.AdConfig;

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

/**
 * Implements OnPageChangeListener so the pager reports scrolling and selection back to this
 * activity, which then re-applies the current caption visibility to the affected pages.
 */
public class Gallery48011_Content extends AndromoActivity implements ViewPager.OnPageChangeListener
{
    /**
     * The pager widget, which handles animation and allows swiping horizontally to access previous
     * and next photos.
     */
    PhotoViewPager pager;

    /**
     * The pager adapter, which provides the pages to the view pager widget.
     */
    PhotoPagerAdapter pagerAdapter;

    // determines whether the pager should automatically navigate to the index_position stored in
    // the intent extras. Set to false to override this behavior. Make sure to do this before
    // onCreate().
    int currentPosition = -1;
    /**
     * Read only in onCreate; when true, the pager opens on the page named by the index_position
     * intent extra.
     */
    private boolean restorePosition = true;

    /**
     * Computed once when the activity is constructed; it removes the menu item and the context
     * entry and gates every path in setAsWallpaper.
     */
    private boolean wallpaperEnabled = !WallpaperSupport.isDisabled();
    private boolean shareEnabled = true;
    private boolean captionsAllowed = true;

    /**
     * Registered in onCreate and unregistered in onDestroy, so those two calls must stay paired or
     * the unregister will fail.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    /**
     * Set just before a direct WallpaperManager.setStream call and cleared on failure or after the
     * receiver's toast, so wallpaper changes from other sources raise no success message.
     */
    private boolean wallpaperPending = false;

    /**
     * Only an initial value; onCreate overwrites it from saved state, falling back to
     * captionsAllowed.
     */
    private boolean captionsVisible = captionsAllowed;

    /**
     * Handed to every fragment the adapter creates, so it must be assigned in onCreate before the
     * pager asks for its first page.
     */
    private ImageCache imageCache = null;

    /**
     * Static, so one helper is shared by every instance of this activity.
     */
    private static AndromoActivity.NavigationHelper navigationHelper = new AndromoActivity.NavigationHelper();

    // returns the asset path of the photo at the given index, or "" if there is none
    private String getPhotoPath(int index)
    {
        // This prefix must match the one used in PhotoPagerAdapter.getItem, or saving and sharing
        // would point at a different file than the one displayed.
        String assetFolder = "Gallery48011/gallery_400921_385992_48011/";

        String[] photoFilenamesArray = getResources().getStringArray(R.array.Gallery48011_photo_files);
        // Out-of-range indexes and blank entries both fall through to the empty result; with three
        // file names, index 3 or -1 takes the else branch.
        if (index >= 0 && index < photoFilenamesArray.length && !"".equals(photoFilenamesArray[index]))
        {
            return assetFolder + photoFilenamesArray[index];
        } else
        {
            return "";
        }
    }

    /**
     * Copies the asset at position into a uniquely named file under the public Pictures folder,
     * asks the media scanner to index it and returns its file URI. In wallpaper mode the base name
     * becomes "wallpaper" with the original extension, so "beach.png" becomes "wallpaper.png", or
     * "wallpaper1.png" if that already exists. Returns null when there is no asset path; when the
     * copy fails, the partial file is deleted, a toast is shown and the URI is still returned.
     */
    private Uri copyAssetToPictures(int position, boolean wallpaper)
    {
        String assetPath = getPhotoPath(position);
        if (assetPath != "")
        {
            Uri fileUri = Uri.parse(assetPath);
            if (fileUri != null)
            {
                String filename = fileUri.getLastPathSegment();
                // The extension keeps its leading dot and is taken from the last dot, so "a.b.jpg"
                // gives ".jpg".
                String extension = filename.substring(filename.lastIndexOf("."));
                if (wallpaper)
                {
                    if (filename != null && !"".equals(filename))
                    {
                        // keep the image's extension, but name the file "wallpaper"
                        extension = filename.substring(filename.lastIndexOf("."));
                        filename = "wallpaper";
                    } else
                    {
                        // no file name available, use the wallpaper default
                        filename = "wallpaper";
                        extension = ".jpg";
                    }
                } else
                {
                    // no file name available, use the image default
                    if (filename == null || "".equals(filename))
                    {
                        filename = "image";
                        extension = ".jpg";
                    }
                }

                // Before Froyo there is no public-directory call, so the same Pictures path is
                // built by hand from the storage root.
                File dir = null;
                // create Pictures/Landscape Design directory if it does not exist
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
                {
                    dir = new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES), File.separator + "Landscape Design");
                } else
                {
                    dir = new File(Environment.getExternalStorageDirectory() + File.separator +
                            "Pictures" + File.separator + "Landscape Design");
                }

                // mkdirs creates the whole chain, so both the uniqueness check and the copy have a
                // folder to work in.
                if (!dir.exists())
                {
                    dir.mkdirs();
                }
                String dirPathname = dir.getAbsolutePath();
                if (dirPathname != null)
                {
                    String fileUriString = uniqueFileUrl(dirPathname, filename, extension);
                    Uri uri = null;
                    File file = null;
                    if (fileUriString != null)
                    {
                        uri = Uri.parse(fileUriString);
                        if (uri != null)
                        {
                            file = new File(uri.getPath());
                        }
                    }
                    if (file != null)
                    {
                        try
                        {
                            // openFd works only for assets stored uncompressed in the package;
                            // otherwise it throws an IOException that lands in the catch below.
                            copyAssetToFile(getResources().getAssets().openFd(assetPath), file);

                            // generate a media scanner intent for the file, and use that
                            // intent when saving to notify the system that the file should show up
                            // in the system UI
                            final Intent mediaScanIntent = new Intent(
                                    Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                            // Without this broadcast the new file would not show in gallery apps
                            // until the next system media scan.
                            sendBroadcast(mediaScanIntent);
                            return uri;
                        } catch (IOException e)
                        {
                            e.printStackTrace();
                            file.delete();
                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        }
                    }
                    // Reached only when the copy threw or no File could be built; the caller gets
                    // the URI even though the file was deleted.
                    return uri;
                }
            }
        }
        return null;
    }

    private static String uniqueFileUrl(String dirPathname, String filename, String extension)
    {
        String fullFilename = filename + extension;
        File file = new File(dirPathname, fullFilename);
        int i = 0;
        // check if the file exists. If so, keep appending numbers until it is unique
        while(file.exists())
        {
            fullFilename = filename + (++i) + extension;
            file = new File(dirPathname, fullFilename);
        }

        return "file://" + dirPathname + File.separator + fullFilename;
    }

    /**
     * Echoed back by the system to onRequestPermissionsResult, which uses it to tell this request
     * apart from others.
     */
    private final int PERMISSION_REQUEST_STORAGE = 2;
    /**
     * When the write permission is already granted, this sets the current page as wallpaper at
     * once. Otherwise it asks for the permission, showing an explanation dialog first when the
     * system says one is due, and returns; the grant then arrives in onRequestPermissionsResult,
     * which performs the wallpaper step.
     */
    private void ensureStorageAndSetWallpaper()
    {
        final int requestCode = PERMISSION_REQUEST_STORAGE;
        if (ContextCompat.checkSelfPermission(
                this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
        {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE))
            {
                // explain the request first, then ask for the permission
                DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener()
                {
                    @Override
                    public final void onClick(DialogInterface dialog, int which)
                    {
                        // Both dialog buttons share this listener, and only the positive button
                        // acts, so Cancel just closes the dialog.
                        switch (which)
                        {
                            case DialogInterface.BUTTON_POSITIVE:
                                // request the permissions
                                ActivityCompat.requestPermissions(Gallery48011_Content.this, new
                                    String[]{
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    requestCode);
                                break;
                        }
                    }
                };

                String message = getString(R.string.file_save_permission_request);
                new AlertDialog.Builder(this)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, onClickListener)
                        .setNegativeButton(android.R.string.cancel, onClickListener)
                        .create()
                        .show();
            } else
            {
                // request permission from the system
                ActivityCompat.requestPermissions(Gallery48011_Content.this, new String[]{
                                Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        PERMISSION_REQUEST_STORAGE);
            }
            // Returning here keeps the wallpaper from being set before the user has answered the
            // permission request.
            return;
        }

        // user has permission; set the wallpaper
        setAsWallpaper(pager.getCurrentItem());
    }

    /**
     * Position is bounds-checked because callers pass neighbours; on the last page,
     * onPageScrolled's position + 1 equals getCount and is ignored.
     */
    private void refreshFragment(int position, boolean captionVisible, boolean showAnimation)
    {
        if (position < 0 || position >= pagerAdapter.getCount())
        {
            return;
        }

        // refresh only the fragment at the given position
        PhotoViewerFragment fragment = (PhotoViewerFragment)pagerAdapter.instantiateItem(pager, position);
        if (fragment != null)
        {
            fragment.setCaptionVisible(captionVisible, showAnimation);
        }
    }

    /**
     * Streams the asset into destFile in 8 KB chunks through buffered streams. An IOException is
     * logged and rethrown to the caller, and the finally block closes only streams still open
     * after a failure.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFd, File destFile) throws
            IOException {
        InputStream in = null;
        OutputStream out = null;

        try {
            in = new BufferedInputStream(assetFd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(destFile));
            byte[] buffer = new byte[8192];
            int read;

            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // Closing here lets a failed flush surface in the main path, and nulling each stream
            // keeps the finally block from closing it twice.
            in.close();
            in = null;
            out.close();
            out = null;
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
                throw ex;
            }
        }
    }

    /**
     * Returns a chooser wrapping ACTION_SEND, whose stream extra is the FileAssetProvider
     * authority followed by the asset path, or null when sharing is off or the position has no
     * asset. The MIME type is always image/jpeg whatever the file's extension, and callers must
     * check for null before starting it.
     */
    private Intent createShareIntent(int position)
    {
        Intent shareIntent = null;
        if (shareEnabled)
        {
            if (shareEnabled)
            {
                shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/jpeg");
                String assetPath = getPhotoPath(position);
                if (assetPath != "")
                {
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(
                            "content://com.alrenor.design.appp1.provider.FileAssetProvider/" + assetPath));
                } else
                {
                    shareIntent = null;
                }
            }
            if (shareIntent != null)
            {
                return Intent.createChooser(shareIntent, getString(R.string.share_using));
            }
        }
        return null;
    }

    /**
     * The adapter for the photo fragments.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
    {
        /**
         * Keyed by page position; entries are cleared but never removed, so a lookup can return a
         * reference whose get() is null, and readers must check both.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

        /**
         * Constructor.
         *
         * @param fragmentManager The fragment manager from the parent activity.
         */
        public PhotoPagerAdapter(FragmentManager fragmentManager)
        {
            super(fragmentManager);
        }

        /**
         * @see android.support.v4.app.FragmentStatePagerAdapter#getItem(int)
         */
        @Override
        public Fragment getItem(int position)
        {
            // Reads all three arrays on each call and indexes them with the same position, so they
            // must have equal lengths. Each new fragment receives the current captionsVisible, so
            // pages created after a toggle already match it.
            Fragment fragment = null;
            Resources res = getResources();
            if (res != null)
            {
                String[] photoFilenamesArray = res.getStringArray(R.array.Gallery48011_photo_files);
                String[] photoTitleArray = res.getStringArray(R.array.Gallery48011_photo_titles);
                String[] photoCaptionArray = res.getStringArray(R.array.Gallery48011_photo_captions);

                if (photoFilenamesArray != null && photoTitleArray != null && photoCaptionArray != null)
                {
                    String url = "Gallery48011/gallery_400921_385992_48011/" + photoFilenamesArray[position];
                    // specify argument bundle
                    fragment = PhotoViewerFragment
                            .newInstance(url, photoTitleArray[position],
                                    photoCaptionArray[position], captionsVisible, imageCache);
                }
            }
            return fragment;
        }

        /**
         * @see android.support.v4.view.PagerAdapter#getCount()
         */
        @Override
        public int getCount()
        {
            // The page count comes from the file-name array alone.
            return getResources().getStringArray(R.array.Gallery48011_photo_files).length;
        }

        /**
         * @see FragmentStatePagerAdapter#instantiateItem(ViewGroup, int)
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position)
        {
            Object parent = super.instantiateItem(container, position);
            if (parent != null)
            {
                // store a weak reference to the fragment. Weak references allow the
                // fragment to fulfill its lifecycle without any strong references.
                // this is cleaned up in the destroyItem() callback, described below.
                PhotoViewerFragment frag = (PhotoViewerFragment)parent;
                // The old reference for this position is cleared before being replaced, so no
                // stale fragment stays reachable through the map.
                WeakReference<Fragment> oldRef = fragmentRefs.get(position);
                if (oldRef != null)
                {
                    oldRef.clear();
                }
                fragmentRefs.put(position, new WeakReference<Fragment>(frag));
            }
            return parent;
        }

        /**
         * @see android.support.v4.view.PagerAdapter#destroyItem(ViewGroup, int, Object)
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object)
        {
            // Clearing the reference makes the captions loop in onOptionsItemSelected skip this
            // destroyed page.
            super.destroyItem(container, position, object);
            WeakReference<Fragment> ref = fragmentRefs.get(position);
            if (ref != null)
            {
                ref.clear();
            }
        }

    }

    /**
     * Receiver for detecting wallpaper change events.
     */
    private final class WallpaperReceiver extends BroadcastReceiver
    {
        /**
         * @see android.content.BroadcastReceiver#onReceive(Context, android.content.Intent)
         */
        @Override
        public final void onReceive(Context context, Intent intent)
        {
            // ACTION_WALLPAPER_CHANGED fires for any wallpaper change, so the flag limits the
            // toast to changes started by this activity.
            if (wallpaperPending)
            {
                // this activity set the wallpaper itself, so report the success
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).
                        show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * @see AndromoActivity#onCreate(Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // Caption state and the image cache are set up before the adapter is attached, because the
        // pager may call getItem as soon as it has an adapter.
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery48011_activity_title);

        // restore the caption visibility, if there is such a state
        captionsVisible = savedInstanceState != null ?
                savedInstanceState.getBoolean("CaptionState", true) : captionsAllowed;

        imageCache = ImageCache.getInstance(this);

        // register to listen for wallpaper change events
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, filter);

        // Instantiate a ViewPager and a PagerAdapter.
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager = (PhotoViewPager)findViewById(R.id.pager);

        // set the page margin. the margin is specified in DP, but must be converted to pixels
        int pageMargin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics());
        pager.setPageMargin(pageMargin);

        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);

        // set the current item, and suppress animation.
        if (this.restorePosition) {
            Bundle extras = getIntent().getExtras();
            int position = -1;
            if (extras != null)
            {
                // A missing extra gives -1, which leaves the pager on its first page.
                position = extras.getInt("index_position", -1);
            }

            if (position != -1)
            {
                // Passing false jumps straight to the page with no scroll animation.
                this.pager.setCurrentItem(position, false);
            }
        }

        // load contentAdLayout
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout),
                AdConfig.CONTENT);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[]
            grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_STORAGE:
            {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // permission was granted
                    setAsWallpaper(pager.getCurrentItem());
                }
                // permission was denied or request was cancelled
                return;
            }

            default:
                // Request codes this class did not issue are left to the base class.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * From Gingerbread on, or when WallpaperHelper forces the chooser, this copies the photo to
     * Pictures, finds or creates its Media Store entry and launches an ACTION_ATTACH_DATA chooser.
     * If no app handles the chooser, it uses WallpaperHelper's fallback when there is one, and
     * otherwise streams the asset straight into WallpaperManager. On older releases it goes
     * straight to the WallpaperManager path.
     */
    private void setAsWallpaper(int position)
    {
        if (wallpaperEnabled)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.isChooserForced())
            {
                if (wallpaperEnabled)
                {
                    String assetPath = getPhotoPath(position);
                    if (assetPath != "")
                    {
                        Uri uri;
                        Intent intent;

                        // copy the file to the Pictures dir
                        uri = copyAssetToPictures(position, wallpaperEnabled);
                        File file = new File(uri.getPath());
                        String filePath = file.getAbsolutePath();

                        // first, get a Cursor for this file, if the file is already in the
                        // Media Store
                        Cursor cursor =
                                getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                        new String[]{MediaStore.Images.Media._ID},
                                        MediaStore.Images.Media.DATA + "=? ",
                                        new String[]{filePath}, null);

                        if (cursor != null && cursor.moveToFirst())
                        {
                            // the file is already associated with the content provider
                            int id = cursor.getInt(
                                    cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                            // The content URI is the images collection URI with the row id
                            // appended, so id 42 ends in /42.
                            uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    String.valueOf(id));
                        } else if (file.exists())
                        {
                            // add the file to the content provider
                            ContentValues values = new ContentValues();
                            // Inserting a row with only the file path gives the file a content URI
                            // that other apps can open.
                            values.put(MediaStore.MediaColumns.DATA, filePath);
                            uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    values);
                        } else
                        {
                            // the copied file is missing
                            uri = null;
                        }
                        // The cursor is closed after both branches have used its result, whether
                        // or not a row was found.
                        if (cursor != null) {
                            cursor.close();
                        }

                        if (uri != null)
                        {
                            // let the user choose the app that handles the attach data action
                            intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(uri, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            // The grant flags let the chosen app open the content URI without
                            // holding storage permissions of its own.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            Intent chooser = Intent.createChooser(intent,
                                    getString(R.string.set_as_chooser_title));
                            // NEW_TASK starts the chosen app in its own task rather than on top of
                            // this activity.
                            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            getActivityTitleForAnalytics();

                            // explicitly launch the Intent
                            try
                            {
                                startActivity(chooser);
                            } catch (ActivityNotFoundException e)
                            {
                                // the ATTACH_DATA Intent was not handled; attempt to use WallpaperHelper
                                if (WallpaperHelper.hasFallback())
                                {
                                    WallpaperHelper.showFallback(this);
                                } else
                                {
                                    // fall back to the default wallpaper set behavior
                                    try {
                                        // the file name specified is the name of the
                                        // file from the AssetManager's perspective.
                                        if (assetPath != "")
                                        {
                                            try
                                            {
                                                // Set before setStream so the wallpaper-changed
                                                // broadcast produced by this call finds the flag
                                                // true.
                                                wallpaperPending = true;
                                                // grab the input stream
                                                try (InputStream ins = getResources().getAssets().
                                                        open(assetPath))
                                                {
                                                    // ask the WallpaperManager to set the wallpaper via the
                                                    // input stream
                                                    WallpaperManager wm = WallpaperManager.getInstance(this);
                                                    // setStream reads the stream to apply the image, and
                                                    // try-with-resources closes the asset stream
                                                    // afterwards.
                                                    wm.setStream(ins);
                                                }

                                                getActivityTitleForAnalytics();
                                            } catch (IOException e1)
                                            {
                                                // Cleared on failure so a later wallpaper change
                                                // from elsewhere does not show the success toast.
                                                wallpaperPending = false;
                                                Toast.makeText(this, R.string.failed_to_set_wallpaper,
                                                        Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    } catch (NullPointerException npe)
                                    {
                                        // ignored
                                    }
                                }
                            }
                        }
                    }
                }

            } else
            {
                // the file name specified is the name of the file from the AssetManager's perspective.
                String assetPath = getPhotoPath(position);
                if (assetPath != "")
                {
                    try
                    {
                        // Same flag order as the fallback above: set before setStream and cleared
                        // if it throws.
                        wallpaperPending = true;
                        // grab the input stream
                        try (InputStream ins = getResources().getAssets().open(assetPath))
                        {
                            // ask the WallpaperManager to set the wallpaper via the input stream
                            WallpaperManager wm = WallpaperManager.getInstance(this);
                            wm.setStream(ins);
                        }

                        getActivityTitleForAnalytics();
                    } catch (IOException e)
                    {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).
                                show();
                    }
                }
            }

        }
    }

    /**
     * @see AndromoActivity#getActivityTitleForAnalytics()
     */
    @Override
    protected String getActivityTitleForAnalytics()
    {
        return this.getString(R.string.Gallery48011_activity_title);
    }

    /**
     * @see AndromoActivity#getActivityTypeForAnalytics()
     */
    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "Photo";
    }

    /**
     * @see AndromoActivity#getHandleCustomWindowColor()
     * @return This implementation always returns false.
     */
    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    /**
     * @see AndromoActivity#getDetailOverridesResId()
     */
    @Override
    protected int getDetailOverridesResId()
    {
        // Maps each unpinned detail style to its pinned counterpart, so UnpinnedNoImage becomes
        // PinnedNoImage; any other style is returned unchanged.
        int resource = super.getDetailOverridesResId();
        if (resource == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
        {
            resource = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (resource == R.style.DetailOverrides_UnpinnedNoImage)
        {
            resource = R.style.DetailOverrides_PinnedNoImage;
        }
        return resource;
    }

    /**
     * @see AndromoActivity#getParentClassNamesArray()
     */
    @Override
    public String[] getParentClassNamesArray()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * @see AndromoActivity#isParentReachable()
     */
    @Override
    protected boolean isParentReachable()
    {
        return navigationHelper.isReachable(this, "material");
    }

    /**
     * @see AndromoActivity#onDelayedAdLoad()
     */
    @Override
    public void onDelayedAdLoad()
    {
        // The content ad is loaded again after the base class's delayed ad handling.
        super.onDelayedAdLoad();

        // load contentAdLayout
        AdLoader.loadAd(this, (LinearLayout)findViewById(
                R.id.contentAdLayout), AdConfig.CONTENT);
    }

    /**
     * @see AndromoActivity#onSaveInstanceState(Bundle)
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);

        // store the caption visibility in the instance state, so it survives rotation
        if (outState != null)
        {
            // The key "CaptionState" must match the reads in onCreate and onRestoreInstanceState.
            outState.putBoolean("CaptionState", captionsVisible);
        }
    }

    /**
     * @see com.alrenor.design.appp1.AndromoActivity#onRestoreInstanceState(android.os.Bundle)
     */
    @Override
    protected void onRestoreInstanceState(Bundle inState)
    {
        if (inState != null)
        {
            // Runs after onCreate, so it reapplies the saved value; a missing key defaults to
            // visible.
            captionsVisible = inState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(inState);
    }


    /**
     * @see AndromoActivity#onDestroy()
     */
    @Override
    public void onDestroy()
    {
        // Pairs with the registerReceiver call in onCreate.
        super.onDestroy();
        // unregister the wallpaper change receiver
        unregisterReceiver(wallpaperReceiver);
    }

    /**
     * @see com.alrenor.design.appp1.AndromoActivity#setContentView()
     */
    @Override
    protected void setContentView()
    {
        // The layout must provide R.id.pager and R.id.contentAdLayout, both looked up in onCreate.
        setContentView(R.layout.photo_main);
    }

    /**
     * @see AndromoActivity#onCreateOptionsMenu(Menu)
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        // create the options menu
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);

        // show/hide the component menu items from the menu
        if (menu != null)
        {
            // Items are removed when a feature is off, so the options handler never sees an action
            // for a disabled feature.
            if (!captionsAllowed)
            {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperEnabled)
            {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        // always show the "Share" item in the action bar
        if (shareEnabled)
        {
            // Share is added at runtime with id R.id.share, which onOptionsItemSelected handles
            // like a menu item from XML.
            MenuItem shareItem = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
            if (shareItem != null)
            {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (shareItem != null)
                {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareItem.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * @see AndromoActivity#onCreateContextMenu(ContextMenu, View, ContextMenu.ContextMenuInfo)
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View view,	ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, view, menuInfo);

        // show the context menu
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperEnabled)
        {
            // Context items are told apart by group id (1 for wallpaper, 3 for share) while every
            // item id is 0, so these groups must match the cases in onContextItemSelected.
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled)
        {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    /**
     * @see AndromoActivity#onContextItemSelected(MenuItem)
     */
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        // get the page currently being shown
        boolean handled = true;
        // Share and wallpaper both act on the page showing when the item is chosen.
        final int position = pager.getCurrentItem();
        if (position != -1)
        {
            // Switches on the group id, not the item id, because onCreateContextMenu gives every
            // item the id 0.
            int id = item.getGroupId();
            switch (id)
            {
                case 1:
                    // "Set as wallpaper" context menu item
                    if (wallpaperEnabled)
                    {
                        ensureStorageAndSetWallpaper();
                    }
                    break;
                // no context menu here
                case 2:
                    break;
                case 3:
                    if (shareEnabled)
                    {
                        final Intent shareIntent = createShareIntent(position);
                        if (shareIntent != null)
                        {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                default:
                    // allow the base class handler to handle this
                    handled = super.onContextItemSelected(item);
                    break;
            }
        } else
        {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    /**
     * @see AndromoActivity#onOptionsItemSelected(MenuItem)
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = true;
        switch (item.getItemId())
        {
            // The page on screen is refreshed with animation first, then the other live pages
            // without it.
            case R.id.captions:
                // swap captions mode
                captionsVisible = !captionsVisible;
                // refresh the current visible fragment first, so that we get the captions to show
                // immediately
                int currentItem = this.pager.getCurrentItem();
                refreshFragment(currentItem, captionsVisible, true);

                // Only pages that still have a live weak reference are updated; pages created
                // later pick up captionsVisible in getItem.
                for (int i = 0; i < pagerAdapter.getCount(); ++i)
                {
                    WeakReference<Fragment> ref = pagerAdapter.fragmentRefs.get(i);
                    final PhotoViewerFragment frag = ref != null ? (PhotoViewerFragment)ref.get() : null;
                    if (i != currentItem && frag != null)
                    {
                        frag.setCaptionVisible(captionsVisible, false);
                    }
                }
                break;
            case R.id.set_as_wallpaper:
                // Goes through the permission check, since the wallpaper path writes to external
                // storage.
                ensureStorageAndSetWallpaper();
                break;
            case R.id.share:
            {
                Intent i = createShareIntent(pager.getCurrentItem());
                if (i != null)
                {
                    startActivity(i);
                }
                break;
            }
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {
    }

    // refresh the captions of the page being scrolled and of the next one
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
        // Both pages that can be on screen mid-swipe are refreshed; the bounds check in
        // refreshFragment turns position + 1 on the last page into a no-op.
        refreshFragment(position, captionsVisible, false);
        refreshFragment(position + 1, captionsVisible, false);
    }

    // reset the pager's active view and refresh the captions of the given page
    @Override
    public void onPageSelected(int position)
    {
        // pager.activeView is cleared on every page change before the newly selected page's
        // captions are refreshed.
        pager.activeView = null;
        refreshFragment(position, captionsVisible, false);
    }

    /**
     * @see AndromoActivity#isDetailActivity()
     */
    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    /**
     * @see AndromoActivity#isToolbarEnabled()
     */
    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    /**
     * @see AndromoActivity#onStart()
     */
    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * @see AndromoActivity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * @see AndromoActivity#onStop()
     */
    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * @see AndromoActivity#onPause()
     */
    @Override
    protected void onPause() {
        super.onPause();
    }

}
