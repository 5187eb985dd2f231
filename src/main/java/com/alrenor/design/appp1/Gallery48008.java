/*
 * Shows a grid of photos bundled as app assets and listed in string array resources, opening a
 * detail screen on tap and offering set-as-wallpaper and share from a long-press context menu.
 * onCreate sizes square thumbnails from the display, picks a grid or list layout manager and
 * attaches a PhotoAdapter that loads each thumbnail through an image cache. The wallpaper action
 * copies the asset into a folder under the public Pictures directory, registers that copy with the
 * media store and offers it to other apps through a chooser; on older releases, or when no app
 * answers and WallpaperHelper has no fallback, it writes the asset straight to WallpaperManager. A
 * write-storage permission request guards the wallpaper action, and pendingItemId carries the
 * chosen position across that request. A receiver registered in onCreate and removed in onDestroy
 * confirms a direct wallpaper write with a toast.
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

/**
 * Photo index activity showing the gallery thumbnails.
 */
public class Gallery48008 extends AndromoActivity implements ItemClickListener {

    /**
     * Read by the view holder when it builds the context menu: it decides whether the share entry
     * is added and, together with wallpaperEnabled, whether a context menu listener is attached at
     * all.
     */
    private static boolean shareEnabled = true;

    /**
     * Computed once when the class loads, so every instance shares it; it gates the wallpaper menu
     * entry and each wallpaper path in setAsWallpaper.
     */
    private static boolean wallpaperEnabled = ! WallpaperSupport.isDisabled();

    /**
     * Static helper shared by all instances; isParentReachable delegates to it.
     */
    private static AndromoActivity.NavigationHelper navigationHelper = new AndromoActivity.NavigationHelper();

    PhotoAdapter adapter;

    protected RecyclerView recyclerView;

    protected RecyclerView.LayoutManager layoutManager;

    /**
     * Set to 2 before a storage permission request; onRequestPermissionsResult only handles that
     * same code.
     */
    int permissionRequestCode;

    /**
     * Adapter position of the photo chosen for wallpaper, kept so it can still be used after the
     * permission dialog returns.
     */
    private int pendingItemId;

    /**
     * -1 means not yet read; onCreate fills it from AppConfig only while it still holds -1.
     */
    int configuredLayoutType = -1;

    private int wallpaperAvailable = -1;

    /**
     * True only between a direct WallpaperManager write and the matching change broadcast, so the
     * success toast appears for this activity's own writes.
     */
    private boolean wallpaperPending = false;

    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangedReceiver();

    /**
     * Side length in pixels of each square thumbnail, derived from the display in onCreate.
     */
    private int thumbnailSize = 0;

    private int columnCount = 0;

    /**
     * 1 gives a grid with spacing between cells; 0 or any other value gives a single-column list.
     */
    private int layoutType = 1;



    private Uri copyPhotoToPictures(int index, boolean wallpaper) {
        String fileUrlString = getPhotoPath(index);
        if (fileUrlString == "") {
            return null;
        }
        Uri fileUrl = Uri.parse(fileUrlString);
        if (fileUrl == null) {
            return null;
        }

        String basePath = fileUrl.getLastPathSegment();
        // The extension keeps its dot, so "rose.png" yields ".png".
        String extension = basePath.substring(basePath.lastIndexOf("."));
        if (wallpaper) {
            if (basePath != null && ! "".equals(basePath)) {
                extension = basePath.substring(basePath.lastIndexOf("."));
                basePath = "wallpaper";
            } else {
                basePath = "wallpaper";
                extension = ".jpg";
            }
        } else {
            if (basePath == null || "".equals(basePath)) {
                basePath = "image";
                extension = ".jpg";
            }
        }

        File destination;
        // From FROYO on the platform reports the public Pictures directory; older builds compose
        // the same location under external storage by hand.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            destination = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Landscape Design");
        } else {
            destination = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Landscape Design");
        }
        // Creates the folder and any missing parents the first time something is saved.
        if (! destination.exists()) {
            destination.mkdirs();
        }
        String fileFolderString = destination.getAbsolutePath();

        if (fileFolderString != null) {
            fileFolderString = buildUniqueFileUrl(fileFolderString, basePath, extension);
        }
        fileUrl = null;
        if (fileFolderString != null) {
            fileUrl = Uri.parse(fileFolderString);
        }
        File fileDestination = null;
        if (fileUrl != null) {
            fileDestination = new File(fileUrl.getPath());
        }
        if (fileDestination != null) {
            try {
                copyAssetToFile(getResources().getAssets().openFd(fileUrlString), fileDestination);
                // Asks the media scanner to index the new file so gallery apps and the media store
                // can see it.
                sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUrl));
            } catch (IOException e) {
                e.printStackTrace();
                fileDestination.delete();
                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            }

        }
        return fileUrl;
    }

    private static String buildUniqueFileUrl(String fileFolder, String baseName, String extension) {
        String candidateName = baseName + extension;
        File candidate = new File(fileFolder, candidateName);
        int suffix = 0;
        while (candidate.exists()) {
            suffix++;
            candidateName = baseName + suffix + extension;
            candidate = new File(fileFolder, candidateName);
        }
        return "file://" + fileFolder + File.separator + candidateName;
    }

    /**
     * Streams the asset into the file in 8 KB chunks and closes both streams in finally. Any
     * IOException is rethrown so the caller can delete the incomplete file.
     */
    private static void copyAssetToFile(AssetFileDescriptor asset, File file) throws IOException {
        InputStream input = null;
        OutputStream output = null;
        try {
            byte[] buffer = new byte[8 * 1024];
            int len;
            input = new BufferedInputStream(asset.createInputStream());
            output = new BufferedOutputStream(new FileOutputStream(file));
            while ((len = input.read(buffer)) != -1) {
                output.write(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (input != null) input.close();
                if (output != null) output.close();
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Maps an adapter position to the full-size asset path by looking it up in
     * Gallery48008_photo_files, so that array must line up entry for entry with the index array
     * the adapter shows. An empty entry gives "", and a position past the array's end throws
     * ArrayIndexOutOfBoundsException.
     */
    private String getPhotoPath(int positionIn) {
        String path;
        String[] files;
        String fileName;
        Resources resources = getResources();
        files = resources.getStringArray(R.array.Gallery48008_photo_files);
        fileName = files[positionIn];
        if (!"".equals(fileName)) {
            path = "Gallery48008" + "/" + "gallery_400921_385992_48008" + "/" + fileName;
        } else {
            path = "";
        }
        return path;
    }

    /**
     * Two routes: below GINGERBREAD, unless WallpaperHelper forces the chooser, the asset is
     * written directly to WallpaperManager; otherwise a saved copy is offered to other apps with
     * ACTION_ATTACH_DATA. The direct write sets wallpaperPending first so the change broadcast
     * produces the success toast, and clears it again if opening or writing the asset fails.
     */
    private void setAsWallpaper(int positionIn) {
        if (wallpaperEnabled) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && ! WallpaperHelper.isChooserForced()) {
                String inputFileName = getPhotoPath(positionIn);
                if (inputFileName != "") {
                    try {
                        wallpaperPending = true;
                        try (InputStream inputStream = getResources().getAssets().open(inputFileName)) {
                            WallpaperManager.getInstance(this).setStream(inputStream);
                        }
                        getActivityTitleForAnalytics();
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
                return;
            }
            if (wallpaperEnabled) {
                String inputFileName = getPhotoPath(positionIn);
                if (inputFileName != "") {
                    // Needs the file on disk, which is why onContextItemSelected asks for
                    // WRITE_EXTERNAL_STORAGE before calling this method.
                    Uri fileUri = copyPhotoToPictures(positionIn, wallpaperEnabled);
                    Uri imageContentUrl = null;
                    // Look the saved copy up in the media store by its path on disk, adding it if missing.
                    File file = new File(fileUri.getPath());
                    String filePath = file.getAbsolutePath();
                    Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {
                            MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ", new String[] {
                            filePath }, null);
                    // A matching row gives a content Uri built from its _ID; with no row, a new
                    // one is inserted for the file if it exists. When neither works,
                    // imageContentUrl stays null and nothing is launched.
                    if (cursor != null && cursor.moveToFirst()) {
                        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                        imageContentUrl = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    } else {
                        if (file.exists()) {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, filePath);
                            imageContentUrl = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                    }
                    if (cursor != null) cursor.close();
                    if (imageContentUrl != null) {
                        // The read and write grant flags let the app chosen in the chooser open
                        // the media store Uri; NEW_TASK lets the chooser start as its own task.
                        Intent attachIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                        attachIntent.setDataAndType(imageContentUrl, "image/*");
                        attachIntent.putExtra("mimeType", "image/*");
                        attachIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        Intent chooseIntent = Intent.createChooser(attachIntent, getString(R.string.set_as_chooser_title));
                        chooseIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivityTitleForAnalytics();
                        try {
                            startActivity(chooseIntent);
                            return;
                        } catch (ActivityNotFoundException e) {
                            if (WallpaperHelper.hasFallback()) {
                                WallpaperHelper.showFallback(this);
                                return;
                            }
                            try {
                                if (inputFileName != "") {
                                    try {
                                        wallpaperPending = true;
                                        try (InputStream inputStream = getResources().getAssets().open(inputFileName)) {
                                            WallpaperManager.getInstance(this).setStream(inputStream);
                                        }
                                        getActivityTitleForAnalytics();
                                    } catch (IOException e1) {
                                        wallpaperPending = false;
                                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException e1) {
                                return;
                            }
                        }
                    }
                }
            }
        }
    }



    /**
     * Listens for ACTION_WALLPAPER_CHANGED. It toasts only while wallpaperPending is set, so
     * changes made through the chooser route or by other apps pass without a message.
     */
    private final class WallpaperChangedReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * Static nested class, so it reads only the outer class's static flags and receives the
     * thumbnail size and click listener through its constructor.
     */
    @SuppressWarnings("ParameterCanBeLocal")
    public static final class PhotoAdapter extends RecyclerView.Adapter {

        public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements
                View.OnClickListener, View.OnCreateContextMenuListener {

            ImageView thumbnail = null;

            private ItemClickListener listener;

            public PhotoViewHolder(View view, int imageSize, ItemClickListener listener) {
                super(view);
                this.listener = listener;
                view.setOnClickListener(this);
                // The long-press menu is attached only when at least one of its two entries can
                // appear.
                if (wallpaperEnabled || shareEnabled) {
                    view.setOnCreateContextMenuListener(this);
                }
                thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // The same value is used for width and height, which keeps every thumbnail
                    // square at the size computed in onCreate.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(imageSize, imageSize));
                }
            }

            @Override
            public final void onClick(View view) {
                if (listener != null) {
                    int position = getAdapterPosition();
                    listener.onItemClick(position);
                }
            }


            @Override
            public final void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
                // The adapter position becomes the menu item id, and the group id names the action
                // (1 wallpaper, 3 share); onContextItemSelected decodes both. A position of -1 is
                // passed to super there.
                int position = getAdapterPosition();
                contextMenu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    contextMenu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    contextMenu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }

        /**
         * Shared cache obtained from ImageCache.getInstance in the constructor.
         */
        private ImageCache imageCache = null;

        /**
         * Thumbnail names come from this index array, while getPhotoPath reads full-size names
         * from a separate array with the same positions.
         */
        int filesArrayId = R.array.Gallery48008_photo_index_files;

        private final LayoutInflater inflater;

        Resources resources;

        String[] fileNames;

        private int thumbnailSize;

        private ItemClickListener listener;

        public PhotoAdapter(Context context, int size, ItemClickListener listener) {
            this.inflater = LayoutInflater.from(context);
            this.imageCache = ImageCache.getInstance(context);
            this.resources = context.getResources();
            this.fileNames = resources.getStringArray(filesArrayId);
            this.thumbnailSize = size;
            this.listener = listener;
        }

        @Override
        public final int getItemCount() {
            return fileNames.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            PhotoViewHolder holder = (PhotoViewHolder)viewHolder;
            if (holder != null && holder.thumbnail != null) {
                // The asset path serves as the cache key and as the view's tag. A non-null result
                // from the cache is shown at once and the tag cleared; on null the view keeps the
                // path as its tag and the image is left to the task passed in.
                String url = "Gallery48008" + "/" + "gallery_400921_385992_48008" + "/" + fileNames[position];
                ImageLoadTask task = new ImageLoadTask(holder.thumbnail, url);
                holder.thumbnail.setTag(url);
                BitmapDrawable drawable = imageCache.loadBitmap(url, task);
                if (drawable != null) {
                    holder.thumbnail.setImageDrawable(drawable);
                    holder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates from the parent's context rather than the stored inflater, and passes on
            // the size fixed when the adapter was built.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            return new PhotoViewHolder(view, thumbnailSize, listener);
        }

    }


    /**
     * Opens the detail activity by class name with the tapped position as "index_position". If
     * that class cannot be loaded the tap is ignored. CLEAR_TOP reuses an instance already on the
     * back stack instead of stacking another.
     */
    @Override
    public void onItemClick(int positionIn) {
        Class<?> otherClass;
        try {
            otherClass = Class.forName("com.alrenor.design.appp1.Gallery48008_Content");
        } catch (ClassNotFoundException e) {
            return;
        }
        Intent detailIntent = new Intent(this, otherClass);
        detailIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        detailIntent.putExtra("index_position", positionIn);
        ActivityLauncher.launch(this, detailIntent);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery48008_activity_title);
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
        // Delegates to the shared navigation helper with the "material" key.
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
     * The item id carries the adapter position and the group id picks the action, matching what
     * the view holder's onCreateContextMenu added. An id of -1 means no position and goes to the
     * base class.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        int position = item.getItemId();
        if (position == -1) {
            return super.onContextItemSelected(item);
        }
        switch (item.getGroupId()) {
            case 1:
                if (wallpaperEnabled) {
                    // The code and the position are stored before asking, because the answer
                    // arrives later in onRequestPermissionsResult.
                    permissionRequestCode = 2;
                    pendingItemId = position;
                    if (android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        // When a rationale is due, a dialog explains the request first, and only
                        // its positive button goes on to ask; cancelling leaves the request
                        // unsent. Either way the menu event counts as handled.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            String message = getString(R.string.file_save_permission_request);
                            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

                                @Override
                                public final void onClick(DialogInterface dialogInterface, int which) {
                                    if (which != DialogInterface.BUTTON_POSITIVE) {
                                        return;
                                    }
                                    ActivityCompat.requestPermissions(Gallery48008.this, new String[] {
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                                    }, permissionRequestCode);
                                }
                            };
                            new android.support.v7.app.AlertDialog.Builder(this)
                                    .setMessage(message)
                                    .setPositiveButton(android.R.string.ok, listener)
                                    .setNegativeButton(android.R.string.cancel, listener)
                                    .create()
                                    .show();
                            return true;
                        } else {
                            ActivityCompat.requestPermissions(this, new String[] {
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                            }, 2);
                            return true;
                        }
                    } else {
                        // With permission already granted the wallpaper is set at once, without a
                        // round trip.
                        setAsWallpaper(pendingItemId);
                    }
                }
                break;
            case 2:
                break;
            case 3:
                if (shareEnabled) {
                    Intent intent = null;
                    if (shareEnabled) {
                        // Shares through a content Uri that joins the provider authority with the
                        // asset path, so the photo is read straight from the assets and nothing is
                        // copied. An empty path sends nothing.
                        intent = new Intent(Intent.ACTION_SEND);
                        intent.setType("image/jpeg");
                        String filePath = getPhotoPath(position);
                        if (filePath != "") {
                            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.alrenor.design.appp1.provider.FileAssetProvider" + "/" + filePath));
                            intent = Intent.createChooser(intent, getString(R.string.share_using));
                        } else {
                            intent = null;
                        }
                    }
                    if (intent != null) {
                        startActivity(intent);
                        break;
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Registered before anything else in onCreate so that no wallpaper change can be missed;
        // onDestroy unregisters it.
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, filter);
        if (configuredLayoutType == -1) {
            configuredLayoutType = AppConfig.getLayoutType(this);
        }

        setToolbarTitle(R.string.Gallery48008_activity_title);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);

        if (recyclerView != null) {

            WindowManager windowManager = (WindowManager)getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();

            // Starts from a third of the shorter side, rounds the column count up so those
            // thumbnails cover the width, then widens the thumbnails to fill it. For 1000x1600:
            // min(333, 533) = 333, 1000 / 333 = 3, but 1000 / 333.0 is about 3.003, so 4 columns
            // and a size of 1000 / 4 = 250. For 1080x1920 it stays at 3 columns of 360.
            thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            columnCount = display.getWidth() / thumbnailSize;
            if (columnCount < (double)display.getWidth() / (double)thumbnailSize) {
                columnCount = columnCount + 1;
            }
            thumbnailSize = display.getWidth() / columnCount;

            recyclerView.setHasFixedSize(true);

            switch (layoutType) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
            }

            recyclerView.setLayoutManager(layoutManager);

            adapter = new PhotoAdapter(this, thumbnailSize, this);

            // Spacing decoration only applies to the grid layout.
            if (layoutType == 1) {
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
            }

            recyclerView.setAdapter(adapter);
        }

        // The ad is requested whether or not the recycler was found; onDelayedAdLoad repeats the
        // same request.
        AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate.
        unregisterReceiver(wallpaperReceiver);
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
        // Only code 2, used by the wallpaper menu entry, is handled here; any other code goes to
        // the base class.
        if (requestCode != 2) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        // A denial, or an empty result from a cancelled request, leaves things as they are; a
        // grant sets the wallpaper for the position saved earlier.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            setAsWallpaper(pendingItemId);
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
        // This layout must contain the recycler and contentAdLayout views that onCreate looks up.
        setContentView(R.layout.photo_index_main);
    }
}
