/* Stand-in for the com.inscripts library, which no registry serves. */
package com.inscripts.plugins;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageSharing {
    /** Writes the bitmap to a PNG file, enters it in MediaStore and returns its content Uri. */
    public static Uri writeToTempImageAndGetPathUri(Context context, Bitmap bitmap) throws IOException {
        File file = new File(context.getCacheDir(), "temp" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }
}
