/*
 * Shows a swipeable, full-screen gallery of photos bundled as assets and listed in a string-array
 * resource, with caption toggling, sharing and setting a photo as wallpaper. PhotoPagerAdapter
 * builds one PhotoViewerFragment per page from parallel file, title and caption arrays, and keeps
 * weak references so the activity can push caption visibility to fragments that are still alive.
 * Wallpaper requests go through a storage-permission check first, then setWallpaper either streams
 * the asset straight to WallpaperManager or copies it to public storage, registers it with
 * MediaStore and opens a Set As chooser. A receiver registered in onCreate and unregistered in
 * onDestroy shows a success toast when a direct wallpaper set is pending. Caption visibility
 * survives recreation through the "CaptionState" bundle key.
 */
package com.alrenor.design.appp1;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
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

public class Gallery48010_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
    /**
     * Shared across instances; used only by isParentReachable to decide whether the parent screen
     * can be reached.
     */
    private static final AndromoActivity.NavigationHelper navigationHelper = new AndromoActivity.NavigationHelper();
    /**
     * Assigned in onCreate; updateFragment and the caption toggle loop read its count and its
     * weak-reference map.
     */
    Gallery48010_Content.PhotoPagerAdapter      adapter;
    int                                 currentPosition     = -1;
    /**
     * When true, onCreate opens the pager at the "index_position" extra from the launching intent.
     */
    private boolean                     useIntentIndex      = true;
    /**
     * Computed once when the activity object is built; gates the wallpaper menu entries and all
     * work in setWallpaper.
     */
    private boolean                     wallpaperAvailable  = !WallpaperSupport.isDisabled();
    private boolean                     shareAvailable      = true;
    private boolean                     captionsAvailable   = true;
    private final BroadcastReceiver     wallpaperReceiver   = new Gallery48010_Content.WallpaperReceiver();
    /**
     * Raised just before a direct WallpaperManager.setStream so the following
     * ACTION_WALLPAPER_CHANGED broadcast produces one success toast; lowered on failure or after
     * the toast. The chooser path never raises it, so that path shows no toast from the receiver.
     */
    private boolean                     pendingWallpaperSet = false;
    /**
     * Starts from captionsAvailable here, then onCreate and onRestoreInstanceState overwrite it
     * from saved state; getItem hands it to every new fragment.
     */
    private boolean                     captionsShown       = captionsAvailable;
    /**
     * Filled in onCreate before the adapter exists, because getItem passes it to each fragment.
     */
    private ImageCache                  imageCache          = null;
    
    /**
     * Holds 2 once requestWallpaperPermission runs; the rationale dialog reads it later, and
     * onRequestPermissionsResult matches the same value.
     */
    private int requestCode;
    PhotoViewPager                      pager;

    private Uri prepareImageUri(int pos, boolean forWallpaper)
    {
        Uri retval = null;
        Uri inputUri = null;

        String path = getPhotoPath(pos);
        if (path != "")
        {
            inputUri = Uri.parse(path);
        }

        if (inputUri == null)
            return null;

        // The last path segment is the asset file name; for "…/sunset.png" the suffix taken below
        // is ".png".
        String filename = inputUri.getLastPathSegment();
        String suffix = filename.substring(filename.lastIndexOf("."));
        String prefix = filename;
        if (forWallpaper)
        {
            prefix = "wallpaper";

            if (filename == null || "".equals(filename))
            {
                suffix = ".jpg";
            }
            else
            {
                // Grab the suffix from the filename
                suffix = filename.substring(filename.lastIndexOf("."));
            }
        }
        else
        {
            if (filename == null || "".equals(filename))
            {
                prefix = "image";
                suffix = ".jpg";
            }
        }

        // Make the directory for pictures
        File dir;
        // getExternalStoragePublicDirectory exists from API 8; older devices get the same folder
        // built by hand under the storage root.
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Landscape Design");
        }
        else
        {
            dir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Landscape Design");
        }

        // The folder tree is created up front so the FileOutputStream in copyAsset has a directory
        // to write into.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        
        // Copy the file to the external directory
        String unique = dir.getAbsolutePath();
        // uniqueFileUri only probes names; nothing reserves the chosen one between the check and
        // the copy.
        if (unique != null) {
            unique = uniqueFileUri (unique, prefix, suffix);
        }
        if (unique != null) {
            retval = Uri.parse(unique);
        }

        File file = null;
        if (retval != null) {
            file = new File(retval.getPath());
        }
        if (file != null) {
            try {
                // openFd works only on assets stored uncompressed; otherwise it throws an
                // IOException. Errors here are reported and leave no file behind, and the Uri built
                // above is returned either way.
                AssetFileDescriptor afd = getResources().getAssets().openFd(path);
                copyAsset(afd, file);

                // Asks the media scanner to index the new file, so it can later be found in
                // MediaStore by its path, which setWallpaper relies on.
                Intent intent = new Intent(android.content.Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, retval);
                sendBroadcast(intent);

            } catch (IOException e1) {
                e1.printStackTrace();
                file.delete();
                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            }
        }

        return retval;
    }
    

    private static String uniqueFileUri(String dir, String prefix, String suffix)
    {
       String fileName = prefix + suffix;
       File file = new File(dir, fileName);
       int uid = 0;
       // Creates a uri in the directory passed in
       // with a unique name
       while (file.exists()) {
          ++uid;
          fileName = prefix + uid + suffix;
          file =  new File(dir, fileName);
       }
       return "file://" + dir + File.separator + fileName;
    }

    
    /**
     * Ensures WRITE_EXTERNAL_STORAGE before exporting an image. If it is already granted, the
     * wallpaper is set for the current page at once. Otherwise the system request is made, after a
     * rationale dialog if the user declined before, and the outcome arrives in
     * onRequestPermissionsResult under code 2, which calls setWallpaper. Cancelling the dialog
     * does nothing further.
     */
    private void requestWallpaperPermission() {
    	requestCode = 2;
    	
        // In Android 6, you can't just use write to external storage, you have to request for it
        // The below code gives you the prompt to do so.
    	int permissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // Test to see if we've already been granted this permission
        if(permissionCheck != PackageManager.PERMISSION_GRANTED) {

            // If the user has declined permission in the past, show them the reason why this is helpful
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Prompt the user once explanation has been shown
            	String grantTheApp = getString(R.string.file_save_permission_request);
                // The listener reads the requestCode field when clicked, which still holds the 2
                // stored at the start of this method.
                DialogInterface.OnClickListener dialogClickListener =  new DialogInterface.OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int button) {
                        switch (button){
                            case DialogInterface.BUTTON_POSITIVE:
                                //Yes button clicked
                                ActivityCompat.requestPermissions(Gallery48010_Content.this,
                                  new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                  requestCode);
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                //No button clicked
                                break;
                        }
                    }
                };

                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
                builder.setMessage(grantTheApp).setPositiveButton(android.R.string.ok, dialogClickListener).setNegativeButton(android.R.string.cancel, dialogClickListener)
                        .create()
                        .show();
            } else {
                // Uses the literal 2, the same code the dialog path passes, so both requests end
                // in the same onRequestPermissionsResult case.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        2);
            }
        }
        else {
            // The permission has been granted, set the wallpaper
            setWallpaper(pager.getCurrentItem());
        }

    }


    /**
     * Applies caption visibility to the fragment at pos. instantiateItem hands back the fragment
     * the adapter already holds for that position, so the live page is changed rather than a copy.
     * The range check absorbs callers passing one past the end: with 10 photos and position 9,
     * onPageScrolled also asks for 10, which returns here.
     */
    private void updateFragment(int pos, boolean captionsState, boolean animate) {
        // Bail out if the entry is invalid
        if ((pos < 0) || (pos >= adapter.getCount())) {
            return;
        }

        // Grab the fragment
        PhotoViewerFragment fragment = (PhotoViewerFragment)adapter.instantiateItem(pager, pos);
        if (fragment != null) {
            fragment.setCaptionVisible(captionsState, animate);
        }
    }


    /**
     * Streams the asset into dst in 8 KB chunks. Read or write failures are printed and rethrown
     * so prepareImageUri can delete the partial file and show its toast; both streams are closed
     * in finally, and a failure while closing is rethrown as well.
     */
    private static void copyAsset(AssetFileDescriptor afd, File dst) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            final byte[] buffer = new byte[8192];
            int read;

            in = new BufferedInputStream(afd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(dst));

            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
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
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }


    /**
     * Returns a chooser wrapping ACTION_SEND whose EXTRA_STREAM is a content Uri formed from the
     * app's FileAssetProvider authority plus the asset-relative path, so receiving apps read the
     * asset through that provider. Returns null when sharing is off or the position has no photo,
     * and callers check for that before startActivity. The MIME type is always image/jpeg,
     * whatever the file extension.
     */
    private Intent createShareIntent(int pos) {
        Intent retval = null;

        if (shareAvailable) {
            retval = new Intent(Intent.ACTION_SEND);
            if (shareAvailable) {
                retval.setType("image/jpeg");
                // Append the URI
                String path = getPhotoPath(pos);
                if (path != "")
                {
                    Uri inputUri = Uri.parse("content://com.alrenor.design.appp1.provider.FileAssetProvider/" + path);
                    retval.putExtra(Intent.EXTRA_STREAM, inputUri);
                }
                else
                {
                    retval = null;
                }
            }
            else {
                retval = null;
            }
        }

        if (retval != null) {
            retval = Intent.createChooser(retval, getString(R.string.share_using));
        }

        return retval;
    }


    /**
     * Maps a pager position to the asset-relative path by prefixing the gallery folder to the
     * array entry; position 0 with entry "a.jpg" yields
     * "Gallery48010/gallery_400921_385992_48010/a.jpg". Negative or too-large positions and empty
     * entries yield "", which every caller tests before doing any work.
     */
    private String getPhotoPath(int position)
    {
        // Grab the image pool
        String retval;
        String[] photoArray = getResources().getStringArray(R.array.Gallery48010_photo_files);
        if ((position >= 0) && (position < photoArray.length) && !"".equals(photoArray[position])) {
            retval = "Gallery48010/gallery_400921_385992_48010/" + photoArray[position];
        }
        else
            retval = "";

        return retval;
    }

    /**
     * Has two routes. Below API 9, unless WallpaperHelper forces the chooser, the asset stream
     * goes straight to WallpaperManager. Otherwise the photo is exported to a file, a MediaStore
     * row for that file is found or inserted, and an ACTION_ATTACH_DATA chooser lets the user pick
     * a Set As handler. If no activity can show the chooser, WallpaperHelper's fallback UI is used
     * when present, else the asset is again streamed directly.
     */
    private void setWallpaper(int pos) {

        if (wallpaperAvailable)
        {
            // Without the Set As chooser, set the wallpaper directly
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.isChooserForced()) {
                String path = getPhotoPath(pos);
                if (path != "")
                {
                    try
                    {
                        // Raised before setStream so the wallpaper-changed broadcast that follows
                        // finds it set; the catch lowers it again so a later change by another app
                        // does not produce a false success toast.
                        pendingWallpaperSet = true;

                        try (InputStream ins = getResources().getAssets().open(path))
                        {
                            WallpaperManager.getInstance(this).setStream(ins);
                        }

                        getActivityTitleForAnalytics();
                    }
                    catch (IOException e) {
                        pendingWallpaperSet = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
                return;
            }

            if (wallpaperAvailable) {
                String path = getPhotoPath(pos);
                if (path != "")
                {
                    Uri exportedUri = prepareImageUri(pos, wallpaperAvailable);

                    File file = new File(exportedUri.getPath());
                    String filePath = file.getAbsolutePath();
                    Uri uriImageToSet = null;

                    ContentResolver cr = getContentResolver();
                    String[] projection = {MediaStore.Images.Media._ID};

                    // Queries for an existing row whose DATA column equals the file's absolute
                    // path, so exporting the same file again reuses its row instead of adding a
                    // duplicate.
                    Cursor cur = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            projection,
                            MediaStore.Images.Media.DATA + "=? ",
                            new String[]{filePath}, null);

                    if (cur != null && cur.moveToFirst()) {
                        int id = cur.getInt(cur.getColumnIndex(MediaStore.MediaColumns._ID));
                        // media already exists, return a uri to it.
                        uriImageToSet = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    } else if (file.exists()) {
                        ContentValues value = new ContentValues();
                        value.put(MediaStore.Images.Media.DATA, filePath);
                        uriImageToSet = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, value);
                    }
                    if (cur != null) {
                        cur.close();
                    }

                    // Set as wallpaper
                    if (uriImageToSet != null) {
                        // Create the intent and start the chooser
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(uriImageToSet, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        // The grant flags let the handler chosen in the chooser open the
                        // MediaStore Uri.
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                        Intent intentChooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                        // NEW_TASK lets the Set As screen start as its own task.
                        intentChooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        getActivityTitleForAnalytics();

                        try {
                            startActivity(intentChooser);
                        } catch (ActivityNotFoundException exc) {
                            // No Set As UI available:
                            // fall back to simply setting the wallpaper

                            // See if we have a capacity for the Wallpaper Helper
                            if (WallpaperHelper.hasFallback()) {
                                // Delegates to WallpaperHelper's own fallback screen and skips the
                                // direct stream below.
                                WallpaperHelper.showFallback(this);
                            } else {
                                // Wallpaper Helper not available
                                try {
                                    // Last resort: set the wallpaper from the asset stream, with
                                    // the same pending-flag handling as the pre-API-9 route.
                                    if (path != "") {
                                        try {
                                            pendingWallpaperSet = true;
                                            try (InputStream ins = getResources().getAssets().open(path)) {
                                                WallpaperManager.getInstance(this).setStream(ins);
                                            }

                                            getActivityTitleForAnalytics();
                                        } catch (IOException e) {
                                            pendingWallpaperSet = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } catch (NullPointerException e) {
                                    // Give up silently
                                }
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Registered for ACTION_WALLPAPER_CHANGED, so it also fires when other apps change the
     * wallpaper. Only a pending direct set from this activity produces the toast, and clearing the
     * flag keeps it to one toast per request.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
		if (pendingWallpaperSet) {
			Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
			pendingWallpaperSet = false;
		}
        }
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // While dragging, the page at position and the one after it are both on screen, so both
        // get the current caption state without animation.
        updateFragment(position, captionsShown, false);
        updateFragment(position + 1, captionsShown, false);
    }

    @Override
    public final void onPageSelected(int position) {
        // Clears the pager's activeView field before the newly selected page gets the current
        // caption state.
        pager.activeView = null;
        updateFragment(position, captionsShown, false);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery48010_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    /**
     * Swaps each unpinned detail style for its pinned counterpart, with or without a background
     * image; any other style id passes through unchanged.
     */
    @Override
    protected int getDetailOverridesResId() {
        int retval = super.getDetailOverridesResId();

        if (retval == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
            retval = R.style.DetailOverrides_PinnedWithBackgroundImage;
        else if (retval == R.style.DetailOverrides_UnpinnedNoImage)
            retval = R.style.DetailOverrides_PinnedNoImage;

        return retval;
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
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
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
     * Dispatches by menu group id, matching onCreateContextMenu: group 1 starts the wallpaper
     * flow, group 3 shares, group 2 is consumed with no action. Unknown groups fall through to the
     * superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int pos = pager.getCurrentItem();

        boolean retval = false;
        if (pos != -1) {
            retval = true;
            switch (item.getGroupId()) {
                case 1:
                   if (wallpaperAvailable)
                    requestWallpaperPermission();
                    break;

                case 2:

                    break;

                case 3:
                    if (shareAvailable) {
                        Intent intent = createShareIntent(pos);
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;

                default:
                    retval = false;
            }
        }

        // The item counts as handled here only for the three known groups; otherwise the
        // superclass decides.
        return retval ? retval : super.onContextItemSelected(item);
    }

    /**
     * First method to be called when the activity is created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The superclass call comes first; setContentView, which inflates R.layout.photo_main,
        // must already have run before findViewById below can find the pager.
        super.onCreate(savedInstanceState);

        // Set the Toolbar title
        setToolbarTitle(R.string.Gallery48010_activity_title);

        // If there's saved instance state, grab the caption state from there
        captionsShown = (savedInstanceState != null) ? savedInstanceState.getBoolean("CaptionState", true) : captionsAvailable;

        // Must run before setAdapter, because the adapter's getItem passes imageCache to every
        // fragment it creates.
        imageCache = ImageCache.getInstance(this);

        // Register the wallpaper BR
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Paired with unregisterReceiver in onDestroy; removing either half would leak the
        // receiver or make unregisterReceiver throw.
        registerReceiver(wallpaperReceiver, filter);

        // Create the ViewPager and adapter
        adapter = new Gallery48010_Content.PhotoPagerAdapter(getSupportFragmentManager());
        // The layout must hold a PhotoViewPager with id pager, or this cast fails.
        pager = (PhotoViewPager)findViewById(R.id.pager);
        // The margin is 16 dp, which is 32 px at a density of 2.0.
        pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
        pager.setAdapter(adapter);
        // The activity is the page listener, which keeps captions in step while swiping.
        pager.setOnPageChangeListener(this);

        // Set the current entry page, if provided
        if (useIntentIndex) {
            // -1 means no index was passed, and the pager stays on its first page; false jumps to
            // the requested page without the scroll animation.
            int pos = -1;
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
                pos = bundle.getInt("index_position", -1);
            }
            if (pos != -1) {
                pager.setCurrentItem(pos,false);
            }
        }


        // Load the content ads
        AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout),com.alrenor.design.appp1.ads.AdConfig.CONTENT);
    }

    /**
     * This gets called for any fragments directly attached to this activity which have been registered for a context menu.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Group ids 1 (wallpaper) and 3 (share) are the keys onContextItemSelected switches on, so
        // they must stay in step.
        super.onCreateContextMenu(menu, v, menuInfo);

        // Build the context menu
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperAvailable) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareAvailable) {
            menu.add(3,0,0,R.string.photo_context_menu_share);
        }
    }

    /**
     * Initialize the contents of the Activity's standard options menu.
     * @param menu The menu to place click targets on
     * @return  Return true for the menu to be displayed; if false is returned, it will not be shown.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the 'Options' menu and customize it
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        // Entries for features that are switched off are removed from the inflated menu so they
        // never reach onOptionsItemSelected.
        if (menu != null) {
            // Remove the Captions option if needed
            if (!captionsAvailable) {
                menu.removeItem(R.id.captions);
            }
            // Remove the Set as Wallpaper option if needed
            if (!wallpaperAvailable) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        // Add the Share option
        if (shareAvailable) {
            // Added in code with id R.id.share so onOptionsItemSelected handles it like the
            // inflated items.
            MenuItem shareItem = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            	if (shareItem != null) {
                    shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            		shareItem.setIcon(R.drawable.ic_share_black_24dp);
            	}
            }
        }
        
        // The superclass result decides whether the menu is shown.
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();

        // Load the content ads
        AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout),com.alrenor.design.appp1.ads.AdConfig.CONTENT);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Balances the registerReceiver call in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every case handled below counts as consumed; only the default case asks the superclass.
        boolean retval = true;

        switch(item.getItemId()) {
            case R.id.captions:
                // Flips the shared state; the visible page animates the change, and every other
                // fragment still held in the weak-reference map is updated without animation so it
                // is already right when swiped into view. Entries cleared by destroyItem give null
                // and are skipped; fragments created later read captionsShown in getItem.
                captionsShown = !captionsShown;
                int pos = pager.getCurrentItem();
                updateFragment(pos, captionsShown, true);
                // Go through the adapter's collection
                for (int ii = 0; ii < adapter.getCount(); ii++) {
                    Fragment fragment = null;
                    WeakReference<Fragment> reference = adapter.fragments.get(ii);
                    if (reference != null) {
                        fragment = reference.get();
                    }
                    PhotoViewerFragment pvFragment = (PhotoViewerFragment)fragment;

                    // Update any Fragments that aren't displayed to be ready to go
                    if ((ii != pos) && (pvFragment != null)) {
                        pvFragment.setCaptionVisible(captionsShown, false);
                    }
                }
                break;

            case R.id.set_as_wallpaper:
                // Unlike the context menu path, this item only exists when wallpaperAvailable is
                // true, because onCreateOptionsMenu removes it otherwise.
                requestWallpaperPermission();
                break;

            case R.id.share:
                // createShareIntent can return null when the current position has no photo path.
                Intent shareIntent = createShareIntent(pager.getCurrentItem());
                if (shareIntent != null) {
                    startActivity(shareIntent);
                }
                break;

            default:
                retval = super.onOptionsItemSelected(item);
                break;
        }

        return retval;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Callback from the request for a permission dialog. Sends the event back to calling class.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Code 2 is the one both wallpaper request paths use; an empty result array means the
        // request was cancelled, and then nothing happens.
        switch (requestCode) {
            case 2:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    // permission was granted: set the wallpaper
                    setWallpaper(pager.getCurrentItem());

                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }


    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Restore the caption state
        if (savedInstanceState != null) {
            // A missing key defaults to showing captions.
            captionsShown = savedInstanceState.getBoolean("CaptionState", true);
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

        // Save the caption state
        if (outState != null) {
            // Read back in onCreate and onRestoreInstanceState under the same key.
            outState.putBoolean("CaptionState", captionsShown);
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

    @Override
    protected void setContentView() {
        // The layout must provide the pager and contentAdLayout views that onCreate looks up.
        setContentView(R.layout.photo_main);
    }


    /**
     * FragmentStatePagerAdapter destroys fragments that leave the neighbourhood of the current
     * page, so the activity cannot keep hard references to them. The position-keyed map of weak
     * references lets the caption toggle reach whichever fragments still exist without keeping
     * them alive.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Keys are pager positions; there is at most one entry per position, replaced on each
         * instantiateItem.
         */
        Map<Integer, WeakReference<Fragment>> fragments = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public final void destroyItem(ViewGroup container, int position, Object object) {
            // The weak reference is cleared but its key stays, so the caption loop meets a null
            // fragment and skips it.
            super.destroyItem(container, position, object);
            // Go through the collection of Fragments and clear the entry for this one
            WeakReference<Fragment> reference = fragments.get(position);
            if (reference != null) {
                reference.clear();
            }
        }

        @Override
        public final int getCount() {
            // The page count is the length of the photo files array, re-read from resources on
            // each call.
            return getResources().getStringArray(R.array.Gallery48010_photo_files).length;
        }

        /**
         * The files, titles and captions arrays are read by the same index, so the titles and
         * captions arrays must be at least as long as the files array, or pos runs past their end.
         */
        @Override
        public final Fragment getItem(int pos) {
            Resources res = getResources();
            PhotoViewerFragment retval = null;
            
            if (res != null) {
                String[] photoArray = res.getStringArray(R.array.Gallery48010_photo_files);
                String[] titleArray = res.getStringArray(R.array.Gallery48010_photo_titles);
                String[] captionArray = res.getStringArray(R.array.Gallery48010_photo_captions);
                if ((photoArray != null) &&
                        (titleArray != null) &&
                        (captionArray != null)) {
                    String path = "Gallery48010/gallery_400921_385992_48010/" + photoArray[pos];

                    retval = PhotoViewerFragment.newInstance(path, titleArray[pos], captionArray[pos],
                            captionsShown, imageCache);
                }
            }

            return retval;
        }

        @Override
        public final Object instantiateItem(ViewGroup container, int position) {
            // Grab the fragment
            Object retval = super.instantiateItem(container, position);
            // If instantiated, make sure it's in the hash table as a weak reference
            if (retval != null) {
                // super.instantiateItem returns the fragment the FragmentManager still holds for
                // this position, or creates one through getItem. Any older weak reference for the
                // position is cleared and replaced, so the map always points at the current
                // instance.
                PhotoViewerFragment fragment = (PhotoViewerFragment)retval;
                // Go through the collection of Fragments and clear the entry for this one
                WeakReference<Fragment> reference = fragments.get(position);
                if (reference != null) {
                    reference.clear();
                }

                // Set the new entry in the collection
                fragments.put(position, new WeakReference<>(fragment));
            }

            return retval;
        }
    }

}
