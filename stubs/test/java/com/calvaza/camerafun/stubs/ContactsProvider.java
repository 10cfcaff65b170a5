// Stand-in for the phone's contacts provider (authority com.android.contacts), which Robolectric
// lacks; tests register it. It keeps what it is given in an in-memory SQLite database: contacts/<id>
// gives that contact, and the data rows take the caller's selection as written. A data row
// belongs to the contact of the raw contact it is inserted for, and inserting one for a raw contact
// that does not exist fails. Rows are handed over as across the process boundary, where column
// names match in any case.
package com.calvaza.camerafun.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class ContactsProvider extends ContentProvider {

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY, display_name TEXT, photo_id INTEGER)");
		db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, contact_id INTEGER)");
		db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, contact_id INTEGER,"
				+ " mimetype TEXT, is_super_primary INTEGER, data1 TEXT, data2 TEXT, data15 BLOB)");
		return true;
	}

	private static String table(Uri uri) {
		return uri.getPathSegments().get(0);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor rows = uri.getPathSegments().size() > 1
				? db.query(table(uri), projection, "_id = ?", new String[] { uri.getLastPathSegment() }, null, null, sortOrder)
				: db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
		MatrixCursor handedOver = new MatrixCursor(rows.getColumnNames());
		while (rows.moveToNext()) {
			Object[] row = new Object[rows.getColumnCount()];
			for (int i = 0; i < row.length; i++)
				row[i] = rows.getType(i) == Cursor.FIELD_TYPE_BLOB ? rows.getBlob(i) : rows.getString(i);
			handedOver.addRow(row);
		}
		rows.close();
		return handedOver;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		ContentValues row = new ContentValues(values);
		if (row.containsKey("raw_contact_id"))
			row.put("contact_id", DatabaseUtils.longForQuery(db, "SELECT contact_id FROM raw_contacts WHERE _id = ?",
					new String[] { row.getAsString("raw_contact_id") }));
		return ContentUris.withAppendedId(uri, db.insert(table(uri), null, row));
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return db.update(table(uri), values, selection, selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return db.delete(table(uri), selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
