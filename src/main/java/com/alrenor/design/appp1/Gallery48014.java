/*
 * Shows a fixed set of bundled photo assets as a RecyclerView grid of square thumbnails and lets
 * the user open, share or set each one as wallpaper. Tapping a thumbnail starts a content activity
 * with the tapped index. Long-pressing builds a context menu where the group id picks the action
 * and the item id carries the adapter position. Setting a wallpaper first needs
 * write-external-storage permission, then copies the asset into the public pictures folder,
 * registers it with MediaStore and offers an "attach data" chooser, falling back to
 * WallpaperManager when no app answers. The wallpaperSetPending flag links that direct path to a
 * broadcast receiver that confirms success with a toast.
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

public class Gallery48014 extends AndromoActivity implements ItemClickListener {
    /**
     * Read once when the class loads; this flag and shareEnabled are static so the static nested
     * view holder can decide which context menu entries to add.
     */
    private static boolean wallpaperEnabled = !WallpaperSupport.isDisabled();
    private static boolean shareEnabled = true;
    /**
     * Shared by all instances and used here only by isParentReachable.
     */
    private static AndromoActivity.NavigationHelper navigationHelper = new AndromoActivity.NavigationHelper();
    PhotoAdapter adapter;
    protected RecyclerView recycler;
    protected RecyclerView.LayoutManager layoutManager;
    int configuredLayoutType = -1;
    private int selectedIndex = -1;
    /**
     * Set to true just before WallpaperManager.setStream and cleared by the receiver or on
     * failure, so the success toast only follows a wallpaper set directly from this screen.
     */
    private boolean wallpaperSetPending = false;
    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired, since
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    /**
     * Edge length in pixels of one square thumbnail, computed in onCreate so that whole columns
     * fill the display width.
     */
    private int thumbSize = 0;
    private int columnCount = 0;
    // 0 - linear, 1 - grid
    private int layoutType = 1;
    /**
     * Read by the rationale dialog's callback when it requests permission;
     * onRequestPermissionsResult acts only on code 2.
     */
    int permissionRequestCode;
    /**
     * Position awaiting a wallpaper, kept so it survives the asynchronous permission request.
     */
    private int pendingPosition;

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery48014_activity_title);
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
        // The item id holds the adapter position that onCreateContextMenu stored, so -1
        // (RecyclerView.NO_POSITION) means the holder had no position when the menu opened.
        int position = item.getItemId();
        if (position != -1) {
            // Group 1 is wallpaper and group 3 is share, matching the groups added in
            // onCreateContextMenu; group 2 is accepted but does nothing.
            switch (item.getGroupId()) {
                case 1:
                    if (wallpaperEnabled) {
                        permissionRequestCode = 2;
                        pendingPosition = position;
                        // The copy into external storage made by copyPhotoToPictures needs this
                        // permission, so without it the action waits for
                        // onRequestPermissionsResult to call applyAsWallpaper with
                        // pendingPosition.
                        if (ContextCompat.checkSelfPermission(Gallery48014.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                                PackageManager.PERMISSION_GRANTED) {
                            // After an earlier denial, a dialog explains the request first; only
                            // its OK button goes on to request permission, and Cancel drops the
                            // action.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(Gallery48014.this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                String message = getString(R.string.file_save_permission_request);
                                DialogInterface.OnClickListener clickListener;
                                clickListener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (which != DialogInterface.BUTTON_POSITIVE) {
                                            return;
                                        }
                                        ActivityCompat.requestPermissions(Gallery48014.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                    }
                                };
                                new android.support.v7.app.AlertDialog.Builder(Gallery48014.this).
                                        setMessage(message).
                                        setPositiveButton(android.R.string.ok, clickListener).
                                        setNegativeButton(android.R.string.cancel, clickListener).
                                        create().
                                        show();
                                // The menu item counts as handled now; the wallpaper is applied
                                // later through the permission callback.
                                return true;
                            }
                            ActivityCompat.requestPermissions(Gallery48014.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                            return true;
                        }
                        // Permission is already granted, so the wallpaper is applied at once.
                        applyAsWallpaper(pendingPosition);
                        return true;
                    }
                    // Breaking out reaches the final return true, so a disabled action still
                    // consumes the menu item.
                    break;
                case 2:
                    break;
                case 3:
                    if (shareEnabled) {
                        Intent intent = null;
                        if (shareEnabled) {
                            intent = new Intent(android.content.Intent.ACTION_SEND);
                            intent.setType("image/jpeg");
                            String photoPath = photoPath(position);
                            // photoPath returns "" when the photo_files entry is empty; then no
                            // intent is built and nothing starts.
                            if (photoPath != "") {
                                // The receiving app reads the image through a content URI made by
                                // appending the relative asset path to the provider authority.
                                intent.putExtra(Intent.EXTRA_STREAM,
                                        Uri.parse("content://com.alrenor.design.appp1.provider.FileAssetProvider/" +
                                                photoPath));
                                intent = Intent.createChooser(intent, getString(R.string.share_using));
                            } else {
                                intent = null;
                            }
                        }
                        if (intent != null) {
                            startActivity(intent);
                            return true;
                        }
                    }
                    break;
                default:
                    return super.onContextItemSelected(item);
            }
            return true;
        }
        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Wallpaper change broadcasts drive the success toast for the direct WallpaperManager
        // path.
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, filter);
        // -1 means the layout type has not been read yet.
        if (configuredLayoutType == -1) {
            configuredLayoutType = AppConfig.getLayoutType(this);
        }
        setToolbarTitle(R.string.Gallery48014_activity_title);
        recycler = (RecyclerView) findViewById(R.id.recycler);
        if (recycler != null) {
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();

            // Starts from a third of the shorter side so at least three thumbnails fit across; on
            // a 1080x1920 screen this gives min(360, 640) = 360.
            thumbSize = Math.min(display.getWidth()/3, display.getHeight()/3);
            // Integer division may drop a partial column, e.g. a 1000-pixel width with thumbSize
            // 333 gives 3, while 1000/333.0 is about 3.003.
            columnCount = display.getWidth() / thumbSize;
            // Rounds the column count up so no thumbnail is wider than the first estimate; the
            // 1000-pixel case becomes 4 columns.
            if (columnCount < (double)display.getWidth()/ thumbSize) {
                columnCount++;
            }
            // Recomputes the edge so the columns span the width: 1000/4 = 250, and 1080/3 stays
            // 360. Integer division can leave up to columnCount - 1 pixels unused.
            thumbSize = display.getWidth() / columnCount;

            recycler.setHasFixedSize(true);
            // The layout manager is chosen from layoutType, which starts at 1, not from
            // configuredLayoutType.
            switch (layoutType) {
                case 0: {
                    layoutManager = new LinearLayoutManager(this);
                    break;
                }
                case 1: {
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                }
                default:
                    layoutManager = new LinearLayoutManager(this);
            }
            recycler.setLayoutManager(layoutManager);
            // The activity is passed as the click listener, so thumbnail taps reach onItemClick.
            adapter = new PhotoAdapter(this, thumbSize, Gallery48014.this);
            // Spacing is added only for the grid layout.
            if (layoutType == 1) {
                recycler.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
            }
            recycler.setAdapter(adapter);
        }

        // Loads an ad into contentAdLayout; onDelayedAdLoad repeats the same call.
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
        // Matches the registration made in onCreate.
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
        switch (requestCode) {
            case 2:
                // grantResults is empty when the request is interrupted; only a grant applies the
                // wallpaper for the position saved before the request.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    applyAsWallpaper(pendingPosition);
                }
                break;
            default:
                // Other request codes go to the superclass.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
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
        setContentView(R.layout.photo_index_main);
    }

    /**
     * Binds the names in Gallery48014_photo_index_files to thumbnails, loading each bitmap through
     * the shared ImageCache. Being static, it holds the activity only through the listener it is
     * given.
     */
    public static final class PhotoAdapter extends RecyclerView.Adapter {
        /**
         * Forwards taps to the listener and, on long-press, builds a menu whose item ids are the
         * holder's adapter position.
         */
        public final static class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;
            private ItemClickListener listener;

            public PhotoViewHolder(View itemView, int thumbSize, ItemClickListener listener) {
                super(itemView);
                this.listener = listener;
                itemView.setOnClickListener(this);
                // The context menu is attached only when at least one action is enabled, so a
                // long-press does nothing when both are off.
                if (wallpaperEnabled || shareEnabled) {
                    itemView.setOnCreateContextMenuListener(this);
                }
                thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null) {
                    // Gives every thumbnail a thumbSize by thumbSize frame, so each grid cell is
                    // square.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(thumbSize, thumbSize);
                    thumbnail.setLayoutParams(params);
                }
            }

            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // Reads the position at click time rather than at bind time, so it stays
                    // correct after items move.
                    int pos = getAdapterPosition();
                    listener.onItemClick(pos);
                }
            }

            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                int pos = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    // The position is passed as the item id, which onContextItemSelected reads
                    // back with getItemId; the group id selects the action.
                    menu.add(1, pos, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    menu.add(3, pos, 0, R.string.photo_context_menu_share);
                }
            }
        }

        private final LayoutInflater inflater;
        private ImageCache imageCache = null;
        Resources resources;
        String[] photoFiles;
        /**
         * Thumbnails come from this array, while sharing and wallpaper go through photoPath, which
         * reads photo_files; both are indexed by the same position.
         */
        int photoFilesArrayId = R.array.Gallery48014_photo_index_files;
        private int thumbSize;
        private ItemClickListener listener;

        public PhotoAdapter(Context context, int thumbSize, ItemClickListener listener) {
            inflater = LayoutInflater.from(context);
            imageCache = ImageCache.getInstance(context);
            resources = context.getResources();
            // Loaded once; getItemCount returns its length.
            photoFiles = resources.getStringArray(photoFilesArrayId);
            this.thumbSize = thumbSize;
            this.listener = listener;
        }

        @Override
        public int getItemCount() {
            return photoFiles.length;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            PhotoViewHolder viewHolder = (PhotoViewHolder)holder;
            if (viewHolder != null && viewHolder.thumbnail != null) {
                // The path is relative to the assets root and also serves as the cache key.
                final String pathName = "Gallery48014/gallery_400921_385992_48014/" + photoFiles[position];
                ImageLoadTask asyncTask = new ImageLoadTask(viewHolder.thumbnail, pathName);
                // Tags the view with the path it expects; the tag is cleared below when the cache
                // returns the drawable at once.
                viewHolder.thumbnail.setTag(pathName);
                BitmapDrawable drawable = imageCache.loadBitmap(pathName, asyncTask);
                if (drawable != null) {
                    viewHolder.thumbnail.setImageDrawable(drawable);
                    viewHolder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The parent is passed so the inflated view gets proper layout params, and it is not
            // attached because RecyclerView attaches it itself.
            View view = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.index_grid_entry, parent, false);
            return new PhotoViewHolder(view, thumbSize, listener);
        }
    }

    /**
     * An inner class so it can read and clear wallpaperSetPending. It shows one toast per pending
     * set, so later wallpaper changes made elsewhere show nothing.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (wallpaperSetPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperSetPending = false;
            }
        }
    }

    @Override
    public final void onItemClick(int position) {
        try {
            // The content activity is looked up by name at runtime; if the class is absent, the
            // tap is ignored.
            Class cl = Class.forName("com.alrenor.design.appp1.Gallery48014_Content");
            Intent intent = new Intent(Gallery48014.this, cl);
            // CLEAR_TOP reuses an existing instance on the back stack instead of stacking another.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The receiving activity reads the tapped position under the "index_position" key.
            intent.putExtra("index_position", position);
            ActivityLauncher.launch(Gallery48014.this, intent);
        } catch (ClassNotFoundException e) {
        }
    }

    private Uri copyPhotoToPictures(int position, boolean wallpaper) {
        Uri uri = null;
        File file = null;
        String photoPathName = photoPath(position);
        if (photoPathName != "") {
            uri = Uri.parse(photoPathName);
            if (uri != null) {
                String fileName = uri.getLastPathSegment();
                String extension = fileName.substring(fileName.lastIndexOf("."));
                // In wallpaper mode the copy is renamed but keeps its extension, e.g. "beach.png"
                // becomes "wallpaper.png", and uniqueFileUrl may turn that into "wallpaper1.png".
                // Otherwise the original name is kept.
                if (wallpaper) {
                    if (fileName == null || "".equals(fileName)) {
                        fileName = "wallpaper";
                        extension = ".jpg";
                    } else {
                        extension = fileName.substring(fileName.lastIndexOf("."));
                        fileName = "wallpaper";
                    }
                } else {
                    if (fileName == null || "".equals(fileName)) {
                        fileName = "image";
                        extension = ".jpg";
                    }
                }
                File destDir = null;
                // getExternalStoragePublicDirectory exists only from API 8, so older versions
                // build the same path by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    destDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                            File.separator + "Landscape Design");
                } else {
                    destDir = new File(Environment.getExternalStorageDirectory() + File.separator +
                            "Pictures" + File.separator + "Landscape Design");
                }
                // Creates the subfolder along with any missing parent folders.
                if (!destDir.exists()) {
                    destDir.mkdirs();
                }
                String url = destDir.getAbsolutePath();
                if (url != null) {
                    url = uniqueFileUrl(url, fileName, extension);
                }
                uri = null;
                if (url != null) {
                    uri = Uri.parse(url);
                    if (uri != null) {
                        file = new File(uri.getPath());
                    }
                }
                if (file != null) {
                    try {
                        AssetFileDescriptor assetFileDescriptor = getResources().getAssets().
                                openFd(photoPathName);
                        copyAssetToFile(assetFileDescriptor, file);
                        // The scan lets MediaStore learn about the new file; applyAsWallpaper next
                        // looks it up there by path.
                        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                        sendBroadcast(intent);
                    } catch (IOException e) {
                        e.printStackTrace();
                        // Removes the partly written copy before reporting the failure.
                        file.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
        return uri;
    }

    private static String uniqueFileUrl(String dirUrl, String name, String extension) {
        File dir = new File(dirUrl);
        File file;
        int i = 0;

        String filename = name + extension;
        file = new File(dir, filename);
        while (file.exists()) {
            i++;
            filename = name + Integer.toString(i) + extension;
            file = new File(dir, filename);
        }
        return "file://" + dirUrl + File.separator + filename;
    }

    /**
     * Streams the whole asset into toFile. Any IOException is logged and rethrown, so
     * copyPhotoToPictures can delete the file and show a toast.
     */
    private static void copyAssetToFile(AssetFileDescriptor from, File toFile) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        byte[] buffer;
        try {
            // Buffer 8K
            buffer = new byte[8192];
            // use 8K buffer
            in = new BufferedInputStream(from.createInputStream());
            // use 8K buffer
            out = new BufferedOutputStream(new FileOutputStream(toFile));
            int nread = 0;
            // read returns -1 at the end of the stream; only nread bytes are written, so the last
            // partial chunk is not padded.
            while ((nread = in.read(buffer)) != -1) {
                out.write(buffer, 0, nread);
            }
        } catch (IOException iex) {
            iex.printStackTrace();
            throw iex;
        } finally {
            // Closing out flushes the bytes still held by BufferedOutputStream, so the file is
            // only complete after this; a failure here is rethrown as well.
            try {
                if (in != null) {
                    in.close();
                }
                if (out != null) {
                    out.close();
                }
            } catch (IOException cex) {
                cex.printStackTrace();
                throw cex;
            }
        }
    }

    /**
     * Maps a position to an asset path using photo_files, with "" meaning the entry has no file. A
     * position outside the array throws ArrayIndexOutOfBoundsException.
     */
    private String photoPath(int position) {
        String photoPath = "";
        String[] photoFiles = getResources().getStringArray(R.array.Gallery48014_photo_files);
        if (!"".equals(photoFiles[position])) {
            photoPath = "Gallery48014/gallery_400921_385992_48014/" + photoFiles[position];
        }
        return photoPath;
    }

    /**
     * Sets the photo at position as wallpaper, either by handing a MediaStore copy to another app
     * or by streaming the asset to WallpaperManager.
     */
    private void applyAsWallpaper(final int position) {
        if (wallpaperEnabled) {
            // From API 9, or when the helper forces a chooser, the image goes to another app
            // through ACTION_ATTACH_DATA; older versions stream it directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.isChooserForced()) {
                if (wallpaperEnabled) {
                    String fileName = photoPath(position);
                    if (fileName != "") {
                        // Other apps need a content URI for a real file, so the asset is first
                        // copied out to external storage.
                        Uri uri = copyPhotoToPictures(position, wallpaperEnabled);
                        File file = new File(uri.getPath());
                        String filePath = file.getAbsolutePath();
                        String[] projection = new String[] { MediaStore.Images.Media._ID };

                        // Looks up an existing MediaStore row by absolute path. The scan broadcast
                        // is asynchronous, so the row may not exist yet.
                        Cursor imageFileCursor = getContentResolver().query(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                projection,
                                MediaStore.Images.Media.DATA + "=? ",
                                new String[] {
                                        filePath
                                }, null);

                        Uri imageContentUri = null;

                        if (imageFileCursor != null && imageFileCursor.moveToFirst()) {
                            int id = imageFileCursor.getInt(imageFileCursor
                                    .getColumnIndex(MediaStore.MediaColumns._ID));
                            imageContentUri = Uri.withAppendedPath(
                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                    String.valueOf(id));
                        } else {
                            // Inserts a row holding only the file path so a content URI exists; if
                            // the copy is missing, the method gives up.
                            if (file.exists()) {
                                ContentValues values = new ContentValues();
                                values.put(MediaStore.MediaColumns.DATA, filePath);
                                imageContentUri = getContentResolver().insert(
                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                            } else {
                                if (imageFileCursor != null) {
                                    imageFileCursor.close();
                                }
                                return;
                            }
                        }
                        if (imageFileCursor != null) {
                            imageFileCursor.close();
                        }

                        if (imageContentUri != null) {
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(imageContentUri, "image/*");
                            intent.putExtra("mimeType", "image/*");

                            // These grants let the chosen app open the content URI.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                                    Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                            Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            getActivityTitleForAnalytics();
                            try {
                                startActivity(chooser);
                            } catch (ActivityNotFoundException ex) {
                                if (WallpaperHelper.hasFallback()) {
                                    WallpaperHelper.showFallback(Gallery48014.this);
                                } else {
                                    try {
                                        if (fileName != "") {
                                            // The flag is set before setStream so the
                                            // WALLPAPER_CHANGED broadcast that follows finds it
                                            // true.
                                            wallpaperSetPending = true;
                                            try (InputStream stream = getResources().getAssets().open(fileName)) {
                                                WallpaperManager manager = WallpaperManager.getInstance(this);
                                                manager.setStream(stream);
                                            }
                                            getActivityTitleForAnalytics();
                                        }
                                    } catch (IOException ex2) {
                                        // Cleared so a later, unrelated wallpaper change does not
                                        // show the success toast.
                                        wallpaperSetPending = false;
                                        Toast.makeText(Gallery48014.this,
                                                R.string.failed_to_set_wallpaper,
                                                Toast.LENGTH_LONG).show();
                                    } catch (java.lang.NullPointerException e) {
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                // On this route nothing is copied; the asset stream goes straight to
                // WallpaperManager, with the same pending-flag handling as the fallback above.
                String fileName = photoPath(position);
                if (fileName != "") {
                    try {
                        wallpaperSetPending = true;
                        try (InputStream stream = getResources().getAssets().open(fileName)) {
                            WallpaperManager manager = WallpaperManager.getInstance(this);
                            manager.setStream(stream);
                        }
                        getActivityTitleForAnalytics();
                    } catch (IOException ex) {
                        wallpaperSetPending = false;
                        Toast.makeText(Gallery48014.this,
                                R.string.failed_to_set_wallpaper,
                                Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }
}
