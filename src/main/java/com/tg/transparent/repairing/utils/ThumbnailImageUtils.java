/*
 * Image and video helpers that decode files into bitmaps of a requested size, fix camera rotation
 * from EXIF data, grab video frames, save bitmaps as PNG files and clear files or directories. The
 * decode paths all read the image bounds first, pick a sample size, then decode the smaller
 * bitmap. After that they either centre-crop it with ThumbnailUtils or rotate and stretch it.
 * Rotation and scaling recycle the input bitmap when they return a new one, so callers must use
 * only the returned bitmap.
 */
package com.tg.transparent.repairing.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ThumbnailImageUtils {

    /**
     * The sample factor is the smaller of the two size ratios, so the decoded image stays at least
     * as large as the target on one side. Example: a 4000x3000 file with a 200x200 target gives 20
     * and 15, so be = 15. A factor of 0 (image smaller than the target) becomes 1. width and
     * height must be non-zero, or the divisions throw. extractThumbnail then centre-crops to
     * exactly width x height and recycles the intermediate bitmap.
     */
    public static Bitmap getImageThumbnail(String imagePath, int width, int height) {
        Bitmap bitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, no pixels are decoded; only outWidth and outHeight are
        // filled.
        bitmap = BitmapFactory.decodeFile(imagePath, options);
        options.inJustDecodeBounds = false;
        int h = options.outHeight;
        int w = options.outWidth;
        int beWidth = w / width;
        int beHeight = h / height;
        int be;
        if (beWidth < beHeight) {
            be = beWidth;
        } else {
            be = beHeight;
        }
        if (be <= 0) {
            be = 1;
        }
        options.inSampleSize = be;
        bitmap = BitmapFactory.decodeFile(imagePath, options);
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return bitmap;
    }

    /**
     * The steps are: read the EXIF rotation, decode the bounds, choose a power-of-two sample size,
     * decode, rotate, then stretch to exactly reqWidth x reqHeight. The aspect ratio is not kept.
     * Rotation comes before scaling, so the target size applies to the upright image. The method
     * returns null when the file cannot be decoded.
     */
    public static Bitmap decodeSampledBitmapFromFd(String pictureFilePath, int reqWidth, int reqHeight) {
        int orientation = ThumbnailImageUtils.getExifOrientation(pictureFilePath);
        Log.e("TAG", "=============" + orientation);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pictureFilePath, options);
        options.inSampleSize = ThumbnailImageUtils.calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(pictureFilePath, options);
        if (bitmap == null) {
            return null;
        }
        bitmap = ThumbnailImageUtils.rotateBitmapByDegree(bitmap, orientation);
        bitmap = ThumbnailImageUtils.scaleBitmap(bitmap, reqWidth, reqHeight);
        return bitmap;
    }

    /**
     * Returns 0 when the file cannot be opened, when the tag is missing, or when the orientation
     * is anything other than a pure 90, 180 or 270 degree rotation (mirrored values included).
     */
    public static int getExifOrientation(String filepath) {
        int degree = 0;
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(filepath);
        } catch (IOException ex) {
            Log.d("TAG", "cannot read exif" + ex);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (exif != null) {
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);

            if (orientation != -1) {
                switch (orientation) {
                    case ExifInterface.ORIENTATION_ROTATE_90:
                        degree = 90;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_180:
                        degree = 180;
                        break;
                    case ExifInterface.ORIENTATION_ROTATE_270:
                        degree = 270;
                        break;
                }
            }
        }
        return degree;
    }

    /**
     * If creating the rotated copy runs out of memory, the original is returned unrotated. The
     * input is recycled only when a different bitmap comes back, so the returned object is the one
     * to keep.
     */
    public static Bitmap rotateBitmapByDegree(Bitmap bitmap, int degree) {
        Bitmap bm = null;
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        try {
            bm = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        } catch (OutOfMemoryError ex) {
        }
        if (bm == null) {
            bm = bitmap;
        }

        if (bitmap != bm) {
            bitmap.recycle();
        }

        return bm;
    }

    /**
     * Doubles the factor while the halved size divided by it stays above the target on both sides.
     * Example: 4000x3000 with a 500x500 target gives halves of 2000x1500. The factor goes 1 → 2 →
     * 4; at 4 the width check 500 > 500 fails, so the result is 4 and the bitmap decodes at
     * 1000x750. If the image is already within the target on both sides, the result is 1.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            // Calculate the largest inSampleSize value that is a power of 2 and keeps both height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    private static Bitmap scaleBitmap(Bitmap bitmap, int dstWidth, int dstHeight) {
        Bitmap bm = Bitmap.createScaledBitmap(bitmap, dstWidth, dstHeight, false);
        if (bitmap != bm) {
            bitmap.recycle();
        }
        return bm;
    }

    /**
     * kind is passed straight to createVideoThumbnail to pick the frame size. The frame is then
     * centre-cropped to width x height and recycled.
     */
    public static Bitmap getVideoThumbnail(String videoPath, int width, int height,
                                           int kind) {
        Bitmap bitmap = null;
        // 获取视频的缩略图
        bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return bitmap;
    }

    /**
     * getFrameAtTime with no argument returns a representative frame at no particular time, at
     * full video resolution.
     */
    public static Bitmap getThumb(String path) {
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        mmr.setDataSource(path);
        return mmr.getFrameAtTime();
    }

    /*
    * 保存文件
    */
    public static String saveMyBitmap(Bitmap bitmap, Context context, String path, String fileName) {
        String bitName = context.getExternalFilesDir(path).getAbsoluteFile() + File.separator + fileName;

        if (bitmap != null) {
            File file = new File(bitName);
            try {
                file.createNewFile();
                FileOutputStream fos = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return bitName;
    }

    /**
     * Same as the overload above, but bitName is the full target path; any existing file there is
     * overwritten.
     */
    public static String saveMyBitmap(Bitmap bitmap, String bitName) {

        if (bitmap != null) {
            File file = new File(bitName);
            try {
                file.createNewFile();
                FileOutputStream fos = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
                fos.flush();
                fos.close();
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return bitName;
    }

    /**
     * Returns 1 if the path does not exist, -1 as soon as FileUtils.clearDirectory reports a
     * non-zero result for a child, and 0 otherwise. For a directory only its children are handed
     * to clearDirectory; the directory itself is not deleted here.
     */
    public static int deleteFile(File path) {
        if (!path.exists())
            return 1;

        if (path.isDirectory()) {
            for (String child : path.list()) {
                if (FileUtils.clearDirectory(new File(path, child)) != 0) {
                    return -1;
                }
            }
        } else {
            path.delete();
        }
        return 0;
    }
}
