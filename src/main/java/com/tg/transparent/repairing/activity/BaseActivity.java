/*
 * Shared base for the app's screens: onCreate makes the status and navigation bars translucent on
 * KitKat and newer, registers the screen with ActivityManager, and prepares the shared ImageLoader
 * with default display options. The static activity field tracks whichever instance last ran
 * onCreate or onResume, so getActivity returns that screen and not necessarily the caller. Each
 * resume subscribes the screen to NetReceiver and each pause unsubscribes it, alongside the paired
 * MobclickAgent calls. Subclasses also get a lazily built ProgressDialog and static helpers that
 * set vendor-specific dark status-bar icons through reflection or read system properties with the
 * getprop command.
 */
package com.tg.transparent.repairing.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;

import cn.jpush.android.api.InstrumentedActivity;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tg.transparent.repairing.utils.DisplayImageOptionsBuilder;
import com.tg.transparent.repairing.utils.NetReceiver;
import com.tg.transparent.repairing.utils.ProgressDialog;
import com.tg.transparent.repairing.utils.SystemBarTintManager;
import com.zentalix.yuanjian.family.Utils.LogUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

@SuppressLint("Registered")
@TargetApi(Build.VERSION_CODES.KITKAT)
public class BaseActivity extends InstrumentedActivity implements
        NetReceiver.OnNetStateChangeListener {
    /**
     * Static, so it outlives any single screen; it is overwritten in onCreate and onResume and not
     * cleared anywhere in this class.
     */
    private static Activity activity = null;

    protected ProgressDialog progressDialog;
    /**
     * Obtained during field initialization, before onCreate runs; this instance is registered in
     * onCreate and removed in onDestroy.
     */
    private ActivityManager activityManager = ActivityManager.getActivityManager(this);
    public ImageLoader imageLoader;
    public DisplayImageOptions options;

    /**
     * Returns the screen that most recently ran onCreate or onResume, or null before any has; with
     * several screens alive this may not be the caller.
     */
    public static Activity getActivity() {
        return activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // The translucent flags and tint manager are applied only from KitKat on, matching the
        // @TargetApi annotation on the class.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);

            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setNavigationBarTintEnabled(true);
            tintManager
                    .setTintColor(0x55000000);
        }
        // Registered after window setup; onDestroy removes it, and exitActivity delegates to the
        // same manager.
        activityManager.putActivity(this);
        options = DisplayImageOptionsBuilder.getDefaultOptions();
        imageLoader = ImageLoader.getInstance();
    }

    public static void setImageLoaderForSD(ImageLoader imageLoader,
                                           ImageView iv, String path, DisplayImageOptions options) {
        imageLoader.displayImage("file:///" + path, iv, options);

    }

    /**
     * Single-argument overload: returns true at once and changes no window state, unlike the
     * two-argument version below.
     */
    public static boolean setMeizuStatusBarDarkIcon(Activity activity) {
        return true;
    }

    /**
     * 设置魅族手机状态栏字体颜色
     */
    public static boolean setMeizuStatusBarDarkIcon(Activity activity, boolean dark) {
        // Stays false when activity is null or when any reflection step throws, for example if
        // LayoutParams lacks either field on the device.
        boolean result = false;
        if (activity != null) {
            try {
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                Field darkFlag = WindowManager.LayoutParams.class
                        .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class
                        .getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                // The flag constant is static, so getInt takes null; the flags field belongs to
                // each params instance and is read from lp.
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                // Sets or clears only the one bit: with bit 4 and value 5, dark leaves 5 and light
                // yields 1.
                if (dark) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                // The modified copy of the params takes effect only once it is written back to the
                // window.
                activity.getWindow().setAttributes(lp);
                result = true;
            } catch (Exception e) {
                result = false;
            }
        }
        return result;
    }


    /**
     * 读取小米MIUI版本号，始终返回 false
     *
     */

    public static boolean isMiuiStatusBarDarkMode(Activity activity) {
        // A failed property read or a failed number parse, such as a value of just "V", is caught
        // and logged here.
        try {
            //获取MIUI版本名
            String property = getSystemProperty("ro.miui.ui.version.name");
            LogUtil.e("gggggg===" + property);
            //判断版本
            if (!TextUtils.isEmpty(property)) {
                if (property.startsWith("V")) {
                    //获取miui的版本
                    Integer.parseInt(property.substring(property.indexOf("V") + 1, property.length()));
                }
            }

        } catch (Exception e) {
            LogUtil.e("Exception -- " + e.getMessage());
        }

        return false;
    }

    @SuppressWarnings("TryFinallyCanBeTryWithResources")
    public static String getSystemProperty(String key) {
        String line = null;
        BufferedReader brInput = null;
        try {
            // Runs getprop and keeps only the first line of its output; the result is null if the
            // output is empty or an IOException occurs.
            Process process = Runtime.getRuntime().exec("getprop " + key);
            brInput = new BufferedReader(
                    new InputStreamReader(process.getInputStream()), 1024);
            line = brInput.readLine();
            brInput.close();
        } catch (IOException e) {
            LogUtil.e("Unable to read sysprop " + key, e);
        } finally {
            if (brInput != null) {
                try {
                    brInput.close();
                } catch (IOException e) {
                    LogUtil.e("Exception while closing InputStream", e);
                }
            }
        }
        return line;
    }

    /**
     * 设置小米状态栏深色字体图标
     */
    public static boolean setMiuiStatusBarDarkMode(Activity activity, boolean darkMode) {
        // Uses the window's runtime class so setExtraFlags is looked up on the actual window
        // implementation.
        Class<? extends Window> clazz = activity.getWindow().getClass();
        try {
            int darkModeFlag = 0;
            // Class.forName throws on devices without this class, and the catch below turns that
            // into a false return.
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            // The field is static, so the object passed to getInt is ignored.
            darkModeFlag = field.getInt(layoutParams);
            Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
            // The flag is always the second argument; only the first differs, being the flag for
            // dark mode and 0 otherwise.
            extraFlagField.invoke(activity.getWindow(), darkMode ? darkModeFlag : 0, darkModeFlag);
            return true;
        } catch (Exception e) {
            LogUtil.e("Exception -- " + e.getMessage());
        }
        return false;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Claiming the static slot again means that returning to an earlier screen makes it the
        // one getActivity reports.
        activity = this;
        // Added on each resume and removed in onPause, so only the screen in front hears network
        // changes.
        NetReceiver.add(this);
        // Must stay paired with MobclickAgent.onPause in onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        activityManager.removeActivity(this);
        // imageLoader comes from ImageLoader.getInstance, so destroying any screen empties the
        // memory and disk caches shared by all of them.
        imageLoader.clearMemoryCache();
        imageLoader.clearDiskCache();
    }

    public void exitActivity() {
        activityManager.exitActivity();
    }

    @Override
    protected void onPause() {
        super.onPause();
        NetReceiver.remove(this);
        MobclickAgent.onPause(this);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onNetStateChanged(NetReceiver.NetState netStateImpl) {
        // Only a default branch exists, so every state is just logged by name.
        switch (netStateImpl) {
            default:
                LogUtil.e("--" + netStateImpl.name() + "--");
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * 显示进度条
     */
    public void showProgressDialog() {
        showProgressDialog(true);
    }

    public void showProgressDialog(boolean canCancelAble) {
        showProgressDialog(canCancelAble, null);
    }

    public void showProgressDialog(boolean canCancelAble, String text) {
        // Built on first use with that call's cancel flag; later calls reuse the same dialog, so a
        // different canCancelAble passed afterwards has no effect.
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(canCancelAble, this);
        }
        // Skipped while the activity is finishing, since showing a dialog on a closing window can
        // throw.
        if (!isFinishing())
            progressDialog.show(text);
    }

    public void showProgressDialog(boolean canCancelAble, String text,
                                   long dismissDelayTime) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(canCancelAble, this);
        }
        if (!isFinishing())
            progressDialog.show(text, dismissDelayTime);
    }

    /**
     * 关闭进度条
     */
    public void closeProgressDialog() {
        // Does nothing if the dialog was never created, is not showing, or the activity is
        // finishing.
        if (progressDialog != null && progressDialog.isShowing()
                && !isFinishing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * fragment 与宿主 Activity 交互的接口
     */
    public interface OnFragmentService {
        /**
         * Lets a fragment pass a toggled button and its holdId to the hosting activity.
         */
        void onCheckedChanged(CompoundButton buttonView,
                              boolean isChecked, int holdId);

        void onNotifyCheckedCount(int count);
    }

}
