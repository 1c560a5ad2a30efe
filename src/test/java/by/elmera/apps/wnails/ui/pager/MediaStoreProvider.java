/*
 * An in-memory content provider that stands in for the media store. insert hands out row URIs with
 * rising ids and keeps a copy of the values. openFile maps each row to a file named by its id in
 * the cache dir, so bytes reads back whatever a client wrote through that row. Tests read rows and
 * bytes directly, and can clear thumbnails to make openTypedAssetFile fail.
 */
package by.elmera.apps.wnails.ui.pager;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

/** The device's media store for the tests: rows in memory, each with a file. */
public class MediaStoreProvider extends ContentProvider {

    /**
     * Maps each row URI to the values inserted there, in insertion order, so the first key is the
     * first saved image.
     */
    final Map<Uri, ContentValues> rows = new LinkedHashMap<>();
    /** Whether the store has a thumbnail of a new image yet. */
    boolean thumbnails = true;
    /**
     * Only ever increments, so every insert on one provider gets its own id and so its own file.
     */
    private long nextId = 1;

    @Override public boolean onCreate() {
        return true;
    }

    @Override public Uri insert(Uri uri, ContentValues values) {
        Uri row = ContentUris.withAppendedId(uri, nextId++);
        // A copy, so later changes the caller makes to its ContentValues don't alter the stored
        // row.
        rows.put(row, new ContentValues(values));
        return row;
    }

    byte[] bytes(Uri row) throws IOException {
        return Files.readAllBytes(file(row).toPath());
    }

    private File file(Uri row) {
        // The file exists only after a write-mode openFile on the row, so bytes on a row never
        // written throws an IOException.
        return new File(getContext().getCacheDir(), "media-" + ContentUris.parseId(row));
    }

    @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
        // Any mode containing w opens read-write, truncating and creating the file as needed;
        // every other mode opens read-only and needs the file to exist.
        return ParcelFileDescriptor.open(file(uri), ParcelFileDescriptor.parseMode(mode.contains("w") ? "rwt" : "r")
                | (mode.contains("w") ? ParcelFileDescriptor.MODE_CREATE : 0));
    }

    @Override public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws java.io.FileNotFoundException {
        // With thumbnails cleared, every typed open fails the way a store without a thumbnail yet
        // would.
        if (!thumbnails) {
            throw new java.io.FileNotFoundException("no thumbnail of " + uri);
        }
        return super.openTypedAssetFile(uri, mimeTypeFilter, opts);
    }

    @Override public String getType(Uri uri) {
        return "image/jpeg";
    }

    @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        // Always an empty cursor; with no projection it has the single column _id.
        return new MatrixCursor(projection == null ? new String[]{"_id"} : projection);
    }

    @Override public int update(Uri uri, ContentValues values, String selection, String[] args) {
        // Stores nothing; it only reports one row changed when the row exists, else none.
        return rows.containsKey(uri) ? 1 : 0;
    }

    @Override public int delete(Uri uri, String selection, String[] args) {
        return rows.remove(uri) != null ? 1 : 0;
    }
}
