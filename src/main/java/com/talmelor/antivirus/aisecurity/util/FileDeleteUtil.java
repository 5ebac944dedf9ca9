/*
 * A path-based entry to FileDeleter.DelFile: the string is wrapped in a File and passed on with
 * the context.
 */
package com.talmelor.antivirus.aisecurity.util;

import android.content.Context;

import com.talmelor.antivirus.deepclean.lib.FileDeleter;

import java.io.File;

public class FileDeleteUtil {

	/**
	 * Deletes the file and its media-store entry, where it has one.
	 */
	public static void deleteFileByPath(Context context, String path) {
		FileDeleter.DelFile(context, new File(path));
	}
}
