/*
 * Helpers for the app's photo and file handling: storage folders, FileProvider Uris, launching the
 * camera, gallery and crop screens for a result, and turning a gallery pick into a path. Others
 * copy files, delete them recursively and stamp the time on an image. The launch methods use
 * distinct request codes, so the caller's onActivityResult can tell the replies apart. openCamera
 * and openCROP both take a content Uri such as getUri builds, and openCROP writes its output back
 * to the Uri it reads. downloadMP4 builds the target path, hands the transfer to DownLoadUtil and
 * turns its three-valued result into a path or null.
 */
package com.tg.transparent.repairing.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileUtils {

    /** Request codes of the camera, gallery and crop screens, as the callers' onActivityResult expect. */
    private static final int REQUEST_CAMERA = 1000, REQUEST_GALLERY = 1001, REQUEST_CROP = 1002;

    /**
     * Its single callback comes on the main thread, because DownLoadUtil's end report drives it.
     */
    public interface DownLoadAsynListen {
        /** path is null when the download failed. */
        void onDownLoaded(String path);
    }

    /**
     * The app's internal cache directory; downloadMP4 falls back to it when no folder is given.
     */
    public static String getUserCachePath(Context context) {
        return context.getCacheDir().getAbsolutePath();
    }

    /** Where saved videos (isVideo) or pictures go. */
    public static String getUserPath(Context context, boolean isVideo) {
        // App-specific external storage, which the app can use without storage permission; mkdirs
        // does nothing when the folder already exists.
        File dir = context.getExternalFilesDir(isVideo ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        return dir.getAbsolutePath();
    }

    /** A content Uri that other apps (camera, cropper) may write; served by the app's FileProvider. */
    public static Uri getUri(Context context, File file) {
        // The authority is the package name plus ".fileprovider" and must match the provider
        // declared for the app. The file must also lie under a path that provider exposes, or
        // getUriForFile throws IllegalArgumentException.
        return FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
    }

    public static void openCamera(Activity activity, Uri output) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        // Grants the camera app read and write access to the Uri; without the write grant it
        // cannot save the photo into a content Uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    public static void openGallery(Activity activity) {
        // The data Uri in the reply is what getPathFromCursor resolves.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        activity.startActivityForResult(intent, REQUEST_GALLERY);
    }

    /** Crops the image at uri to width x height, written back to the same uri. */
    public static void openCROP(Activity activity, Uri uri, int width, int height) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // The crop screen reads these extras. Equal aspect and output values fix both the ratio
        // and the size, e.g. 300 x 300 gives a 300 px square.
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", width);
        intent.putExtra("aspectY", height);
        intent.putExtra("outputX", width);
        intent.putExtra("outputY", height);
        intent.putExtra("scale", true);
        // False asks for the result in EXTRA_OUTPUT instead of as a Bitmap inside the reply
        // Intent, which is size-limited.
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_CROP);
    }

    /** The file path of the image picked from the gallery, or null. */
    public static String getPathFromCursor(Context context, Intent data) {
        String path = null;
        String[] column = {MediaStore.Images.Media.DATA};
        // Reads the DATA column of the picked item; data must carry a Uri, and a provider without
        // that column makes getColumnIndexOrThrow throw.
        Cursor cursor = context.getContentResolver().query(data.getData(), column, null, null, null);
        if (cursor != null) {
            // An empty cursor leaves path null.
            if (cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndexOrThrow(column[0]));
            }
            cursor.close();
        }
        return path;
    }

    public static boolean copyFile(String srcPath, String dstPath) {
        try {
            // Overwrites dstPath if it exists; any exception, such as a missing source, returns
            // false.
            InputStream in = new FileInputStream(srcPath);
            OutputStream out = new FileOutputStream(dstPath);
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            in.close();
            out.close();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Same as clearDirectory with the failure count dropped.
     */
    public static void deleteFile(File file) {
        clearDirectory(file);
    }

    /** Deletes file, or a directory with all it holds; returns how many entries could not be deleted. */
    public static int clearDirectory(File file) {
        int failed = 0;
        // listFiles gives null for a plain file, which ends the recursion. Children go first
        // because File.delete fails on a non-empty directory. For example, a folder holding one
        // undeletable file returns 2: one for the file and one for the folder that stays
        // non-empty.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                failed += clearDirectory(child);
            }
        }
        return file.delete() ? failed : failed + 1;
    }

    /** Stamps the current time in the lower right corner of the image at path. */
    public static void imageWaterMask(String path, Context context) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Mutable so the Canvas can draw straight into the decoded bitmap; drawing requires a
        // mutable bitmap.
        options.inMutable = true;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return;
        }
        String text = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setShadowLayer(2, 1, 1, Color.BLACK);
        // Text size scales with the width: a 1000 px wide image gets 40 px text and a 20 px margin
        // from the right and bottom edges.
        paint.setTextSize(bitmap.getWidth() / 25f);
        // With RIGHT alignment the x passed to drawText is the text's right end, and y is its
        // baseline.
        paint.setTextAlign(Paint.Align.RIGHT);
        float margin = paint.getTextSize() / 2;
        new Canvas(bitmap).drawText(text, bitmap.getWidth() - margin, bitmap.getHeight() - margin, paint);
        try {
            OutputStream out = new FileOutputStream(path);
            // Overwrites the source file as JPEG at quality 90, whatever its format was; a path
            // that did not decode returned earlier with the file untouched.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** Downloads url to path/fileName (the cache folder when path is empty); listen hears on the main thread. */
    public static void downloadMP4(Context context, String url, String path, String fileName, final DownLoadAsynListen listen) {
        // path "" and fileName "a.mp4" give the cache directory, then File.separator, then
        // "a.mp4".
        final String file = (TextUtils.isEmpty(path) ? getUserCachePath(context) : path) + File.separator + fileName;
        DownLoadUtil.download(url, file, new DownLoadUtil.DownloadCallback() {
            @Override
            public void onDownloadStart(int fileSize) {
            }

            @Override
            public void onDownloadProgress(int downloadedSize) {
            }

            @Override
            public void onDownloadEnd(int result) {
                // Only result 1 yields the path; a failure (-1) or an empty body (0) gives null.
                listen.onDownLoaded(result == 1 ? file : null);
            }
        });
    }
}
