/*
 * Deletes files and folders depth first. For each path it removes the matching row in the external
 * media store before deleting the file itself.
 */
package com.talmelor.antivirus.deepclean.lib;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * Deletes files and folders together with the media-store rows that point at them.
 */
public class FileDeleter {

	private static final Uri FILES_URI = MediaStore.Files.getContentUri("external");

	/**
	 * The media-store entry of the path, or null when there is none.
	 */
	public static Uri getFileUri(Context context, String path) {
		Cursor cursor = null;
		try {
			// Matches the media store's DATA column exactly against the absolute path and takes
			// the first row's id; any query error is printed and gives null.
			cursor = context.getContentResolver().query(FILES_URI, new String[] { MediaStore.Files.FileColumns._ID },
					MediaStore.Files.FileColumns.DATA + "=?", new String[] { path }, null);
			if (cursor != null && cursor.moveToFirst()) {
				return ContentUris.withAppendedId(FILES_URI, cursor.getLong(0));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) cursor.close();
		}
		return null;
	}

	/**
	 * Deletes a file, or a folder with everything in it. Returns whether it is gone.
	 */
	public static boolean DelFile(Context context, File file) {
		// listFiles is null for a plain file or an unreadable folder. Children go first because a
		// folder only deletes once it is empty; their results are not checked.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				DelFile(context, child);
			}
		}
		Uri uri = getFileUri(context, file.getAbsolutePath());
		if (uri != null) {
			try {
				context.getContentResolver().delete(uri, null, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Also true when the file was already absent before this call.
		return file.delete() || !file.exists();
	}
}
