/*
 * Finds where the app keeps pictures and turns picture Uris into file paths. getImgFilePath
 * prefers external app storage, falls back to internal storage, and creates the folder on first
 * use. Both Uri helpers return null instead of throwing, so a caller can try one and then the
 * other.
 */
package com.galvomex.unit;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class FileUnit {

	/** A file of that name in the app's picture folder; null when there is no storage. */
	public static File getImgFilePath(Context context, String fileName) {
		// getExternalFilesDir gives null when external storage is not available.
		File dir = context.getExternalFilesDir("images");
		if (dir == null)
			dir = new File(context.getFilesDir(), "images");
		// Returns null only when the folder is missing and cannot be created.
		if (!dir.exists() && !dir.mkdirs())
			return null;
		return new File(dir, fileName);
	}

	/** The path of a file:// Uri; null for any other kind. */
	public static String getAbsolutePathFromNoStandardUri(Uri uri) {
		if (uri != null && "file".equals(uri.getScheme()))
			return uri.getPath();
		return null;
	}

	/** The file behind a media content Uri; null when the provider does not know it. */
	public static String getAbsoluteImagePath(Context context, Uri uri) {
		String path = null;
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null,
					null);
			// An empty result leaves path null. A cursor without the column throws, is caught, and
			// also gives null.
			if (cursor != null && cursor.moveToFirst())
				path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
		} catch (Exception e) {
			path = null;
		} finally {
			// The cursor is closed on every path, including after an exception.
			if (cursor != null)
				cursor.close();
		}
		return path;
	}
}
