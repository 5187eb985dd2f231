/*
 * Shows the gallery's bundled photo assets as a grid of square thumbnails. A tap opens a detail
 * activity, and a long press opens a menu to set a photo as wallpaper or share it. onCreate sizes
 * the thumbnails from the screen and builds PhotoAdapter. Each PhotoViewHolder sends taps to
 * onItemClick and builds the context menu, which onContextItemSelected decodes by group id. For a
 * wallpaper, the chosen position is kept in selectedItem across the storage-permission request.
 * setAsWallpaper then copies the asset through exportPhoto and hands it to a "set as" chooser, or
 * falls back to WallpaperManager. wallpaperPending is shared with WallpaperReceiver so the success
 * toast shows once.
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
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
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

public class Gallery48013 extends AndromoActivity implements ItemClickListener
{
	/**
	 * Static, so one helper is shared by every instance; only isParentReachable uses it.
	 */
	private static AndromoActivity.NavigationHelper navigationHelper = new AndromoActivity.NavigationHelper();
	PhotoAdapter adapter;
	/**
	 * Set to 2 just before the storage permission is requested; onRequestPermissionsResult matches
	 * that same value in its case 2.
	 */
	int permissionRequestCode;

	/**
	 * Holds the photo position while the permission request is in progress, so the result callback
	 * sets the same photo the user long-pressed.
	 */
	private int selectedItem;
	int configuredLayoutType = -1;
	private int restoredPosition = -1;
	/**
	 * Set true just before WallpaperManager.setStream and reset on failure or by
	 * WallpaperReceiver, so the success toast only follows a change this activity started.
	 */
	private boolean wallpaperPending = false;
	/**
	 * Registered in onCreate and unregistered in onDestroy; these two calls must stay paired or
	 * unregistering throws.
	 */
	private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
	
	protected RecyclerView recyclerView;
	protected RecyclerView.LayoutManager layoutManager;
	
	/**
	 * Both values are computed in onCreate before the adapter is built, and thumbnailSize is
	 * passed to every view holder.
	 */
	private int thumbnailSize = 0;
	private int columnCount = 0;
	private int layoutType = 1;  // 0=list, 1=grid

	@Override
	protected String getActivityTitleForAnalytics()
	{
		return getString(R.string.Gallery48013_activity_title);
	}
	
	@Override
	protected String getActivityTypeForAnalytics()
	{
		return "Photo Index";
	}
	
	@Override
	protected boolean getHandleCustomWindowColor()
	{
		return false;
	}

	@Override
	public String[] getParentClassNamesArray()
	{
		Resources res = getResources();
		return res.getStringArray(R.array.activity_000_classes);
	}
	
	@Override
	protected boolean isDetailActivity()
	{
		return false;
	}

	@Override
	protected boolean isParentReachable()
	{
		return navigationHelper.isReachable(this, "material");
	}
	
	@Override
	protected boolean isToolbarEnabled()
	{
		return true;
	}
	
	@Override
	public void onBackPressed()
	{
		super.onBackPressed();
	}

	@Override
	public boolean onContextItemSelected(android.view.MenuItem item)
	{
		// The item id carries the adapter position because onCreateContextMenu passes the position
		// as the item id. The group id selects the action: 1 is wallpaper and 3 is share.
		// ListView.INVALID_POSITION and RecyclerView.NO_POSITION are both -1, so this check also
		// rejects a holder that had no position.
		int position = item.getItemId();
		if (position != ListView.INVALID_POSITION)
		{
			switch (item.getGroupId())
			{
				// If sharing is off or no intent can be built, control breaks out of the switch
				// and still returns true, so the menu event counts as handled.
				case 3:  // share photo
				{
					if (shareEnabled)
					{
						Intent shareIntent = createShareIntent(position);
						if (shareIntent != null)
						{
							startActivity(shareIntent);
							return true;
						}
					}
				}
				break;
				// The holder's menu only adds groups 1 and 3; this case just consumes group 2 if
				// it ever arrives.
				case 2:  // view photo
				{
					// ignore long-click on an item
					return true;
				}
				case 1:  // set wallpaper
				{
					if (wallpaperEnabled)
					{
						// verify permission to write external storage (the photo is copied there before it is set as wallpaper)
						permissionRequestCode = 2;
						selectedItem = position;
						// If permission is already granted, the wallpaper is set right away.
						// Otherwise the work continues in onRequestPermissionsResult, which reads
						// selectedItem.
						if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
						{
							// The rationale dialog's OK button re-requests with the same request
							// code; Cancel only closes the dialog, so no wallpaper is set.
							if (android.support.v4.app.ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE))
							{
								String message = getString(R.string.file_save_permission_request);
								DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
								{
									@Override
									public void onClick(DialogInterface dialog, int which)
									{
										switch (which)
										{
											case DialogInterface.BUTTON_POSITIVE: ActivityCompat.requestPermissions(Gallery48013.this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, permissionRequestCode); break;
											case DialogInterface.BUTTON_NEGATIVE: break;
										}
									}
								};
								android.support.v7.app.AlertDialog.Builder builder;
								builder = new android.support.v7.app.AlertDialog.Builder(this);
								builder
									.setMessage(message)
									.setPositiveButton(android.R.string.ok, listener)
									.setNegativeButton(android.R.string.cancel, listener)
									.create().show();
							}
							else
							{
								ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, permissionRequestCode);
							}
						}
						else
						{
							setAsWallpaper(selectedItem);
						}
						// Returns true whether the wallpaper was set now or is waiting on the
						// permission result.
						return true;
					}
				}
				break;
				default:
				{
					return super.onContextItemSelected(item);
				}
			}
			return true;
		}
		else
		{
			return super.onContextItemSelected(item);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	
		// Registered before any wallpaper can be set, so the broadcast that follows a setStream
		// call reaches WallpaperReceiver.
		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, filter);
		
		// -1 means not read yet, so the layout type is read from AppConfig.
		if (configuredLayoutType == -1)
		{
			configuredLayoutType = AppConfig.getLayoutType(this);
		}
		
		setToolbarTitle(R.string.Gallery48013_activity_title);
		
		recyclerView = (RecyclerView) findViewById(R.id.recycler);
		if (recyclerView != null)
		{
			// calculate the grid thumbnail size and column count from the screen size
			WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
			Display d = wm.getDefaultDisplay();
			// Worked example: on a 1000x1800 screen the size starts at min(333, 600) = 333. That
			// gives 1000/333 ≈ 3.003, which truncates to 3 columns. Because 3 < 3.003, the count
			// rises to 4, and the size becomes 1000/4 = 250. A 1080-wide screen gives exactly 3
			// columns of 360. The columns always fill the width with tiles no wider than a third
			// of it.
			thumbnailSize = Math.min(d.getWidth() / 3, d.getHeight() / 3);
			columnCount = (int)((((double) d.getWidth()) / ((double) thumbnailSize)));  // calculate column count according to device width
			if (columnCount < ((double) d.getWidth()) / ((double) thumbnailSize))
			{
				columnCount++;
			}
			thumbnailSize = (int) (((double) d.getWidth()) / ((double) columnCount));
			
			recyclerView.setHasFixedSize(true);
			// layoutType is initialised to 1, so the grid manager with columnCount columns is
			// used; any value other than 0 or 1 falls back to a list.
			switch (layoutType)
			{
				case 0: layoutManager = new LinearLayoutManager(this); break;
				case 1: layoutManager = new GridLayoutManager(this, columnCount); break;
				default: layoutManager = new LinearLayoutManager(this);
			}
			recyclerView.setLayoutManager(layoutManager);
			adapter = new PhotoAdapter(this, thumbnailSize, this);
			// Spacing is added only in grid mode, where tiles sit side by side.
			if (layoutType == 1)
			{
				recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0f));
			}
			recyclerView.setAdapter(adapter);
		}

		// The same ad slot is filled again in onDelayedAdLoad.
		AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}

	@Override
	public final void onItemClick(int position)
	{
		try
		{
			// The detail class is looked up by name; if it cannot be found, the tap is silently
			// ignored. The position travels as the "index_position" extra, and CLEAR_TOP reuses an
			// existing detail activity on the back stack.
			Class c = Class.forName("com.alrenor.design.appp1.Gallery48013_Content");
			Intent intent = new Intent(this, c);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("index_position", position);
			ActivityLauncher.launch(this, intent);       // navigate to detail activity
		}
		catch (ClassNotFoundException e)
		{
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		return super.onCreateOptionsMenu(menu);
	}

	// Delayed Ad Loader (handle custom content layout)
	@Override
	public void onDelayedAdLoad()
	{
		super.onDelayedAdLoad();
		AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	public boolean onOptionsItemSelected(android.view.MenuItem item)
	{
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
	{
		switch (requestCode)
		{
			// Matches the permissionRequestCode set before requesting; a denial leaves
			// selectedItem unused and nothing happens.
			case 2:  // file access
			{
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					// permission was granted
					setAsWallpaper(selectedItem);
				}
			} break;
			default:
			{
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			} break;
		}
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}
	
	@Override
	protected void onStop()
	{
		super.onStop();
	}
	
	@Override
	protected void setContentView()
	{
		setContentView(R.layout.photo_index_main);
	}

	private final class WallpaperReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // The wallpaper-changed broadcast also arrives for changes made elsewhere; the flag
            // limits the toast to this activity's own change.
            if (wallpaperPending)
            {
                Toast.makeText(context, com.alrenor.design.appp1.R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }
	
	private String getPhotoPath(int position)
	{
		Resources res = getResources();
		String[] photoFiles = res.getStringArray(R.array.Gallery48013_photo_files);
		// Builds the asset path inside the gallery folder; an empty array entry yields "", which
		// callers treat as no photo. A position outside the array throws.
		return (!"".equals(photoFiles[position]) ? "Gallery48013/gallery_400921_385992_48013/" + photoFiles[position] : "");
	}
	
	/**
	 * Evaluated once when the class loads, so every instance and the nested holders share the same
	 * value.
	 */
	private static final boolean wallpaperEnabled = !WallpaperSupport.isDisabled();
	private static final boolean shareEnabled = true;

	private void setAsWallpaper(int position)
	{
		if (!wallpaperEnabled)
		{
			return;
		}
		
		// On API 9 and later, or when the helper forces it, a system "set as" chooser is used;
		// older builds write the asset straight to WallpaperManager.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperHelper.isChooserForced())
		{
			if (wallpaperEnabled)
			{
				String path = getPhotoPath(position);
				if (path != "")
				{
					// The asset is first copied to public storage, because the chooser needs a
					// MediaStore image URI rather than an asset path.
					Uri copyUri = exportPhoto(position, wallpaperEnabled);
					File file = new File(copyUri.getPath());
					String filePath = file.getAbsolutePath();
					ContentResolver resolver = getContentResolver();
					// Looks for an existing MediaStore row whose DATA column equals the copied
					// file's path; if none is found but the file exists, a new row is inserted for
					// it.
					Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ", new String[] { filePath }, null);
					Uri uri = null;
					if (cursor != null && cursor.moveToFirst())
					{
						int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
						uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
					}
					else if (file.exists())
					{
						ContentValues values = new ContentValues();
						values.put(MediaStore.Images.Media.DATA, filePath);
						uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
					} // end if
					// Closed after both branches, so the cursor is released whether or not a row
					// matched.
					if (cursor != null)
					{
						cursor.close();
					}
					if (uri != null)
					{
						// ATTACH_DATA lets the user pick the app that uses the image. The grant
						// flags let that app read the MediaStore URI, and NEW_TASK is set on the
						// chooser intent.
						Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
						intent.setDataAndType(uri, "image/*");
						intent.putExtra("mimeType", "image/*");
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
						Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
						chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						getActivityTitleForAnalytics();
						try
						{
							startActivity(chooser);
							return;
						}
						catch (ActivityNotFoundException e)
						{
							// Fallback order: a helper-provided fallback first, otherwise the
							// asset is streamed directly into WallpaperManager.
							if (WallpaperHelper.hasFallback())
							{
								WallpaperHelper.showFallback(this);
								return;
							} // end if
							// try to use WallpaperManager service
							try
							{
								if (path != "")
								{
									try
									{
										// Use WallpaperManager service directly
										wallpaperPending = true;
										try (InputStream is = getResources().getAssets().open(path))
										{
											WallpaperManager wpm = WallpaperManager.getInstance(this);
											wpm.setStream(is);
										}
										getActivityTitleForAnalytics();
										return;
									}
									catch (IOException e1)
									{
										// Cleared so that a later unrelated wallpaper change does
										// not trigger the success toast.
										wallpaperPending = false;
										Toast.makeText(this, com.alrenor.design.appp1.R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
										return;
									}
								}
							}
							catch (NullPointerException e2) {
								return;
							}
							return;
						}
					}
				}
			}
		}
		else  // pre API 9
		{
			// Same direct WallpaperManager route as the fallback path above, used without any
			// export or MediaStore step.
			String path = getPhotoPath(position);
			if (path != "")
			{
				try
				{
					// Use WallpaperManager service directly
					wallpaperPending = true;
					try (InputStream is = getResources().getAssets().open(path))
					{
						WallpaperManager wpm = WallpaperManager.getInstance(this);
						wpm.setStream(is);
					}
					getActivityTitleForAnalytics();
				}
				catch (IOException e)
				{
					wallpaperPending = false;
					Toast.makeText(this, com.alrenor.design.appp1.R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					return;
				}
			}
		}
	}
	
	private Intent createShareIntent(int position)
	{
		if (shareEnabled)
		{
			// The stream URI points the receiving app at the asset path through the app's content
			// provider; it returns null when the photo entry is empty.
			Intent shareIntent = new Intent(Intent.ACTION_SEND);
			shareIntent.setType("image/jpeg");
			String path = getPhotoPath(position);
			if (path != "")
			{
				shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.alrenor.design.appp1.provider.FileAssetProvider/" + path));
			}
			else
			{
				return null;
			}
			return Intent.createChooser(shareIntent, getString(R.string.share_using));
		}
		return null;

	}

	private Uri exportPhoto(int position, boolean isWallpaper)
	{
		String srcPath = getPhotoPath(position);
		if (srcPath != "")
		{
			Uri srcUri = Uri.parse(srcPath);
			if (srcUri != null)
			{
				// get source file name
				String fullName = srcUri.getLastPathSegment();
				String fileName;
				// Keeps everything from the last dot onward; for example "p12.jpg" gives ".jpg".
				String fileExtn = fullName.substring(fullName.lastIndexOf("."));
				// Wallpaper copies use the base name "wallpaper", so repeated exports become
				// wallpaper.jpg, wallpaper1.jpg and so on.
				if (isWallpaper)
				{
					if (fullName != null && !"".equals(fullName))
					{
						fileExtn = fullName.substring(fullName.lastIndexOf("."));
					}
					else
					{
						fileExtn = ".jpg";
					}
					fileName = "wallpaper";
				}
				else
				{
					if (fullName != null && !"".equals(fullName))
					{
						fileName = fullName;
						fileExtn = fullName.substring(fullName.lastIndexOf("."));
					}
					else
					{
						fileName = "image";
						fileExtn = ".jpg";
					}
				}
				File pictureDirectory = null;
				// FROYO added the public-directory API; older builds build the same Pictures path
				// by hand from the storage root.
				if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
				{
					pictureDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Landscape Design");
				}
				else
				{
					pictureDirectory = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Landscape Design");
				} // end if
				// if picture directory doesn't exist, create it
				if (!pictureDirectory.exists())
				{
					// Creates the whole folder chain, since the copy below cannot open a file in a
					// missing directory.
					pictureDirectory.mkdirs();
				}
				String directoryPath = pictureDirectory.getAbsolutePath();
				String destPath = directoryPath;
				if (destPath != null)
				{
					// destination file name
					destPath = uniqueFilePath(destPath, fileName, fileExtn);
				}
				Uri destUri = null;
				File destFile = null;
				if (destPath != null)
				{
					destUri = Uri.parse(destPath);
					if (destUri != null)
					{
						destFile = new File(destUri.getPath());
					}
				}
				if (destFile != null)
				{
					// file copy operation
					try
					{
						AssetFileDescriptor fd = getResources().getAssets().openFd(srcPath);
						copyAsset(fd, destFile);
						// Asks the media scanner to index the new file so gallery apps can see it.
						Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, destUri);
						sendBroadcast(scanIntent);
					}
					catch (IOException e)
					{
						e.printStackTrace();
						destFile.delete();
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
				return destUri;
			}
		}
		return null;
	}

	// create a unique path for a file according to the file name specified
	private static String uniqueFilePath(String path, String fileName, String fileExtn)
	{
		// create a unique file name
		File fileExists = new File(path, fileName + fileExtn);
		int collisionCount = 0;
		while (fileExists.exists())
		{
			collisionCount++;
			fileExists = new File(path, fileName + collisionCount + fileExtn);
		}
		// create the new file path
		return "file://" + path + File.separator + fileName + (collisionCount != 0 ? collisionCount + fileExtn : fileExtn);
	}

	private static void copyAsset(AssetFileDescriptor fd, File dst) throws IOException
	{
		InputStream in = null;
		OutputStream out = null;
		try
		{
			in = new BufferedInputStream(fd.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(dst));
			// Transfer bytes from in to out
			byte[] buf = new byte[8192];
			int len;
			while ((len = in.read(buf)) != -1)
			{
				out.write(buf, 0, len);
			}
		} // end try
		catch (IOException e)
		{
			e.printStackTrace();
			// Rethrown after logging so exportPhoto can delete the partial copy and show its
			// toast.
			throw e;
		} // end catch
		finally
		{
			try
			{
				if (in != null)
				{
					in.close();
				}
				if (out != null)
				{
					out.close();
				}
			} // end try
			catch (IOException e)
			{
				e.printStackTrace();
				throw e;
			} // end catch
		} // end finally
	} // end copyAsset()

	// An image adapter (custom renderer)
	public static final class PhotoAdapter extends RecyclerView.Adapter
	{
		private final LayoutInflater inflater;
		private ImageCache imageCache = null;
		Resources resources;
		private int thumbnailSize;
		String[] photoFiles;
		/**
		 * The activity indexes Gallery48013_photo_files with the positions from this adapter, so
		 * both arrays must list the photos in the same order and length.
		 */
		int photoIndexArray = R.array.Gallery48013_photo_index_files;
		private ItemClickListener itemClickListener;

		public PhotoAdapter(Context context, int thumbnailSize, ItemClickListener itemClickListener)
		{
			inflater = LayoutInflater.from(context);  // Cache the LayoutInflate to avoid asking for a new one each time.
			this.imageCache = ImageCache.getInstance(context);
			resources = context.getResources();
			photoFiles = resources.getStringArray(photoIndexArray);
			this.thumbnailSize = thumbnailSize;
			this.itemClickListener = itemClickListener;
		}

		/**
		 * Creates a new View for an item in the RecyclerView
		 *
		 * @param viewGroup The ViewGroup into which new View will be added
		 * @param viewType  The view type of the new View
		 * @return A ViewHolder that holds a View for the item
		 */
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
		{
			LayoutInflater layoutInflater = LayoutInflater.from(viewGroup.getContext());

			View itemView = layoutInflater.inflate(R.layout.index_grid_entry, viewGroup, false);

			return new PhotoViewHolder(itemView, thumbnailSize, itemClickListener);
		}

		/**
		 * Binds the data at a position to the ViewHolder
		 *
		 * @param viewHolder The ViewHolder that holds the View and binding data
		 * @param position   The position in the grid which is bound to the ViewHolder
		 */
		@Override
		public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
		{
			final PhotoViewHolder holder = (PhotoViewHolder) viewHolder;
			if (holder != null && holder.thumbnail != null)
			{
				// The tag marks which path this view is waiting for. If the cache already holds
				// the bitmap, it is shown at once and the tag is cleared. Otherwise the view keeps
				// its tag, and the task built with this view and path is handed to loadBitmap.
				String photoFilePath = "Gallery48013/gallery_400921_385992_48013/" + photoFiles[position];
				ImageLoadTask task = new ImageLoadTask(holder.thumbnail, photoFilePath);
				holder.thumbnail.setTag(photoFilePath);
				BitmapDrawable drawable = imageCache.loadBitmap(photoFilePath, task);
				if (drawable != null)
				{
					holder.thumbnail.setImageDrawable(drawable);
					holder.thumbnail.setTag(null);  // image is shown (clear tag reserved for task)
				}
			}
		}

		// Return the size of your data set (invoked by the layout manager)
		@Override
		public final int getItemCount()
		{
			// The item count comes from the index array, so every position bound here is valid for
			// that array.
			return photoFiles.length;
		}

		public static final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener
		{
			ImageView thumbnail = null;
			private ItemClickListener listener;

			/**
			 * View holder for a gallery thumbnail
			 */
			public PhotoViewHolder(View view, int thumbnailSize, ItemClickListener itemClickListener)
			{
				super(view);
				listener = itemClickListener;

				// Define a click listener for the ViewHolder's View
				view.setOnClickListener(this);

				// The long-press menu is attached only when at least one action is enabled, so an
				// empty menu is never shown.
				if (wallpaperEnabled || shareEnabled)
				{
					view.setOnCreateContextMenuListener(this);
				} // end if

				thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
				if (thumbnail != null)
				{
					// Makes each thumbnail a square of the size computed in onCreate, for example
					// 250x250 on a 1000-pixel-wide screen.
					ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize);
					thumbnail.setLayoutParams(params);
				}
			}

			/**
			 * Passes a click on the ViewHolder's View to the item click listener with the item's position
			 * in the RecyclerView
			 *
			 * @param view View that was clicked
			 */
			@Override
			public final void onClick(View view)
			{
				if (listener != null)
				{
					// The position is read at click time, so it reflects the adapter's current
					// order rather than the order when the holder was bound.
					int position = getAdapterPosition();
					listener.onItemClick(position);
				}
			}

			@Override
			public final void onCreateContextMenu(android.view.ContextMenu menu, android.view.View v, android.view.ContextMenu.ContextMenuInfo menuInfo)
			{
				final int position = getAdapterPosition();
				menu.setHeaderTitle(R.string.photo_context_menu_title);
				if (wallpaperEnabled)
				{
					// Group 1 means wallpaper and group 3 means share; the position goes in the
					// item id slot, which is what onContextItemSelected reads back.
					menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
				}
				if (shareEnabled)
				{
					menu.add(3, position, 0, R.string.photo_context_menu_share);
				}
			}

		}
	}
}
