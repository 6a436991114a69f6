// Stands in for the device's media store (authority "media"): three music files.
package com.lordavia.musictracker.host;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore.Audio.Media;

public class MediaStoreProvider extends ContentProvider {
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Unlike the device's media store, this ignores the uri, projection, selection and sort
        // order and always returns these same three rows in this order.
        MatrixCursor cursor = new MatrixCursor(new String[]{Media._ID, Media.ARTIST, Media.TITLE, Media.DATA,
                Media.DURATION, Media.ALBUM, Media.ALBUM_ID, Media.DATE_ADDED});
        cursor.addRow(new Object[]{"1", "Local Artist", "Morning Song", "/sdcard/Music/morning.mp3", AppHost.TRACK_MS, "First Album", 1, 3});
        cursor.addRow(new Object[]{"2", "Local Artist", "Evening Song", "/sdcard/Music/evening.mp3", AppHost.TRACK_MS, "First Album", 1, 2});
        cursor.addRow(new Object[]{"3", "Other Artist", "Night Song", "/sdcard/Music/night.mp3", AppHost.TRACK_MS, "Second Album", 2, 1});
        return cursor;
    }

    @Override public boolean onCreate() { return true; }
    @Override public String getType(Uri uri) { return null; }
    @Override public Uri insert(Uri uri, ContentValues values) { return null; }
    @Override public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
    @Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
}
