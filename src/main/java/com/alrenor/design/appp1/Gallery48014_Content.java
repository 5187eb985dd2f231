/*
 * Shows one gallery's photos as swipeable pages, one page for each entry in the photo-file string
 * array, and lets the user toggle captions, share the current photo or set it as wallpaper.
 * PhotoPagerAdapter builds a fragment for each page from three parallel string arrays (files,
 * titles, captions) and keeps weak references to those fragments, so a caption toggle can reach
 * pages that are already alive. A wallpaper request first goes through the storage-permission
 * check. It then either copies the asset into public Pictures and opens an ATTACH_DATA chooser, or
 * writes the asset straight through WallpaperManager. Caption visibility is saved and restored
 * under the "CaptionState" key.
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
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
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
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery48014_Content
        extends AndromoActivity implements
        ViewPager.OnPageChangeListener
{

    int selectedPosition = -1;

    /**
     * Static, so every instance of this activity shares it; isParentReachable is the only place in
     * this class that uses it.
     */
    private static AndromoActivity.NavigationHelper navigationHelper = new AndromoActivity.NavigationHelper();
    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager viewPager;
    /**
     * Reset to 2 on each call of checkStoragePermission. The rationale dialog requests with this
     * value, and onRequestPermissionsResult handles only code 2 itself.
     */
    private int permissionRequestCode;
    private boolean restorePosition = true;
    /**
     * Read once when the activity is constructed. It controls whether the wallpaper menu items
     * exist and whether setAsWallpaper does anything.
     */
    private boolean wallpaperEnabled = !WallpaperSupport.isDisabled();
    private boolean shareEnabled = true;

    private boolean captionsEnabled = true;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    /**
     * Set to true just before a direct WallpaperManager write and cleared again if that write
     * fails. WallpaperReceiver shows the success toast only while this is true, then clears it, so
     * wallpaper changes made elsewhere get no toast.
     */
    private boolean wallpaperPending = false;
    /**
     * Field initializers run in declaration order, so this must stay below captionsEnabled to copy
     * its true value rather than the default false.
     */
    private boolean captionsVisible = this.captionsEnabled;
    /**
     * Obtained in onCreate and handed to every fragment that getItem creates, so all pages share
     * one cache.
     */
    private ImageCache imageCache = null;

    // Copies the photo asset into the public Pictures folder and returns the file URI of the copy.
    private Uri copyAssetToPictures(int photoIndex, boolean forWallpaper)
    {
        // An empty path means the index is out of range or its array entry is blank; then nothing
        // is copied and null is returned.
        String photoPath = getPhotoPath(photoIndex);
        if (photoPath != "") {
            Uri photoUri = Uri.parse(photoPath);
            if (photoUri == null) {
                return null;
            }
            String photoName = photoUri.getLastPathSegment();
            // The extension is everything from the last dot on, e.g. "rose.png" gives ".png".
            String photoExtension = photoName.substring(photoName.lastIndexOf("."));
            File wallpaperDirectory;
            String fileName;
            // A wallpaper copy is renamed but keeps its extension, e.g. "rose.png" becomes
            // "wallpaper.png", while a plain copy keeps the asset's own name.
            if (forWallpaper) {
                if (photoName == null || "".equals(photoName)) {
                    photoName = "wallpaper";
                    photoExtension = ".jpg";
                } else {
                    photoExtension = photoName.substring(photoName.lastIndexOf("."));
                    photoName = "wallpaper";
                }
            } else {
                if (photoName == null || "".equals(photoName)) {
                    photoName = "image";
                    photoExtension = ".jpg";
                }
            }

            // On API 8 and above the public Pictures directory comes from the platform; on older
            // releases the same path is built by hand under the external storage root.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                wallpaperDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Landscape Design");
            } else {
                wallpaperDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Landscape Design");
            }
            if (!wallpaperDirectory.exists()) {
                wallpaperDirectory.mkdirs();
            }

            String dirPath = wallpaperDirectory.getAbsolutePath();
            if (dirPath != null) {
                fileName = uniqueFilePath(dirPath, photoName, photoExtension);
            } else {
                fileName = null;
            }

            Uri wallpaperFileUri = null;
            File wallpaperFile = null;
            if (fileName != null) {
                wallpaperFileUri = Uri.parse(fileName);
                if (wallpaperFileUri != null) {
                    wallpaperFile = new File(wallpaperFileUri.getPath());
                }
            }

            if (wallpaperFile != null) {
                try {
                    // openFd needs the asset to be stored uncompressed in the APK, or it throws.
                    // An IOException is reported and leaves no file, and the URI is still returned.
                    copyStream(getResources().getAssets().openFd(photoPath), wallpaperFile);
                    // Asks the media scanner to index the new file so gallery apps and MediaStore
                    // queries can see it.
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, wallpaperFileUri));
                } catch (IOException ioex) {
                    ioex.printStackTrace();
                    wallpaperFile.delete();
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }

            return wallpaperFileUri;
        }
        return null;
    }

    // Appends a counter to the name until no file with that name exists in the directory.
    private static String uniqueFilePath(String directoryPath, String fileName, String fileExtension)
    {
        String candidate = fileName + fileExtension;
        int count = 0;
        File file = new File(directoryPath, candidate);

        // Counting starts at 1 and goes before the extension, e.g. if "wallpaper.jpg" and
        // "wallpaper1.jpg" both exist, the result is "wallpaper2.jpg".
        while (file.exists()) {
            count++;
            candidate = fileName + count + fileExtension;
            file = new File(directoryPath, candidate);
        }

        // The result is a URI string, not a plain path; copyAssetToPictures parses it and uses its
        // path part.
        return "file://" + directoryPath + File.separator + candidate;
    }

    /**
     * Both wallpaper menu paths come here. If the permission is already held, the current page is
     * set as wallpaper at once. Otherwise the request goes out, after a rationale dialog when one
     * is due, and the answer arrives in onRequestPermissionsResult.
     */
    private void checkStoragePermission()
    {
        this.permissionRequestCode = 2;
        if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // The rationale is due when the platform reports that the user has already refused the
            // permission once.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String rationale = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener()
                {
                    public final void onClick(DialogInterface dialog, int which)
                    {
                        switch (which) {
                            default:
                                return;
                            // Any button but the positive one closes the dialog without asking
                            // for the permission.
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Gallery48014_Content.this,
                                        new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        Gallery48014_Content.this.permissionRequestCode);
                                break;
                        }
                    }
                };
                new android.support.v7.app.AlertDialog.Builder(this).setMessage(rationale).setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener).create().show();
            } else {
                // The literal 2 matches permissionRequestCode and the case handled in
                // onRequestPermissionsResult.
                ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            }
        } else {
            setAsWallpaper(this.viewPager.getCurrentItem());
        }
    }

    /**
     * instantiateItem returns the fragment already attached at that position or makes one through
     * getItem, and it also records it in fragmentRefs. The bounds check matters because
     * onPageScrolled passes position + 1, which is past the end on the last page.
     */
    private void updateFragment(int position, boolean showCaption, boolean animate)
    {
        if (position < 0 || position >= this.pagerAdapter.getCount()) {
            return;
        }
        PhotoViewerFragment fragment = (PhotoViewerFragment) this.pagerAdapter.instantiateItem(this.viewPager, position);
        if (fragment != null) {
            fragment.setCaptionVisible(showCaption, animate);
        }
    }

    /**
     * Copies in 8192-byte chunks until read returns -1. Errors are logged and rethrown so that
     * copyAssetToPictures can delete the partial file. Closing the buffered output stream flushes
     * its last bytes, so a failure at that point also reaches the caller.
     */
    private static void copyStream(AssetFileDescriptor inputAsset, File outputFile)
            throws IOException
    {
        BufferedInputStream inputStream = null;
        BufferedOutputStream outputStream = null;
        try {
            byte[] buffer = new byte[8192];
            inputStream = new BufferedInputStream(inputAsset.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(outputFile));
            int len;
            while ((len = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }
        } catch (IOException ioex) {
            ioex.printStackTrace();
            throw ioex;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException ioex) {
                ioex.printStackTrace();
                throw ioex;
            }
        }
    }

    /**
     * The photo is exposed through the app's FileAssetProvider by appending the asset path to its
     * content URI. The MIME type is fixed at image/jpeg whatever the extension. The result is a
     * chooser, or null when sharing is off or the index has no file.
     */
    private Intent createShareIntent(int position)
    {
        Intent shareIntent = null;
        if (this.shareEnabled) {
            if (this.shareEnabled) {
                shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/jpeg");
                String photoPath = getPhotoPath(position);
                if (photoPath != "") {
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.alrenor.design.appp1.provider.FileAssetProvider/" + photoPath));
                } else {
                    shareIntent = null;
                }
            }
            if (shareIntent != null) {
                return Intent.createChooser(shareIntent, getString(R.string.share_using));
            }
        }
        return shareIntent;
    }

    /**
     * Maps a page index to an asset path under the gallery folder, e.g. entry "a.jpg" gives
     * "Gallery48014/gallery_400921_385992_48014/a.jpg". Callers treat the returned "" as "no
     * photo".
     */
    private String getPhotoPath(int photoIndex)
    {
        String photoPath;
        String[] photoFiles = getResources().getStringArray(R.array.Gallery48014_photo_files);
        if (photoIndex < 0 || photoIndex >= photoFiles.length) {
            photoPath = "";
        } else if ("".equals(photoFiles[photoIndex])) {
            photoPath = "";
        } else {
            photoPath = "Gallery48014/gallery_400921_385992_48014/" + photoFiles[photoIndex];
        }
        return photoPath;
    }

    /**
     * On API 9+, or when WallpaperHelper.isChooserForced() is true, the asset is copied to
     * Pictures and given a MediaStore row. The user then picks an app through an ATTACH_DATA
     * chooser. Other cases write the asset directly with WallpaperManager.
     */
    private void setAsWallpaper(int position)
    {
        InputStream photoStream;
        String photoPath;
        if (this.wallpaperEnabled) {
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) || (WallpaperHelper.isChooserForced())) {
                if (this.wallpaperEnabled) {
                    photoPath = getPhotoPath(position);
                    if (photoPath != "") {
                        // wallpaperEnabled is true on this path, so the copy is named "wallpaper"
                        // plus the asset's extension.
                        Uri uri = copyAssetToPictures(position, this.wallpaperEnabled);
                        File file = new File(uri.getPath());
                        String photoFilePath = file.getAbsolutePath();
                        // Reuses an existing MediaStore row for the copied file, matched on
                        // DATA. A new row is inserted only when no match exists and the file is
                        // on disk.
                        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ",
                                new String[] {photoFilePath}, null);
                        Uri imageContentUri = null;
                        if ((cursor != null) && (cursor.moveToFirst())) {
                            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                            imageContentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                        } else if (file.exists()) {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, photoFilePath);
                            imageContentUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                        if (cursor != null) {
                            cursor.close();
                        }
                        // With no content URI, no chooser starts and the method ends without a
                        // message.
                        if (imageContentUri != null) {
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(imageContentUri, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            // The read and write grants let the chosen app open the content URI.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                            // NEW_TASK lets the picked app run in its own task rather than on top
                            // of this activity's stack.
                            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getActivityTitleForAnalytics();
                            try {
                                startActivity(chooser);
                                return;
                            } catch (ActivityNotFoundException ex) {
                                // Reached when no installed app accepts the chooser. A fallback
                                // screen is shown if one exists; otherwise the asset is written
                                // directly, as on older platforms.
                                if (WallpaperHelper.hasFallback()) {
                                    WallpaperHelper.showFallback(this);
                                    return;
                                }
                                try {
                                    if (photoPath != "") {
                                        try {
                                            // The flag is raised before the write so that the
                                            // wallpaper-changed broadcast the write triggers is
                                            // reported as success.
                                            this.wallpaperPending = true;
                                            photoStream = getResources().getAssets().open(photoPath);
                                            try {
                                                WallpaperManager.getInstance(this).setStream(photoStream);
                                            } finally {
                                                photoStream.close();
                                            }
                                            getActivityTitleForAnalytics();
                                        } catch (IOException ioex) {
                                            this.wallpaperPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } catch (NullPointerException npex) {
                                }
                            }
                        }
                    }
                }
            } else {
                // Platforms below API 9 without a forced chooser write the asset bytes straight to
                // WallpaperManager, and the user never sees a chooser.
                photoPath = getPhotoPath(position);
                if (photoPath != "") {
                    try {
                        this.wallpaperPending = true;
                        photoStream = getResources().getAssets().open(photoPath);
                        try {
                            WallpaperManager.getInstance(this).setStream(photoStream);
                        } finally {
                            photoStream.close();
                        }
                        getActivityTitleForAnalytics();
                    } catch (IOException ioex) {
                        this.wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }

    public final void onPageScrollStateChanged(int state)
    {
    }

    /**
     * During a swipe, both the page leaving and the page coming in are on screen, so both get the
     * current caption state without animation.
     */
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
        updateFragment(position, this.captionsVisible, false);
        updateFragment(position + 1, this.captionsVisible, false);
    }

    public final void onPageSelected(int position)
    {
        this.viewPager.activeView = null;
        // Refreshes the newly selected page with the current caption state, with no animation.
        updateFragment(position, this.captionsVisible, false);
    }

    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Gallery48014_activity_title);
    }

    protected String getActivityTypeForAnalytics()
    {
        return "Photo";
    }

    /**
     * Swaps each of the two unpinned detail styles for its pinned variant; any other style id is
     * returned unchanged.
     */
    protected int getDetailOverridesResId()
    {
        int resId = super.getDetailOverridesResId();
        if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            return R.style.DetailOverrides_PinnedWithBackgroundImage;
        }
        if (resId == R.style.DetailOverrides_UnpinnedNoImage) {
            return R.style.DetailOverrides_PinnedNoImage;
        }
        return resId;
    }

    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    public String[] getParentClassNamesArray()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    protected boolean isDetailActivity()
    {
        return true;
    }

    /**
     * Whether the parent screen can be reached depends on navigationHelper's check for "material".
     */
    protected boolean isParentReachable()
    {
        return navigationHelper.isReachable(this, "material");
    }

    protected boolean isToolbarEnabled()
    {
        return true;
    }

    public void onBackPressed()
    {
        super.onBackPressed();
    }

    /**
     * Group ids come from onCreateContextMenu: 1 is wallpaper and 3 is share. Group 2 is consumed
     * without any action. Case 1 falls out of the switch into the wallpaper code below.
     */
    public boolean onContextItemSelected(MenuItem item)
    {
        int position = this.viewPager.getCurrentItem();
        if (position == -1) {
            return super.onContextItemSelected(item);
        }
        switch (item.getGroupId()) {
            case 2:
                return true;
            default:
                return super.onContextItemSelected(item);
            case 3:
                if (this.shareEnabled) {
                    Intent shareIntent = createShareIntent(position);
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                return true;
            case 1:
        }
        if (this.wallpaperEnabled) {
            checkStoragePermission();
        }

        return true;
    }

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery48014_activity_title);
        // A saved bundle wins, defaulting to true if the key is missing; a fresh start uses
        // captionsEnabled.
        this.captionsVisible = (savedInstanceState != null ? savedInstanceState.getBoolean("CaptionState", true) : this.captionsEnabled);
        this.imageCache = ImageCache.getInstance(this);
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered here and unregistered in onDestroy; the two calls must stay paired, or the
        // receiver leaks or unregistering throws.
        registerReceiver(this.wallpaperReceiver, filter);
        this.pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        this.viewPager = ((PhotoViewPager)findViewById(R.id.pager));
        // The margin is 16dp, e.g. 32 px at density 2.0.
        this.viewPager.setPageMargin((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16.0F, getResources().getDisplayMetrics()));
        this.viewPager.setAdapter(this.pagerAdapter);
        this.viewPager.setOnPageChangeListener(this);
        int photoIndex;
        // The "index_position" extra picks the first page shown; if the extra is missing or -1,
        // the pager stays on page 0.
        if (this.restorePosition) {
            Bundle extras = getIntent().getExtras();
            photoIndex = -1;
            if (extras != null) {
                photoIndex = extras.getInt("index_position", -1);
            }
            if (photoIndex != -1) {
                this.viewPager.setCurrentItem(photoIndex, false);
            }
        }
        LinearLayout adContainer = (LinearLayout)findViewById(R.id.contentAdLayout);
        // The ad is loaded here and loaded again in onDelayedAdLoad.
        AdLoader.loadAd(this, adContainer, AdConfig.CONTENT);
    }

    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (this.wallpaperEnabled) {
            // The group ids set here are the ones onContextItemSelected switches on.
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (this.shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            if (!this.captionsEnabled) {
                menu.removeItem(R.id.captions);
            }
            if (!this.wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if (this.shareEnabled) {
            // Share is added in code rather than from the menu resource, and it always shows as an
            // action-bar icon.
            MenuItem shareItem = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
            if (shareItem != null) {
                shareItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                shareItem.setIcon(R.drawable.ic_share_black_24dp);
            }
        }
        return super.onCreateOptionsMenu(menu);
    }

    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();
        LinearLayout adContainer = (LinearLayout)findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, adContainer, AdConfig.CONTENT);
    }

    public void onDestroy()
    {
        super.onDestroy();
        unregisterReceiver(this.wallpaperReceiver);
    }

    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId()) {
            default:
                return super.onOptionsItemSelected(item);
            case R.id.captions:
                // The current page animates its change. Other live pages are updated from
                // fragmentRefs without animation. Pages not yet created pick up captionsVisible
                // when getItem builds them. The share case falls through to the code after the
                // switch.
                this.captionsVisible ^= true;
                int currentPosition = this.viewPager.getCurrentItem();
                updateFragment(currentPosition, this.captionsVisible, true);
                for (int i = 0; i < this.pagerAdapter.getCount(); i++) {
                    Fragment cachedFragment = null;
                    WeakReference<Fragment> fragmentRef = this.pagerAdapter.fragmentRefs.get(i);
                    if (fragmentRef != null) {
                        cachedFragment = fragmentRef.get();
                    }
                    PhotoViewerFragment fragment = (PhotoViewerFragment) cachedFragment;
                    if ((i != currentPosition) && (fragment != null)) {
                        fragment.setCaptionVisible(this.captionsVisible, false);
                    }
                }
                return true;
            case R.id.set_as_wallpaper:
                checkStoragePermission();
                return true;
            case R.id.share:
        }
        int currentPosition = this.viewPager.getCurrentItem();
        Intent shareIntent = createShareIntent(currentPosition);
        if (shareIntent != null) {
            startActivity(shareIntent);
        }
        return true;
    }

    protected void onPause()
    {
        super.onPause();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode) {
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            case 2:
                // An empty result array means the request was interrupted, and it is treated the
                // same as a refusal.
                if ((grantResults.length > 0) && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    int position = this.viewPager.getCurrentItem();
                    setAsWallpaper(position);
                }
                break;
        }
    }

    protected void onRestoreInstanceState(Bundle savedInstanceState)
    {
        if (savedInstanceState != null) {
            // Runs after onCreate and re-applies the same saved key, defaulting to true.
            this.captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    protected void onResume()
    {
        super.onResume();
    }

    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // Read back by onCreate and onRestoreInstanceState when the activity is recreated.
            outState.putBoolean("CaptionState", this.captionsVisible);
        }
    }

    protected void onStart()
    {
        super.onStart();
    }

    protected void onStop()
    {
        super.onStop();
    }

    protected void setContentView()
    {
        setContentView(R.layout.photo_main);
    }

    /**
     * Listens for the system's wallpaper-changed broadcast and turns it into a success toast only
     * when this activity started a direct write.
     */
    private final class WallpaperReceiver extends BroadcastReceiver
    {

        public final void onReceive(Context context, Intent intent)
        {
            if (Gallery48014_Content.this.wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Gallery48014_Content.this.wallpaperPending = false;
            }
        }
    }

    /**
     * A FragmentStatePagerAdapter whose fragmentRefs map positions to weak references, so the
     * activity can reach live page fragments without keeping destroyed ones in memory.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
    {
        Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap();

        public PhotoPagerAdapter(FragmentManager fm)
        {
            super(fm);
        }

        public final void destroyItem(ViewGroup container, int position, Object object)
        {
            super.destroyItem(container, position, object);
            // The map entry stays but its reference is cleared, so later lookups get null from
            // get() and skip that position.
            WeakReference<Fragment> ref = this.fragmentRefs.get(position);
            if (ref != null) {
                ref.clear();
            }
        }

        public final int getCount()
        {
            // The page count equals the number of photo-file entries and is read from resources on
            // every call.
            return Gallery48014_Content.this.getResources().getStringArray(R.array.Gallery48014_photo_files).length;
        }

        public final Fragment getItem(int position)
        {
            Resources res = Gallery48014_Content.this.getResources();
            if (res == null) {
                return null;
            }
            String[] photoFiles = res.getStringArray(R.array.Gallery48014_photo_files);
            String[] photoTitles = res.getStringArray(R.array.Gallery48014_photo_titles);
            String[] photoCaptions = res.getStringArray(R.array.Gallery48014_photo_captions);
            if ((photoFiles == null) || (photoTitles == null) || (photoCaptions == null)) {
                return null;
            }
            // The titles and captions arrays must be at least as long as the files array, or
            // indexing them here throws.
            return PhotoViewerFragment.newInstance("Gallery48014/gallery_400921_385992_48014/" + photoFiles[position], photoTitles[position], photoCaptions[position], Gallery48014_Content.this.captionsVisible, Gallery48014_Content.this.imageCache);
        }

        public final Object instantiateItem(ViewGroup container, int position)
        {
            Object fragment = super.instantiateItem(container, position);
            if (fragment != null) {
                WeakReference<Fragment> oldFragmentRef = this.fragmentRefs.get(position);
                if (oldFragmentRef != null) {
                    oldFragmentRef.clear();
                }
                // Any older reference for this position is cleared first, so the map holds only
                // the fragment just attached.
                this.fragmentRefs.put(position, new WeakReference((PhotoViewerFragment)fragment));
            }
            return fragment;
        }
    }
}
