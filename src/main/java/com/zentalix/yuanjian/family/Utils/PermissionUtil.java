/*
 * Wraps a context to find which of a set of permissions the app can actually use and to ask the
 * user for them.
 */
package com.zentalix.yuanjian.family.Utils;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission checks. A permission counts as denied when it is not granted or when its
 * app-op (same index in appOps) is not allowed.
 */
public class PermissionUtil {
    private final Context context;

    public PermissionUtil(Context context) {
        this.context = context;
    }

    /**
     * appOps must hold an op name for each permission and be at least as long as permissions, or
     * the loop fails with an index error. Denied entries come back in input order, and an empty
     * array means all are usable. For example, a granted permission whose op mode is ignored is
     * still returned.
     */
    public String[] getDeniedPermissions(String[] appOps, String[] permissions) {
        AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (ContextCompat.checkSelfPermission(context, permissions[i]) != PackageManager.PERMISSION_GRANTED
                    || appOpsManager.checkOpNoThrow(appOps[i], Process.myUid(), context.getPackageName()) != AppOpsManager.MODE_ALLOWED) {
                denied.add(permissions[i]);
            }
        }
        return denied.toArray(new String[0]);
    }

    public void requestPermissions(Activity activity, int requestCode, String... permissions) {
        // The answer arrives later through the activity's onRequestPermissionsResult with the same
        // requestCode.
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }
}
