/*
 * A content provider that tests register under the media store authority. A query returns whatever
 * cursor a test put in the static field. Each insert appends its values to the static list and
 * answers with a uri whose id is the new list size. Delete and update change nothing and report 0.
 */
package com.jalnolor.audioeditor;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/** The media store for the tests: answers a query with the cursor a test gives and keeps inserted rows. */
public class MediaStoreProvider extends ContentProvider {
    static Cursor cursor;
    static final List<ContentValues> inserted = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // With no cursor set this returns null, which the music list test uses for its empty case.
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "audio/mpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        inserted.add(values);
        // Ids start at 1: the first insert gives .../1, which the ringtone test reads back as the
        // default tone's last path segment.
        return ContentUris.withAppendedId(uri, inserted.size());
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
