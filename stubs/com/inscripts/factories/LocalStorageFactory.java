/* Stand-in for the com.inscripts library, which no registry serves. */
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
        if (uri == null || !"content".equals(uri.getScheme())) {
            return uri == null ? null : uri.getPath();
        }
        try (Cursor cursor = PreferenceHelper.getContext().getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            return cursor != null && cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}
