/*
 * Stateless helpers: toasts, regular-expression input checks, device and app identity, and image
 * and video helpers. File helpers forward to FileUtils and ThumbnailImageUtils. Measuring helpers
 * size a ListView or GridView to all its rows so it can sit inside a scroll view. getUniqueId
 * builds on getImei, which falls back to ANDROID_ID, so the id stays the same across calls on one
 * device.
 */
package com.tg.transparent.repairing.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.tg.transparent.repairing.entity.FileInfo;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

public class ToolUtils {

    public static void showTip(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void showTip(Context context, String msg, boolean isShort) {
        Toast.makeText(context, msg, isShort ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
    }

    public static void showTipLong(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
    }

    /** An 11-digit mainland mobile number. */
    public static boolean isPhone(String s) {
        // matches needs the whole string to fit: "1", a digit 3 to 9, then nine digits, e.g.
        // "13812345678"; spaces or a "+86" prefix fail.
        return s != null && s.matches("1[3-9]\\d{9}");
    }

    /** A mainland plate: province, letter, then 5 characters (6 for new-energy cars). */
    public static boolean isCarNum(String s) {
        return s != null && s.matches("[京津沪渝冀豫云辽黑湘皖鲁新苏浙赣鄂桂甘晋蒙陕吉闽贵粤青藏川宁琼][A-Z][A-HJ-NP-Z0-9]{4}[A-HJ-NP-Z0-9挂学警港澳]|[京津沪渝冀豫云辽黑湘皖鲁新苏浙赣鄂桂甘晋蒙陕吉闽贵粤青藏川宁琼][A-Z][A-HJ-NP-Z0-9]{6}");
    }

    public static boolean isEmail(String s) {
        return s != null && s.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
    }

    /** A dotted IPv4 address, optionally with ":port". */
    public static boolean checkIsIp(String s) {
        return s != null && s.matches("((25[0-5]|2[0-4]\\d|1?\\d?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1?\\d?\\d)(:\\d{1,5})?");
    }

    /** A domain name (not an IP address), e.g. "video.example.com". */
    public static boolean checkIsHostName(String s) {
        // Each label is letters, digits and inner hyphens followed by a dot, and a letters-only
        // top level of two or more letters ends the name. "localhost" fails for lacking a dot, and
        // any ":port" fails.
        return s != null && !checkIsIp(s) && s.matches("([a-zA-Z0-9]([a-zA-Z0-9-]*[a-zA-Z0-9])?\\.)+[a-zA-Z]{2,}");
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // Connected is the platform's view of the link, not proof that a server can be reached.
        return info != null && info.isConnected();
    }

    /** The IMEI where the app may read it, else ANDROID_ID; never null. */
    @SuppressWarnings("deprecation")
    public static String getImei(Context context) {
        String id = null;
        try {
            id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
        } catch (Exception e) {
            // no READ_PHONE_STATE, or not allowed since Android 10
        }
        // An empty id falls back to ANDROID_ID, just as null does.
        if (TextUtils.isEmpty(id)) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        // Never null, so getUniqueId can call getBytes without a check.
        return id == null ? "" : id;
    }

    /** A stable id of this device, made from getImei. */
    public static String getUniqueId(Context context) {
        // A name-based (MD5, version 3) UUID, so the same IMEI or ANDROID_ID always gives the same
        // id.
        return UUID.nameUUIDFromBytes(getImei(context).getBytes()).toString();
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** Simple class name of the app's screen on top, or null. */
    @SuppressWarnings("deprecation")
    public static String getTopActivity(Context context) {
        // Since Android 5, getRunningTasks returns only the caller's own tasks, so this sees the
        // app's own screens.
        List<ActivityManager.RunningTaskInfo> tasks = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1);
        if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null) {
            return null;
        }
        String name = tasks.get(0).topActivity.getClassName();
        // Drops the package, so "com.x.MainActivity" becomes "MainActivity"; a name with no dot
        // comes back whole, because lastIndexOf gives -1.
        return name.substring(name.lastIndexOf('.') + 1);
    }

    public static String getPhoneName() {
        return Build.MODEL;
    }

    public static String getNowTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
    }

    /** "IMG_" and the time in milliseconds; the part after '_' is sent as a timestamp. */
    public static String getImageName() {
        return "IMG_" + System.currentTimeMillis();
    }

    public static Bitmap getDiskBitmap(String path) {
        return BitmapFactory.decodeFile(path);
    }

    /** Re-encodes as JPEG, lowering the quality until it fits 100 KB (or quality 10). */
    public static Bitmap compressImage(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int quality = 100;
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        // Quality steps 100, 90, down to 10, so there are at most ten encodes; at quality 10 the
        // result is kept even if it is still over 102400 bytes.
        while (out.size() > 100 * 1024 && quality > 10) {
            out.reset();
            quality -= 10;
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        }
        // Decoded back, so the returned Bitmap keeps the original pixel size and only carries the
        // JPEG loss.
        return BitmapFactory.decodeStream(new ByteArrayInputStream(out.toByteArray()));
    }

    public static Bitmap zoomBitmap(Bitmap bitmap, float width, float height) {
        Matrix matrix = new Matrix();
        // Separate x and y factors do not keep the aspect ratio; 400x200 zoomed to 100 by 100
        // scales by 0.25 and 0.5.
        matrix.postScale(width / bitmap.getWidth(), height / bitmap.getHeight());
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    public static Bitmap getVideoThumbnail(String videoPath, int width, int height, int kind) {
        return ThumbnailImageUtils.getVideoThumbnail(videoPath, width, height, kind);
    }

    /** "mm:ss" ("h:mm:ss" from one hour). */
    public static String getVideoDuration(String path) {
        long ms = 0;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // A failure to open the file or parse the duration leaves ms at 0, which gives
            // "00:00".
            ms = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        long s = ms / 1000;
        // 3725000 ms gives s 3725 and "1:02:05"; 65000 ms gives "01:05"; Locale.US keeps the
        // digits ASCII.
        return s >= 3600 ? String.format(Locale.US, "%d:%02d:%02d", s / 3600, s / 60 % 60, s % 60)
                : String.format(Locale.US, "%02d:%02d", s / 60, s % 60);
    }

    public static void deleteFile(File file) {
        FileUtils.deleteFile(file);
    }

    public static long getFileSize(File file) {
        return file.length();
    }

    public static ArrayList<FileInfo> filterBySuffix(ArrayList<FileInfo> files, String suffix) {
        ArrayList<FileInfo> result = new ArrayList<FileInfo>();
        for (FileInfo f : files) {
            // Case-insensitive, so suffix ".MP4" matches "a.mp4".
            if (f.getPath().toLowerCase(Locale.US).endsWith(suffix.toLowerCase(Locale.US))) {
                result.add(f);
            }
        }
        return result;
    }

    /** null when text does not match pattern. */
    public static Date parseToDate(String text, String pattern, boolean lenient) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.getDefault());
        // With lenient false, out-of-range fields such as month 13 fail and return null; with true
        // they roll over into the next year. parse also ignores text left after a match.
        format.setLenient(lenient);
        try {
            return format.parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    /** Makes the list as tall as all its rows (for lists inside a scroll view); returns that height. */
    public static int setListViewHeightBasedOnChildren(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null) {
            return 0;
        }
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row is built afresh with no recycled view, and measure(0, 0) passes UNSPECIFIED
            // both ways, so each row takes its natural size.
            View item = adapter.getView(i, null, listView);
            item.measure(0, 0);
            height += item.getMeasuredHeight();
        }
        // Dividers go only between rows: 3 rows of 50 px with a 2 px divider give 154.
        height += listView.getDividerHeight() * Math.max(adapter.getCount() - 1, 0);
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = height;
        listView.setLayoutParams(params);
        return height;
    }

    /**
     * Same as setListViewHeightBasedOnChildren, without the return value.
     */
    public static void setListViewHeightBasedOnChildren2(ListView listView) {
        setListViewHeightBasedOnChildren(listView);
    }

    public static void setGridViewHeightBasedOnChildren(GridView gridView) {
        ListAdapter adapter = gridView.getAdapter();
        if (adapter == null) {
            return;
        }
        int columns = Math.max(gridView.getNumColumns(), 1);
        // Ceiling division: 7 items in 3 columns give 3 rows.
        int rows = (adapter.getCount() + columns - 1) / columns;
        int height = 0;
        // Measures only the first item of each row and takes it as that row's height; 7 items in 3
        // columns measure items 0, 3 and 6.
        for (int i = 0; i < adapter.getCount(); i += columns) {
            View item = adapter.getView(i, null, gridView);
            item.measure(0, 0);
            height += item.getMeasuredHeight();
        }
        // Spacing is added only between rows, and padding is not added.
        height += gridView.getVerticalSpacing() * Math.max(rows - 1, 0);
        ViewGroup.LayoutParams params = gridView.getLayoutParams();
        params.height = height;
        gridView.setLayoutParams(params);
    }

    /** Tells the user a video platform call failed with errCode. */
    public static void getErrorInfo(Context context, int errCode) {
        // A short toast with fixed text, in which only errCode varies.
        showTip(context, "视频服务出错（错误码 " + errCode + "）", true);
    }
}
