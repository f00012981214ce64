/*
 * Holds the process-wide state shared through static accessors: the Application instance, the
 * session cookie, the selected organization id and count, the SDK login flag, the cached current
 * user, and the list of automatic-request ids. onCreate runs first and stores the Application
 * before anything else, so any static accessor that needs a Context (such as getCurrentUser)
 * depends on it having run. It also installs crash handling and starts push, analytics, the image
 * loader and PersonManager, and it sets the debug flag last.
 */
package com.tg.transparent.repairing.utils;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import cn.jpush.android.api.JPushInterface;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.tencent.bugly.crashreport.CrashReport;
import com.tg.transparent.repairing.entity.UserInfo;
import com.zentalix.yuanjian.family.Utils.CrashHandler;
import com.zentalix.yuanjian.family.Utils.LogUtil;
import com.zentalix.yuanjian.family.Utils.PersonManager;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class TgApplication extends Application {
    /**
     * Set once in onCreate; getContext and getCurrentUser return or use this, so they only work
     * after the application has been created.
     */
    private static Application application;
    private static String      cookie    = "";
    private static int         organId   = 0;
    /**
     * Holds feature ids; each autoXxx method checks for one fixed id (1 to 7) in this list.
     */
    private static ArrayList<Integer> autoIdList = new ArrayList<>();//自动请求的钥匙
    private static UserInfo    currentUser;                       //当前账户信息
    private static int         organsCount = 0;//当前账号服务商数量
    private static boolean sdkLogin = false;//是否登录SDK

    /**
     * Builds the user lazily from saved preferences on the first call, or after
     * setCurrentUser(null): id, account name and password are read only then. The role type is
     * re-read from preferences on every call, so a changed "lately_user_type" shows up even on a
     * cached user. A new PreferencesHelper is made each call.
     */
    public static UserInfo getCurrentUser() {
        PreferencesHelper pref = new PreferencesHelper(application);
        if (currentUser == null) {
            currentUser = new UserInfo();
            currentUser.setId(pref.getLong("lately_acc_id",0L));
            currentUser.setAccName(pref.getString("lately_account"));
            currentUser.setAccPwd(pref.getString("lately_password"));
        }
        currentUser.setRoleType(pref.getInt("lately_user_type", 0));

        return currentUser;

    }

    public static void setCurrentUser(UserInfo currentUser) {
        TgApplication.currentUser = currentUser;
    }


    @Override
    public void onCreate() {
        // The Application is stored before the SDKs start, so code they trigger can already reach
        // getContext().
        super.onCreate();
        application = this;
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));
        // Push is resumed before init, so a push service stopped earlier is started again on each
        // launch.
        JPushInterface.resumePush(this);
        JPushInterface.init(this);
        // setDebug runs at the end of onCreate, so this call and the Bugly call below read
        // whatever LogUtil.isDebug held before it.
        JPushInterface.setDebugMode(LogUtil.isDebug);
        AnalyticsConfig.enableEncrypt(true);//友盟统计日志加密
        initImageLoader(getApplicationContext());
        PersonManager.getPersonManager().init(this);
        PersonManager.setDebugMode(true);

        CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", LogUtil.isDebug);
        MobclickAgent.setCatchUncaughtExceptions(false);//关闭自带的错误统计
        setDebug();

    }

    /**
     * Sets the log switch from the manifest's debuggable flag, so release builds log nothing
     * through LogUtil. If reading the flag throws, logging stays off.
     */
    public void setDebug() {
        boolean isDebug = false;
        try {
            isDebug = (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil.isDebug = isDebug;
    }

    public static String getCookie() {
        return cookie;
    }

    public static void setCookie(String cookie) {
        TgApplication.cookie = cookie;
    }

    public static Application getContext() {
        return application;
    }



    /**
     * Configures the shared ImageLoader singleton; it must be initialised once before any image is
     * displayed. The priority is NORM_PRIORITY - 2, which is 3. MD5 disk-cache names keep URLs out
     * of file names. LIFO loads the most recently requested image first, which suits
     * fast-scrolling lists.
     */
    public static void initImageLoader(Context context) {
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
        config.threadPriority(Thread.NORM_PRIORITY - 2);
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        config.diskCacheSize(50 * 1024 * 1024); // 50 MiB
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        config.writeDebugLogs();
        ImageLoader.getInstance().init(config.build());
    }

    /**
     * 保存云管家id
     */

    public static int getOrganId() {
        return organId;
    }

    public static void setOrganId(int organId) {
        TgApplication.organId = organId;
    }

    public static int getOrgansCount() {
        return organsCount;
    }

    public static void setOrgansCount(int organsCount) {
        TgApplication.organsCount = organsCount;
    }

    /**
     * 自动请求的id
     */
    public static void setAutoIdList(ArrayList<Integer> autoIdList){
        TgApplication.autoIdList.clear();
        TgApplication.autoIdList.addAll(autoIdList);
    }

    /**
     * Linear scan of the list. Each element is an Integer that is unboxed for the == comparison,
     * so values are compared rather than object identity.
     */
    private static boolean containsAutoId(int id){
        boolean contains = false;
        for (int i=0; i<autoIdList.size(); i++){
            if (autoIdList.get(i) == id){
                contains = true;
                break;
            }
        }

        return contains;
    }

    //是否自动请求看视频
    public static boolean autoLookVideo(){
        return containsAutoId(1);
    }

    //是否自动请求账号
    public static boolean autoAccount(){
        return containsAutoId(2);
    }

    //是否自动搜索车辆
    public static boolean autoSearchCar(){
        return containsAutoId(3);
    }

    //是否自动请求服务站
    public static boolean autoStation(){
        return containsAutoId(4);
    }

    //是否自动获取车辆
    public static boolean autoGetCar(){
        return containsAutoId(5);
    }

    //是否自动请求消息
    public static boolean autoMessage(){
        return containsAutoId(6);
    }

    //是否自动请求消息回复
    public static boolean autoReplyMessage(){
        return containsAutoId(7);
    }

    public static boolean isSDKLogin() {
        return sdkLogin;
    }

    public static void setSDKLogin(boolean sdkLogin) {
        TgApplication.sdkLogin = sdkLogin;
    }
}
