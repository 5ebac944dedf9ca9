/*
 * Hands a local file to a viewer app through a FileProvider content URI.
 */
package com.talmelor.antivirus.aisecurity.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.webkit.MimeTypeMap;

import java.io.File;

public class FileOpener {

	/**
	 * This must equal the authority of the FileProvider declared in the manifest, or getUriForFile
	 * throws.
	 */
	public static final String AUTHORITY = "com.talmelor.antivirus.fileprovider";

	/**
	 * Views the file with the app that handles its type, picked by its extension.
	 */
	public static void openFile(Context context, String path) {
		File file = new File(path);
		String extension = MimeTypeMap.getFileExtensionFromUrl(Uri.fromFile(file).toString()).toLowerCase();
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
		Uri uri = FileProvider.getUriForFile(context, AUTHORITY, file);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(uri, type == null ? "*/*" : type);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			LogUtil.e("antivirus", "no viewer for " + path, e);
		}
	}
}
