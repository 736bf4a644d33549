/*
 * Turns a Uri into a file-system path by trying the file scheme, then the document providers
 * decoded in getDocumentPath, then a generic _data query on a content Uri. Every ContentResolver
 * lookup goes through queryDataColumn, which also closes its cursor. Each failing branch returns
 * null instead of throwing, so callers must check for null.
 */
package cn.com.dalteza.manager.client;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.TextUtils;

/**
 * 把系统选择器返回的 Uri 转成本地文件路径。
 * Handles file Uris, content Uris whose provider has a _data column, and the documents of the
 * external storage, downloads and media providers. Gives null when no path can be found.
 */
public class UriPathResolver {

    private static final String COLUMN_DATA = MediaStore.MediaColumns.DATA;

    public static String getPath(Context context, Uri uri) {
        if (context == null || uri == null) {
            return null;
        }
        // The document check below must stay ahead of the plain content check, because document
        // Uris also use the content scheme and their ids need per-provider decoding.
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)) {
            return getDocumentPath(context, uri);
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            return queryDataColumn(context, uri, null, null);
        }
        return null;
    }

    private static String getDocumentPath(Context context, Uri uri) {
        String documentId = DocumentsContract.getDocumentId(uri);
        String authority = uri.getAuthority();
        if ("com.android.externalstorage.documents".equals(authority)) {
            // "primary:DCIM/a.jpg" is a path on the primary external storage.
            String[] split = documentId.split(":", 2);
            if (split.length == 2 && "primary".equalsIgnoreCase(split[0])) {
                // For example, "primary:DCIM/a.jpg" gives the external storage directory plus
                // "/DCIM/a.jpg"; the split limit of 2 keeps any later colons inside the path, and
                // any other volume gives null.
                return Environment.getExternalStorageDirectory() + "/" + split[1];
            }
            return null;
        }
        if ("com.android.providers.downloads.documents".equals(authority)) {
            // A "raw:" id already holds the absolute path after its prefix, e.g.
            // "raw:/sdcard/x.pdf" gives "/sdcard/x.pdf".
            if (documentId.startsWith("raw:")) {
                return documentId.substring("raw:".length());
            }
            // Other download ids must be numeric row ids appended to the public downloads Uri; a
            // non-numeric id gives null.
            try {
                Uri contentUri = ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"),
                        Long.parseLong(documentId));
                return queryDataColumn(context, contentUri, null, null);
            } catch (NumberFormatException e) {
                return null;
            }
        }
        if ("com.android.providers.media.documents".equals(authority)) {
            // "image:42" is row 42 of the images table.
            String[] split = documentId.split(":", 2);
            if (split.length != 2) {
                return null;
            }
            Uri contentUri;
            // Only the image, video and audio prefixes map to a MediaStore table; any other type
            // gives null.
            if ("image".equals(split[0])) {
                contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            } else if ("video".equals(split[0])) {
                contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
            } else if ("audio".equals(split[0])) {
                contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
            } else {
                return null;
            }
            return queryDataColumn(context, contentUri, MediaStore.MediaColumns._ID + "=?", new String[]{split[1]});
        }
        // Documents from any other provider fall back to the generic _data query on the document
        // Uri itself.
        return queryDataColumn(context, uri, null, null);
    }

    private static String queryDataColumn(Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{COLUMN_DATA}, selection, selectionArgs, null);
            // moveToFirst is false on an empty result, which falls through to null.
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(COLUMN_DATA);
                if (index >= 0) {
                    String path = cursor.getString(index);
                    // A null or empty column value counts as no path, so this method never returns
                    // an empty string.
                    return TextUtils.isEmpty(path) ? null : path;
                }
            }
        } catch (Exception e) {
            // A provider without a _data column, or one that refuses the query, gives no path.
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
