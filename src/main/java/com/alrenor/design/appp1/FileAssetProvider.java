/*
 * Serves files from the app's assets through a content provider, mapping each URI path to an asset
 * path. query answers with a one-row metadata cursor (name, size when it can be read, a fixed
 * image/jpeg type and a data value), while openAssetFile and openTypedAssetFile return the asset's
 * file descriptor. Insert, update and delete change nothing, and openFile returns null. The
 * AssetManager captured in onCreate is shared by all these calls.
 */
package com.alrenor.design.appp1;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider extends ContentProvider {

    /**
     * Set in onCreate; query and the open methods read assets through it, so they rely on onCreate
     * having run.
     */
    private AssetManager assetManager;

    /**
     * Formats a string resource with the URI, obtained through the application singleton rather
     * than the provider's context.
     */
    private static String getOpenFailureMessage(Uri uri) {
        return AndromoApplication.getInstance().getString(R.string.unable_to_open_file, uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        assetManager = getContext().getAssets();
        return true;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        long assetFileLength = 0;
        String path = uri.getPath().substring(1);

        if (path != null) {
            try {
                // openFd throws IOException for missing or compressed assets; either case leaves
                // the length at 0.
                AssetFileDescriptor fd = assetManager.openFd(path);

                if (fd != null) {
                    assetFileLength = fd.getLength();

                    try {
                        fd.close();
                    } catch (IOException e) {
                    }
                }
            } catch (IOException e) {
            }
        }

        // A length of 0 omits the SIZE column instead of reporting a zero size.
        String[] cols = assetFileLength == 0 ? new String[] {
                OpenableColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE,
                MediaStore.MediaColumns.DATA
        } : new String[] {
                OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE,
                MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA
        };

        MatrixCursor metaCursor = new MatrixCursor(cols);
        // Name and data both use the last path segment, e.g. a.jpg for img/a.jpg.
        metaCursor.addRow(assetFileLength == 0 ? new Object[]{
                uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment()
        } : new Object[]{
                uri.getLastPathSegment(), assetFileLength, "image/jpeg",
                uri.getLastPathSegment()
        });

        return metaCursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) {
        return null;
    }

    @Override
    public AssetFileDescriptor openAssetFile(Uri uri, String mode)
            throws FileNotFoundException {
        // Same path mapping as query; any open failure surfaces as FileNotFoundException, the only
        // checked exception allowed here.
        String assetPath = uri.getPath().substring(1);

        if (assetPath == null) {
            throw new FileNotFoundException(getOpenFailureMessage(uri));
        } else {
            try {
                return assetManager.openFd(assetPath);
            } catch (IOException e) {
                throw new FileNotFoundException(getOpenFailureMessage(uri));
            }
        }
    }

    @Override
    public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter,
                                                  Bundle opts) throws FileNotFoundException {
        // mimeTypeFilter and opts are ignored; the asset opens exactly as in openAssetFile.
        String assetPath = uri.getPath().substring(1);

        if (assetPath == null) {
            throw new FileNotFoundException(getOpenFailureMessage(uri));
        } else {
            try {
                return assetManager.openFd(assetPath);
            } catch (IOException e) {
                throw new FileNotFoundException(getOpenFailureMessage(uri));
            }
        }
    }
}
