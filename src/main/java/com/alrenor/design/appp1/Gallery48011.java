/*
 * An Android activity that shows a fixed set of bundled photos as a thumbnail grid, from which
 * each photo can be opened, shared or set as wallpaper. onCreate sizes the thumbnails from the
 * display and attaches a PhotoAdapter, whose view holders send taps to onItemClick and build a
 * context menu that onContextItemSelected decodes: the group id is the action and the item id is
 * the adapter position. The wallpaper action first checks the storage write permission and then
 * runs setAsWallpaper. That method either streams the asset into WallpaperManager or copies it to
 * the public Pictures folder, registers it with MediaStore and offers a chooser. The
 * wallpaperPending flag is shared with a receiver registered in onCreate and unregistered in
 * onDestroy, so the success toast appears only for a wallpaper change started here.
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
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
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
import android.widget.ListView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery48011 extends AndromoActivity implements ItemClickListener {
    /**
     * Static so that the static nested PhotoViewHolder can read it when it decides whether to
     * attach a context menu.
     */
    private static boolean shareEnabled = true;
    /**
     * Read once, when the class loads; the nested view holder and every wallpaper path check this
     * flag.
     */
    private static boolean wallpaperEnabled = !WallpaperSupport.isDisabled();

    PhotoAdapter photoAdapter;
    protected RecyclerView recyclerView;
    protected RecyclerView.LayoutManager layoutManager;

    /**
     * INVALID_POSITION acts as a "not configured yet" sentinel, which onCreate replaces with the
     * value from AppConfig.
     */
    int configuredLayoutType = ListView.INVALID_POSITION;
    /**
     * Set to 2 before the rationale dialog so the dialog's requestPermissions call uses the same
     * code that onRequestPermissionsResult handles.
     */
    int permissionRequestCode;

    /**
     * Keeps the chosen photo across the asynchronous permission request, so setAsWallpaper can use
     * it when the result arrives.
     */
    private int selectedPosition;
    private int restorePosition = ListView.INVALID_POSITION;

    /**
     * Set true just before a direct WallpaperManager write, and cleared on failure or by the
     * receiver once the change broadcast arrives.
     */
    private boolean wallpaperPending = false;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangedReceiver();

    private static AndromoActivity.NavigationHelper navigationHelper = new AndromoActivity.NavigationHelper();
    /**
     * thumbSize and columns are computed in onCreate; layoutType is fixed at 1, which selects the
     * grid branch there.
     */
    private int thumbSize = 0;
    private int columns = 0;
    private int layoutType = 1;

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_index_main);
    }

    private Uri copyAssetToPictures(int photoNumber, boolean forWallpaper) {
        String assetUrl = getPhotoPath(photoNumber);
        if (assetUrl != "") {
            Uri assetUri = Uri.parse(assetUrl);
            if (assetUri != null) {
                String fileNameOnly = assetUri.getLastPathSegment();
                // The extension keeps its dot, so "garden.png" gives ".png"; this requires the
                // asset name to contain a dot.
                String extension = fileNameOnly.substring(fileNameOnly.lastIndexOf("."));

                String fileNamePrefix = fileNameOnly;
                String fileNameSuffix = extension;
                if (forWallpaper == false) {
                    if (fileNameOnly == null || "".equals(fileNameOnly)) {
                        fileNamePrefix = "image";
                        fileNameSuffix = ".jpg";
                    }
                } else {
                    // For wallpaper the prefix becomes "wallpaper" and the original extension is
                    // kept, so "garden.png" turns into "wallpaper.png", or "wallpaper1.png" if
                    // that name is taken.
                    if (fileNameOnly == null || "".equals(fileNameOnly)) {
                        fileNamePrefix = "wallpaper";
                        fileNameSuffix = ".jpg";
                    } else {
                        fileNamePrefix = "wallpaper";
                    }
                }

                File parentFolder;

                //check for Environment methods as they depend on API level
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    // Both branches end up at the same Pictures/Landscape Design layout; only the
                    // way the Pictures root is found differs.
                    parentFolder = new File(
                            Environment.getExternalStoragePublicDirectory(
                                    Environment.DIRECTORY_PICTURES), File.separator + "Landscape Design");
                } else {
                    parentFolder = new File(
                            Environment.getExternalStorageDirectory()
                                    + File.separator
                                    + "Pictures"
                                    + File.separator
                                    + "Landscape Design");
                }
                if (!parentFolder.exists()) {
                    // create
                    parentFolder.mkdirs();
                }

                String parentFolderPath = parentFolder.getAbsolutePath();

                String fileUrl = null;
                if (parentFolderPath != null) {
                    fileUrl = uniqueFileUrl(parentFolderPath, fileNamePrefix, fileNameSuffix);
                }

                File destFile = null;
                Uri destUri = null;
                if (fileUrl != null) {
                    destUri = Uri.parse(fileUrl);
                    if (destUri != null) {
                        destFile = new File(destUri.getPath());
                    }
                }
                if (destFile != null) {
                    try {
                        AssetManager assetManager = getResources().getAssets();
                        // openFd only works for assets stored without compression; otherwise it
                        // throws an IOException subtype, which the catch below handles.
                        AssetFileDescriptor imageAfd = assetManager.openFd(assetUrl);
                        copyAssetToFile(imageAfd, destFile);

                        //update media provider
                        Intent i = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, destUri);
                        // The scan is what gives the copy a MediaStore row; setAsWallpaper later
                        // looks that row up by path and inserts one itself if none is found.
                        sendBroadcast(i);


                        return destUri;
                    } catch (IOException e) {
                        e.printStackTrace();
                        destFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        return destUri;
                    }
                }
                return destUri;
            }
        }
        return null;
    }

    private static String uniqueFileUrl(String parentPath, String namePrefix,
                                        String nameSuffix) {
        String fileName = namePrefix + nameSuffix;
        File file = new File(parentPath, fileName);
        int count = 0;
        while (file.exists()) {
            count++;
            fileName = namePrefix + count + nameSuffix;
            file = new File(parentPath, fileName);
        }
        return "file://" + parentPath + File.separator + fileName;
    }

    /**
     * Streams the asset into destFile in 8 KB chunks and closes both streams in finally; errors
     * are logged and rethrown so the caller can delete the file and report the failure.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFd, File destFile) throws IOException {
        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            byte[] buffer = new byte[8192];
            inputStream = new BufferedInputStream(assetFd.createInputStream());
            outputStream = new BufferedOutputStream(
                    new FileOutputStream(destFile));
            int len = 0;
            // read returns -1 at the end of the stream; only len bytes are written because the
            // last chunk is usually shorter than the buffer.
            while ((len = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (inputStream != null)
                    inputStream.close();
                // Closing the buffered output also flushes its last bytes, so a failure here is
                // rethrown like a copy failure.
                if (outputStream != null)
                    outputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }


    /**
     * Maps a position to an asset path by indexing R.array.Gallery48011_photo_files, returning ""
     * for a blank entry. The adapter shows thumbnails from a different array under the same
     * position, so both arrays must list the photos in the same order and with the same length, or
     * this lookup throws ArrayIndexOutOfBoundsException.
     */
    private String getPhotoPath(int photoNumber) {
        String[] photoFilenameArray = getResources().getStringArray(R.array.Gallery48011_photo_files);
        String path = "";
        if (!"".equals(photoFilenameArray[photoNumber])) {
            path = "Gallery48011/gallery_400921_385992_48011/" + photoFilenameArray[photoNumber];
        }
        return path;
    }

    @SuppressWarnings("deprecation")
    private void setAsWallpaper(int photoNumber) {
        if (wallpaperEnabled) {
            // On API levels below 9, unless the chooser is forced, the asset is streamed straight
            // into WallpaperManager without copying it to storage.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.isChooserForced()) {
                String path = getPhotoPath(photoNumber);
                if (path != "") {
                    try {
                        // Raised before setStream so the wallpaper-changed broadcast that follows
                        // is recognised by WallpaperChangedReceiver as coming from this call.
                        wallpaperPending = true;
                        try (InputStream inputStream = getResources().getAssets().open(path)) {
                            WallpaperManager wm = WallpaperManager.getInstance(this);
                            wm.setStream(inputStream);
                        }
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else if (wallpaperEnabled) {
                String assetPath = getPhotoPath(photoNumber);
                if (assetPath != "") {
                    // wallpaperEnabled is true in this branch, so the copy is named "wallpaper"
                    // plus the asset's extension.
                    Uri imageUri = copyAssetToPictures(photoNumber, wallpaperEnabled);

                    // determine filepath ("/the/image.png")
                    File file = new File(imageUri.getPath());
                    String filepath = file.getAbsolutePath();

                    // create mediastore cursor by matching "_data" field with filepath
                    ContentResolver cr = getContentResolver();
                    // Looks up the copied image's MediaStore row by its absolute path in the DATA
                    // column, asking only for the _ID.
                    Cursor c = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.ImageColumns._ID}, MediaStore.Images.ImageColumns.DATA + "=? ", new String[]{filepath}, null);

                    // use query result to create URI
                    Uri contentUri = null;
                    if (c != null && c.moveToFirst()) {
                        int id = c.getInt(c.getColumnIndex(BaseColumns._ID));
                        // A row with id 42, for example, gives EXTERNAL_CONTENT_URI with "/42"
                        // appended, which apps receiving the chooser intent can open.
                        contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    } else if (file.exists()) {
                        // no media entry? create and use that
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, filepath);
                        // Covers the case where the scan broadcast has not produced a row yet; the
                        // insert creates one pointing at the copied file.
                        contentUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }
                    if (c != null)
                        c.close();

                    if (contentUri != null) {
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(contentUri, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        // The grant flags let whichever app the user picks read the content URI;
                        // the type is given both as the intent type and as a "mimeType" extra.
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);

                        Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                        // The chooser opens as a new task, so the picked app runs outside this
                        // activity's task.
                        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivityTitleForAnalytics();
                        try {
                            startActivity(chooserIntent);
                        } catch (ActivityNotFoundException e) {
                            // Reached when no activity can handle the chooser; a WallpaperHelper
                            // fallback takes priority over writing the wallpaper directly.
                            if (WallpaperHelper.hasFallback()) {
                                WallpaperHelper.showFallback(this);
                            } else {
                                // no chooser available, set the wallpaper directly
                                try {
                                    if (assetPath != "") {
                                        wallpaperPending = true;
                                        // assetPath here is the asset-relative path from
                                        // getPhotoPath, so this streams the bundled asset, not the
                                        // copy made above.
                                        try (InputStream inputStream = getResources().getAssets().open(assetPath)) {
                                            WallpaperManager wm = WallpaperManager.getInstance(this);
                                            wm.setStream(inputStream);
                                        }
                                        getActivityTitleForAnalytics();
                                    }
                                } catch (NullPointerException e1) {
                                } catch (IOException e3) {
                                    // No change broadcast will follow a failed write, so the flag
                                    // is reset here to keep a later, unrelated change from showing
                                    // the success toast.
                                    wallpaperPending = false;
                                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean handled = true;
        int itemPosition = item.getItemId();
        // INVALID_POSITION is -1, the same value getAdapterPosition returns for a holder without a
        // position, so such items go to the superclass.
        if (itemPosition != ListView.INVALID_POSITION) {
            int group = item.getGroupId();
            switch (group) {
                case 1: { //wallpaper
                    if (wallpaperEnabled) {
                        // The code and position are stored before any request because the
                        // permission result arrives later, in onRequestPermissionsResult.
                        permissionRequestCode = 2;
                        selectedPosition = itemPosition;
                        // Write access to external storage is needed because setAsWallpaper may
                        // copy the image into the public Pictures folder.
                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            // Permission is not granted
                            // Should we show an explanation?
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                // Show an expanation to the user *asynchronously* -- don't block
                                // this thread waiting for the user's response! After the user
                                // sees the explanation, try again to request the permission.
                                String message = getString(R.string.file_save_permission_request);
                                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            case DialogInterface.BUTTON_POSITIVE: {
                                                // Uses the stored request code (2) so the grant is
                                                // handled in case 2 of onRequestPermissionsResult,
                                                // which resumes with selectedPosition.
                                                ActivityCompat.requestPermissions(Gallery48011.this,
                                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                        permissionRequestCode);
                                                break;
                                            }
                                            default: {
                                                break;
                                            }
                                        }
                                    }
                                };

                                // Choosing cancel reaches the listener's default branch, so no
                                // permission is requested and no wallpaper is set.
                                new android.support.v7.app.AlertDialog.Builder(this)
                                        .setMessage(message)
                                        .setPositiveButton(android.R.string.ok, listener)
                                        .setNegativeButton(android.R.string.cancel, listener)
                                        .create()
                                        .show();
                            } else {
                                // No explanation needed, we can request the permission.
                                ActivityCompat.requestPermissions(this,
                                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        2);
                            }
                        } else {
                            setAsWallpaper(selectedPosition);
                        }
                    }
                    break;
                }
                // PhotoViewHolder adds items only in groups 1 and 3, so this group just counts as
                // handled.
                case 2:
                    break;
                case 3: //share
                    if (shareEnabled) {
                        Intent shareIntent = createShareIntent(itemPosition);
                        if (shareIntent != null) {
                            startActivity(shareIntent);
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
        } else {
            return super.onContextItemSelected(item);
        }
        return handled;
    }

    /**
     * Builds an ACTION_SEND chooser whose stream is a content URI on the FileAssetProvider
     * authority with the asset-relative path appended. It returns null when sharing is disabled or
     * the photo has no path; the MIME type is always image/jpeg, whatever the file's extension.
     */
    private Intent createShareIntent(int photoNumber) {
        Intent intent = null;

        if (shareEnabled) {
            intent = new Intent(Intent.ACTION_SEND);
            intent.setType("image/jpeg");
            String photoPath = getPhotoPath(photoNumber);
            if (photoPath != "") {
                intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.alrenor.design.appp1.provider.FileAssetProvider/" + photoPath));
                intent = Intent.createChooser(intent, getString(R.string.share_using));
            } else {
                intent = null;
            }
        }
        return intent;
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery48011_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        // Parent navigation is allowed only when the shared NavigationHelper reports the
        // "material" target as reachable from here.
        return navigationHelper.isReachable(this, "material");
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);

        // This registration is paired with unregisterReceiver in onDestroy; the two must stay
        // matched across the activity's lifetime.
        registerReceiver(wallpaperReceiver, filter);

        // On a fresh instance the field is still INVALID_POSITION, so the layout type always comes
        // from AppConfig here.
        if (configuredLayoutType == ListView.INVALID_POSITION) {
            configuredLayoutType = AppConfig.getLayoutType(this);
        }
        setToolbarTitle(R.string.Gallery48011_activity_title);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        if (recyclerView != null) {
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();

            // Rounds the column count up and then shrinks the thumbnails so they fill the width
            // exactly. For a 1080x1920 display: min(360, 640) = 360, so 3 columns of 360. For
            // 1920x1080: min(640, 360) = 360, and 1920/360 = 5, which is below 5.33, so 6 columns
            // of 320.
            thumbSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            columns = display.getWidth() / thumbSize;
            if (columns < (double) display.getWidth() / thumbSize) {
                columns++;
            }
            thumbSize = display.getWidth() / columns;

            recyclerView.setHasFixedSize(true);
            // layoutType is initialised to 1, so the grid manager with the computed column count
            // is the one used.
            switch (layoutType){
                case 0: // list
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1: // grid
                    layoutManager = new GridLayoutManager(this, columns);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }
            recyclerView.setLayoutManager(layoutManager);

            photoAdapter = new PhotoAdapter(this, thumbSize, this);
            if(layoutType == 1) {
                // Spacing is added only in grid mode, where thumbnails sit side by side.
                recyclerView.addItemDecoration(new com.alrenor.design.appp1.GridSpacingDecoration(this, 4.0F));
            }
            recyclerView.setAdapter(photoAdapter);
        }
        LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, contentAdLayout);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 2: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted
                    setAsWallpaper(selectedPosition);

                }
                return;
            }

            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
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
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        LinearLayout contentAdLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, contentAdLayout);
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
        // Unregistering is needed because the receiver was registered in onCreate; without it the
        // registration would outlive the activity.
        unregisterReceiver(wallpaperReceiver);
    }

    /**
     * Shows the success toast only when wallpaperPending is set, so wallpaper changes made
     * elsewhere while this activity is alive are ignored.
     */
    private final class WallpaperChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    @Override
    public final void onItemClick(int position) {
        try {
            Class detailsClass = Class.forName("com.alrenor.design.appp1.Gallery48011_Content");
            Intent contentIntent = new Intent(this, detailsClass);
            contentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            contentIntent.putExtra("index_position", position);
            ActivityLauncher.launch(this, contentIntent);
        } catch (ClassNotFoundException e) {

        }
    }

    /**
     * Supplies one thumbnail per entry of R.array.Gallery48011_photo_index_files, loading each
     * through the shared ImageCache.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {
        private ImageCache imageCache = null;
        /**
         * This thumbnail array is separate from the photo_files array used for sharing and
         * wallpaper; positions are shared between the two.
         */
        int photoFilesArrayId = R.array.Gallery48011_photo_index_files;
        String[] photoFiles;
        Resources resources;

        private final LayoutInflater inflater;
        private int thumbSize;

        private ItemClickListener clickListener;

        //constructor
        public PhotoAdapter(Context context, int thumbSize, ItemClickListener clickListener) {
            inflater = LayoutInflater.from(context);
            imageCache = ImageCache.getInstance(context);
            resources = context.getResources();
            photoFiles = resources.getStringArray(photoFilesArrayId);
            this.thumbSize = thumbSize;
            this.clickListener = clickListener;
        }

        @Override
        public final int getItemCount() {
            return photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder photoViewHolder, int position) {
            PhotoViewHolder holder = (PhotoViewHolder) photoViewHolder;
            if (holder != null && holder.thumbnail != null) {
                final String path = "Gallery48011/gallery_400921_385992_48011/" + photoFiles[position];
                final ImageView thumbnail = holder.thumbnail;
                ImageLoadTask task = new ImageLoadTask(thumbnail, path);
                thumbnail.setTag(path);
                BitmapDrawable drawable = imageCache.loadBitmap(path, task);
                if (drawable != null) {
                    thumbnail.setImageDrawable(drawable);
                    thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.index_grid_entry, viewGroup, false);

            return new PhotoViewHolder(view, thumbSize, clickListener);
        }

        public static final class PhotoViewHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener, View.OnCreateContextMenuListener {

            ImageView thumbnail = null;
            private ItemClickListener listener;

            public PhotoViewHolder(View itemView, int imageSize, ItemClickListener clickListener) {
                super(itemView);
                listener = clickListener;
                itemView.setOnClickListener(this);
                // The context menu is attached only if at least one of its two actions is enabled;
                // otherwise a long press offers nothing.
                if (wallpaperEnabled || shareEnabled) {
                    itemView.setOnCreateContextMenuListener(this);
                }
                thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Sizes the thumbnail as a thumbSize square; these params assume the
                    // thumbnail's parent in index_grid_entry is a LinearLayout.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(imageSize, imageSize);
                    thumbnail.setLayoutParams(params);
                }
            }

            @Override
            public final void onClick(View view) {
                if (listener != null) {
                    // getAdapterPosition can be -1 while the adapter is updating; the value is
                    // passed on unchanged.
                    final int adapterPosition = getAdapterPosition();
                    listener.onItemClick(adapterPosition);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                int position = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }
}
