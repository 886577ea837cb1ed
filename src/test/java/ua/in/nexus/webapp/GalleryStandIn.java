/*
 * A content provider that answers every query with one row and also serves the call hook. Its
 * other operations do nothing and report no rows and no Uri.
 */
package ua.in.nexus.webapp;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;

//Stand-in for the device's media store and gallery, which the host does not have: content://<authority>/.../<name>
//is the file <name> in the app's cache folder, answered as the DATA column that WebActivity reads;
//scan_file, which Android calls for the camera's file: Uri, answers such a content Uri.
public class GalleryStandIn extends ContentProvider {

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// The row holds one value, so the caller's projection must name exactly one column or
		// MatrixCursor rejects the row. The selection and sort order are ignored.
		MatrixCursor cursor = new MatrixCursor(projection);
		cursor.addRow(new Object[] { new File(getContext().getCacheDir(), uri.getLastPathSegment()).getPath() });
		return cursor;
	}

	@Override
	public Bundle call(String method, String arg, Bundle extras) {
		Bundle out = new Bundle();
		out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/" + new File(arg).getName()));
		return out;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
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
