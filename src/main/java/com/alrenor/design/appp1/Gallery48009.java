/*
 * Shows a scrollable grid of photo thumbnails read from the app's assets, and turns taps and
 * long-presses into actions. A tap opens a detail screen for that position. A long-press menu can
 * share the photo or set it as wallpaper. The wallpaper route checks the storage permission first
 * and remembers the chosen position across the permission request. It then copies the asset into a
 * public Pictures folder, finds or creates a MediaStore row for it, and offers it to other apps
 * through a chooser. If no app accepts it, the image goes straight to WallpaperManager, and a
 * receiver registered in onCreate and removed in onDestroy reports success.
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
import android.support.v7.app.AlertDialog;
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
 * The class acts as the ItemClickListener handed to each thumbnail holder, so a tap on a holder
 * comes back here as onItemClick.
 */
public class Gallery48009 extends AndromoActivity implements ItemClickListener {

    /**
     * Created in onCreate only when the layout has a RecyclerView with id recycler.
     */
    ThumbnailAdapter                 adapter;
    /**
     * -1 means the configured layout type has not been read yet; onCreate fills it from AppConfig
     * once.
     */
    int                              configuredLayoutType       = -1;
    /**
     * 1 picks a grid with spacing decoration; 0 and any other value give a plain vertical list.
     */
    private int                      layoutType         = 1;
    protected RecyclerView.LayoutManager layoutManager;
    protected RecyclerView           recyclerView;
    private static AndromoActivity.NavigationHelper navigationHelper = new AndromoActivity.NavigationHelper();
    /**
     * Static, so ThumbnailHolder can read this and wallpaperEnabled to decide whether to attach a
     * context menu at all.
     */
    private static boolean           shareEnabled       = true;
    private static boolean           wallpaperEnabled   = ! WallpaperSupport.isDisabled();
    private int                      columnCount        = 0;
    private int                      thumbnailSize      = 0;
    /**
     * Saved before a permission request so that onRequestPermissionsResult can set the same photo
     * once access is granted.
     */
    private int                      selectedPosition;
    private int                      savedIndex = -1;
    /**
     * Read by the rationale dialog's OK handler; it is set to 2, the case handled in
     * onRequestPermissionsResult.
     */
    int                              permissionRequestCode;
    /**
     * True only between starting a direct WallpaperManager.setStream and the next
     * wallpaper-changed broadcast or an IO failure, so the success toast follows only changes this
     * screen asked for.
     */
    private boolean                  waitingForWallpaper = false;
    private final BroadcastReceiver  wallpaperReceiver   = new WallpaperReceiver();


    private Uri exportPhoto(int which, boolean forWallpaper) {
        String pathString = this.getPhotoPath(which);
        if (pathString !=  "") {
            Uri sourceUri = Uri.parse(pathString);
            if (sourceUri != null) {
                File targetFile = null;
                Uri targetUri = null;
                String parentDir = "";
                String photoFileName = sourceUri.getLastPathSegment();
                // The extension keeps its dot: "rose.png" gives ".png".
                String photoFileExtension = photoFileName.substring(photoFileName.lastIndexOf("."));
                // Wallpaper copies keep the extension but take the base name "wallpaper", so
                // "rose.png" becomes wallpaper.png, or wallpaper1.png if that already exists.
                if (forWallpaper) {
                    if (photoFileName == null || "".equals(photoFileName)) {
                        photoFileName = "wallpaper";
                        photoFileExtension = ".jpg";
                    }
                    else {
                        photoFileExtension = photoFileName.substring(photoFileName.lastIndexOf("."));
                        photoFileName = "wallpaper";
                    }
                }
                else {
                    if (photoFileName == null || "".equals(photoFileName)) {
                        photoFileName = "image";
                        photoFileExtension = ".jpg";
                    }
                }
                File destinationDir;
                // From API 8 the public Pictures directory comes from the platform; older builds
                // assemble the same kind of path from the storage root by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    destinationDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), java.io.File.separator + "Landscape Design");
                }
                else {
                    destinationDir = new File(Environment.getExternalStorageDirectory() + java.io.File.separator + "Pictures" + java.io.File.separator +  "Landscape Design");
                }
                // mkdirs also creates any missing parent folders.
                if (! destinationDir.exists()) {
                    destinationDir.mkdirs();
                }
                parentDir = destinationDir.getAbsolutePath();

                if (parentDir != null) {
                    // Gives a name that does not yet exist, so earlier exports are never
                    // overwritten.
                    String fileUri = uniqueFileUri(parentDir, photoFileName, photoFileExtension);
                    if (fileUri != null) {
                        targetUri = Uri.parse(fileUri);
                    }
                    if (targetUri != null) {
                        targetFile = new File(targetUri.getPath());
                    }
                    if (targetFile != null) {
                        try {
                            // AssetManager.openFd only works for assets stored uncompressed;
                            // otherwise it throws IOException, which lands in the catch below.
                            AssetFileDescriptor afd = getResources().getAssets().openFd(pathString);
                            copyAsset(afd, targetFile);
                            // Without this broadcast the new file may not appear in MediaStore or
                            // in gallery apps.
                            Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                            intent.setData(targetUri);
                            sendBroadcast(intent);
                            return targetUri;
                        } catch (IOException e) {
                            e.printStackTrace();
                            targetFile.delete();
                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                        }
                    }
                }
                return targetUri;
            }
        }
        return null;
    }


    private static String uniqueFileUri(String directory, String filename, String extension) {
        String outputName = filename + extension;
        File path = new File(directory, outputName);
        for (int i = 0; path.exists(); i++) {
            outputName = filename + (i + 1) + extension;
            path = new File(directory, outputName);
        }
        return "file://" + directory + java.io.File.separator + outputName;
    }


    /**
     * Streams the asset into outFile in 8 KB chunks. Any IOException is printed and rethrown, so
     * exportPhoto can delete the partial file.
     */
    private static void copyAsset(AssetFileDescriptor afd, File outFile) throws IOException {
        // Create new file to copy into.
        InputStream in = null;
        OutputStream out = null;
        try {
            byte[] buf = new byte[8192];
            in = new BufferedInputStream(afd.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(outFile));

            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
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
    } // copyAsset()


    @Override
    protected String getActivityTitleForAnalytics() {
        // This title is also fetched, with the result unused, after each wallpaper hand-off in
        // setAsWallpaper.
        return getString(R.string.Gallery48009_activity_title);
    } // getActivityTitleForAnalytics()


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
        // Parent activity class names come from a string-array resource rather than from code.
        return getResources().getStringArray(R.array.activity_000_classes);
    }


    /**
     * Maps an index to an asset path inside the gallery's asset folder, using the photo_files
     * array. The adapter and the context-menu positions use photo_index_files instead, so both
     * arrays must list the same photos in the same order. An empty entry returns "", which every
     * caller treats as "no photo".
     */
    private String getPhotoPath(int which) {
        String[] files = this.getResources().getStringArray(R.array.Gallery48009_photo_files);
        if (!"".equals(files[which])) {
            return "Gallery48009/gallery_400921_385992_48009" + "/" + files[which];
        }
        return "";
    }


    @Override
    protected boolean isDetailActivity() {
        return false;
    }


    @Override
    protected boolean isParentReachable() {
        // Up navigation is offered only when the shared helper finds the "material" target
        // reachable.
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
        int position = item.getItemId();
        if (position == -1) return super.onContextItemSelected(item);
        switch (item.getGroupId()) {
            case 1: // wallpaper
                if (wallpaperEnabled) {
                    String message;
                    // Both fields are set before any dialog is shown, because the dialog callback
                    // and the permission result both read them later.
                    permissionRequestCode = 2;
                    selectedPosition = position;
                    // Without the write permission the method always returns true at once. It
                    // either shows a rationale dialog whose OK button requests the permission, or
                    // requests it directly; the wallpaper is then set from
                    // onRequestPermissionsResult. Only when the permission is already granted is
                    // setAsWallpaper called right here.
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            message = getString(R.string.file_save_permission_request);
                            DialogInterface.OnClickListener dialogListener = new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int clickEvent) {
                                    switch (clickEvent) {
                                        case DialogInterface.BUTTON_POSITIVE:
                                            ActivityCompat.requestPermissions(Gallery48009.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                            break;
                                        case DialogInterface.BUTTON_NEGATIVE:
                                            // Cancel closes the dialog without a request, so
                                            // nothing further happens for this selection.
                                            return;
                                    }
                                }
                            };
                            AlertDialog.Builder builder = new AlertDialog.Builder(Gallery48009.this);
                            AlertDialog dialog = builder.setMessage(message).setPositiveButton(android.R.string.ok, dialogListener).setNegativeButton(android.R.string.cancel, dialogListener).create();
                            dialog.show();
                        }
                        else {
                            // The literal 2 matches permissionRequestCode and the case in
                            // onRequestPermissionsResult.
                            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
                        }
                        return true;
                    }
                    setAsWallpaper(selectedPosition);
                }
                return true;
            case 2:
                return true;
            case 3: // share
                if (shareEnabled) {
                    Intent shareIntent = null;

                    if (shareEnabled) {
                        shareIntent = new Intent(Intent.ACTION_SEND);
                        // The MIME type is always image/jpeg, whatever the asset's real extension.
                        shareIntent.setType("image/jpeg");
                        String sharePhotoPath = this.getPhotoPath(position);
                        if (sharePhotoPath != "") {
                            // The stream Uri points at the app's asset-serving content provider,
                            // with the asset path as its path, so no copy to storage is needed for
                            // sharing.
                            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.alrenor.design.appp1.provider.FileAssetProvider/" + sharePhotoPath));
                            shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                        }
                        else {
                            shareIntent = null;
                        }
                    }
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                return true;
            default:
                return super.onContextItemSelected(item);
        }
    } // onContextItemSelected()


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        IntentFilter wallpaperFilter = new IntentFilter();
        wallpaperFilter.addAction(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, wallpaperFilter);

        if (this.configuredLayoutType == -1) {
            this.configuredLayoutType = AppConfig.getLayoutType(this);
        }

        this.setToolbarTitle(R.string.Gallery48009_activity_title);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        if (recyclerView != null) {
            WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = wm.getDefaultDisplay();

            // Starts from a third of the shorter screen side, rounds the column count up so the
            // columns fill the width, then shrinks the thumbnails to fit. Example at 1920x1080:
            // min(640, 360)=360; 1920/360=5 in integer math, but 5.33 as a double, so 6 columns;
            // the size becomes 1920/6=320. At 1080x1920: 360, exactly 3 columns, size 360.
            this.thumbnailSize = Math.min((display.getWidth() / 3), (display.getHeight() / 3));
            this.columnCount = display.getWidth() / this.thumbnailSize;
            if (this.columnCount < ((double)display.getWidth() / this.thumbnailSize)) {
                this.columnCount++;
            }
            this.thumbnailSize = display.getWidth() / this.columnCount;

            // Tells RecyclerView that changes to the items never resize the RecyclerView itself.
            recyclerView.setHasFixedSize(true);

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
            recyclerView.setLayoutManager(this.layoutManager);
            adapter = new ThumbnailAdapter(this, this.thumbnailSize, this);
            switch (this.layoutType) {
                case 1:
                    // Spacing is added only in grid mode; the list layout gets no decoration.
                    recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
                    break;
            }
            recyclerView.setAdapter(adapter);
        }
        // Runs even when the RecyclerView is missing, so the ad container is filled either way.
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public void onDelayedAdLoad() {
        super.onDelayedAdLoad();
        // Loads the ad again into the same container when the base class signals a delayed load.
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate; skipping it would leak the receiver.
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
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(selectedPosition);
                }
                break;
            default:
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
    public final void onItemClick(int position) {
        Class photoDetailActivity;
        try {
            photoDetailActivity = Class.forName("com.alrenor.design.appp1.Gallery48009_Content");
        } catch (ClassNotFoundException e) {
            return;
        }
        Intent intent = new Intent(this, photoDetailActivity);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("index_position", position);
        ActivityLauncher.launch(Gallery48009.this, intent);
    }


    @Override
    protected void setContentView() {
        // This layout must contain the recycler and contentAdLayout ids that onCreate looks up.
        setContentView(R.layout.photo_index_main);
    }


    /**
     * Two routes. On API 9+, or when the helper forces a chooser, the photo is exported, turned
     * into a MediaStore content Uri and offered through an ATTACH_DATA chooser; if no app can take
     * it, a fallback screen is shown or the asset goes straight to WallpaperManager. On older API
     * levels the asset is written to WallpaperManager directly.
     */
    private void setAsWallpaper(int which) {
        String path;
        if (wallpaperEnabled) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.isChooserForced()) { // hand the image to another app through a chooser
                if (wallpaperEnabled) {
                    Uri targetUri = null;
                    String imagePath = this.getPhotoPath(which);
                    if (imagePath != "") {
                        targetUri = exportPhoto(which, wallpaperEnabled);
                        File targetFile = new File(targetUri.getPath());
                        String targetPath = targetFile.getAbsolutePath();
                        // Looks for an existing MediaStore row whose DATA column equals the
                        // exported file's absolute path; the scan started in exportPhoto may not
                        // have finished yet.
                        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {MediaStore.Images.ImageColumns._ID},
                                MediaStore.Images.ImageColumns.DATA + "=? ",  new String[] {targetPath}, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                            targetUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                        }
                        else if (targetFile.exists()) {
                            // If the scan has not added a row yet but the file exists, a row is
                            // inserted by hand so that a content Uri can be handed to other apps.
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, targetPath);
                            targetUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                        else {
                            // A null Uri skips the chooser, so nothing visible happens.
                            targetUri = null;
                        }
                        if (cursor != null) {
                            cursor.close();
                        }

                        if (targetUri != null) {
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(targetUri, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            // The grant flags let the chosen app open the MediaStore Uri.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                            // NEW_TASK is added because the chooser is started from this activity
                            // as a separate task.
                            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            this.getActivityTitleForAnalytics();

                            try {
                                startActivity(chooser);
                                return;
                            }
                            catch (ActivityNotFoundException anfe) {
                                if (WallpaperHelper.hasFallback()) {
                                    WallpaperHelper.showFallback(this);
                                    return;
                                }
                                else {
                                    try {
                                        path = this.getPhotoPath(which);
                                        if (path != "") {
                                            try {
                                                // Set before setStream so the
                                                // ACTION_WALLPAPER_CHANGED broadcast that follows
                                                // shows the success toast.
                                                waitingForWallpaper = true;
                                                // try-with-resources closes the asset stream even
                                                // when setStream throws.
                                                try (InputStream srcStream = this.getResources().getAssets().open(path)) {
                                                    WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                                                    wallpaperManager.setStream(srcStream);
                                                }

                                                this.getActivityTitleForAnalytics();
                                            }
                                            catch (IOException ioe) {
                                                waitingForWallpaper = false;
                                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    }
                                    catch (NullPointerException npe) {
                                        return;
                                    }
                                }
                            }
                        }
                    }
                }
            }
            else {
                // Direct route for older API levels: the same set-and-wait pattern, with no export
                // and no chooser.
                path = this.getPhotoPath(which);
                if (path != "") {
                    try {
                        waitingForWallpaper = true;
                        try (InputStream srcStream = this.getResources().getAssets().open(path)) {
                            WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                            wallpaperManager.setStream(srcStream);
                        }

                        this.getActivityTitleForAnalytics();
                    }
                    catch (IOException ioe) {
                        waitingForWallpaper = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
    }


    /**
     * Receives every wallpaper change while registered. The flag check limits the toast to changes
     * this activity started, and clearing it keeps it to one toast per request.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (waitingForWallpaper) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                waitingForWallpaper = false;
            }

        }
    }


    /**
     * Supplies one square thumbnail per entry of the photo_index_files array. Bitmaps come through
     * the shared ImageCache, and each holder reports taps and builds the long-press menu.
     */
    public final static class ThumbnailAdapter extends RecyclerView.Adapter {

        private ImageCache imageCache = null;

        private ItemClickListener listener;
        private final LayoutInflater inflater;
        Resources resources;
        /**
         * Positions in this array become the menu item ids, the detail screen's index and the
         * index given to getPhotoPath.
         */
        int fileArrayId = R.array.Gallery48009_photo_index_files;
        String[] photoFiles;
        private int thumbSize;

        /**
         * Registered as both the click and the context-menu listener of its item view, and
         * forwards both to the activity using its adapter position.
         */
        public static final class ThumbnailHolder extends RecyclerView.ViewHolder implements  View.OnClickListener, View.OnCreateContextMenuListener {
            private ItemClickListener clickListener;
            ImageView thumbnail = null;


            public ThumbnailHolder(View itemView, int thumbnailSize, ItemClickListener listener) {
                super(itemView);
                clickListener = listener;

                itemView.setOnClickListener(this);

                // With both actions disabled there is no context menu, so a long-press does
                // nothing.
                if (wallpaperEnabled || shareEnabled) {
                    itemView.setOnCreateContextMenuListener(this);
                }
                this.thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
                if (this.thumbnail != null) {
                    // Forces the ImageView to a thumbnailSize square, which matches the column
                    // width computed in onCreate.
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize);
                    this.thumbnail.setLayoutParams(layoutParams);
                }
            }

            @Override
            public final void onClick(View view) {
                if (clickListener != null) {
                    // getAdapterPosition can be NO_POSITION (-1) while a layout is pending; the
                    // value is forwarded unchanged.
                    int position = this.getAdapterPosition();
                    clickListener.onItemClick(position);
                }
            }


            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                // The position becomes the item id, and groups 1 and 3 match the wallpaper and
                // share cases in onContextItemSelected.
                int myPosition = this.getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled) {
                    menu.add(1, myPosition, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled) {
                    menu.add(3, myPosition, 0, R.string.photo_context_menu_share);
                }
            } // onCreateContextMenu()
        } // ThumbnailHolder


        public ThumbnailAdapter(Context context, int thumbSize, ItemClickListener handler) {
            inflater = LayoutInflater.from(context);
                imageCache = ImageCache.getInstance(context);
                resources = context.getResources();
                // The file names are read once here, so getItemCount and onBindViewHolder see the
                // same array.
                photoFiles = this.resources.getStringArray(fileArrayId);
            this.thumbSize = thumbSize;
            this.listener = handler;
        } // constructor


        @Override
        public final int getItemCount() {
            return photoFiles.length;
        }


        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // onCreateViewHolder only ever creates ThumbnailHolder, so this cast holds for every
            // holder.
            ThumbnailHolder thumbnailHolder = (ThumbnailHolder) holder;
            if (thumbnailHolder != null && thumbnailHolder.thumbnail != null) {
                String photoPath = "Gallery48009/gallery_400921_385992_48009" + "/" + photoFiles[position];
                ImageLoadTask task = new ImageLoadTask(thumbnailHolder.thumbnail, photoPath);
                // The tag records which path this recycled view now expects. When the cache
                // returns a drawable at once, it is shown and the tag cleared; on null, display is
                // left to the task that was passed in.
                thumbnailHolder.thumbnail.setTag(photoPath);
                BitmapDrawable cachedImage = imageCache.loadBitmap(photoPath, task);
                if (cachedImage != null) {
                    thumbnailHolder.thumbnail.setImageDrawable(cachedImage);
                    thumbnailHolder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The view is inflated without attaching it to the parent, because RecyclerView adds
            // item views itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            return new ThumbnailHolder(view, thumbSize, listener);
        } // onCreateViewHolder()
    }

}
