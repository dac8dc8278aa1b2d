/*
 * Saves a bitmap to a file path as a full-quality JPEG, creating missing parent folders first;
 * failures are logged through LogOrange and reported as false.
 */
package com.valrivik.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitMapUtil {

    /**
     * Writes bitmap as a JPEG to filePath; true when written.
     */
    public static boolean saveBitmap2file(Bitmap bitmap, String filePath) {
        if (bitmap == null) {
            return false;
        }
        File file = new File(filePath);
        // A bare file name has no parent, so no folders are made; the result of mkdirs is not
        // checked, and a folder that could not be made surfaces as an IOException when the stream
        // opens.
        if (file.getParentFile() != null) {
            file.getParentFile().mkdirs();
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            // The result is compress's own success flag.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            LogOrange.e("BitMapUtil", e.toString());
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    LogOrange.e("BitMapUtil", e.toString());
                }
            }
        }
    }
}
