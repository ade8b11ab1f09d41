/*
 * Loads image files into Bitmaps through BitmapFactory at full size with default options.
 */
package com.miui.zeus.utils.device;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public final class BitmapLoader {
    private BitmapLoader() {
    }

    // The image of the file at the path, or null when it can't be decoded
    public static Bitmap decodeBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }
}
