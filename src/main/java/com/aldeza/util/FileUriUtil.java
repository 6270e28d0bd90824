/*
 * Resolves a content or file Uri to a filesystem path. On KitKat and later, getPath first handles
 * document Uris by authority. External storage documents map to the external storage directory,
 * downloads to the public downloads table or a raw: path, and media documents to the image, video
 * or audio tables by id. Other Uris go by scheme. getDataColumn runs the query for the _data
 * column.
 */
package com.aldeza.util;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Uri转文件路径
 */
public class FileUriUtil {

	private FileUriUtil() {
	}

	/**
	 * 取Uri对应的本地文件路径：file的Uri、媒体库和系统文档选择器（外部存储、下载、媒体）给出的Uri
	 *
	 * @param context
	 *            上下文
	 * @param uri
	 *            选择结果
	 * @return 文件路径，取不到时为null
	 */
	public static String getPath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		// A document Uri whose authority is not listed here returns null rather than falling
		// through to the scheme checks.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
			String authority = uri.getAuthority();
			String docId = DocumentsContract.getDocumentId(uri);
			if ("com.android.externalstorage.documents".equals(authority)) {
				// primary:相对路径
				String[] split = docId.split(":");
				// Only the primary volume is mapped. For example, "primary:DCIM/a.jpg" gives the
				// external storage directory plus "/DCIM/a.jpg"; other volumes return null.
				if (split.length > 1 && "primary".equalsIgnoreCase(split[0])) {
					return Environment.getExternalStorageDirectory() + "/" + split[1];
				}
			} else if ("com.android.providers.downloads.documents".equals(authority)) {
				// A raw: id already carries the path after its prefix. Otherwise the id must be
				// numeric, and a non-numeric id returns null.
				if (docId.startsWith("raw:")) {
					return docId.substring("raw:".length());
				}
				try {
					Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
							Long.parseLong(docId));
					return getDataColumn(context, contentUri, null, null);
				} catch (NumberFormatException e) {
					return null;
				}
			} else if ("com.android.providers.media.documents".equals(authority)) {
				// 类型:id
				String[] split = docId.split(":");
				Uri contentUri = null;
				if ("image".equals(split[0])) {
					contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				} else if ("video".equals(split[0])) {
					contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
				} else if ("audio".equals(split[0])) {
					contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
				}
				// An unknown type, or an id without a colon, leaves nothing to query, so null is
				// returned.
				if (contentUri != null && split.length > 1) {
					return getDataColumn(context, contentUri, "_id=?", new String[]{split[1]});
				}
			}
			return null;
		}
		if ("content".equalsIgnoreCase(uri.getScheme())) {
			return getDataColumn(context, uri, null, null);
		}
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		return null;
	}

	/**
	 * 查询_data列
	 */
	private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
		String column = MediaStore.MediaColumns.DATA;
		Cursor cursor = null;
		try {
			// Query failures are caught and printed, and an absent column gives index -1. The
			// finally block closes the cursor on every path.
			cursor = context.getContentResolver().query(uri, new String[]{column}, selection, selectionArgs, null);
			if (cursor != null && cursor.moveToFirst()) {
				int index = cursor.getColumnIndex(column);
				if (index >= 0) {
					return cursor.getString(index);
				}
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
}
