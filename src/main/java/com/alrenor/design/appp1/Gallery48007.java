/*
 * Shows the photos bundled in the app's assets as a scrolling thumbnail grid, opens a detail
 * screen on tap, and offers a long-press menu to set a photo as wallpaper or share it. onCreate
 * sizes the thumbnails from the display and attaches the nested ThumbnailAdapter, whose view
 * holders send taps back through ItemClickListener and build the context menu. A menu choice
 * reaches onContextItemSelected with the list position as the item id and the action as the group
 * id. Setting a wallpaper first secures storage write permission, resuming through
 * onRequestPermissionsResult, then either streams the asset to WallpaperManager or copies it to
 * public Pictures, registers it with MediaStore and offers an attach-data chooser.
 */
package com.alrenor.design.appp1;

import android.Manifest;
import android.app.Dialog;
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

public class Gallery48007 extends AndromoActivity implements ItemClickListener
{
    /**
     * -1 means not yet read; onCreate fills it from AppConfig only while it still holds -1.
     */
    int configuredLayoutType = -1;
    /*
     * Implementation of AndromoActivity methods
     */

    @Override
    protected void setContentView()
    {
        // onCreate looks up the recycler and contentAdLayout views inside this layout, so both ids
        // belong to it.
        setContentView(R.layout.photo_index_main);
    }

    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "Photo Index";
    }

    @Override
    protected boolean isDetailActivity()
    {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    @Override
    protected String getActivityTitleForAnalytics()
    {
        return getString(R.string.Gallery48007_activity_title);
    }

    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    /**
     * Static, so one helper is shared by every instance of this screen; isParentReachable asks it
     * with the "material" key.
     */
    private static AndromoActivity.NavigationHelper navigationHelper = new AndromoActivity.NavigationHelper();

    @Override
    protected boolean isParentReachable()
    {
        return navigationHelper.isReachable(this, "material");
    }

    // Implementation of AndromoActivity methods


    private static boolean shareEnabled = true;
    /**
     * Evaluated once when the class loads and read by the static nested view holder to decide
     * whether long-press gets a context menu.
     */
    private static boolean wallpaperEnabled = !WallpaperSupport.isDisabled();
    private int savedIndex = -1;
    /**
     * Set true just before a direct WallpaperManager write and cleared on IOException or by the
     * receiver, so the success toast appears only for a change broadcast that arrives while such a
     * write is pending.
     */
    private boolean wallpaperChangePending = false;

    /*
     * AppCompatActivity methods
     */

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Registered at the start of onCreate and unregistered in onDestroy, so the receiver lives
        // exactly as long as the activity.
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, filter);

        // Only the first read of the configured layout type goes to AppConfig; a value already set
        // is kept.
        if (configuredLayoutType == -1)
        {
            configuredLayoutType = AppConfig.getLayoutType(this);
        }

        setToolbarTitle(R.string.Gallery48007_activity_title);


        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        if (recyclerView != null)
        {
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

            // INITIALIZE THUMB
            itemSize = Math.min(display.getWidth()/3, display.getHeight()/3);
            // itemSize starts as a third of the shorter side; columns are rounded up so the row
            // spans the whole width, then the cell is shrunk to fit. For 1080x1920: itemSize 360,
            // spanCount 3, 3 < 3.0 fails, itemSize stays 360. For 1000x1800: itemSize 333,
            // spanCount 3, 3 < 3.003 holds so spanCount becomes 4, itemSize becomes 250. Integer
            // division can leave up to spanCount-1 unused pixels.
            spanCount = display.getWidth() / itemSize;
            if (spanCount < (double) display.getWidth() / itemSize)
            {
                spanCount++;
            }
            itemSize = display.getWidth() / spanCount;
            // END INITIALIZE THUMB

            recyclerView.setHasFixedSize(true);

            // According to layout type adjust layout manager
            switch (layoutMode)
            {
                // With layoutMode at its GRID_LAYOUT initial value, the grid branch gives
                // spanCount columns matching the itemSize computed above.
                case LINEAR_LAYOUT:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case GRID_LAYOUT:
                    layoutManager = new GridLayoutManager(this, spanCount);
                    break;
                default: // default to linear
                    layoutManager = new LinearLayoutManager(this);
            }
            recyclerView.setLayoutManager(layoutManager);
            // The activity itself is passed as the click listener, so a tap on any thumbnail ends
            // in onItemClick.
            adapter = new ThumbnailAdapter(this, itemSize, this);
            if (layoutMode == GRID_LAYOUT)
            {
                // Spacing is added only in grid mode; the linear layout gets no decoration.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0f));
            }
            recyclerView.setAdapter(adapter);
        }

        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        // onDelayedAdLoad repeats this same load into the same container.
        AdLoader.loadAd(this, mainLayout);
    }

    /*
     * AndromoActivity methods
     */

    @Override
    public void onDelayedAdLoad()
    {
        super.onDelayedAdLoad();
        LinearLayout mainLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, mainLayout);

    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Pairs with the registration in onCreate; the receiver must not outlive the activity
        // whose flag it reads.
        unregisterReceiver(wallpaperReceiver);
    }

    /*
     * Implementation of AppCompatActivity methods
     */
    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Handle item selection
        return super.onOptionsItemSelected(item);
    }

    /*
     * Layout management
     */

    private static final int LINEAR_LAYOUT = 0;
    /**
     * Layout modes compared against layoutMode when choosing the layout manager in onCreate.
     */
    private static final int GRID_LAYOUT = 1;
    private int layoutMode = GRID_LAYOUT;

    ThumbnailAdapter adapter;
    protected RecyclerView recyclerView;
    /** Determine width size of grid item */
    private int itemSize = 0;
    protected RecyclerView.LayoutManager layoutManager;
    /** Determine how many items in grid */
    private int spanCount = 0;

    /*
     * Adapter response
     */

    @Override
    public final void onItemClick(int position)
    {
        // The detail activity is resolved by name at run time, so if the class cannot be found the
        // tap is silently ignored.
        try {
            Class contentActivity = Class.forName("com.alrenor.design.appp1.Gallery48007_Content");
            Intent intent = new Intent(this, contentActivity);
            // CLEAR_TOP closes activities above an existing instance of the detail screen instead
            // of stacking another one.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // The detail screen receives the tapped adapter position under "index_position".
            intent.putExtra("index_position", position);
            ActivityLauncher.launch(this, intent);
        } catch (ClassNotFoundException e) {
            // do nothing
        }
    }

    /*
     * Adapter implementation
     */

    public static final class ThumbnailAdapter extends RecyclerView.Adapter
    {
        private final LayoutInflater inflater;
        private ImageCache imageCache = null;
        /**
         * Thumbnail list; its positions must line up with R.array.Gallery48007_photo_files, which
         * getPhotoPath indexes with the same position for wallpaper and share.
         */
        int photoFilesArrayId = R.array.Gallery48007_photo_index_files;
        private int itemWidth;
        Resources resources;
        private ItemClickListener clickListener;
        /**
         * Read once in the constructor; getItemCount is its length, so the list never changes
         * while the adapter lives.
         */
        String[] photoFiles;

        // View Holder implementation
        public static final class ThumbnailViewHolder extends RecyclerView.ViewHolder
                implements
                View.OnClickListener,
                View.OnCreateContextMenuListener
        {

            ImageView thumbnail = null;
            private ItemClickListener listener;

            /**
             * Every thumbnail is forced to a square itemWidth on each side, and the context menu
             * listener is attached only when at least one menu action is enabled.
             */
            public ThumbnailViewHolder(View itemView, int itemWidth, ItemClickListener listener)
            {
                super(itemView);
                this.listener = listener;
                itemView.setOnClickListener(this);
                if (wallpaperEnabled || shareEnabled)
                {
                    itemView.setOnCreateContextMenuListener(this);
                }
                thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null)
                {
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(itemWidth, itemWidth));
                }
            }

            @Override
            public void onClick(View v)
            {
                if (listener != null)
                {
                    // The position is read at click time, so it reflects the holder's current
                    // adapter position rather than the one at bind time.
                    int position = getAdapterPosition();
                    listener.onItemClick(position);
                }
            }

            @Override
            public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
            {
                // The adapter position is stored as the item id and the action as the group id (1
                // wallpaper, 3 share); onContextItemSelected decodes both.
                int position = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (wallpaperEnabled)
                {
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }
                if (shareEnabled)
                {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }
        // End View Holer implemantation


        public ThumbnailAdapter(Context context, int itemWidth, ItemClickListener clickListener)
        {
            inflater = LayoutInflater.from(context);
            // Thumbnails are loaded through the shared ImageCache instance for this context.
            imageCache = ImageCache.getInstance(context);
            resources = context.getResources();
            // photoFilesArrayId is already set by its field initializer when this runs, since
            // field initializers execute before the constructor body.
            photoFiles = resources.getStringArray(photoFilesArrayId);
            this.itemWidth = itemWidth;
            this.clickListener = clickListener;
        }

        @Override
        public int getItemCount()
        {
            return photoFiles.length;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position)
        {

            ThumbnailViewHolder thumbnailViewHolder = (ThumbnailViewHolder) holder;
            if (thumbnailViewHolder != null && thumbnailViewHolder.thumbnail != null)
            {
                // Asset-relative path built from the same folder that getPhotoPath uses for the
                // full photos.
                String filename = "Gallery48007/gallery_400921_385992_48007/" + photoFiles[position];
                ImageLoadTask task = new ImageLoadTask(thumbnailViewHolder.thumbnail, filename);
                // The tag marks which file this view is waiting for; it is cleared below when the
                // cache hands back a drawable at once.
                thumbnailViewHolder.thumbnail.setTag(filename);
                BitmapDrawable drawable = imageCache.loadBitmap(filename, task);
                // Only a drawable returned right away is applied here; the task created above was
                // passed to the cache for the other case.
                if (drawable != null)
                {
                    thumbnailViewHolder.thumbnail.setImageDrawable(drawable);
                    thumbnailViewHolder.thumbnail.setTag(null);
                }
            }
        }

        /**
         * The view type is ignored since every row is a thumbnail; inflating with the parent but
         * without attaching gives correct layout params and leaves attaching to RecyclerView.
         */
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type)
        {
            View layoutView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);
            return new ThumbnailViewHolder(layoutView, itemWidth, clickListener);
        }
    }

    /**
     * Saved before a permission request so onRequestPermissionsResult can resume with the same
     * photo.
     */
    private int selectedPosition;

    /*
     * Wallpaper change support
     */

    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();

    /**
     * An inner class so it can read and clear the activity's wallpaperChangePending flag.
     */
    private final class WallpaperChangeReceiver extends BroadcastReceiver
    {
        private WallpaperChangeReceiver(){}

        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Report a successful wallpaper change
            if (wallpaperChangePending)
            {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperChangePending = false;
            }
        }
    }

    /**
     * Below Gingerbread, unless WallpaperHelper forces the chooser, the asset is streamed straight
     * to WallpaperManager. Otherwise the photo is copied to shared storage, mapped to a MediaStore
     * content Uri and offered to other apps with ACTION_ATTACH_DATA; if no app takes it, the
     * WallpaperHelper fallback or the same direct stream is used.
     */
    private void setWallpaper(int position)
    {
        if (wallpaperEnabled)
        {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && ! WallpaperHelper.isChooserForced())
            {
                String photoFile = getPhotoPath(position);
                if (photoFile != "")
                {
                    try
                    {
                        // Set before setStream so the change broadcast that follows is reported;
                        // reset below if the asset cannot be read or written.
                        wallpaperChangePending = true;
                        try (InputStream inputStream = getResources().getAssets().open(photoFile))
                        {
                            WallpaperManager.getInstance(this).setStream(inputStream);
                        }
                        getActivityTitleForAnalytics();
                    } catch (IOException exception)
                    {
                        wallpaperChangePending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }

            } else
                {
                if (wallpaperEnabled)
                {
                    String photoFile = getPhotoPath(position);
                    if (photoFile != "")
                    {
                        // Each call writes a fresh copy under a unique name in the public Pictures
                        // folder.
                        Uri cookedFileUri = copyPhotoToStorage(position, wallpaperEnabled);
                        File cookedFile = new File(cookedFileUri.getPath());
                        String imageLocation = cookedFile.getAbsolutePath();

                        Uri contentImageUri = null;
                        // Finds the copied file's MediaStore row by matching its absolute path in
                        // the DATA column.
                        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ",
                                new String[]{imageLocation}, null);

                        // An existing row gives a Uri from its _ID, e.g. id 42 yields
                        // EXTERNAL_CONTENT_URI + "/42"; with no row, one is inserted only if the
                        // copied file exists on disk.
                        if (cursor != null && cursor.moveToFirst()) {
                            int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                            contentImageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                        } else if (cookedFile.exists()) {
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, imageLocation);
                            contentImageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                        // The cursor is closed on both branches once the Uri has been derived.
                        if (cursor != null) {
                            cursor.close();
                        }
                        // Without a content Uri no chooser is offered and nothing else happens.
                        if (contentImageUri != null) {
                            Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                            intent.setDataAndType(contentImageUri, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            // The grant flags let the chosen app read and write the content Uri.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                            // NEW_TASK lets the chooser start in its own task.
                            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            String activity = getActivityTitleForAnalytics();
                            try
                            {
                                // ActivityNotFoundException leads to the system wallpaper fallback
                                // when WallpaperHelper reports one, otherwise to a direct stream
                                // of the asset.
                                startActivity(chooser);
                            } catch (ActivityNotFoundException ex)
                            {
                                // SetAs option was not found
                                // check if the system wallpaper picker can be shown
                                if (WallpaperHelper.hasFallback())
                                {
                                    WallpaperHelper.showFallback(this);
                                } else
                                    {
                                    try
                                    {
                                        if (photoFile != "")
                                        {
                                            try
                                            {
                                                // Same direct path as the older-platform branch,
                                                // flag handling included.
                                                wallpaperChangePending = true;
                                                try (InputStream inputStream = getResources().getAssets().open(photoFile))
                                                {
                                                    WallpaperManager.getInstance(this).setStream(inputStream);
                                                }
                                                getActivityTitleForAnalytics();
                                            } catch (IOException exception2)
                                            {
                                                wallpaperChangePending = false;
                                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    } catch (NullPointerException npE)
                                    {
                                        // do nothing;
                                    }

                                }

                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Set to 2 just before a request; onRequestPermissionsResult recognises that code as a pending
     * wallpaper action.
     */
    private int permissionRequestCode;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Any other request code belongs to the base class.
        if (requestCode != 2)
        {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }
        // check if we got acquire permission reaponse
        // is this action after acquire permission
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
        {
            // resume old action
            setWallpaper(selectedPosition);
        }

    }

    /*
     * File cooking stuff
     */
    private static String uniqueFilePath(String dirPath, String aName, String ext)
    {
        int i = 0;
        String name = aName + ext;
        File file = new File(dirPath, name);
        while(file.exists()) {
            i++;
            name = aName + i + ext;
            file = new File(dirPath, name);
        }
        return "file://" + dirPath + File.separator + name;
    }

    /**
     * Copies the asset through an 8 KiB buffer until read returns -1; both streams are closed in
     * finally, and any IOException is logged and rethrown to the caller.
     */
    private static void copyAssetToFile(AssetFileDescriptor descriptor, File destination) throws  IOException
    {
        InputStream in = null;
        OutputStream out = null;
        try {
            byte[] buffer = new byte[8 * 1024];
            // read asset file
            in = new BufferedInputStream(descriptor.createInputStream());
            // save asset to target file
            out = new BufferedOutputStream(new FileOutputStream(destination));
            int read;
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

    private Uri copyPhotoToStorage(int position, boolean wallpaper)
    {
        // generate target filename
        String photoFile = getPhotoPath(position);
        if (photoFile == "") return null;
        Uri sourceUri = Uri.parse(photoFile);
        if (sourceUri == null)
        {
            return null;
        }
        String targetBaseName = sourceUri.getLastPathSegment();
        // The extension keeps its dot: "abc.jpg" gives ".jpg".
        String targetExtName = targetBaseName.substring(targetBaseName.lastIndexOf("."));
        if (wallpaper)
        {
            // distinct wallpaper from photo
            if (targetBaseName != null &&  ! "".equals(targetBaseName))
            {
                targetExtName = targetBaseName.substring(targetBaseName.lastIndexOf("."));
                // Wallpaper copies keep the source extension but are all named wallpaper, so
                // repeated copies become wallpaper.jpg, wallpaper1.jpg and so on.
                targetBaseName = "wallpaper";
            }
            else
            {
                targetBaseName = "wallpaper";
                targetExtName = ".jpg";
            }
        }
        else
        {
            if (targetBaseName == null || "".equals(targetBaseName))
            {
                targetBaseName = "image";
                targetExtName = ".jpg";
            }
        }
        // Prepare target directory
        File destDirectory;
        // From Froyo on the public Pictures directory comes from the platform; before that the
        // same path is built under the external storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
        {
            destDirectory = new File(android.os.Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) +
                    File.separator + "Landscape Design");
        } else
        {
            // Create a path where we will place in external Pictures directory.
            destDirectory = new File(android.os.Environment.getExternalStorageDirectory() + File.separator + "Pictures" +
                    File.separator + "Landscape Design");
        }
        if (!destDirectory.exists())
        {
            // mkdirs also creates missing parent folders.
            destDirectory.mkdirs();
        }
        String targetFullPathFile = destDirectory.getAbsolutePath();
        if (targetFullPathFile != null)
        {
            targetFullPathFile = uniqueFilePath(targetFullPathFile, targetBaseName, targetExtName);
        }
        Uri targetFileUri = null;
        File targetFile = null;
        if (targetFullPathFile != null)
        {
            targetFileUri = Uri.parse(targetFullPathFile);
            if (targetFileUri != null)
            {
                targetFile = new File(targetFileUri.getPath());
            }

        }
        if (targetFileUri != null)
        {
            if (targetFile != null)
            {
                try
                {
                    // openFd reads the asset by the same relative path that getPhotoPath builds.
                    AssetFileDescriptor assetDescriptor = getResources().getAssets().openFd(photoFile);
                    copyAssetToFile(assetDescriptor, targetFile);
                    // The scan broadcast asks the media scanner to index the new file so other
                    // apps can see it.
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, targetFileUri));
                } catch (IOException exception)
                {
                    exception.printStackTrace();
                    // A failed copy removes the partial target file and shows the wallpaper
                    // failure toast.
                    targetFile.delete();
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                }

            }
        }
        return targetFileUri;
    }
    // End File cooking stuff



    private String getPhotoPath(int position)
    {
        Resources resources = getResources();
        // Reads the full-size photo array on each call; position must be inside it, and an empty
        // entry means that position has no photo.
        String[] photoFiles = resources.getStringArray(R.array.Gallery48007_photo_files);
        if (!"".equals(photoFiles[position]))
        {
            String filePath = "Gallery48007/gallery_400921_385992_48007/" + photoFiles[position];
            return filePath;
        }
        else
        {
            // Callers test for this empty result to skip a position that has no photo.
            return "";
        }
    }


    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        int position = -1;
        // The item id is the adapter position stored by ThumbnailViewHolder.onCreateContextMenu.
        position = item.getItemId();
        if (position == -1)
        {
            // defer to parent
            return super.onContextItemSelected(item);
        }

        switch (item.getGroupId())
        {
            case 1:
                // set wallpaper
                if (wallpaperEnabled)
                {

                    // Code and position are stored before any request so the permission callback
                    // can resume this exact action.
                    permissionRequestCode = 2;
                    selectedPosition = position;


                    // Without write permission, a request is made and the method returns;
                    // setWallpaper then runs from onRequestPermissionsResult once permission is
                    // granted.
                    if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED)
                    {

                        // The rationale dialog requests permission only from its OK button; Cancel
                        // falls outside the switch and does nothing.
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                        {
                            String message = getString(R.string.file_save_permission_request);
                            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
                            {
                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    switch (which)
                                    {
                                        case Dialog.BUTTON_POSITIVE:
                                            ActivityCompat.requestPermissions(Gallery48007.this,
                                                    new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                                    permissionRequestCode);
                                            break;
                                    }
                                }
                            };
                            new android.support.v7.app.AlertDialog.Builder(this)
                                    .setMessage(message)
                                    .setPositiveButton(android.R.string.ok, listener)
                                    .setNegativeButton(android.R.string.cancel, listener)
                                    .create().show();
                        }
                        else
                        // No explanation needed, we can request the permission.
                        {
                            ActivityCompat.requestPermissions(this,
                                    new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE },
                                    permissionRequestCode);
                        }
                        return true;
                    }
                    // With permission already held the wallpaper is set straight away.
                    setWallpaper(selectedPosition);
                }
                return true;
            // Group 2 is consumed without action; the view holder never adds items in it.
            case 2:
                return true;
            case 3:
                Intent chooser = null;

                if (shareEnabled)
                {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    // Shared as image/jpeg whatever the file's extension.
                    intent.setType("image/jpeg");
                    String photoFile = getPhotoPath(position);
                    if (photoFile != "")
                    {
                        intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com" + ".alrenor.design.appp1"
                                + ".provider.FileAssetProvider/" + photoFile));
                        // Create and start the chooser
                        chooser = Intent.createChooser(intent, getString(R.string.share_using));
                    }
                }
                if (chooser != null)
                {
                    startActivity(chooser);
                }


                return true;
        }

        // Group ids other than 1, 2 and 3 are left to the base class.
        return super.onContextItemSelected(item);
    }

}
