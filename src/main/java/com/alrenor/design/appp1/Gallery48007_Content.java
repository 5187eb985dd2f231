/*
 * Shows a swipeable photo gallery. Its entries come from string-array resources that name files
 * under an assets folder, with a title and caption for each page. PhotoPagerAdapter builds one
 * PhotoViewerFragment per position and keeps weak references to them, so the caption toggle and
 * the page-change callbacks can push the shared captionsShown flag into pages that are alive.
 * Sharing hands a content URI for the asset to a chooser. Setting a wallpaper first passes the
 * storage permission check, then either streams the asset into WallpaperManager or copies it to
 * public Pictures storage, registers it with MediaStore and offers a Set As chooser.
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
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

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

/**
 * Acts as the pager's own page-change listener, so every scroll and selection reapplies the
 * current caption state.
 */
public class Gallery48007_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
	PhotoPagerAdapter pagerAdapter;
	PhotoViewPager pager;

	int currentPosition = -1;

	/**
	 * When true, onCreate jumps to the page given by the index_position intent extra.
	 */
	private boolean scrollToIndex = true;
	/**
	 * Fixed when the activity is constructed; it gates both wallpaper menu entries and the body of
	 * setAsWallpaper.
	 */
	private boolean wallpaperEnabled = !WallpaperSupport.isDisabled();
	private boolean shareEnabled = true;
	/**
	 * Caption visibility used when there is no saved state; when false, the captions menu item is
	 * removed altogether.
	 */
	private boolean captionsDefault = true;


	/**
	 * Held in a final field so that the instance registered in onCreate is the same one
	 * unregistered in onDestroy.
	 */
	private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
	/**
	 * Set just before a direct WallpaperManager write and cleared on failure or by the receiver,
	 * so only wallpaper changes started here produce the success toast.
	 */
	private boolean wallpaperPending = false;

	/**
	 * Caption visibility shared by all pages; it is saved under the CaptionState key and read back
	 * in onCreate and onRestoreInstanceState.
	 */
	private boolean captionsShown = captionsDefault;

	/**
	 * Assigned in onCreate before the adapter exists, because getItem passes it to every new page
	 * fragment.
	 */
	private ImageCache imageCache = null;

	private static AndromoActivity.NavigationHelper navigationHelper = new AndromoActivity.NavigationHelper();

	/**
	 * Copies the asset at position into a Pictures subfolder on external storage and returns the
	 * copy's file URI, or null when the position has no asset path. The URI is returned whether or
	 * not the copy succeeded; on an IOException the partial file is deleted and a toast is shown.
	 */
	private Uri exportPhoto(int position, boolean isWallpaper)
	{
		Uri targetUri = null;
		String exportFilePath = "";

		String sourceAssetPath = getPhotoPath(position);

		if (sourceAssetPath != "")
		{
			Uri sourceUri = Uri.parse(sourceAssetPath);

			if (sourceUri != null)
			{
				String fileName = sourceUri.getLastPathSegment();
				// Keeps the dot: a last segment of lake.jpg gives .jpg.
				String fileExt = fileName.substring(fileName.lastIndexOf("."));

				if (isWallpaper)
				{
					// Wallpaper copies are renamed to wallpaper plus the source extension, so
					// lake.png becomes wallpaper.png, and then wallpaper1.png once that file
					// exists.
					if (fileName != null && !"".equals(fileName))
					{
						fileExt = fileName.substring(fileName.lastIndexOf("."));
						fileName = "wallpaper";
					}

					else
					{
						fileName = "wallpaper";
						fileExt = ".jpg";
					}
				}

				else
				{
					if (fileName == null || "".equals(fileName))
					{
						fileName = "image";
						fileExt = ".jpg";
					}
				}

				File picDir = null;

				// From API level 8 the platform public Pictures directory is used; on earlier
				// levels the same path is built by hand under the external storage root. Both end
				// in the same subfolder.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
					picDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Landscape Design");
				else
					picDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Landscape Design");

				// The result of mkdirs is not checked, so a failure shows up later as an
				// IOException when the copy opens the target file.
				if (!picDir.exists())
					picDir.mkdirs();

				String picDirPath = picDir.getAbsolutePath();
				String uniqueFileUri = null;

				if (picDirPath != null)
					uniqueFileUri = uniqueFileUri(picDirPath, fileName, fileExt);

				if (uniqueFileUri != null)
				{
					targetUri = Uri.parse(uniqueFileUri);

					if (targetUri != null)
						exportFilePath = targetUri.getPath();
				}

				if (exportFilePath != "")
				{
					try
					{
						File exportFile = new File(exportFilePath);
						AssetFileDescriptor sourceAssetFd = this.getResources().getAssets().openFd(sourceAssetPath);

						copyAssetToFile(sourceAssetFd, exportFile);

						// Scan the new file - this will make it show up in the
						// Gallery
						sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, targetUri));
					}

					catch (IOException e)
					{
						e.printStackTrace();
						// Removes the partial copy, so a later export does not find a leftover
						// file and move on to the next numbered name.
						new File(exportFilePath).delete();
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
		}

		return targetUri;
	}

	private static String uniqueFileUri(String targetDir, String baseName, String ext)
	{
		String fileName = baseName + ext;
		File file = new File(targetDir, fileName);

		int count = 0;

		while (file.exists())
			file = new File(targetDir, fileName = baseName + ++count + ext);

		return "file://" + targetDir + File.separator + fileName;
	}

	/**
	 * Streams the asset into targetFile in 8 KB chunks, replacing any existing content. Errors
	 * from reading, writing or closing are printed and then rethrown, so exportPhoto can delete
	 * the file and report the failure.
	 */
	private static void copyAssetToFile(AssetFileDescriptor sourceAssetFd, File targetFile) throws IOException
	{
		InputStream inStream = null;
		OutputStream outStream = null;

		try
		{
			byte[] buffer = new byte[8192];
			inStream = new BufferedInputStream(sourceAssetFd.createInputStream());
			outStream = new BufferedOutputStream(new FileOutputStream(targetFile));

			int bytesRead;

			while ((bytesRead = inStream.read(buffer)) != -1)
				outStream.write(buffer, 0, bytesRead);
		}

		catch (IOException e)
		{
			e.printStackTrace();
			throw e;
		}

		finally
		{
			// Closing the buffered output flushes its last bytes, so a write error can first
			// surface here rather than in the copy loop.
			try
			{
				if (inStream != null)
					inStream.close();

				if (outStream != null)
					outStream.close();
			}

			catch (IOException e)
			{
				e.printStackTrace();
				throw e;
			}
		}
	}

	/**
	 * Holds request code 2. onRequestPermissionsResult and the direct request compare against the
	 * literal 2, so these values must stay equal.
	 */
	private int permissionRequestCode;

	/**
	 * Sets the current page as wallpaper at once if write access is already granted. Otherwise it
	 * requests access, first explaining why in a dialog when the platform says a rationale should
	 * be shown. A grant is handled in onRequestPermissionsResult, which goes on to setAsWallpaper.
	 */
	private void ensureStoragePermission()
	{
		permissionRequestCode = 2;

		if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
		{
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
			{
				String justification = getString(R.string.file_save_permission_request);

				android.content.DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
				{
					public final void onClick(DialogInterface dialog, int which)
					{
						switch (which)
						{
						// Only OK leads to the request; Cancel just closes the dialog, and no
						// wallpaper is set.
						case DialogInterface.BUTTON_POSITIVE:
							ActivityCompat.requestPermissions(Gallery48007_Content.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, permissionRequestCode);
							break;
						default:
							break;
						}
					}
				};

				(new android.support.v7.app.AlertDialog.Builder(this)).setMessage(justification).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
			}

			else
			{
				ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
			}
		}

		else
		{
			setAsWallpaper(pager.getCurrentItem());
		}
	}

	/**
	 * Other request codes go to the superclass. A denial, or a cancelled request with empty
	 * grantResults, does nothing. The page used is the one current when the result arrives.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		if (requestCode != 2) {
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			return;
		}

		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			setAsWallpaper(pager.getCurrentItem());
	}

	/**
	 * Ignores positions outside 0..count-1, such as position+1 on the last page. instantiateItem
	 * returns the fragment the adapter already holds for that position, and otherwise creates one
	 * through getItem.
	 */
	private void applyCaptionState(int pagePosition, boolean shown, boolean animate)
	{
		if (pagePosition >= 0 && pagePosition < pagerAdapter.getCount())
		{
			PhotoViewerFragment fragment = (PhotoViewerFragment)pagerAdapter.instantiateItem(pager, pagePosition);

			if (fragment != null)
				fragment.setCaptionVisible(shown, animate);
		}
	}

	/**
	 * A state pager adapter: pages far from the current one are destroyed and only their saved
	 * state is kept. fragmentRefs maps each position weakly to its latest fragment, so the caption
	 * toggle can reach live pages without keeping destroyed ones in memory.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
	{
		Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();

		public PhotoPagerAdapter(FragmentManager fm)
		{
			super(fm);
		}

		/**
		 * Reads the file array on every call. The title and caption arrays are indexed by the same
		 * position, so they must be at least this long.
		 */
		public final int getCount()
		{
			String[] photoPaths = getResources().getStringArray(R.array.Gallery48007_photo_files);
			return photoPaths.length;
		}

		/**
		 * Builds the page from the same index in the three arrays, the shared caption flag and the
		 * image cache. It returns null only when resources or one of the arrays is unavailable.
		 */
		public final Fragment getItem(int position)
		{
			Resources resources = getResources();

			if (resources != null)
			{
				String[] relativeAssetPaths = resources.getStringArray(R.array.Gallery48007_photo_files);
				String[] photoTitles = resources.getStringArray(R.array.Gallery48007_photo_titles);
				String[] photoCaptions = resources.getStringArray(R.array.Gallery48007_photo_captions);

				if (relativeAssetPaths != null && photoTitles != null && photoCaptions != null)
				{
					String photoTitle = photoTitles[position];
					String photoCaption = photoCaptions[position];

					return PhotoViewerFragment.newInstance("Gallery48007/gallery_400921_385992_48007/" + relativeAssetPaths[position], photoTitle, photoCaption, captionsShown, imageCache);
				}
			}

			return null;
		}

		/**
		 * Clears any older reference for this position before storing the new one, so a lookup
		 * finds only the fragment placed there now.
		 */
		@Override
		public final Object instantiateItem(ViewGroup container, int position)
		{
			Object retValue = super.instantiateItem(container, position);

			if (retValue != null)
			{
				PhotoViewerFragment fragment = (PhotoViewerFragment)retValue;

				WeakReference<Fragment> fragmentRef;
				fragmentRef = fragmentRefs.get(position);

				if (fragmentRef != null)
					fragmentRef.clear();

				fragmentRef = new WeakReference<Fragment>(fragment);
				fragmentRefs.put(position, fragmentRef);
			}

			return retValue;
		}

		/**
		 * Only clears the reference; the map entry stays, and a later get on it returns null.
		 */
		@Override
		public final void destroyItem(ViewGroup container, int position, Object object)
		{
			super.destroyItem(container, position, object);

			WeakReference<Fragment> fragmentRef = fragmentRefs.get(position);
			if (fragmentRef != null)
				fragmentRef.clear();
		}
	}

	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
	{
		// Keep the captions state of the pages on either side of the swipe in
		// step while they are scrolling

		applyCaptionState(position, captionsShown, false);
		// position is the left page of the swipe, so this is the page coming in; on the last page
		// it equals the count and is ignored.
		applyCaptionState(position + 1, captionsShown, false);
	}

	@Override
	public final void onPageSelected(int position)
	{
		pager.activeView = null;

		// Apply the current captions state to the newly selected page
		applyCaptionState(position, captionsShown, false);
	}

	@Override
	public final void onPageScrollStateChanged(int state)
	{
	}

	/**
	 * Receives every wallpaper-changed broadcast, including ones from other apps. The pending flag
	 * limits the toast to a single one after this screen's own direct write.
	 */
	private final class WallpaperSetReceiver extends BroadcastReceiver
	{
		@Override
		public final void onReceive(Context context, Intent intent)
		{
			// Show toast if wallpaper is set
			if (wallpaperPending)
			{
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}

	public String[] getParentClassNamesArray()
	{
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected boolean isParentReachable()
	{
		return navigationHelper.isReachable(this, "material");
	}

	/**
	 * A missing key defaults to shown (true), whatever captionsDefault holds.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		if (savedInstanceState != null)
			captionsShown = savedInstanceState.getBoolean("CaptionState", true);

		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Stores the shared flag so rotation or process recreation keeps the caption choice for every
	 * page.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);

		if (outState != null)
			outState.putBoolean("CaptionState", captionsShown);
	}

	/**
	 * Restores the caption state before the adapter is built, so the first pages are created with
	 * it. Registers the receiver for the activity's lifetime, then wires the pager (margin,
	 * adapter, this as listener). Finally it jumps to the requested page without animation.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setToolbarTitle(R.string.Gallery48007_activity_title);

		if (savedInstanceState != null)
			captionsShown = savedInstanceState.getBoolean("CaptionState", true);
		else
			captionsShown = captionsDefault;

		imageCache = ImageCache.getInstance(this);

		// Create and register wallpaper receiver
		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperReceiver, filter);

		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());

		// Get the ViewPager and set it's PagerAdapter so that it can display
		// items
		pager = (PhotoViewPager)findViewById(R.id.pager);

		// 16 dp converted to pixels; on a screen with density 2.0 this gives 32 px between pages.
		int pageMarginPixels = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
		pager.setPageMargin(pageMarginPixels);

		pager.setAdapter(pagerAdapter);
		pager.setOnPageChangeListener(this);

		if (scrollToIndex)
		{
			// Check for extras
			Bundle extras = getIntent().getExtras();
			int index = -1;

			// If we were called with extras
			if (extras != null)
			{
				// Get extra containing index (or -1 if not provided)
				index = extras.getInt("index_position", -1);
			}

			// ViewPager clamps an index beyond the last page to the last page.
			if (index != -1)
				pager.setCurrentItem(index, false);
		}

		AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), com.alrenor.design.appp1.ads.AdConfig.CONTENT);

		return;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Handle item selection
		switch (item.getItemId())
		{
		case R.id.share:
			// Share image
			Intent shareIntent = createShareIntent(pager.getCurrentItem());
			if (shareIntent != null)
				startActivity(shareIntent);
			return true;

		// Flips the shared flag and animates the change only on the visible page. Every other page
		// still reachable through fragmentRefs is updated without animation. Pages created later
		// get the flag from getItem, and scrolling reapplies it.
		case R.id.captions:
			captionsShown = !captionsShown;

			int currPos = pager.getCurrentItem();

			applyCaptionState(currPos, captionsShown, true);

			for (int index = 0; index < pagerAdapter.getCount(); index++)
			{
				PhotoViewerFragment nextFrag = null;
				WeakReference<Fragment> fragmentRef = pagerAdapter.fragmentRefs.get(index);

				if (fragmentRef != null)
					nextFrag = (PhotoViewerFragment)fragmentRef.get();

				if (index != currPos && nextFrag != null)
					nextFrag.setCaptionVisible(captionsShown, false);
			}

			return true;

		// Always goes through the permission check, which sets the wallpaper immediately when
		// access is already granted.
		case R.id.set_as_wallpaper:
			ensureStoragePermission();
			return true;

		default:
			return super.onOptionsItemSelected(item);
		}
	}

	/**
	 * Removes the captions and wallpaper items that the flags switch off, then adds share as an
	 * action bar button when there is room.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.photo_viewer_options_menu, menu);

		if (menu != null)
		{
			if (!captionsDefault)
				menu.removeItem(R.id.captions);

			if (!wallpaperEnabled)
				menu.removeItem(R.id.set_as_wallpaper);
		}

		if (shareEnabled)
		{
			MenuItem item = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);

			if (item != null)
			{
				item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);

				if (item != null)
				{
					item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
					item.setIcon(R.drawable.ic_share_black_24dp);
				}
			}
		}

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Dispatches on group id, matching the groups added in onCreateContextMenu: 1 is wallpaper and
	 * 3 is share. Group 2 is consumed with no action. It always acts on the page currently shown.
	 */
	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		int position = pager.getCurrentItem();

		if (position != -1)
		{
			switch (item.getGroupId())
			{
			case 1:
				if (wallpaperEnabled)
					ensureStoragePermission();
				break;

			case 2:
				break;

			case 3:
				if (shareEnabled)
				{
					Intent shareIntent = createShareIntent(position);

					if (shareIntent != null)
						startActivity(shareIntent);
				}
				break;

			default:
				return super.onContextItemSelected(item);
			}

			return true;
		}

		return super.onContextItemSelected(item);
	}

	/**
	 * Shares the asset through a content URI under the app's file asset provider, typed image/jpeg
	 * whatever the file's extension, and wraps it in a chooser. Returns null when sharing is off
	 * or the position has no photo path; both callers check for that.
	 */
	private Intent createShareIntent(int position)
	{
		Intent shareIntent = null;

		if (shareEnabled)
		{
			shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("image/jpeg");

			String assetPath = getPhotoPath(position);

			if (assetPath != "")
			{
				Uri uri = Uri.parse("content://com.alrenor.design.appp1.provider.FileAssetProvider/" + assetPath);
				shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
			}

			else
				shareIntent = null;

			if (shareIntent != null)
				shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
		}

		return shareIntent;
	}

	/**
	 * Every item uses id 0, so only the group id tells the entries apart in onContextItemSelected.
	 */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);

		menu.setHeaderTitle(R.string.photo_context_menu_title);

		if (wallpaperEnabled)
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);

		if (shareEnabled)
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
	}

	/**
	 * Prefixes the gallery asset folder to the relative file name. Returns "" for an out-of-range
	 * position or an empty entry.
	 */
	private String getPhotoPath(int position)
	{
		// Export, share and wallpaper code all treat this empty result as "no photo" and skip
		// their work.
		String assetPath = "";

		Resources res = getResources();
		String[] relativeAssetPaths = res.getStringArray(R.array.Gallery48007_photo_files);

		if (position >= 0 && position < relativeAssetPaths.length && !"".equals(relativeAssetPaths[position]))
			assetPath = "Gallery48007/gallery_400921_385992_48007/" + relativeAssetPaths[position];

		return assetPath;
	}

	/**
	 * Below API level 9, unless WallpaperHelper forces a chooser, the asset is written straight
	 * into WallpaperManager. Otherwise a copy is exported, its MediaStore row is found or inserted
	 * by file path, and an ACTION_ATTACH_DATA chooser is started on that content URI. If no
	 * activity handles it, the code falls back to WallpaperHelper's chooser, or else to the direct
	 * stream write.
	 */
	private void setAsWallpaper(int position)
	{
		if (wallpaperEnabled)
		{
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperHelper.isChooserForced())
			{
				String assetPath = getPhotoPath(position);

				if (assetPath != "")
				{
					try
					{
						// Set before writing so that the broadcast produced by the write already
						// finds it true.
						wallpaperPending = true;
						// try-with-resources closes the asset stream whether or not setStream
						// throws.
						try (InputStream inStream = this.getResources().getAssets().open(assetPath))
						{
							WallpaperManager.getInstance(this).setStream(inStream);
						}

						getActivityTitleForAnalytics();
					}

					catch (IOException e)
					{
						wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}

			else if (wallpaperEnabled == true)
			{
				String assetPath = getPhotoPath(position);

				if (assetPath != "")
				{
					// Passing wallpaperEnabled, which is true on this branch, makes the copy's
					// name start with wallpaper.
					Uri imageUri = exportPhoto(position, wallpaperEnabled);
					File file = new File(imageUri.getPath());

					String filePath = file.getAbsolutePath();
					String mime = "image/*";

					// Insert it into the database
					Uri resultUri = null;

					// See if the image is already in the MediaStore database
					Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ", new String[] { filePath }, null);

					// Matching on the DATA column reuses the row from an earlier export with the
					// same path instead of inserting a second one.
					if (c != null && c.moveToFirst())
					{
						// It is, so get the _ID column index and update the _ID
						int id = c.getInt(c.getColumnIndex(MediaStore.Images.Media._ID));
						resultUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
					}

					else
					{
						// No, so create an entry in the content resolver for
						// it
						if (file.exists())
						{
							ContentValues values = new ContentValues();
							values.put(MediaStore.Images.Media.DATA, filePath);
							// A row is inserted only if the exported file really exists; otherwise
							// resultUri stays null and no chooser is shown.
							resultUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
						}
					}
					// Closed on both branches, after the row lookup or insert is complete.
					if (c != null)
						c.close();

					// Now we can create an intent using the file's Uri
					if (resultUri != null)
					{
						Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
						intent.setDataAndType(resultUri, mime);
						intent.putExtra("mimeType", mime);
						// These grants let the app chosen in the chooser open the MediaStore URI.
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
						Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));

						chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

						getActivityTitleForAnalytics();

						// Show the Set As... dialog

						try
						{
							startActivity(chooser);
						}

						catch (ActivityNotFoundException ex)
						{
							// No handler for the Set As... dialog: use the
							// wallpaper support library if it offers a chooser,
							// otherwise set the stream to the WallpaperManager

							if (WallpaperHelper.hasFallback())
							{
								WallpaperHelper.showFallback(this);
							}

							else
							{
								try
								{
									if (assetPath != "")
									{
										try
										{
											wallpaperPending = true;
											try (InputStream inStream = this.getResources().getAssets().open(assetPath))
											{
												WallpaperManager.getInstance(this).setStream(inStream);
											}

											getActivityTitleForAnalytics();
										}

										catch (IOException e)
										{
											wallpaperPending = false;
											Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
										}
									}
								}

								catch (NullPointerException e)
								{
								}
							}
						}
					}
				}
			}
		}
	}

	@Override
	protected boolean isToolbarEnabled()
	{
		return true;
	}

	public void onBackPressed()
	{
		super.onBackPressed();
	}

	@Override
	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}

	/**
	 * Maps each unpinned detail style to its pinned counterpart; any other style is returned
	 * exactly as the superclass gave it.
	 */
	@Override
	protected int getDetailOverridesResId()
	{
		int resId = super.getDetailOverridesResId();

		if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage)
			resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
		else if (resId == R.style.DetailOverrides_UnpinnedNoImage)
			resId = R.style.DetailOverrides_PinnedNoImage;

		return resId;
	}

	@Override
	protected boolean isDetailActivity()
	{
		return true;
	}

	@Override
	protected void setContentView()
	{
		// Load the core activity layout
		setContentView(R.layout.photo_main);
	}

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

	/**
	 * Unregistering here pairs with onCreate, so the receiver stays active while the activity is
	 * stopped and can still toast for a write that finishes in the background.
	 */
	@Override
	public void onDestroy()
	{
		super.onDestroy();

		// Unregister the wallpaper receiver
		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	protected String getActivityTitleForAnalytics()
	{
		return getString(R.string.Gallery48007_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics()
	{
		return "Photo";
	}

	/**
	 * Loads the content ad into the same layout used in onCreate, after the base class has handled
	 * the delayed load.
	 */
	@Override
	public void onDelayedAdLoad()
	{
		super.onDelayedAdLoad();

		AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout), com.alrenor.design.appp1.ads.AdConfig.CONTENT);

		return;
	}

}
