/*
 * Shows the gallery's bundled asset photos as a grid of square thumbnails, opens a detail screen
 * on tap, and offers a long-press menu to set a photo as wallpaper or share it. The wallpaper
 * route runs from the context menu through a storage-write permission check, with the chosen
 * position kept in pendingWallpaperPosition across the asynchronous request, and into
 * setAsWallpaper. On old platforms setAsWallpaper streams the asset straight to WallpaperManager;
 * otherwise it copies the asset into the public Pictures folder, finds or inserts its MediaStore
 * row and offers an ACTION_ATTACH_DATA chooser. A wallpaper-changed receiver, registered in
 * onCreate and unregistered in onDestroy, shows a success toast only while settingWallpaper is set
 * by a direct stream.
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
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery48012 extends AndromoActivity implements ItemClickListener {
    /**
     * Read by the view holders when they build the long-press menu, so it decides both whether a
     * Share entry appears and whether a menu is attached at all.
     */
    private static boolean shareEnabled = true;
    /**
     * Evaluated once, when the class is loaded; it gates the wallpaper menu entry and every
     * wallpaper branch below.
     */
    private static boolean wallpaperEnabled = !WallpaperSupport.isDisabled();

    int configuredLayoutType = -1;

    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;
    PhotoAdapter adapter;
    private int selectedPosition = -1;

    /**
     * Set to true just before a direct WallpaperManager.setStream call, so the receiver can tell a
     * change made here from one made elsewhere; the chooser route never sets it.
     */
    private boolean settingWallpaper = false;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    /**
     * thumbnailSize and columnCount are derived from the display size in onCreate and stay 0 until
     * then.
     */
    private int thumbnailSize = 0;
    private int columnCount = 0;
    /**
     * 0 selects a vertical list and 1 a grid; the field is only set here, so onCreate takes the
     * grid branch and adds spacing.
     */
    private int layoutType = 1;
    /**
     * Request code that the rationale dialog's OK button passes to requestPermissions; it is set
     * to 2 so the result lands in the case handled by onRequestPermissionsResult.
     */
    int permissionRequestCode;
    /**
     * Adapter position of the photo to use as wallpaper, kept while the permission request is
     * pending, because the result callback carries no position.
     */
    private int pendingWallpaperPosition;
    private static AndromoActivity.NavigationHelper navigationHelper = new AndromoActivity.NavigationHelper();

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected  boolean isParentReachable() {
        return navigationHelper.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString((R.string.Gallery48012_activity_title));
    }

    /**
     * Takes the file name at the same index in the photo_files array and prefixes the gallery
     * asset folder. An empty array entry gives "", which callers read as "no photo here", and an
     * index outside the array throws. The adapter lists thumbnails from a different array, and the
     * positions it reports are used here as indexes into this one.
     */
    private String getPhotoAssetPath(int position) {
        String[] photoFiles = getResources().getStringArray(R.array.Gallery48012_photo_files);
        String path = "";
        if (!"".equals(photoFiles[position])) {
            path = "Gallery48012/gallery_400921_385992_48012/" + photoFiles[position];
        }
        return path;
    }

    private Uri saveImageToPictures(int position, boolean asWallpaper) {
        String assetPath = getPhotoAssetPath(position);
        File file = null;
        if (!(assetPath == "")) {
            Uri uri = Uri.parse(assetPath);
            if (uri != null) {
                String name = uri.getLastPathSegment();
                // The extension keeps its leading dot, so it can be appended to a new base name as
                // is.
                String extension = name.substring(name.lastIndexOf("."));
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
                File dir;
                // getExternalStoragePublicDirectory exists from API 8 onward; older builds get the
                // same Pictures subfolder by joining the path by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Landscape Design");
                } else {
                    dir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Landscape Design");
                }
                if (!dir.exists()) {
                    // mkdirs also creates any missing parent folders.
                    dir.mkdirs();
                }
                String absolutePath = dir.getAbsolutePath();
                if (absolutePath != null) {
                    absolutePath = getUniqueFileUri(absolutePath, name, extension);
                }
                Uri savedUri;
                if (absolutePath != null) {
                    savedUri = Uri.parse(absolutePath);
                    if (savedUri != null) {
                        file = new File(savedUri.getPath());
                    }
                } else {
                    savedUri = null;
                }
                if (file != null) {
                    try {
                        copyAsset(getResources().getAssets().openFd(assetPath), file);
                        // Asks the media scanner to index the new file so other apps can find it
                        // through MediaStore; the scan runs in the background.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, savedUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Removes the partly written copy so a failed copy leaves no broken image
                        // in Pictures.
                        file.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
                // The URI names the target file whether or not the copy succeeded; after an
                // IOException no file is left behind it.
                return savedUri;
            }
        }
        return null;
    }

    // Appends a counter to the name until no file with that name exists in the directory
    private static String getUniqueFileUri(String dir, String name, String extension) {
        String fileName = name + extension;
        File file = new File(dir, fileName);
        int i = 0;
        while (file.exists()) {
            i++;
            fileName = name + i + extension;
            file = new File(dir, fileName);
        }
        return "file://" + dir + File.separator + fileName;
    }

    /**
     * Copies the asset byte for byte through an 8 KB buffer. On failure the finally block closes
     * whatever streams were opened and the original IOException is thrown again; on success the
     * streams are closed after the finally block instead.
     */
    private static void copyAsset(AssetFileDescriptor descriptor, File file) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        boolean copied = false;
        try {
            byte[] buffer = new byte[8192];
            in = new BufferedInputStream(descriptor.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(file));
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            // Tells the finally block that the copy is complete, so closing is left to the block
            // after it.
            copied = true;
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            // on failure, close whatever was opened before rethrowing
            if (!copied) {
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
        // Closing the buffered output stream also flushes its last partly filled buffer, so
        // without this close the tail of the image would be missing from the file.
        try {
            in.close();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // Registered before the views are built and unregistered once in onDestroy, so each
        // registration is matched by exactly one unregistration.
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(this.wallpaperReceiver, intentFilter);

        // -1 means no layout type has been read yet, so the app-wide value is read.
        if (this.configuredLayoutType == -1) {
            this.configuredLayoutType = AppConfig.getLayoutType(this);
        }

        setToolbarTitle(R.string.Gallery48012_activity_title);

        this.recyclerView = (RecyclerView) findViewById(R.id.recycler);
        if (this.recyclerView != null) {
            Display defaultDisplay = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // A third of the shorter side is the first estimate, and the count is then rounded up
            // so whole columns fill the width. For 1080x1920 that gives min(360, 640) = 360, 1080
            // / 360 = 3 columns, and a final size of 360. For 1000x1500 it gives 333, then 1000 /
            // 333 = 3, which is less than 3.003 and so rises to 4, and a final size of 1000 / 4 =
            // 250.
            this.thumbnailSize = Math.min(defaultDisplay.getWidth() / 3, defaultDisplay.getHeight() / 3);
            this.columnCount = defaultDisplay.getWidth() / this.thumbnailSize;
            if (this.columnCount < (double) defaultDisplay.getWidth() / this.thumbnailSize) {
                this.columnCount++;
            }
            // Integer division can leave a few pixels of the width unused, at most columnCount -
            // 1.
            this.thumbnailSize = defaultDisplay.getWidth() / this.columnCount;
            this.recyclerView.setHasFixedSize(true);
            switch (this.layoutType) {
                case 0:
                    this.layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    this.layoutManager = new GridLayoutManager(this, this.columnCount);
                    break;
                default:
                    this.layoutManager = new LinearLayoutManager(this);
                    break;
            }
            this.recyclerView.setLayoutManager(this.layoutManager);
            // The activity itself is the click listener, so a tap on a thumbnail ends up in
            // onItemClick.
            this.adapter = new PhotoAdapter(this, this.thumbnailSize, this);
            if (this.layoutType == 1) {
                // Spacing between cells is added only in grid mode.
                this.recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0f));
            }
            this.recyclerView.setAdapter(this.adapter);
        }

        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    public boolean onOptionsItemSelected(MenuItem menuItem) {
        return super.onOptionsItemSelected(menuItem);
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * The menu group id encodes the action (1 wallpaper, 3 share, as set in onCreateContextMenu)
     * and the item id carries the adapter position. Group 2 is consumed without doing anything,
     * and any other group goes to the superclass.
     */
    public boolean onContextItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        // An item id of -1 comes from a holder with no adapter position, and such items are passed
        // on to the superclass.
        if (itemId != -1) {
            int groupId = menuItem.getGroupId();
            Intent intent;
            switch (groupId) {
                case 1:
                    if (!wallpaperEnabled) {
                        break;
                    }
                    // Both fields are set before the permission check, because the result callback
                    // and the dialog read them later.
                    this.permissionRequestCode = 2;
                    this.pendingWallpaperPosition = itemId;
                    if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        // When the platform advises an explanation, a dialog is shown first; only
                        // its OK button starts the request, and Cancel leaves the permission
                        // unrequested.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            String message = getString(R.string.file_save_permission_request);
                            DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                                public final void onClick(DialogInterface dialog, int which) {
                                    switch (which) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            ActivityCompat.requestPermissions(Gallery48012.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Gallery48012.this.permissionRequestCode);
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            };
                            new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener).create().show();
                            return true;
                        }
                        // The result arrives in onRequestPermissionsResult under code 2, which
                        // then calls setAsWallpaper with the stored position.
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                        return true;
                    }
                    // The permission is already granted, so the wallpaper is set at once.
                    setAsWallpaper(this.pendingWallpaperPosition);
                    break;
                case 2:
                    break;
                case 3:
                    if (shareEnabled) {
                        if (shareEnabled) {
                            // The stream extra is a content URI under the app's own provider
                            // authority, with the asset path as its path, so no copy is written to
                            // storage for sharing; the type is declared as image/jpeg.
                            Intent shareIntent = new Intent(Intent.ACTION_SEND);
                            shareIntent.setType("image/jpeg");
                            String path = getPhotoAssetPath(itemId);
                            if (!(path == "")) {
                                shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.alrenor.design.appp1.provider.FileAssetProvider/" + path));
                                intent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                            } else {
                                // An empty asset path leaves no intent, so the item is still
                                // consumed but nothing opens.
                                intent = null;
                            }
                        } else {
                            intent = null;
                        }
                        if (intent != null) {
                            startActivity(intent);
                            return true;
                        }
                        break;
                    }
                    break;
                default:
                    return super.onContextItemSelected(menuItem);
            }
            return true;
        }
        return super.onContextItemSelected(menuItem);
    }

    /**
     * Sets the photo at the given position as wallpaper by one of two routes: a direct asset
     * stream below API 9 (unless WallpaperHelper forces the chooser), or a saved copy offered
     * through a "set as" chooser.
     */
    private void setAsWallpaper(int position) {
        Intent intent;
        if (wallpaperEnabled) {
            // Below Gingerbread the asset goes straight to WallpaperManager, and settingWallpaper
            // is raised first so the wallpaper-changed broadcast produces a success toast.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.isChooserForced()) {
                String path = getPhotoAssetPath(position);
                if (!(path == "")) {
                    try {
                        this.settingWallpaper = true;
                        try (InputStream in = getResources().getAssets().open(path)) {
                            WallpaperManager.getInstance(this).setStream(in);
                        }
                        getActivityTitleForAnalytics();
                        return;
                    } catch (IOException e) {
                        this.settingWallpaper = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        return;
                    }
                }
                return;
            } else if (wallpaperEnabled) {
                String path = getPhotoAssetPath(position);
                if (!(path == "")) {
                    // wallpaperEnabled is true on this branch, so the copy is saved under the base
                    // name "wallpaper".
                    Uri uri = saveImageToPictures(position, wallpaperEnabled);
                    File file = new File(uri.getPath());
                    String absolutePath = file.getAbsolutePath();
                    // Looks for a MediaStore row whose DATA column matches the saved file's path.
                    // The background scan may not have added one yet, so a missing row is inserted
                    // by hand and its content URI is used instead of the file URI.
                    Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{absolutePath}, null);
                    if (cursor == null || !cursor.moveToFirst()) {
                        if (file.exists()) {
                            ContentValues contentValues = new ContentValues();
                            contentValues.put(MediaStore.Images.Media.DATA, absolutePath);
                            uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                        } else {
                            // No file exists when the copy failed, so no chooser is shown.
                            uri = null;
                        }
                    } else {
                        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                        uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                    if (uri != null) {
                        Intent attachIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                        attachIntent.setDataAndType(uri, "image/*");
                        attachIntent.putExtra("mimeType", "image/*");
                        // The grant flags let the app picked from the chooser open the content
                        // URI.
                        attachIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        intent = Intent.createChooser(attachIntent, getString(R.string.set_as_chooser_title));
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivityTitleForAnalytics();
                        try {
                            startActivity(intent);
                            return;
                        } catch (ActivityNotFoundException e) {
                            if (WallpaperHelper.hasFallback()) {
                                WallpaperHelper.showFallback(this);
                                return;
                            }
                            try {
                                if (!(path == "")) {
                                    try {
                                        this.settingWallpaper = true;
                                        try (InputStream in = getResources().getAssets().open(path)) {
                                            WallpaperManager.getInstance(this).setStream(in);
                                        }
                                        getActivityTitleForAnalytics();
                                        return;
                                    } catch (IOException ioe) {
                                        this.settingWallpaper = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        return;
                                    }
                                }
                                return;
                            } catch (NullPointerException npe) {
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Code 2 is used by both request paths. An empty result array (for example, an interrupted
     * request) or a denial does nothing, so the wallpaper is set only after an explicit grant.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 2:
                if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                setAsWallpaper(this.pendingWallpaperPosition);
                return;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                return;
        }
    }

    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Loads the ad into the same container as onCreate.
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    protected void onStart() {
        super.onStart();
    }

    protected void onResume() {
        super.onResume();
    }

    protected void onPause() {
        super.onPause();
    }

    protected void onStop() {
        super.onStop();
    }

    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate, so the receiver does not outlive the activity.
        unregisterReceiver(this.wallpaperReceiver);
    }

    /**
     * Opens the detail activity, looked up by class name, with the tapped position in the
     * "index_position" extra. CLEAR_TOP reuses an instance already in the back stack, and if the
     * class cannot be loaded the tap does nothing.
     */
    @Override
    public final void onItemClick(int position) {
        try {
            Intent intent = new Intent(this, Class.forName("com.alrenor.design.appp1.Gallery48012_Content"));
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("index_position", position);
            ActivityLauncher.launch(this, intent);
        } catch (ClassNotFoundException e) {
        }
    }

    private final class WallpaperReceiver extends BroadcastReceiver {
        private WallpaperReceiver() {
        }

        /**
         * Runs for every wallpaper change, but toasts only when this screen started a direct set,
         * and clears the flag so a single change gives a single toast.
         */
        public final void onReceive(Context context, Intent intent) {
            if (Gallery48012.this.settingWallpaper) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Gallery48012.this.settingWallpaper = false;
            }
        }
    }

    /**
     * Reads the thumbnail file names once, in the constructor, so the item count is the length of
     * that array. Each bind builds the asset path with the same folder prefix that
     * getPhotoAssetPath uses and asks ImageCache for a drawable.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {
        int arrayResId = R.array.Gallery48012_photo_index_files;
        Resources resources;
        String[] fileNames;
        private final LayoutInflater inflater;
        private ImageCache imageCache = null;
        private int thumbnailSize;
        private ItemClickListener listener;

        public PhotoAdapter(Context context, int size, ItemClickListener photoClickListener) {
            this.inflater = LayoutInflater.from(context);
            this.imageCache = ImageCache.getInstance(context);
            this.resources = context.getResources();
            this.fileNames = this.resources.getStringArray(this.arrayResId);
            this.thumbnailSize = size;
            this.listener = photoClickListener;
        }

        @Override
        public final int getItemCount() {
            return this.fileNames.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            PhotoViewHolder photoViewHolder = (PhotoViewHolder) viewHolder;
            if (photoViewHolder != null && photoViewHolder.thumbnail != null) {
                String path = "Gallery48012/gallery_400921_385992_48012/" + this.fileNames[position];
                ImageLoadTask imageLoadTask = new ImageLoadTask(photoViewHolder.thumbnail, path);
                // The tag records which path the view is waiting for; when the cache returns a
                // drawable at once, it is shown directly and the tag is cleared.
                photoViewHolder.thumbnail.setTag(path);
                BitmapDrawable drawable = this.imageCache.loadBitmap(path, imageLoadTask);
                if (drawable != null) {
                    photoViewHolder.thumbnail.setImageDrawable(drawable);
                    photoViewHolder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return new PhotoViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.index_grid_entry, viewGroup, false), this.thumbnailSize, this.listener);
        }

        /**
         * Forwards taps to the listener with the holder's adapter position and builds the
         * long-press menu.
         */
        public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;
            private ItemClickListener listener;

            public PhotoViewHolder(View view, int size, ItemClickListener photoClickListener) {
                super(view);
                this.listener = photoClickListener;
                view.setOnClickListener(this);
                // A menu listener is attached only when at least one of the two actions is
                // enabled, so a long press never opens an empty menu.
                if (Gallery48012.wallpaperEnabled || Gallery48012.shareEnabled) {
                    view.setOnCreateContextMenuListener(this);
                }
                this.thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
                if (this.thumbnail != null) {
                    // Each thumbnail is made square at the size computed in onCreate.
                    this.thumbnail.setLayoutParams(new LinearLayout.LayoutParams(size, size));
                }
            }

            @Override
            public final void onClick(View view) {
                if (this.listener != null) {
                    // getAdapterPosition is -1 for a holder that is no longer bound, and that
                    // value is passed on unchanged.
                    this.listener.onItemClick(getAdapterPosition());
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
                // Group ids 1 and 3 match the switch cases in onContextItemSelected, and the
                // adapter position travels as the item id, where it is read back as itemId.
                int adapterPosition = getAdapterPosition();
                contextMenu.setHeaderTitle(R.string.photo_context_menu_title);
                if (Gallery48012.wallpaperEnabled) {
                    contextMenu.add(1, adapterPosition, 0, R.string.photo_context_menu_wallpaper);
                }
                if (Gallery48012.shareEnabled) {
                    contextMenu.add(3, adapterPosition, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }
}
