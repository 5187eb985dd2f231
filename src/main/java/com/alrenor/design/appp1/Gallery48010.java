/*
 * Shows bundled asset photos as a grid or list, opens a detail screen when one is tapped, and
 * offers a long-press menu to set a photo as wallpaper or to share it. A tap goes from
 * GalleryAdapter's ThumbnailHolder to onItemClick. A long press builds a menu in which the item id
 * is the adapter position and the group id picks the action that onContextItemSelected runs. The
 * wallpaper action first checks the storage permission and keeps the position in pendingPosition,
 * so onRequestPermissionsResult can resume it; applyWallpaper then either copies the photo out and
 * offers a "Set as" chooser, or writes it straight through WallpaperManager. After a direct write,
 * wallpaperPending is set, and WallpaperReceiver shows a success toast when the system reports the
 * wallpaper change.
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
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery48010 extends AndromoActivity
        implements ItemClickListener {
    /**
     * Both flags are read by the nested ThumbnailHolder as well as by the activity, and are
     * assigned only in the static block below, so the menu offered and the actions run always
     * agree.
     */
    private static boolean shareEnabled;
    private static boolean wallpaperEnabled;

    /**
     * One static instance serves every Gallery48010 activity; isParentReachable delegates to it.
     */
    private static AndromoActivity.NavigationHelper navigationHelper;
    /**
     * A value of -1 means not yet read; onCreate fills it from AppConfig.getLayoutType on first
     * creation.
     */
    int configuredLayoutType;
    GalleryAdapter adapter;
    protected RecyclerView.LayoutManager layoutManager;
    protected RecyclerView recyclerView;
    /**
     * Set to 2 before any storage permission request, so the rationale dialog's request carries
     * the same code that case 2 of onRequestPermissionsResult expects.
     */
    int pendingRequestCode;
    /**
     * Adapter position of the photo waiting for the storage permission; applyWallpaper reads it
     * once the permission is available.
     */
    private int pendingPosition;
    private int lastIndex;
    /**
     * True from the start of a direct WallpaperManager write until the next wallpaper-changed
     * broadcast or a write failure; the chooser route never sets it.
     */
    private boolean wallpaperPending;
    /**
     * Created once in the constructor, so the same instance is registered in onCreate and
     * unregistered in onDestroy.
     */
    private final BroadcastReceiver wallpaperReceiver;
    /**
     * Both are derived from the display size in onCreate; itemSize is the side of each square
     * thumbnail cell.
     */
    private int itemSize, spanCount;
    /**
     * 0 selects a vertical list, 1 a grid, and any other value falls back to a list; the
     * constructor fixes it at 1.
     */
    private int layoutType;

    static {
        shareEnabled = true;
        wallpaperEnabled = !WallpaperSupport.isDisabled();
        navigationHelper = new AndromoActivity.NavigationHelper();
    }

    public Gallery48010() {
        this.configuredLayoutType = -1;
        this.lastIndex = -1;
        this.wallpaperPending = false;
        this.wallpaperReceiver = new WallpaperReceiver();
        this.itemSize = 0;
        this.spanCount = 0;
        this.layoutType = 1;
    }

    private Uri prepareWallpaperUri(int index, boolean isWallpaper) {
        Uri targetUri = null;
        String assetFileName = photoPath(index);
        if (assetFileName != "") {
            Uri uri = Uri.parse(assetFileName);
            if (uri != null) {
                File targetFile = null;
                String targetFileName = uri.getLastPathSegment();
                // The extension keeps its dot and runs from the last dot, so "sea.png" gives
                // ".png".
                String targetExt = targetFileName.substring(targetFileName.lastIndexOf("."));
                if (isWallpaper) {
                    if ((targetFileName == null) || "".equals(targetFileName)) {
                        targetExt = ".jpg";
                    } else {
                        targetExt = targetFileName.substring(targetFileName.lastIndexOf("."));
                    }
                    targetFileName = "wallpaper";
                } else if ((targetFileName == null) || "".equals(targetFileName)) {
                    targetExt = ".jpg";
                    targetFileName = "image";
                }
                File targetDir;
                // From API 8 the public Pictures folder comes from the platform; older releases
                // build the same layout by hand under the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    targetDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Landscape Design");
                } else {
                    targetDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Landscape Design");
                }
                // mkdirs creates the folder and any missing parents before uniquePath probes it
                // for free names.
                if (!targetDir.exists()) {
                    targetDir.mkdirs();
                }
                String targetDirPath = targetDir.getAbsolutePath();
                if (targetDirPath != null) {
                    targetDirPath = uniquePath(targetDirPath, targetFileName, targetExt);
                }
                if (targetDirPath != null) {
                    targetUri = Uri.parse(targetDirPath);
                    if (targetUri != null) {
                        targetFile = new File(targetUri.getPath());
                    }
                }
                if (targetFile != null) {
                    try {
                        copyAsset(getResources().getAssets().openFd(assetFileName), targetFile);
                        // The scan request is a broadcast handled asynchronously, so the file may
                        // not be in the media store yet when applyWallpaper queries it; that is
                        // why applyWallpaper can also insert the row itself.
                        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                        scanIntent.setData(targetUri);
                        sendBroadcast(scanIntent);
                    } catch (IOException e1) {
                        e1.printStackTrace();
                        targetFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
        return targetUri;
    }

    // Appends a counter to the name until no file with that name exists in dir.
    private static String uniquePath(String dir, String uniqueName, String ext) {
        String path = uniqueName + ext;
        File nextFile = new File(dir, path);
        int counter = 0;
        while (nextFile.exists()) {
            counter++;
            path = uniqueName + counter + ext;
            nextFile = new File(dir, path);
        }
        return "file://" + dir + File.separator + path;
    }

    /**
     * Streams the asset's bytes into dst in 8 KB chunks through buffered streams, and overwrites
     * any existing content of dst. Read or write errors are printed and rethrown, so
     * prepareWallpaperUri can delete the partial file and report the failure.
     */
    private static void copyAsset(AssetFileDescriptor src, File dst) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        try {
            byte[] buf = new byte[8192];
            in = new BufferedInputStream(src.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(dst));
            while (true) {
                int len = in.read(buf);
                // read returns -1 only at the end of the asset; each other return value is the
                // count of bytes to copy from buf.
                if (len == -1) {
                    break;
                }
                out.write(buf, 0, len);
            }
        } catch (IOException e2) {
            e2.printStackTrace();
            throw e2;
        } finally {
            // Closing out flushes the last buffered bytes to disk; a failure there is rethrown
            // like a copy failure.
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
     * Looks up the full-size file name at index in Gallery48010_photo_files and prefixes the
     * gallery's asset folder; an empty entry gives "", which every caller tests before acting.
     * Positions come from the adapter, which lists Gallery48010_photo_index_files, so one position
     * selects entries from both arrays by index alone.
     */
    private String photoPath(int index) {
        String[] photoList = getResources().getStringArray(R.array.Gallery48010_photo_files);
        if (!"".equals(photoList[index])) {
            return "Gallery48010/gallery_400921_385992_48010/" + photoList[index];
        }
        return "";
    }

    /**
     * Sets the photo at index as wallpaper by one of two routes. The chooser route copies the
     * photo to public storage, finds or creates its MediaStore row, and launches an
     * ACTION_ATTACH_DATA chooser on the content URI. If no app takes it, the route falls back to
     * WallpaperHelper or to a direct write. The direct route streams the asset into
     * WallpaperManager.setStream and marks wallpaperPending so the receiver can confirm.
     */
    private void applyWallpaper(int index) {
        // The wallpaper action runs only when WallpaperSupport.isDisabled() returned false at class
        // load; the same flag decides whether the context menu offers it at all.
        if (wallpaperEnabled) {
            // On API 9 and later, or when WallpaperHelper.isChooserForced() is true, the image goes
            // through the system "Set as" flow. Otherwise it falls through below and is written
            // straight to WallpaperManager.
            if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) || WallpaperHelper.isChooserForced()) {
                if (wallpaperEnabled) {
                    String assetFileName = photoPath(index);
                    if (assetFileName != "") {
                        // wallpaperEnabled is true at this point, so the copy is named "wallpaper"
                        // plus the asset's extension.
                        Uri uri = prepareWallpaperUri(index, wallpaperEnabled);
                        File targetFile = new File(uri.getPath());
                        String targetPath = targetFile.getAbsolutePath();
                        // Looks for an existing media row whose DATA column equals the copy's
                        // absolute path, so repeated uses of the same file reuse one row.
                        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{targetPath}, null);
                        // With no row found, a row is inserted only if the copied file is on disk;
                        // otherwise uri becomes null and no chooser is shown.
                        if (cursor == null || !cursor.moveToFirst()) {
                            if (targetFile.exists()) {
                                ContentValues values = new ContentValues();
                                values.put(MediaStore.Images.Media.DATA, targetPath);
                                uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                            } else {
                                uri = null;
                            }
                        } else {
                            // Builds the content URI from the row id; for example, _ID 57 gives
                            // EXTERNAL_CONTENT_URI with "/57" appended.
                            uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID))));
                        }
                        if (cursor != null) {
                            cursor.close();
                        }
                        if (uri != null) {
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(uri, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            // The read and write grants let the chosen app open the content URI.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                            // NEW_TASK lets the chooser start as its own task.
                            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getActivityTitleForAnalytics();
                            try {
                                startActivity(chooser);
                                return;
                            } catch (ActivityNotFoundException e) {
                                // ActivityNotFoundException means no app handles "Set as" for this
                                // image; WallpaperHelper's fallback is preferred when it has one,
                                // and only otherwise is the asset written directly.
                                if (WallpaperHelper.hasFallback()) {
                                    WallpaperHelper.showFallback(this);
                                    return;
                                } else {
                                    try {
                                        if (assetFileName != "") {
                                            try {
                                                this.wallpaperPending = true;
                                                // try-with-resources closes the asset stream after
                                                // setStream, including when setStream throws.
                                                try (InputStream in = getResources().getAssets().open(assetFileName)) {
                                                    WallpaperManager.getInstance(this).setStream(in);
                                                }
                                                getActivityTitleForAnalytics();
                                                return;
                                            } catch (IOException e1) {
                                                // Clearing the flag on failure keeps a later,
                                                // unrelated wallpaper change from showing the
                                                // success toast.
                                                this.wallpaperPending = false;
                                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                                return;
                                            }
                                        }
                                        return;
                                    } catch (NullPointerException e2) {
                                        return;
                                    }
                                }
                            }
                        }
                        return;
                    }
                    return;
                }
                return;
            }
            // Direct route for releases before API 9 when the chooser is not forced: no copy to
            // storage and no media row are made.
            String assetFileName = photoPath(index);
            if (assetFileName != "") {
                try {
                    // The flag is set before the write, so the wallpaper-changed broadcast that
                    // the write triggers finds it already true.
                    this.wallpaperPending = true;
                    try (InputStream in = getResources().getAssets().open(assetFileName)) {
                        WallpaperManager.getInstance(this).setStream(in);
                    }
                    getActivityTitleForAnalytics();
                } catch (IOException e3) {
                    this.wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    public final void onItemClick(int position) {
        try {
            // The detail screen is looked up by name; if the class cannot be found, the exception
            // is swallowed and the tap does nothing.
            Intent targetIntent = new Intent(this, Class.forName("com.alrenor.design.appp1.Gallery48010_Content"));
            // With CLEAR_TOP, an existing Gallery48010_Content instance above this one is reused
            // rather than stacked.
            targetIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The detail screen receives the tapped adapter position under "index_position".
            targetIntent.putExtra("index_position", position);
            ActivityLauncher.launch(this, targetIntent);
        } catch (ClassNotFoundException e) {
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery48010_activity_title);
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
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared static helper with the "material" key.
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

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // onCreateContextMenu stores the adapter position as the item id and the action as the
        // group id: 1 is wallpaper and 3 is share. An id of -1 goes to the superclass.
        int position = item.getItemId();
        if (position == -1) {
            return super.onContextItemSelected(item);
        }
        switch (item.getGroupId()) {
            case 1:
                if (wallpaperEnabled) {
                    // The request code and position are kept on the activity, because the
                    // rationale dialog and the permission callback both run after this method
                    // returns.
                    this.pendingRequestCode = 2;
                    this.pendingPosition = position;
                    // The file copy into public Pictures needs WRITE_EXTERNAL_STORAGE.
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        // When a rationale is due, a dialog explains it first, and the request is
                        // sent only if the user taps OK; the break leads to the final return true.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            String message = getString(R.string.file_save_permission_request);
                            DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                                @Override
                                public final void onClick(DialogInterface dialog, int which) {
                                    // Any button but the positive one dismisses the dialog
                                    // without asking for the permission.
                                    if (which != DialogInterface.BUTTON_POSITIVE) {
                                        return;
                                    }
                                    ActivityCompat.requestPermissions(Gallery48010.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, Gallery48010.this.pendingRequestCode);
                                }
                            };
                            new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, onClickListener).setNegativeButton(android.R.string.cancel, onClickListener).create().show();
                            break;
                        }
                        // Without a rationale, the request goes out at once, and case 2 of
                        // onRequestPermissionsResult resumes the wallpaper action with
                        // pendingPosition.
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                        return true;
                    }
                    // The permission is already granted, so the wallpaper is applied now.
                    applyWallpaper(this.pendingPosition);
                }
                return true;
            case 2:
                // Group 2 falls through to the final return true, which consumes the selection
                // without running any action.
                break;
            case 3:
                if (shareEnabled) {
                    Intent intentShare = null;
                    if (shareEnabled) {
                        intentShare = new Intent(Intent.ACTION_SEND);
                        intentShare.setType("image/jpeg");
                        String assetFileName = photoPath(position);
                        if (assetFileName != "") {
                            // The stream is a content URI on the app's FileAssetProvider authority
                            // with the asset path appended, so the receiving app reads the photo
                            // through that provider.
                            intentShare.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.alrenor.design.appp1.provider.FileAssetProvider/" + assetFileName));
                            intentShare = Intent.createChooser(intentShare, getString(R.string.share_using));
                        } else {
                            intentShare = null;
                        }
                    }
                    if (intentShare != null) {
                        startActivity(intentShare);
                    }
                }
                return true;
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered for the activity's whole lifetime; onDestroy unregisters the same instance.
        registerReceiver(this.wallpaperReceiver, filter);
        if (this.configuredLayoutType == -1) {
            this.configuredLayoutType = AppConfig.getLayoutType(this);
        }
        setToolbarTitle(R.string.Gallery48010_activity_title);
        this.recyclerView = (RecyclerView) findViewById(R.id.recycler);
        if (this.recyclerView != null) {
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // Thumbnails take about a third of the shorter screen side, stretched to fill whole columns
            this.itemSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            // Example for a 1000x1600 display: itemSize is min(333, 533) = 333. Integer division
            // gives 1000/333 = 3 columns, which is below 3.003, so there are 4 columns, and
            // itemSize becomes 1000/4 = 250. On 1080x1920, itemSize is 360 and there are exactly 3
            // columns, so nothing is rounded up.
            this.spanCount = display.getWidth() / this.itemSize;
            if (this.spanCount < (double) display.getWidth() / this.itemSize) {
                this.spanCount++;
            }
            // Recomputing the cell size from the final column count makes the columns fill the
            // width, give or take integer rounding.
            this.itemSize = display.getWidth() / this.spanCount;
            this.recyclerView.setHasFixedSize(true);
            // layoutType is 1 from the constructor, so a GridLayoutManager with spanCount columns
            // is used.
            switch (this.layoutType) {
                case 0:
                    this.layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    this.layoutManager = new GridLayoutManager(this, this.spanCount);
                    break;
                default:
                    this.layoutManager = new LinearLayoutManager(this);
                    break;
            }
            this.recyclerView.setLayoutManager(this.layoutManager);
            // The adapter gets the square cell size and this activity as the tap listener for
            // onItemClick.
            this.adapter = new GalleryAdapter(this, this.itemSize, this);
            if (this.layoutType == 1) {
                // Spacing between cells is added only in grid mode; the 4.0f value is passed to
                // GridSpacingDecoration as is.
                this.recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0f));
            }
            this.recyclerView.setAdapter(this.adapter);
        }
        // onDelayedAdLoad repeats this call into the same contentAdLayout container.
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate.
        unregisterReceiver(this.wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Code 2 is the only request this activity makes itself; any other code is handled by the
        // superclass.
        switch (requestCode) {
            case 2:
                // On denial nothing happens and no message is shown.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    applyWallpaper(this.pendingPosition);
                    return;
                }
                return;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                return;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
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
        // The layout has to provide R.id.recycler and R.id.contentAdLayout, which onCreate and
        // onDelayedAdLoad look up.
        setContentView(R.layout.photo_index_main);
    }

    /**
     * Binds one square thumbnail cell per entry of Gallery48010_photo_index_files, and takes
     * bitmaps from the shared ImageCache; on a cache miss, ImageLoadTask fills the cell later.
     * Each holder gets the activity as its listener, which links taps and context menus back to
     * Gallery48010.
     */
    public static final class GalleryAdapter extends RecyclerView.Adapter {
        private ImageCache thumbnailCache = null;
        /**
         * The thumbnail file names come from this array, while the full-size names in photoPath
         * come from a separate array.
         */
        int indexArrayId = R.array.Gallery48010_photo_index_files;
        private final LayoutInflater inflater;
        Resources resources;
        String[] fileNames;
        private int itemSize;
        private ItemClickListener listener;

        public GalleryAdapter(Context context, int itemSize, ItemClickListener listener) {
            inflater = LayoutInflater.from(context);
            thumbnailCache = ImageCache.getInstance(context);
            resources = context.getResources();
            fileNames = resources.getStringArray(indexArrayId);
            this.itemSize = itemSize;
            this.listener = listener;
        }

        @Override
        public final int getItemCount() {
            return fileNames.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ThumbnailHolder thumbnailHolder = (ThumbnailHolder) holder;
            if (thumbnailHolder != null && thumbnailHolder.thumbnail != null) {
                String path = "Gallery48010/gallery_400921_385992_48010/" + fileNames[position];
                ImageLoadTask loader = new ImageLoadTask(thumbnailHolder.thumbnail, path);
                // The tag records the path being loaded into this view; a cache hit clears it
                // again, because no load is left outstanding.
                thumbnailHolder.thumbnail.setTag(path);
                BitmapDrawable drawable = thumbnailCache.loadBitmap(path, loader);
                // A cached thumbnail is shown at once; otherwise the loader fills the view later
                if (drawable != null) {
                    thumbnailHolder.thumbnail.setImageDrawable(drawable);
                    thumbnailHolder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches the cell view itself.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);
            return new ThumbnailHolder(view, itemSize, listener);
        }

        public static final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
                View.OnCreateContextMenuListener {
            ImageView thumbnail = null;
            private ItemClickListener listener;

            public ThumbnailHolder(View view, int size, ItemClickListener listener) {
                super(view);
                this.listener = listener;
                view.setOnClickListener(this);
                // When neither action is enabled, no context menu listener is set, so a long press
                // opens no menu.
                if (Gallery48010.wallpaperEnabled || Gallery48010.shareEnabled) {
                    view.setOnCreateContextMenuListener(this);
                }
                thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Each thumbnail is forced to itemSize by itemSize, which keeps the grid cells
                    // square.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(size, size));
                }
            }

            @Override
            public final void onClick(View view) {
                if (listener != null) {
                    // The position can be RecyclerView.NO_POSITION (-1) while the adapter is
                    // changing; it is passed on unchanged.
                    int adapterPosition = getAdapterPosition();
                    listener.onItemClick(adapterPosition);
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
                // The position becomes each item's id, and the group id (1 for wallpaper, 3 for
                // share) matches the switch in onContextItemSelected.
                int adapterPosition = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (Gallery48010.wallpaperEnabled) {
                    menu.add(1, adapterPosition, 0, R.string.photo_context_menu_wallpaper);
                }
                if (Gallery48010.shareEnabled) {
                    menu.add(3, adapterPosition, 0, R.string.photo_context_menu_share);
                }
            }
        }
    }

    /**
     * Confirms direct wallpaper writes; it reads and clears the outer activity's wallpaperPending
     * flag.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {
        private WallpaperReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            // Any wallpaper-changed broadcast that arrives while the flag is set counts as
            // success, and the flag is cleared so only one toast appears.
            if (Gallery48010.this.wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Gallery48010.this.wallpaperPending = false;
            }
        }
    }
}
