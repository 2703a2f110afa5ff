/*
 * Stand-in for the settings provider of the phone's keyboard app, which is not
 * available here: keeps each value written to it under the uri's last path
 * segment and answers a query with a one-row cursor of it, or no row.
 */
package com.almero.inputmethods.SkyIME;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.HashMap;

public class SkyIMEProvider extends ContentProvider {
	public static final String COLUMN_VALUE = "value";

	private final HashMap<String, String> mValues = new HashMap<String, String>();

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		MatrixCursor cursor = new MatrixCursor(new String[] { COLUMN_VALUE });
		String value = mValues.get(uri.getLastPathSegment());
		if (value != null)
			cursor.addRow(new Object[] { value });
		return cursor;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		update(uri, values, null, null);
		return uri;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		mValues.put(uri.getLastPathSegment(), values.getAsString(COLUMN_VALUE));
		return 1;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return mValues.remove(uri.getLastPathSegment()) == null ? 0 : 1;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
