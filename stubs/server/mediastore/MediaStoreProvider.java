// Stand-in for the device's media store (the host's part): the images table and its files, as Snap & Share reads and writes them.
package mediastore;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Environment;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.MediaStore.Images;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.UncheckedIOException;

/**
 * Serves content://media/external/images/media and its rows from an in-memory SQLite table. As
 * the device does, a row inserted without a file path gets a new file in the external storage's
 * DCIM/Camera, and every row gets the bucket id of its file's folder (the hash of the lowercased
 * folder path); openOutputStream on a row's Uri writes its file.
 */
public class MediaStoreProvider extends ContentProvider {
	private static final String TABLE = "images";
	private SQLiteDatabase db;

	/** Registers a fresh, empty media store for the app (call once per test or run). */
	public static MediaStoreProvider register() {
		return Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
	}

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE " + TABLE + " (" + Images.Media._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ Images.Media.DATA + " TEXT, " + Images.Media.TITLE + " TEXT, " + Images.Media.DESCRIPTION + " TEXT, "
				+ Images.Media.MIME_TYPE + " TEXT, " + Images.Media.BUCKET_ID + " TEXT, "
				+ Images.Media.BUCKET_DISPLAY_NAME + " TEXT, " + Images.Media.DATE_ADDED + " INTEGER)");
		return true;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		ContentValues row = new ContentValues(values);
		// The row goes in first so that its new id can name the file; for example, id 7 with no
		// path gets DCIM/Camera/<millis>_7.jpg, and the update then stores that path.
		long id = db.insert(TABLE, null, row);
		if (row.getAsString(Images.Media.DATA) == null) {
			File camera = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
			row.put(Images.Media.DATA, new File(camera, System.currentTimeMillis() + "_" + id + ".jpg").getPath());
		}
		File folder = new File(row.getAsString(Images.Media.DATA)).getParentFile();
		row.put(Images.Media.BUCKET_ID, String.valueOf(folder.toString().toLowerCase().hashCode()));
		row.put(Images.Media.BUCKET_DISPLAY_NAME, folder.getName());
		// This is in seconds, not milliseconds, and it overwrites any value the caller gave.
		row.put(Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
		db.update(TABLE, row, Images.Media._ID + " = ?", new String[] { String.valueOf(id) });
		Uri rowUri = ContentUris.withAppendedId(Images.Media.EXTERNAL_CONTENT_URI, id);
		final File file = new File(row.getAsString(Images.Media.DATA));
		// openOutputStream on the row writes its file.
		Shadows.shadowOf(getContext().getContentResolver()).registerOutputStreamSupplier(rowUri, () -> {
			file.getParentFile().mkdirs();
			try {
				return new FileOutputStream(file);
			} catch (FileNotFoundException e) {
				throw new UncheckedIOException(e);
			}
		});
		return rowUri;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(TABLE);
		if (isRow(uri)) {
			qb.appendWhere(Images.Media._ID + " = " + ContentUris.parseId(uri));
		}
		return qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return db.update(TABLE, values, where(uri, selection), selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return db.delete(TABLE, where(uri, selection), selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		// Every row reports image/jpeg, whatever its MIME_TYPE column holds.
		return isRow(uri) ? "image/jpeg" : "vnd.android.cursor.dir/image";
	}

	/** The media scanner's "scan_file": the file's row (made if it has none) as a content Uri. */
	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		if (!"scan_file".equals(method)) {
			return null;
		}
		// The match is on the exact DATA text, so the same file written as a different path gets a
		// second row.
		Cursor c = db.query(TABLE, new String[] { Images.Media._ID }, Images.Media.DATA + " = ?", new String[] { arg }, null, null, null);
		Uri uri = c.moveToFirst() ? ContentUris.withAppendedId(Images.Media.EXTERNAL_CONTENT_URI, c.getLong(0)) : null;
		c.close();
		if (uri == null) {
			ContentValues row = new ContentValues();
			row.put(Images.Media.DATA, arg);
			uri = insert(Images.Media.EXTERNAL_CONTENT_URI, row);
		}
		Bundle out = new Bundle();
		out.putParcelable(Intent.EXTRA_STREAM, uri);
		return out;
	}

	private static boolean isRow(Uri uri) {
		return uri.getLastPathSegment() != null && uri.getLastPathSegment().matches("\\d+");
	}

	private static String where(Uri uri, String selection) {
		if (!isRow(uri)) {
			return selection;
		}
		String byId = Images.Media._ID + " = " + ContentUris.parseId(uri);
		// The parentheses stop an OR in the selection from escaping the id filter, as in "_id = 5
		// AND (a OR b)".
		return selection == null ? byId : byId + " AND (" + selection + ")";
	}
}
