/*
 * Shows a swipeable gallery of bundled image assets, one PhotoViewerFragment per entry of the
 * photo files array, with titles and captions taken from parallel arrays. A caption-visibility
 * flag is the shared state: it is toggled from the options menu, kept across instance-state saves,
 * and pushed into live pages through weak references that the pager adapter records. The context
 * menu and the options menu both lead to sharing, which sends a content URI for the asset, and to
 * set-as-wallpaper. Set-as-wallpaper first checks the storage-write permission, then either
 * streams the asset straight to WallpaperManager or copies it into public Pictures storage,
 * registers it with MediaStore and offers an attach-data chooser. A receiver registered in
 * onCreate and unregistered in onDestroy shows a success toast when the system reports a wallpaper
 * change while a direct set is pending.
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

public class Gallery48012_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
    
    /**
     * One helper shared by every instance of this activity; only isParentReachable uses it.
     */
    private static AndromoActivity.NavigationHelper navigationHelper = new AndromoActivity.NavigationHelper();

    /**
     * Caption state used when there is no saved state; when false, onCreateOptionsMenu also
     * removes the captions toggle.
     */
    private boolean captionsDefault = true;
    /**
     * Gates the share entry in both menus and in createShareIntent itself.
     */
    private boolean shareEnabled = true;

    // Whether setting as wallpaper is offered
    private boolean wallpaperEnabled = !WallpaperSupport.isDisabled();

    /**
     * Kept as a final field because onDestroy must unregister the same instance that onCreate
     * registered.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    /**
     * Set true just before each direct WallpaperManager.setStream call and cleared on IOException
     * or by the receiver after its toast. The success toast therefore appears only for changes
     * started through the direct path.
     */
    private boolean wallpaperPending = false;

    // Caption visibility; restored from saved state, otherwise the default setting
    private boolean captionsVisible = captionsDefault;

    /**
     * Fetched in onCreate and handed to every fragment built by getItem; null before then.
     */
    private ImageCache imageCache = null;

    int initialIndex = -1;
    /**
     * When true, onCreate moves the pager to the page named by the launching intent's extra.
     */
    private boolean useIntentIndex = true;

    /**
     * Inner (non-static) class so it can read and clear the activity's wallpaperPending flag. It
     * toasts at most once per pending set, and it ignores wallpaper changes made by other apps.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    // Copy an asset to desired Unix target file
    private static void copyAsset(AssetFileDescriptor assetInfo, File toFile) throws IOException {
        // Streams start as null so the finally block closes only those that were actually opened.
        // Any IOException is logged and rethrown, and exportPhoto then deletes the partial target
        // file.
        InputStream fromStream = null;
        OutputStream toStream = null;
        try {
            //noinspection IOResourceOpenedButNotSafelyClosed
            fromStream = new BufferedInputStream(assetInfo.createInputStream());
            //noinspection IOResourceOpenedButNotSafelyClosed
            toStream = new BufferedOutputStream(new FileOutputStream(toFile));

            byte[] buf = new byte[8192];
            int len;
            // read returns -1 at end of stream, and only len bytes are written, so a short final
            // chunk is copied exactly.
            while ((len = fromStream.read(buf)) != -1)
                toStream.write(buf, 0, len);
        }
        catch (IOException e) {
            // Pass up 
            e.printStackTrace();
            throw e;
        }
        finally {
            try {
                if (fromStream != null)
                    fromStream.close();
                if (toStream != null)
                    toStream.close();
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Appends an increasing counter until the name is free. For example, with wallpaper.jpg and
     * wallpaper1.jpg already present, baseName "wallpaper" and suffix ".jpg" give wallpaper2.jpg.
     * The pre-increment makes the first retry use 1.
     */
    private static String uniqueFilePath(String directory, String baseName, String suffix)
    {
        int counter = 0;
        String tempPath = baseName + suffix;
        File tempResult = new File(directory, tempPath);
        while (tempResult.exists()) {
            tempPath = baseName + ++counter + suffix;
            tempResult = new File(directory, tempPath);
        }

        // Returns a file-scheme URI string, not a bare path; exportPhoto parses it and takes
        // getPath back to get the filesystem location.
        return "file://" + directory + File.separator + tempPath;
    }

    // Export specified asset as an image accessible to other apps
    private Uri exportPhoto(int index, boolean wallpaper)
    {
        // Copies the asset at index into public Pictures storage under a unique name, then asks
        // the media scanner to index it. It returns the file URI, or null when getPhotoPath gives
        // an empty path for the index.
        Uri result = null;
        File targetFile = null;

        // Build external storage target path with suitable unique filename
        String photoPath = getPhotoPath(index);
        // An empty path from getPhotoPath means the index is out of range or its entry is blank,
        // so nothing is exported.
        if (photoPath != "") {
            Uri assetUri = Uri.parse(photoPath);
            if (assetUri != null) {
                String basenameSuffix = assetUri.getLastPathSegment();
                String basename = basenameSuffix;
                // The suffix runs from the last dot, so "garden.png" gives ".png".
                String suffix = basenameSuffix.substring(basenameSuffix.lastIndexOf("."));

                // Wallpaper exports are always named "wallpaper" plus the extension. Repeated sets
                // therefore produce wallpaper.png, wallpaper1.png and so on through
                // uniqueFilePath.
                if (wallpaper) {
                    if (basenameSuffix != null && !"".equals(basenameSuffix)) {
                        basename = "wallpaper";
                        suffix = basenameSuffix.substring(basenameSuffix.lastIndexOf("."));
                    }
                    else {
                        basename = "wallpaper";
                        suffix = ".jpg";
                    }
                }
                else {
                    if (basenameSuffix == null || "".equals(basenameSuffix)) {
                        basename = "image";
                        suffix = ".jpg";
                    }
                }

                File extStorageDir = null;
                // FROYO and later use the public pictures directory API; older builds compose the
                // same Pictures subfolder from the external storage root.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO)
                    extStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Landscape Design");
                else
                    extStorageDir = new File(Environment.getExternalStorageDirectory() + File.separator + Environment.DIRECTORY_PICTURES + File.separator + "Landscape Design");

                // mkdirs also creates missing parent directories; its boolean result is not
                // checked.
                if (!extStorageDir.exists())
                    extStorageDir.mkdirs();

                String extStorageDirPath = extStorageDir.getAbsolutePath();

                String filePath = null;
                if (extStorageDirPath != null)
                    filePath = uniqueFilePath(extStorageDirPath, basename, suffix);

                if (filePath != null) {
                    // The file-scheme string is parsed back so that getPath strips the scheme and
                    // yields the plain path used for the target File.
                    result = Uri.parse(filePath);
                    if (result != null)
                        targetFile = new File(result.getPath());
                }

                // Now copy the image asset
                if (targetFile != null) {
                    AssetFileDescriptor assetInfo;
                    try {
                        // On success the scan broadcast carries the file URI so the copy appears
                        // in media listings. On failure the partly written file is deleted and the
                        // wallpaper failure toast is shown.
                        assetInfo = getResources().getAssets().openFd(photoPath);
                        copyAsset(assetInfo, targetFile);
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, result));
                    }catch (IOException e) {
                        e.printStackTrace();
                        targetFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }

        return result; 
    }

    /**
     * FragmentStatePagerAdapter creates and destroys pages as the user swipes. fragmentRefs
     * records the live fragment for each position so the caption toggle can reach pages that are
     * instantiated but not current.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Weak references keep this map from holding destroyed fragments alive. Entries are
         * cleared, never removed, so a stale key simply yields null.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
        	// The page count is the length of the files array; the titles and captions arrays are
        	// indexed by the same position and must be at least this long.
        	return getResources().getStringArray(R.array.Gallery48012_photo_files).length; 
        	}

        @Override
        public Fragment getItem(int position) {

            final Resources res = Gallery48012_Content.this.getResources();
            Fragment fragment = null;

            if (res != null) {
                String[] photoPaths = res.getStringArray(R.array.Gallery48012_photo_files);
                String[] photoTitles = res.getStringArray(R.array.Gallery48012_photo_titles);
                String[] photoCaptions = res.getStringArray(R.array.Gallery48012_photo_captions);
                // The asset path gets the same gallery folder prefix that getPhotoPath adds. The
                // current captionsVisible is passed, so pages created after a toggle already match
                // it.
                if (photoPaths != null && photoTitles != null && photoCaptions != null)
                    fragment = PhotoViewerFragment.newInstance("Gallery48012/gallery_400921_385992_48012/" + photoPaths[position], photoTitles[position], photoCaptions[position], captionsVisible, imageCache);
            }
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // updateFragment also calls this to fetch a page; each call replaces the recorded
            // reference for the position.
            Object obj = super.instantiateItem(container, position);
            if (obj != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment) obj;
                WeakReference<Fragment> ref = fragmentRefs.get(position);
                if (ref != null)
                    ref.clear();
                // The previous reference for the position is cleared first, so the map holds at
                // most one reference per position.
                fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
            }
            return obj;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object obj) {
            // Clearing the reference is what lets the caption-toggle loop skip pages that have
            // been torn down.
            super.destroyItem(container, position, obj);
            WeakReference<Fragment> ref = fragmentRefs.get(position);
            if (ref != null)
                ref.clear();
        }
    }

    /**
     * Both are assigned in onCreate, and every pager callback and menu handler relies on them
     * afterwards.
     */
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager viewPager;

    private void updateFragment(int index, boolean showCaptions, boolean animate)
    {
        // The bounds check makes calls for a page past the last one a no-op. The scroll callback
        // relies on this when it passes position + 1.
        if (index >= 0 && index < pagerAdapter.getCount()) {
            // Goes through instantiateItem to get the page's fragment. The cast holds because
            // getItem only ever builds PhotoViewerFragment instances.
            PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(viewPager, index);
            if (fragment != null)
                fragment.setCaptionVisible(showCaptions, animate);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setToolbarTitle(R.string.Gallery48012_activity_title);

        // Retrieve any saved state
        captionsVisible = (savedInstanceState != null) ? savedInstanceState.getBoolean("CaptionState", true) : captionsDefault;

        // Must be set before the adapter is attached below, because getItem hands this cache to
        // every fragment it builds.
        imageCache = ImageCache.getInstance(this);

        // For "Set as wallpaper" only
        registerReceiver(wallpaperReceiver, new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED));

        // View slide stuff 
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        viewPager = (PhotoViewPager) findViewById(R.id.pager);
        // Converts 16 dp to pixels for the gap between pages; at a display density of 2.0 this
        // gives 32 px.
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        viewPager.setPageMargin(margin);
        viewPager.setAdapter(pagerAdapter);
        // The activity itself receives page selection and scroll callbacks, which keep caption
        // visibility in sync on each page.
        viewPager.setOnPageChangeListener(this);

        if (useIntentIndex) {

            // Initial position in slide show
            Intent intent = getIntent();
            Bundle extras = intent.getExtras();

            int index = -1;
            if (extras != null)
                 index = extras.getInt("index_position", -1);

            // A missing extra leaves the pager on page 0. Passing false jumps to the requested
            // page without a scroll animation.
            if (index != -1)
                viewPager.setCurrentItem(index, false);
        }

        // Attach ad view
        final LinearLayout adLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
        // onDelayedAdLoad repeats this same call into the same layout.
        AdLoader.loadAd(this, adLayout, AdConfig.CONTENT);
    }

    @Override
    protected void setContentView()
    {
        // The layout must provide the pager (a PhotoViewPager) and the contentAdLayout
        // LinearLayout that onCreate casts.
        setContentView(R.layout.photo_main);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);

        // The group id encodes the action: group 1 is wallpaper and group 3 is share. Item ids are
        // all 0, so onContextItemSelected switches on the group id.
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperEnabled)
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        if (shareEnabled)
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
    }

	@Override
    public boolean onContextItemSelected(MenuItem item)
    {
        // A page index of -1 falls through to default handling without acting.
        int index = viewPager.getCurrentItem();
        if (index == -1) {
            return super.onContextItemSelected(item);
        }

        int id = item.getGroupId();
        switch (id) {

            case 1:
                if (wallpaperEnabled)
                    checkStoragePermissionAndSet();
                break;
            // Group 2 is consumed without any action.
            case 2:
                break;
            case 3:
                if (shareEnabled) {
                    Intent intent = createShareIntent(index);
                    if (intent != null)
                        startActivity(intent);
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }

        // Signal that we consumed the item without problem
        return true;
    }

    /**
     * Set to 2 before every request; onRequestPermissionsResult matches that literal value.
     */
    private int permissionRequestCode;

    /**
     * Granted permission applies the wallpaper at once for the current page. If a rationale is
     * due, a dialog asks first, and only OK triggers the request; Cancel does nothing. Otherwise
     * the request is made directly, and the answer arrives in onRequestPermissionsResult.
     */
    private void checkStoragePermissionAndSet()
    {
        // Only prompt the user to enable storage access when they engage an action involving file access.
        permissionRequestCode = 2;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {

            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String message = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface di, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                // Open permission grant dialog
                                ActivityCompat.requestPermissions(Gallery48012_Content.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, permissionRequestCode);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                break;
                        }
                    }
                };
                new android.support.v7.app.AlertDialog.Builder(this)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, listener)
                        .setNegativeButton(android.R.string.cancel, listener)
                        .create()
                        .show();
            }
            else {

                // Open permission grant dialog
                ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, permissionRequestCode);
            }
        }
        else
            setAsWallpaper(viewPager.getCurrentItem());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater mi = getMenuInflater();
        // Removals run on the inflated items. The share item is then added in code with id
        // R.id.share, so onOptionsItemSelected can match it like an inflated item.
        mi.inflate(R.menu.photo_viewer_options_menu, menu);

        // Remove items according to which are enabled
        if (menu != null) {
            if (!captionsDefault)
                menu.removeItem(R.id.captions);
            if (!wallpaperEnabled)
                menu.removeItem(R.id.set_as_wallpaper);
        }

        // Add the share item
        if (shareEnabled) {
            // The item is always shown in the action bar with the share icon set explicitly.
            MenuItem item = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                if (item != null) {
                    // We deal with setting the icon manually
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Builds an ACTION_SEND intent of type image/jpeg whose stream is a content URI under the
     * app's asset provider, with the asset path appended, and wraps it in a chooser. Returns null
     * when sharing is off or the index has no path.
     */
    private Intent createShareIntent(int index)
    {
        Intent sendIntent = null;

        if (shareEnabled)
            sendIntent = new Intent(Intent.ACTION_SEND);
        else
            return null;

        sendIntent.setType("image/jpeg");
        String photoPath = getPhotoPath(index);

        if (photoPath != "") {
            //noinspection SpellCheckingInspection
            sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.alrenor.design.appp1.provider.FileAssetProvider/" + photoPath));

            // Bring up the chooser dialog based on the created intent
            return Intent.createChooser(sendIntent, getString(R.string.share_using));
        }

        return null; 
    }

    /**
     * Maps a page index to its asset path; for example, entry "a.jpg" becomes the gallery folder
     * prefix plus "a.jpg". An out-of-range index or a blank entry gives "". The result is used
     * both as an AssetManager path and as the share URI suffix.
     */
    private String getPhotoPath(int index)
    {
        String[] fileList = getResources().getStringArray(R.array.Gallery48012_photo_files);
        String filePath = "";

        if (index >= 0 && index < fileList.length)
            if (!"".equals(fileList[index]))
                filePath = "Gallery48012/gallery_400921_385992_48012/" + fileList[index];

        return filePath;
    }

    @Override
    protected boolean isParentReachable()
    {
        return navigationHelper.isReachable(this, "material")
                   ; 
    }

    @Override
    protected void onRestoreInstanceState(Bundle save) {
        // A bundle without the key restores captions as visible.
        if (save != null)
            captionsVisible = save.getBoolean("CaptionState", true);
        super.onRestoreInstanceState(save);
    }

    @Override
    public void onSaveInstanceState(Bundle save)
    {
        super.onSaveInstanceState(save);
        // Saves the caption flag under the same key that onCreate and onRestoreInstanceState read.
        if (save != null)
            save.putBoolean("CaptionState", captionsVisible);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId()) {
            case R.id.captions:
                // The current page is updated with animation and all other live pages without it.
                captionsVisible = !captionsVisible;
                int current = viewPager.getCurrentItem();
                updateFragment(current, captionsVisible, true);

                // Update visibility of captions for all other instantiated fragments
                //  (we must use the saved reference to the fragments if any)
                for (int i = 0 ; i < pagerAdapter.getCount() ; ++i) {
                    // Positions never instantiated, or already destroyed, give null and are
                    // skipped; pages built later pick up the flag through getItem.
                    final WeakReference<Fragment> ref = pagerAdapter.fragmentRefs.get(i);
                    final PhotoViewerFragment fragment = (PhotoViewerFragment)((ref != null) ? ref.get() : null);
                    if (i != current && fragment != null)
                        fragment.setCaptionVisible(captionsVisible, false);
                }
                return true;
            case R.id.set_as_wallpaper:
                checkStoragePermissionAndSet();
                return true;
            case R.id.share:
                // Shares the page showing now; a null chooser intent means nothing is started.
                Intent intent = createShareIntent(viewPager.getCurrentItem());
                if (intent != null)
                    startActivity(intent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        switch (requestCode) {
            case 2:
                // An empty results array is treated like a denial, and a denial does nothing.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                    setAsWallpaper(viewPager.getCurrentItem());
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Chooses between two strategies by API level: stream the asset straight into
     * WallpaperManager, or export it and let another app apply it through a chooser.
     */
    private void setAsWallpaper(int index)
    {
        if (!wallpaperEnabled)
            return;

        // Retrieve the asset we're applying as wallpaper
        String photoPath = getPhotoPath(index);

        // Before Gingerbread the wallpaper is set directly unless the chooser is preferred
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.isChooserForced()) {
            // Direct path. The asset stream is closed in a finally block even when setStream
            // throws.
            if (photoPath != "") {
                InputStream ins;
                try {
                    // Raised before setStream so the wallpaper-changed broadcast finds it set; the
                    // IOException handler lowers it again.
                    wallpaperPending = true;
                    ins = getResources().getAssets().open(photoPath);
                    try {
                        WallpaperManager.getInstance(this).setStream(ins);
                    } finally {
                        ins.close();
                    }
                    getActivityTitleForAnalytics();
                }
                catch (IOException e) {
                    wallpaperPending = false;
                    Toast.makeText(Gallery48012_Content.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        }
        else {
            if (wallpaperEnabled && photoPath != "") {

                // Copy the asset to external storage, then set as wallpaper (all using "public" access so that image is broadly accessible)
                Uri exportUri = exportPhoto(index, wallpaperEnabled);
                File file = new File(exportUri.getPath());
                String filePath = file.getAbsolutePath();
                ContentResolver cr = Gallery48012_Content.this.getContentResolver();

                // Check for an existing file; if found use its URI, otherwise let's create the file
                Uri newUri = null;
                // Looks for a MediaStore image row whose DATA column equals the exported path, so
                // an existing entry is reused rather than duplicated.
                Cursor imageCursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[] { MediaStore.Images.ImageColumns._ID }, MediaStore.Images.Media.DATA + "=? ",
                    new String[] { filePath }, null);
                if (imageCursor != null && imageCursor.moveToFirst()) {
                    // The content URI is the external images URI with the row id appended.
                    int id = imageCursor.getInt(imageCursor.getColumnIndex(MediaStore.Images.ImageColumns._ID));
                    newUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                }
                else if (file.exists()) {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DATA, filePath);
                    // With no existing row but a file on disk, a new row is inserted that holds
                    // only the path; insert returns its content URI.
                    newUri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                }
                // The cursor is closed whichever branch ran; a null newUri means no chooser and no
                // wallpaper change.
                if (imageCursor != null)
                    imageCursor.close();

                // Put up a chooser for a supported intent that can set the image as wallpaper (e.g., Gallery).
                //  If no activity handles it, fall back to setting the wallpaper directly.
                if (newUri != null) {
                    // ACTION_ATTACH_DATA with an image type lets a handling app apply the image.
                    // The read and write grant flags give that app access to the content URI.
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(newUri, "image/*");
                    //noinspection SpellCheckingInspection
                    intent.putExtra("mimeType", "image/*");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                    // NEW_TASK lets the chooser start in its own task.
                    chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getActivityTitleForAnalytics();
                    // Stays true only when no activity handles the chooser and WallpaperHelper has
                    // no fallback; the direct set below runs only in that case.
                    boolean continueWithOSDefaultHandling = true;
                    try {
                        startActivity(chooserIntent);
                        continueWithOSDefaultHandling = false;
                    }
                    catch (ActivityNotFoundException e) {
                        if (WallpaperHelper.hasFallback()) {
                            WallpaperHelper.showFallback(this);
                            continueWithOSDefaultHandling = false;
                        }
                        else
                         continueWithOSDefaultHandling = true;
                    }

                    // Otherwise set the wallpaper directly
                    if (continueWithOSDefaultHandling) {
                        // Same direct streaming as the pre-Gingerbread path, with a
                        // NullPointerException handler around it that leaves the wallpaper
                        // unchanged.
                        try {
                            if (photoPath != "") {
                                InputStream ins;
                                try {
                                    wallpaperPending = true;
                                    ins = getResources().getAssets().open(photoPath);
                                    try {
                                        WallpaperManager.getInstance(this).setStream(ins);
                                    } finally {
                                        ins.close();
                                    }
                                    getActivityTitleForAnalytics();
                                }
                                catch (IOException e) {
                                    wallpaperPending = false;
                                    Toast.makeText(Gallery48012_Content.this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                        catch (NullPointerException npe) {
                            // Ignored; the wallpaper is simply not applied
                        }
                    }
                }
            }            
        }
    }

    @Override
    public void onPageSelected(int position)
    {
        // Resets the pager's activeView before caption visibility is reapplied to the newly
        // selected page.
        viewPager.activeView = null;

        updateFragment(position, captionsVisible, false);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
        // Refreshes the page at position and the one after it, both without animation. At the
        // last page, position + 1 is out of range and ignored.
        updateFragment(position, captionsVisible, false);
        updateFragment(position + 1, captionsVisible, false);
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onResume()
    {
        // Resuming; running in foreground
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        // Partially obscured but still visible
        super.onPause();
    }

    @Override
    protected void onStop()
    {
        // Fully obscured but not destroyed
        super.onStop();
    }

    /**
     * Unregisters the receiver registered in onCreate, pairing the two calls over the activity's
     * lifetime.
     */
    @Override
    public void onDestroy()
    {
        // About to be destroyed
        super.onDestroy();

        // For "Set as wallpaper" only
        unregisterReceiver(wallpaperReceiver);
    }

    /**
     * Parent activity class names come from a string array resource.
     */
    @Override
    public String getParentClassNamesArray()[]
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity()
    {
        // Marks this activity as a detail screen, which governs the detail style overrides below.
        return true;
    }

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    @Override
    protected int getDetailOverridesResId()
    {
        // Unpinned detail styles are swapped for their pinned counterparts; any other style id
        // passes through unchanged.
        int styleId = super.getDetailOverridesResId();

        // Use the pinned variant of the unpinned detail styles
        if (styleId == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
            styleId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        else if (styleId == R.style.DetailOverrides_UnpinnedNoImage)
            styleId = R.style.DetailOverrides_PinnedNoImage;

        return styleId;
    }

    @Override
    protected String getActivityTypeForAnalytics()
    {
        // Fixed type label reported for analytics.
        return "Photo";
    }

    @Override
    protected String getActivityTitleForAnalytics()
    {
        // The analytics title is the same string resource used for the toolbar title in onCreate.
        return getString(R.string.Gallery48012_activity_title);
    }

    @Override
    public void onDelayedAdLoad()
    {
        // Loads the ad into the same layout and with the same config as onCreate.
        super.onDelayedAdLoad();

        // Late-load the ad view
        final LinearLayout adLayout = (LinearLayout)findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, adLayout, AdConfig.CONTENT);
    }
}
