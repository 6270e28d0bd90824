/*
 * Resolves a picked file's Uri to a filesystem path. getPath sends document Uris to
 * getDocumentPath, which maps the external-storage, downloads and media providers' document ids.
 * Plain content Uris go straight to getDataColumn, which reads MediaStore's _data column, and file
 * Uris return their path. Any case that cannot be resolved returns null.
 */
package com.dy.imsa.selectfile;

import android.annotation.TargetApi;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * 选中文件的 Uri 转成本地路径
 */
public class FileUtils {

    /**
     * file:// 直接取路径; content:// 查询 MediaStore 的 _data, 文档 Uri 先解析出对应的媒体或下载记录.
     * 取不到时返回 null.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // Document Uris also use the content scheme, so they have to be checked before the general
        // content branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
            return getDocumentPath(context, uri);
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            return getDataColumn(context, uri, null, null);
        }
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        return null;
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private static String getDocumentPath(Context context, Uri uri) {
        String docId = DocumentsContract.getDocumentId(uri);
        String authority = uri.getAuthority();
        if ("com.android.externalstorage.documents".equals(authority)) {
            // An id such as "primary:Download/a.pdf" becomes the external storage directory plus
            // "/Download/a.pdf"; other storage volumes return null.
            String[] split = docId.split(":");
            if ("primary".equalsIgnoreCase(split[0]) && split.length > 1) {
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            }
        } else if ("com.android.providers.downloads.documents".equals(authority)) {
            // A "raw:" id already holds the path after the prefix; for example,
            // "raw:/sdcard/x.txt" gives "/sdcard/x.txt".
            if (docId.startsWith("raw:")) {
                return docId.substring(4);
            }
            try {
                // Other download ids must be numeric, so they can be appended to the public
                // downloads Uri; a non-numeric id returns null.
                Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
                        Long.parseLong(docId));
                return getDataColumn(context, contentUri, null, null);
            } catch (NumberFormatException e) {
                return null;
            }
        } else if ("com.android.providers.media.documents".equals(authority)) {
            // An id such as "image:42" selects the images table and looks up row _id 42; types
            // other than image, video and audio use the generic files table.
            String[] split = docId.split(":");
            Uri contentUri;
            if ("image".equals(split[0])) {
                contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            } else if ("video".equals(split[0])) {
                contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            } else if ("audio".equals(split[0])) {
                contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            } else {
                contentUri = MediaStore.Files.getContentUri("external");
            }
            // An id without a colon queries with an empty argument, which matches no row.
            return getDataColumn(context, contentUri, "_id=?", new String[]{split.length > 1 ? split[1] : ""});
        }
        return null;
    }

    private static String getDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            // Only the _data column is requested, since it holds the file path.
            cursor = context.getContentResolver().query(uri, new String[]{"_data"}, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex("_data");
                // The path comes from the first row only; an empty cursor, or one without the
                // column, gives null.
                return index < 0 ? null : cursor.getString(index);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The finally block closes the cursor on every exit, including the early return with a
            // path.
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
