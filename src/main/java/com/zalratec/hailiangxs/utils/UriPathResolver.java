/*
 * Turns a Uri into a file path through one lazily created shared instance: a file Uri gives its
 * own path, a content Uri is queried through the Context's ContentResolver for one image DATA
 * column, and any other scheme falls through to the empty result.
 */
package com.zalratec.hailiangxs.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Uri 转文件路径
 */
public class UriPathResolver {

    private static UriPathResolver instance;

    /**
     * 单例模式
     *
     * @return
     */
    public static UriPathResolver getInstance() {
        // The outer check skips the lock once the instance exists; the inner check stops a second
        // thread that also saw null from making another.
        if (instance == null) {
            synchronized (UriPathResolver.class) {
                if (instance == null) {
                    instance = new UriPathResolver();
                }
            }
        }
        return instance;
    }

    /**
     * The file path behind a file: Uri, or the DATA column of a content: Uri's media row; where no
     * path is found, an empty one, which is no file.
     *
     * @param context
     * @param uri
     * @return
     */
    public String getPath(Context context, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            // Only the first row's first column is read, so a Uri matching several rows yields the
            // first one's path; a null cursor leaves path null.
            Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    path = cursor.getString(0);
                }
                cursor.close();
            }
        }
        return path != null ? path : "";
    }
}
