/*
 * Reads a photo's EXIF rotation through ThumbnailImageUtils, turns the decoded pixels to match and
 * writes them out again as JPEG. Only the pixels are written, so the upright result does not
 * depend on a viewer applying the tag.
 */
package com.tg.transparent.repairing.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;

public class PhotoBitmapUtils {

    /** Writes the photo at srcPath to dstPath as JPEG, turned upright as its EXIF orientation says. */
    public static void amendRotatePhoto(Context context, String srcPath, String dstPath) {
        // Decoded at full size; a file that does not decode leaves dstPath untouched.
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath);
        if (bitmap == null) {
            return;
        }
        int degree = ThumbnailImageUtils.getExifOrientation(srcPath);
        // Degree 0 skips the rotation, and the pixels are re-encoded as they are.
        if (degree != 0) {
            bitmap = ThumbnailImageUtils.rotateBitmapByDegree(bitmap, degree);
        }
        try {
            FileOutputStream out = new FileOutputStream(dstPath);
            // srcPath and dstPath may name the same file, because the whole image is decoded
            // before the output is opened.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
