/* Stand-in for the com.inscripts chat library, which no registry serves: only what this project calls. */
package com.inscripts.factories;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.inscripts.helpers.PreferenceHelper;

public class LocalStorageFactory {
    /** The file path of the intent's data: a file Uri's path, a content Uri's DATA column, else null. */
    public static String getFilePathFromIntent(Intent intent) {
        Uri uri = intent.getData();
        if (uri == null || "file".equals(uri.getScheme())) {
            return uri == null ? null : uri.getPath();
        }
        String path = null;
        Cursor cursor = PreferenceHelper.getContext().getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                path = cursor.getString(0);
            }
            cursor.close();
        }
        return path;
    }
}
