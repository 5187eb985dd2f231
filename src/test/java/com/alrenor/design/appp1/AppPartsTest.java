/*
 * Tests three pieces as the framework reaches them: FileAssetProvider through the application's
 * ContentResolver, Glide's decode format once Glide.get has built its singleton, and the index
 * screen's recycler after its screen is destroyed. Provider URIs are the provider authority
 * followed by an asset path. Expected bytes are read straight from the assets with
 * GalleryIndexTest.read and compared with what the provider serves.
 */
package com.alrenor.design.appp1;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.support.v7.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.FileNotFoundException;
import java.lang.reflect.Field;
import java.util.Arrays;

/**
 * FileAssetProvider as other apps reach it, GlideConfiguration as Glide finds it, and
 * DetachingRecyclerView in the index screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppPartsTest {

    /**
     * Position 2 of gallery 48010, that is Gallery48010/gallery_400921_385992_48010/photo_3.jpg.
     */
    private static final String PHOTO = Galleries.assetPath("48010", 2);

    /**
     * The path is appended as it stands, so its slashes become path segments of the content URI.
     */
    private static Uri uri(String path) {
        return Uri.parse("content://com.alrenor.design.appp1.provider.FileAssetProvider/" + path);
    }

    @Test
    public void theProviderDescribesAndServesAnAsset() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        byte[] photo = GalleryIndexTest.read(RuntimeEnvironment.getApplication().getAssets().open(PHOTO));
        // A null projection asks for the provider's default columns; try-with-resources closes the
        // cursor.
        try (Cursor cursor = resolver.query(uri(PHOTO), null, null, null, null)) {
            assertTrue(cursor.moveToFirst());
            // The display name and the DATA column carry only the last path segment, not the whole
            // asset path.
            assertEquals("photo_3.jpg", cursor.getString(cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME)));
            // The reported size must equal the asset's length in bytes.
            assertEquals(photo.length, cursor.getLong(cursor.getColumnIndex(OpenableColumns.SIZE)));
            assertEquals("image/jpeg", cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.MIME_TYPE)));
            assertEquals("photo_3.jpg", cursor.getString(cursor.getColumnIndex(MediaStore.MediaColumns.DATA)));
        }
        assertEquals("image/jpeg", resolver.getType(uri(PHOTO)));
        assertArrayEquals(photo, GalleryIndexTest.read(resolver.openAssetFileDescriptor(uri(PHOTO), "r").createInputStream()));
        assertArrayEquals(photo, GalleryIndexTest.read(
                resolver.openTypedAssetFileDescriptor(uri(PHOTO), "image/*", null).createInputStream()));
    }

    @Test
    public void theProviderRefusesAPathThatIsNoAsset() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri missing = uri("Gallery48010/missing.jpg");
        try (Cursor cursor = resolver.query(missing, null, null, null, null)) {
            // For a path with no asset the query still returns a cursor, but one without a SIZE
            // column.
            assertFalse(Arrays.asList(cursor.getColumnNames()).contains(OpenableColumns.SIZE));
        }
        try {
            resolver.openAssetFileDescriptor(missing, "r");
            fail();
        } catch (FileNotFoundException e) {
            // The failed open surfaces as a FileNotFoundException whose message names the
            // requested URI.
            assertEquals("Unable to open file: " + missing, e.getMessage());
        }
        try {
            resolver.openTypedAssetFileDescriptor(missing, "image/*", null);
            fail();
        } catch (FileNotFoundException e) {
            assertEquals("Unable to open file: " + missing, e.getMessage());
        }
    }

    @Test
    public void glideStartsWithTheAppsDecodeFormat() throws Exception {
        // decodeFormat is private, so reflection reads it; Glide.get creates the singleton on
        // first use, so the field shows the format Glide applied at start.
        Field decodeFormat = Glide.class.getDeclaredField("decodeFormat");
        decodeFormat.setAccessible(true);
        assertEquals(DecodeFormat.PREFER_ARGB_8888, decodeFormat.get(Glide.get(RuntimeEnvironment.getApplication())));
    }

    @Test
    public void theIndexRecyclerDropsItsAdapterWhenItsScreenIsDestroyed() {
        // Galleries.start sets the screen up and runs the main thread's pending work.
        ActivityController<Gallery48013> controller = Galleries.start(Gallery48013.class, new Intent());
        RecyclerView recycler = (RecyclerView) controller.get().findViewById(R.id.recycler);
        assertTrue(recycler instanceof DetachingRecyclerView);
        // The lifecycle runs in order through destroy; the recycler reference taken earlier is
        // then checked for a cleared adapter.
        controller.pause().stop().destroy();
        assertNull(recycler.getAdapter());
    }
}
