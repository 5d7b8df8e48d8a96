/*
 * Small file helpers: a download folder that is created if absent, and a close that never throws.
 */
package com.calbetor.sunhome.vendor.utils;

import android.content.Context;
import android.os.Environment;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;

public class IOHelper {

    /**
     * The app's download folder on external storage, or in its own files when there is none.
     */
    public static File getDownloadDir(Context context) {
        // getExternalFilesDir returns null when shared storage is not available; that is the case
        // in which the private files folder is used instead.
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = new File(context.getFilesDir(), Environment.DIRECTORY_DOWNLOADS);
        }
        dir.mkdirs();
        return dir;
    }

    /**
     * Null is a no-op, and a failing close is logged rather than rethrown, which suits finally
     * blocks.
     */
    public static void forceClose(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                LogUtil.e("IOHelper", "close failed", e);
            }
        }
    }
}
