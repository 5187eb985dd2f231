/*
 * Shows a swipeable gallery of photos bundled as assets, one page per photo, and lets the user
 * share the current photo, toggle captions or set it as wallpaper. The pager adapter builds each
 * page from three parallel string arrays indexed by position. It keeps weak references to live
 * pages so the caption toggle and the page callbacks can push the shared captionsVisible flag into
 * them. Setting a wallpaper first passes through a storage permission check, then either streams
 * the asset to WallpaperManager or exports it to public Pictures storage and offers a "set as"
 * chooser. A receiver registered in onCreate and unregistered in onDestroy reports success while
 * wallpaperPending is set.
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

public class Gallery48013_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
	/**
	 * Static, so one helper is shared by every instance of this activity; it is consulted only by
	 * isParentReachable.
	 */
	private static AndromoActivity.NavigationHelper navigationHelper = new AndromoActivity.NavigationHelper();
	/**
	 * Bundle key under which captionsVisible is saved in onSaveInstanceState and read back in
	 * onCreate and onRestoreInstanceState.
	 */
	private static final String INNER_CAPTION_STATE = "CaptionState";
	
	// Shows a confirmation once a wallpaper set from this activity has been applied
	private final class WallpaperReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(Context context, Intent intent) {
			// The wallpaper-changed broadcast arrives whatever changed the wallpaper, so the flag
			// limits the toast to requests made here, and clearing it gives one toast per request.
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}

	/**
	 * Set to 2 by checkStoragePermission and passed by the rationale dialog's OK button;
	 * onRequestPermissionsResult matches the same value as a literal.
	 */
	private int permissionRequestCode;
	/**
	 * Pages come from FragmentStatePagerAdapter; pageFragments maps a position to the last
	 * fragment instantiated there, held weakly so the activity can reach live pages without
	 * keeping destroyed ones in memory.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
		Map<Integer, WeakReference<Fragment>> pageFragments = new HashMap<Integer, WeakReference<Fragment>>();

		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public final Fragment getItem(int position) {
			// The arrays are read on every call, and position indexes all three, so the titles and
			// captions arrays need at least as many entries as the files array whose length
			// getCount returns.
			Resources res = getResources();
			if (res != null) {
				String[] photoFiles = res.getStringArray(R.array.Gallery48013_photo_files);
				String[] photoTitles =  res.getStringArray(R.array.Gallery48013_photo_titles);
				String[] photoCaptions = res.getStringArray(R.array.Gallery48013_photo_captions);

				if (photoFiles !=null && photoTitles != null && photoCaptions != null) {
					// The path prefix is the same one getPhotoPath builds, so a page and the share
					// and wallpaper actions for that position refer to one asset; the fragment
					// takes the caption state current at creation and the shared imageCache.
					return PhotoViewerFragment.newInstance("Gallery48013/gallery_400921_385992_48013/" + photoFiles[position], 
														photoTitles[position], 
														photoCaptions[position], 
														captionsVisible, 
														imageCache);
				}
				else {
					return null;
				}
			}
			else {
				return null;
			}
		}

		@Override
		public final int getCount() {
			// The page count is the number of entries in the files array, re-read from resources
			// on each call.
			return getResources().getStringArray(R.array.Gallery48013_photo_files).length;
		}

		@Override
		public final Object instantiateItem(ViewGroup container, int position) {
			// The superclass returns the fragment already held by the FragmentManager for this
			// position, or calls getItem to create one; the result is cast to PhotoViewerFragment,
			// and any older reference for the position is cleared before the new one is stored.
			Object o = super.instantiateItem(container, position);
			if (o != null) {
				PhotoViewerFragment f = (PhotoViewerFragment)o;
				WeakReference<Fragment> previousWeakReference = pageFragments.get(position); 
				if (previousWeakReference != null) {
					previousWeakReference.clear();
				}		
				pageFragments.put(position, new WeakReference<Fragment>(f));
			}
			return o;
		}
		
		@Override
		public final void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
			// The map entry is kept after destroy, so later lookups find a reference whose get()
			// returns null; the captions branch of onOptionsItemSelected checks for that.
			WeakReference<Fragment> weakReference = pageFragments.get(position);
			if (weakReference != null) {
				weakReference.clear();
			}
		}
	}
	
	PhotoPagerAdapter pagerAdapter;
	PhotoViewPager pager;
	int currentPosition = -1;

	/**
	 * Controls whether onCreate opens the page given by the "index_position" extra.
	 */
	private boolean restoreIndexFromIntent = true; 
	/**
	 * Evaluated once per instance; it gates the options menu item, the context menu item and every
	 * wallpaper path below.
	 */
	private boolean wallpaperEnabled = !WallpaperSupport.isDisabled();	
	private boolean shareEnabled = true;
	private boolean captionsDefault = true;

	private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
	private boolean wallpaperPending = false;
	/**
	 * Starts at the default and is overwritten from saved state in onCreate and
	 * onRestoreInstanceState.
	 */
	private boolean captionsVisible = captionsDefault;
	/**
	 * Assigned in onCreate before the adapter exists, so every page created by getItem receives
	 * the cache.
	 */
	private ImageCache imageCache = null;
	
	@Override
	protected void setContentView() {
		setContentView(R.layout.photo_main);
	}
	
	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}	
	
	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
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
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected int getDetailOverridesResId() {
		// Maps each unpinned detail style to its pinned counterpart and returns any other style
		// unchanged; for example DetailOverrides_UnpinnedNoImage becomes
		// DetailOverrides_PinnedNoImage.
		int overridesId = super.getDetailOverridesResId();
		if (overridesId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
			overridesId = R.style.DetailOverrides_PinnedWithBackgroundImage;
		}
		else if (overridesId == R.style.DetailOverrides_UnpinnedNoImage) {
			overridesId = R.style.DetailOverrides_PinnedNoImage;
		}
		return overridesId;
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
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate.
		this.unregisterReceiver(wallpaperReceiver);
	}
	
	@Override 
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected String getActivityTitleForAnalytics(){
		return this.getString(R.string.Gallery48013_activity_title);
	}
	
	@Override
	protected String getActivityTypeForAnalytics(){
		return "Photo";
	}	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		// The inflated menu is pruned by the flags, then a share item is appended and always shown
		// as an action with its icon.
		inflater.inflate(R.menu.photo_viewer_options_menu, menu);
		if (menu != null) {
			if (!captionsDefault) {
				menu.removeItem(R.id.captions);
			}
			if (!wallpaperEnabled) {
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}
		if (shareEnabled) {
			MenuItem share_item = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
			if (share_item != null) {
				share_item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				if (share_item != null) {
					share_item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					share_item.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}
        return super.onCreateOptionsMenu(menu);
	}
	
    @Override
	public boolean onOptionsItemSelected(MenuItem item) {
    	// Handle item selection
    	int itemId = item.getItemId();
    	switch (itemId) {
    	case R.id.set_as_wallpaper:
    		checkStoragePermission();
    		return true;
    	case R.id.share:
    		// Shares the page currently shown; a null intent, from a missing path or disabled
    		// sharing, does nothing.
    		Intent intent = createShareIntent(pager.getCurrentItem());
    		if (intent != null) {
    			startActivity(intent);
    		}
    		return true;
		case R.id.captions:
	    	// The current page goes through refreshFragment, which instantiates it if needed, and
	    	// is animated; other live pages switch without animation, and pages created later pick
	    	// the flag up in getItem.
	    	captionsVisible = !captionsVisible;
	    	for (int i = 0; i < pagerAdapter.getCount(); i++) {
	    		int currentItem = pager.getCurrentItem();
	    		WeakReference<Fragment> reference = pagerAdapter.pageFragments.get(i);
	    		PhotoViewerFragment f = reference != null ? (PhotoViewerFragment) reference.get() : null;
	    		if (i == currentItem) {
	    			refreshFragment(i, captionsVisible, true);
	    		}
	    		else if (f != null) {
		    		f.setCaptionVisible(captionsVisible, false);
	    		}
	    	}
	    	return true;
    	default:
            return super.onOptionsItemSelected(item);
    	}
    }
    
    @Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	if (savedInstanceState != null) {
	    	// Defaults to visible when the key is absent.
	    	captionsVisible = savedInstanceState.getBoolean(INNER_CAPTION_STATE, true);
    	}
		super.onRestoreInstanceState(savedInstanceState);
    }
    
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (outState != null) {
			outState.putBoolean(INNER_CAPTION_STATE, captionsVisible); 
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);   
		setToolbarTitle(R.string.Gallery48013_activity_title);
		
		// Read here as well so the flag is right before the adapter creates its first pages;
		// onRestoreInstanceState later reads the same key again.
		captionsVisible =  savedInstanceState != null ? savedInstanceState.getBoolean(INNER_CAPTION_STATE, true) : captionsDefault;
 
		imageCache = ImageCache.getInstance(this);		

		// Registered before any wallpaper request can be made, so the change broadcast for that
		// request is received.
		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		this.registerReceiver(wallpaperReceiver, intentFilter); 
			
		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

		pager = (PhotoViewPager) findViewById(R.id.pager);  
		// 16 dp converted to pixels for the gap between pages; at a density of 2.0 this gives 32
		// px.
		int pageMarginPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());  
		pager.setPageMargin(pageMarginPx);  
	      	
		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(this);  

		// Open the page whose index was passed with the intent, if any
		if (restoreIndexFromIntent) {
			Bundle extras = getIntent().getExtras();
			int index = -1;
			if (extras != null) {
				index = extras.getInt("index_position", -1); 
			}
			if (index != -1) {
				pager.setCurrentItem(index, false);
			}
		}
		
		// Load the ad block into the content layout
		LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdLoader.loadAd(this, adLayout, AdConfig.CONTENT);
	}

	@Override
    public void onDelayedAdLoad() {
		super.onDelayedAdLoad();
		LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		// Repeats the ad load from onCreate into the same layout.
		AdLoader.loadAd(this, adLayout, AdConfig.CONTENT);	
	}
	
	private void checkStoragePermission() {
		// With permission already granted the wallpaper is set at once; otherwise the user either
		// sees an explanation dialog first or is asked directly, and the answer arrives in
		// onRequestPermissionsResult.
		permissionRequestCode = 2;
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
	            // Show an explanation to the user *asynchronously* -- don't block
	            // this thread waiting for the user's response! After the user
	            // sees the explanation, try again to request the permission.
	        	String message = getString(R.string.file_save_permission_request);
	        	DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
	                @Override
					public final void onClick(DialogInterface dialog, int which) {
	                    switch(which) {
	                        case DialogInterface.BUTTON_POSITIVE:
	                        	ActivityCompat.requestPermissions(Gallery48013_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);	
	                            break;
	                        case DialogInterface.BUTTON_NEGATIVE:
	                            break;
	                    }
	                }
	            };

	            android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
	            builder.setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
	            
	        } else {
	        // No explanation needed, we can request the permission.
	        	ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
	        }
		}
		else {
			setAsWallpaper(pager.getCurrentItem());
		}
	}
	@Override
	public void onRequestPermissionsResult(int requestCode,
			String permissions[], int[] grantResults) {
		switch (requestCode) {
	        // Matches the request code used in checkStoragePermission; an empty or denied result
	        // does nothing.
	        case 2: {
	            // If request is cancelled, the result arrays are empty.
	            if (grantResults.length > 0
	                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
	                // Storage permission granted, continue setting the wallpaper
	            	setAsWallpaper(pager.getCurrentItem());
	            }
	            return;
	        }
	        default:
	        	// Request codes other than 2 go to the base activity.
	        	super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    	}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(R.string.photo_context_menu_title);
		if (wallpaperEnabled) {
			// Every item has id 0, so the group id tells them apart: 1 for wallpaper and 3 for
			// share, which onContextItemSelected switches on.
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}
		if (shareEnabled) {
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}
	}	
	
	@Override 
	public boolean onContextItemSelected(MenuItem item) {
		// A pager index of -1 hands the item to the base activity; any other index handles it
		// here.
		switch (pager.getCurrentItem()) {
		case -1:
			return super.onContextItemSelected(item);
		default:
		    switch (item.getGroupId()) {
	    	// With wallpaper disabled, control continues into case 2, which consumes the item
	    	// without action.
	    	case 1:
	    		if (wallpaperEnabled) {
	        		checkStoragePermission();
	        		return true;
	    		}
	    	case 2:
	    		return true;
	    	case 3:
	    		if (shareEnabled) {
		    		Intent intent = createShareIntent(pager.getCurrentItem());
		    		if (intent != null) {
		    			startActivity(intent);
		    		}
	    		}
	    		return  true;
	    	default:
				return super.onContextItemSelected(item);
		    }
		}
	}
	
	/**
	 * Builds an ACTION_SEND intent of type image/jpeg whose stream is a content URI naming the
	 * asset path, wrapped in a chooser; returns null when sharing is off or the position has no
	 * photo.
	 */
	private Intent createShareIntent(int position) {
		Intent intent = null;
		if (shareEnabled) {
			if (shareEnabled) {
				intent = new Intent(Intent.ACTION_SEND);
				intent.setType("image/jpeg");
				String filePath = getPhotoPath(position);
				if (filePath != "") {
					// For a files entry "p.jpg" the stream URI ends in
					// "Gallery48013/gallery_400921_385992_48013/p.jpg" under the app's asset
					// provider authority.
					Uri uri = Uri.parse("content://com.alrenor.design.appp1.provider.FileAssetProvider/" + filePath);	
					intent.putExtra(Intent.EXTRA_STREAM, uri);
				}
				else {
					intent = null;
				}
			}
			if (intent != null) {
				intent = Intent.createChooser(intent, getString(R.string.share_using));
			}
			return intent;
		}
		else {
			return null;
		}
	}
	
	private String getPhotoPath(int position) {
		// Returns the asset path, or "" when the position is out of range or its entry is empty;
		// for example -1 gives "". Callers test the result against "".
		String[] photoFiles = getResources().getStringArray(R.array.Gallery48013_photo_files);
		if (position >=0 && position < photoFiles.length && !"".equals(photoFiles[position])) {
			return "Gallery48013/gallery_400921_385992_48013/" + photoFiles[position];
		}
		else {
			return "";
		}
	}
	
	/** Updates the caption state of the PhotoViewerFragment at a ViewPager index
	 * 
	 * @param position ViewPager index matching the target Fragment
	 * @param caption_state Whether the caption should be shown
	 * @param animate Whether the state change should be animated
	 */
	private void refreshFragment(int position, boolean caption_state, boolean animate) {	
		// The guard also covers onPageScrolled asking for position + 1 while on the last page.
		if (position < 0 || position >= pagerAdapter.getCount()) {
			return;
		}
		// Going through the adapter returns the existing fragment or creates one, and records it
		// in pageFragments.
		PhotoViewerFragment f = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, position);
		if (f != null) {
			f.setCaptionVisible(caption_state, animate);
		}
	}

	/** Offers the exported photo to a "set as" chooser; returns true when no activity can handle it. */
	private boolean wallpaperFallbackToDevice(int position) {
		if (wallpaperEnabled) {
			String filePath = getPhotoPath(position);
			if (filePath != "") {
				// Copies the asset into public Pictures storage under the name "wallpaper" and
				// returns its file URI, whose path is then used to find or create a MediaStore
				// row.
				Uri uri = exportPhoto(position, wallpaperEnabled);
				File file = new File(uri.getPath());
				String exportedPath = file.getAbsolutePath();
				Uri intentUri = null;
				// Looks up an existing MediaStore image row by file path; if one exists its
				// content URI is used, otherwise a row is inserted for the exported file when it
				// exists on disk.
				Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {
					MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ", new String[] { exportedPath }, null);
				if (cursor != null && cursor.moveToFirst()) {
					int id = cursor.getInt(cursor
							.getColumnIndex(MediaStore.MediaColumns._ID));
					intentUri = Uri.withAppendedPath(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
				}
				else if (file.exists()) {
					ContentValues values = new ContentValues();
					values.put(MediaStore.Images.Media.DATA, exportedPath);
					intentUri = getContentResolver().insert(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							values);
				}
				if (cursor != null) {
					cursor.close();
				}
				if (intentUri != null) {
					Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
					intent.setDataAndType(intentUri, "image/*");
					intent.putExtra("mimeType", "image/*");
					intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION
							| Intent.FLAG_GRANT_READ_URI_PERMISSION);
					Intent chooserIntent = Intent.createChooser(intent,
							getString(R.string.set_as_chooser_title));
					// The chooser is started as a new task.
					chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					boolean fallbackToStock = false;
					getActivityTitleForAnalytics();
					// ActivityNotFoundException means nothing can handle "set as", so true is
					// returned and setAsWallpaper tries its own route.
					try {
						startActivity(chooserIntent);
					}
					catch (ActivityNotFoundException e) {
						fallbackToStock = true;
					}
					return fallbackToStock;
				}
			}
		}
		return false;
	}
	
	private void setAsWallpaper(int position) {
		if (wallpaperEnabled) {
			// Below Gingerbread, unless WallpaperHelper forces the chooser, the asset is streamed
			// straight to WallpaperManager; otherwise the chooser is tried first, and only when no
			// activity handles it is the WallpaperHelper fallback or the direct stream used.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.isChooserForced()) {
				String filePath = getPhotoPath(position);
				if (filePath != "") {
					try {
						// Set before setStream so the broadcast the change produces triggers the
						// success toast; cleared when opening or writing fails.
						wallpaperPending = true;
						getActivityTitleForAnalytics();
						try (InputStream is = getResources().getAssets().open(filePath)) {
							WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
							wallpaperManager.setStream(is);
						}
					} catch (IOException e) {
						wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
			else if (wallpaperEnabled) {
				// true means no activity could take the "set as" intent.
				if (wallpaperFallbackToDevice(position) != false) {
					if (WallpaperHelper.hasFallback()) {
						WallpaperHelper.showFallback(this);
						return;
					}
					try {
						String filePath = getPhotoPath(position);
						if (filePath != "") {
							wallpaperPending = true;
							getActivityTitleForAnalytics();
							try (InputStream is = getResources().getAssets().open(filePath)) {
								WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
								wallpaperManager.setStream(is);
							}
						}
					} catch (IOException e) {
						wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					} catch (NullPointerException e) {

					}
				}
			}
		}
	}
	
	private Uri exportPhoto(int position, boolean isWallpaper) {
		Uri uri = null;
		String filePath = getPhotoPath(position);
		if (filePath != "") {
			uri = Uri.parse(filePath);
			if (uri != null) {
				String fileName = uri.getLastPathSegment();
				// The extension is taken from the last dot, for example ".jpg" from "p.jpg"; in
				// wallpaper mode the base name becomes "wallpaper" and the extension is kept.
				String extension = fileName.substring(fileName.lastIndexOf("."));
				if (isWallpaper) {
					if (fileName != null && !"".equals(fileName)) {
						extension = fileName.substring(fileName.lastIndexOf("."));
						fileName = "wallpaper";
					}
					else {
						extension = ".jpg";
						fileName = "wallpaper";
					}
				}
				else if (fileName == null || "".equals(fileName)) {
					extension = ".jpg";
					fileName = "image";
				}
				File picturesDirectory;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					// The destination is a fixed subfolder of the public Pictures directory,
					// created with mkdirs when missing.
					picturesDirectory = new File(Environment.getExternalStoragePublicDirectory(
		                    Environment.DIRECTORY_PICTURES), File.separator + "Landscape Design");
	            }
		        else {
		            picturesDirectory = new File(Environment.getExternalStorageDirectory() + File.separator +        
		                Environment.DIRECTORY_PICTURES + File.separator + "Landscape Design");
		        }
				// Check if the final destination folder already exists. If it does not exist try to create the directory. 
				if(!picturesDirectory.exists()) {
					picturesDirectory.mkdirs();
				}
				File exportedFile = null;
				uri = null;
				String path = picturesDirectory.getAbsolutePath();
				if (path != null) {
					// uniqueFilePath picks a name that is not yet taken, so earlier exports are
					// not overwritten.
					String uniqueFilePath = uniqueFilePath(path, fileName, extension);
					if (uniqueFilePath != null) {
						uri = Uri.parse(uniqueFilePath);
						if (uri != null) {
							exportedFile = new File(uri.getPath());
						}
					}
				}
				if (exportedFile != null) {
					try {
						copyAsset(getResources().getAssets().openFd(filePath), exportedFile);
						// The scan broadcast asks the media scanner to index the new file so
						// MediaStore can find it.
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
					} catch (IOException e) {
						e.printStackTrace();
						// A partially written copy is deleted when the copy fails.
						exportedFile.delete();
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
		return uri;
	}
	
    private static void copyAsset(AssetFileDescriptor inputDescriptor, File destinationFile) throws IOException {
        InputStream inputStream = null;                
        OutputStream outputStream = null;

        try {
            // Copies in 8 KB chunks until read returns -1; both streams are closed in finally and
            // any IOException is printed and rethrown to the caller.
            byte[] buffer = new byte[8192];
			inputStream = new BufferedInputStream(inputDescriptor.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(destinationFile));

            int bytesCount = 0;
            while ((bytesCount = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesCount);
            }
        }
        catch (IOException ex) {
        	ex.printStackTrace();
        	throw ex;
        }
        finally {
        	try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
                }
        	catch (IOException ex) {
        		ex.printStackTrace();
        		throw ex;
        	}
        	}
        }
    
    private static String uniqueFilePath(String parentPath, String fileNameBase, String extension) {	
		File testFile = null;
		int attempt = 0;
		String generatedName = fileNameBase + extension;
		testFile = new File(parentPath, generatedName);
		while (testFile.exists()) {
			attempt++;
			generatedName = fileNameBase + attempt + extension;
			testFile = new File(parentPath, generatedName);
		}
		return "file://" + parentPath + File.separator + generatedName;
	}
	
	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// While scrolling, both the page at position and the one after it can be on screen, so
		// both are brought to the current caption state.
		refreshFragment(position, captionsVisible, false);
		refreshFragment(position+1, captionsVisible, false);
	}

	@Override
	public void onPageSelected(int position) {
		pager.activeView = null;
		// Only the newly selected page is refreshed, without animation.
		refreshFragment(position, captionsVisible, false);
	}
}
