/*
 * Wraps the TGClientSDK client in one singleton. Each public do* call becomes a RequestTask tagged
 * with an integer request type and runs on either a three-thread pool or a single-thread queue;
 * the integer result reaches the request's callback on the main thread. Login stores the session
 * handle in loginHandle, and each later task passes it to the SDK. Start-playback tasks store one
 * shared playHandle, which stop, seek, snapshot and record tasks reuse. Server messages arrive as
 * JSON in msgCallback, which forwards each known message type to the registered ClientCallback or
 * sends it as a broadcast. init must run before doLogin.
 */
package com.zentalix.yuanjian.family.Utils;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.zentalix.yuanjian.family.Utils.callback.MsgCallBack;
import com.zentalix.yuanjian.family.Utils.req.AlarmNotifyRequest;
import com.zentalix.yuanjian.family.Utils.req.BaseRequest;
import com.zentalix.yuanjian.family.Utils.req.CloudStorageRequest;
import com.zentalix.yuanjian.family.Utils.req.CloudSwitchRequest;
import com.zentalix.yuanjian.family.Utils.req.CloudVodFileRequest;
import com.zentalix.yuanjian.family.Utils.req.CloudVodTimeRequest;
import com.zentalix.yuanjian.family.Utils.req.ConfirmAlarmNotifyRequest;
import com.zentalix.yuanjian.family.Utils.req.DelDeviceRequest;
import com.zentalix.yuanjian.family.Utils.req.DeviceControlRequest;
import com.zentalix.yuanjian.family.Utils.req.DeviceRequest;
import com.zentalix.yuanjian.family.Utils.req.FeedBackRequest;
import com.zentalix.yuanjian.family.Utils.req.GetAllPictureRequest;
import com.zentalix.yuanjian.family.Utils.req.GetDeviceTreeRequest;
import com.zentalix.yuanjian.family.Utils.req.GetGPSRequest;
import com.zentalix.yuanjian.family.Utils.req.GetHeatPictureUrlRequest;
import com.zentalix.yuanjian.family.Utils.req.LoginRequest;
import com.zentalix.yuanjian.family.Utils.req.LogoutRequest;
import com.zentalix.yuanjian.family.Utils.req.PTZControlRequest;
import com.zentalix.yuanjian.family.Utils.req.RealStreamRequest;
import com.zentalix.yuanjian.family.Utils.req.RefreshHeatPictureBgRequest;
import com.zentalix.yuanjian.family.Utils.req.SeekVodRequest;
import com.zentalix.yuanjian.family.Utils.req.SendMeetingRespRequest;
import com.zentalix.yuanjian.family.Utils.req.SendVideoListRequest;
import com.zentalix.yuanjian.family.Utils.req.SetOnlineNumRequest;
import com.zentalix.yuanjian.family.Utils.req.SnapshotRequest;
import com.zentalix.yuanjian.family.Utils.req.SnapshotTaskRequest;
import com.zentalix.yuanjian.family.Utils.req.StartMeetingRequest;
import com.zentalix.yuanjian.family.Utils.req.StartRecordRequest;
import com.zentalix.yuanjian.family.Utils.req.StartVodFileRequest;
import com.zentalix.yuanjian.family.Utils.req.StartVodPlayRequest;
import com.zentalix.yuanjian.family.Utils.req.StopCloudVodRequest;
import com.zentalix.yuanjian.family.Utils.req.StopMeetingRequest;
import com.zentalix.yuanjian.family.Utils.req.StopRealPlayRequest;
import com.zentalix.yuanjian.family.Utils.req.StopVodPlayRequest;
import com.zentalix.yuanjian.family.Utils.req.SwitchCameraRequest;
import com.zentalix.yuanjian.family.Utils.req.UploadPictureRequest;
import com.zentalix.yuanjian.family.Utils.service.BaseCallback;
import com.zentalix.yuanjian.family.Utils.service.CallbackHolder;
import com.zentalix.yuanjian.family.Utils.service.ClientCallback;

import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The constructor is private, so getPersonManager hands out the single lazily created instance.
 * The executors, context, callback holder and login flag are static and shared by the whole
 * process, while loginHandle, playHandle and result belong to the instance.
 */
public class PersonManager {

    /**
     * Created by init; doLogin and requestPermissions both dereference it, so both need init to
     * have run first.
     */
    private static PermissionUtil permissionHelper;
    /**
     * Up to three independent query tasks run here at once, so their completions can reach the
     * callbacks in any order relative to each other.
     */
    private static Executor requestPool = Executors.newFixedThreadPool(3);
    /**
     * One worker runs queued tasks one at a time in submission order. Login, logout, PTZ and all
     * playback, seek, snapshot and record tasks go here. For example, a doStopRealStream queued
     * after doPlayRealStream starts only after the start call has returned and set playHandle.
     */
    private static ExecutorService singleRequestPool = Executors.newSingleThreadExecutor();
    /**
     * Application context set by init. While it is null, doLogin refuses to log in and msgCallback
     * skips its broadcasts.
     */
    private static Context appContext;
    /**
     * Replaced each time the constructor runs and created on demand by setCallback. msgCallback
     * reads the currently registered ClientCallback from it on every message.
     */
    private static CallbackHolder callbackHolder;
    /**
     * Handed to the SDK at login, because doLogin sets it on the LoginRequest, so server messages
     * for that session arrive here as JSON; the handle argument is not read. optInt turns a
     * missing errCode or msgType into 0, so a message without errCode takes the success branch.
     */
    private static MsgCallBack msgCallback = new MsgCallBack() {
        @Override
        public void onCallback(String json, int handle) {
            try {
                LogUtil.v("tg_yj_sdk", json);
                // Null or empty payloads are logged and then dropped without any callback.
                if (!TextUtils.isEmpty(json)) {
                    JSONObject jsObj = new JSONObject(json);
                    int errCode = jsObj.optInt("errCode");
                    int msgType = jsObj.optInt("msgType");
                    if (errCode == 0) {
                        JSONObject dataObj;
                        // Success messages are dispatched by msgType, and a type with no case is
                        // ignored. Cases that use getJSONObject throw JSONException when data is
                        // missing or is not an object; the exception ends in the catch below, so
                        // no callback is made.
                        switch (msgType) {

                            case 135:
                            case 273:
                                dataObj = jsObj.getJSONObject("data");
                                // The null check lets messages arrive before setCallback or after
                                // removeCallback without failing; such messages are simply
                                // dropped.
                                if (callbackHolder.getCallback() != null) {
                                    ((ClientCallback) callbackHolder.getCallback()).onGetASQuery(dataObj);
                                }
                                break;

                            case 8290:
                                // The payload sits one level deeper here, under data.jsonstr, and
                                // only that inner object reaches onGetDeviceStatus.
                                dataObj = jsObj.getJSONObject("data").getJSONObject("jsonstr");
                                if (callbackHolder.getCallback() != null) {
                                    ((ClientCallback) callbackHolder.getCallback()).onGetDeviceStatus(dataObj);
                                }
                                break;

                            case 8292:
                                // Here data is an array. Only its first element's JSON object is
                                // forwarded, so extra elements are ignored. An empty array throws
                                // JSONException, which skips the callback.
                                dataObj = jsObj.getJSONArray("data")
                                        .getJSONObject(0)
                                        .getJSONObject("JSON");


                                if (callbackHolder.getCallback() != null) {
                                    ((ClientCallback) callbackHolder.getCallback()).onGetDeviceList(dataObj);
                                }
                                break;

                            case 8352:
                                dataObj = jsObj.getJSONObject("data");
                                if (callbackHolder.getCallback() != null) {
                                    ((ClientCallback) callbackHolder.getCallback()).onGetSnapshotTaskList(dataObj);
                                }
                                break;

                            case 8257:
                                dataObj = jsObj.getJSONObject("data");
                                if (callbackHolder.getCallback() != null) {
                                    ((ClientCallback) callbackHolder.getCallback()).onGetOrganize(dataObj);
                                }
                                break;

                            case 8333:
                                dataObj = jsObj.getJSONObject("data");
                                if (callbackHolder.getCallback() != null) {
                                    ((ClientCallback) callbackHolder.getCallback()).onCloudStorageQuery(dataObj);
                                }
                                break;

                            case 8277:
                                dataObj = jsObj.getJSONObject("data");
                                if (callbackHolder.getCallback() != null) {
                                    ((ClientCallback) callbackHolder.getCallback()).onGetAlarmList(dataObj);
                                }
                                break;

                            case 130:
                                dataObj = jsObj.getJSONObject("data");
                                if (callbackHolder.getCallback() != null) {
                                    ((ClientCallback) callbackHolder.getCallback()).onGetGPSPathTask(dataObj);
                                }
                                break;

                            case 12289:
                                // This message goes out as a broadcast instead of to the callback.
                                // The broadcast carries the data object as a string plus the
                                // package name, so receivers can filter on the package extra.
                                // Nothing is sent before init.
                                if (appContext != null) {
                                    dataObj = jsObj.getJSONObject("data");
                                    // The -9 error branch below sends the same action but without
                                    // the action_receive_call_request extra, so a receiver can
                                    // tell the two apart by that extra.
                                    Intent intent = new Intent("action_account_login_in_other_place");
                                    intent.putExtra("action_receive_call_request", dataObj.toString());
                                    intent.putExtra("package_name", appContext.getPackageName());
                                    appContext.sendBroadcast(intent);
                                }
                                break;

                            case 12290:
                                dataObj = jsObj.getJSONObject("data");
                                if (callbackHolder.getCallback() != null) {
                                    ((ClientCallback) callbackHolder.getCallback()).onGetMeetingResponse(dataObj);
                                }

                                break;

                            case 12291:
                                dataObj = jsObj.getJSONObject("data");
                                if (callbackHolder.getCallback() != null) {
                                    ((ClientCallback) callbackHolder.getCallback()).onStopMeetingRequest(dataObj);
                                }

                                break;


                            case 8224:
                                // Unlike the other cases this uses optJSONObject. A missing or
                                // non-object data yields null, and onStartSendStream is still
                                // called, with null.
                                JSONObject dataJsonObj = jsObj.optJSONObject("data");
                                if (callbackHolder.getCallback() != null) {
                                    ((ClientCallback) callbackHolder.getCallback()).onStartSendStream(dataJsonObj);
                                }
                                break;

                            case 278:
                                dataObj = jsObj.getJSONObject("data");
                                if (callbackHolder.getCallback() != null) {
                                    ((ClientCallback) callbackHolder.getCallback()).onGetHeatPictureUrl(dataObj);
                                }
                                break;

                            case 8353:
                                dataObj = jsObj.getJSONObject("data");
                                if (callbackHolder.getCallback() != null) {
                                    ((ClientCallback) callbackHolder.getCallback()).onGetSnapshotFileList(dataObj);
                                }
                                break;

                        }
                    } else {
                        // Only the three errCode and msgType pairs below take action. The same
                        // errCodes with any other msgType match their case, do nothing, and are
                        // not passed to onError.
                        switch (errCode) {
                            case -9:
                                // loggedIn makes this fire at most once per login. The first
                                // matching message clears the flag and broadcasts, and repeats are
                                // ignored until a login task sets the flag again. Nothing else in
                                // this class clears it.
                                if (loggedIn && msgType == 59910) {
                                    loggedIn = false;
                                    if (appContext != null) {
                                        Intent intent = new Intent("action_account_login_in_other_place");
                                        intent.putExtra("package_name", appContext.getPackageName());
                                        appContext.sendBroadcast(intent);
                                    }
                                }
                                break;

                            case -233:
                                // Only msgType 8223 with this error reaches onStopSendStream. The
                                // argument passed is msgType, which is therefore always 8223.
                                if (msgType == 8223) {
                                    if (callbackHolder.getCallback() != null) {
                                        ((ClientCallback) callbackHolder.getCallback()).onStopSendStream(msgType);
                                    }
                                }
                                break;

                            case -1228:
                                if (msgType == 59927) {
                                    // getJSONArray and getJSONObject(0) throw when data is missing
                                    // or empty, which skips the broadcast below.
                                    JSONArray data = jsObj.getJSONArray("data");
                                    JSONObject item = data.getJSONObject(0);
                                    item.getInt("ConnectStates");
                                    if (appContext != null) {
                                        // The whole message JSON travels in the extra named
                                        // package_name, whereas the other broadcasts put the
                                        // package name in that extra.
                                        Intent intent = new Intent("action_sdk_info");
                                        intent.putExtra("package_name",jsObj.toString());
                                        appContext.sendBroadcast(intent);
                                    }
                                }
                                break;


                            default:
                                // 其他错误码交给回调处理
                                if (callbackHolder != null) {
                                    callbackHolder.onError(errCode, msgType);
                                }
                                break;
                        }
                    }

                }
            } catch (JSONException e) {
                // Parse failures are only printed; the SDK caller of onCallback never sees them.
                e.printStackTrace();
            }
        }
    };

    // 是否处于登录状态
    private static boolean loggedIn = false;
    /**
     * Written only by getPersonManager. Reading this public field directly gives null until the
     * first getPersonManager call.
     */
    public static PersonManager instance = null;
    /**
     * Every RequestTask on both executors writes this one field, and runRequest returns it, so it
     * holds whatever the most recent task stored.
     */
    private int result = 0;
    /**
     * Session handle, starting at -1. A login task stores whatever the SDK returned; loggedIn is
     * set only when that value is neither 0 nor -1. Logout stores -1 when no session exists,
     * otherwise the value TGClient_Logout returns. Every task helper except login passes this
     * value.
     */
    private int loginHandle = -1;
    /**
     * Handle of the single current stream. Each start task overwrites it, so starting a second
     * stream replaces the first handle. Stop, seek, snapshot and record all act on whichever
     * handle was stored last.
     */
    private int playHandle = -1;

    /**
     * Only getPersonManager calls this. It installs the holder that msgCallback reads from.
     */
    private PersonManager() {
        callbackHolder = new CallbackHolder();
    }

    private void setLoginHandle(int loginHandle) {
        this.loginHandle = loginHandle;
    }

    /**
     * 获取实例
     *
     * @return PersonManager实例
     */
    public static PersonManager getPersonManager() {
        // Double-checked creation. The unlocked first test skips the lock once the instance
        // exists, and the second test inside the lock stops two racing first callers from each
        // building an instance.
        if (instance == null) {
            synchronized (PersonManager.class) {
                if (instance == null) {
                    instance = new PersonManager();
                }
            }
        }
        return instance;
    }

    /**
     * 初始化
     *
     * @param context 全局上下文
     */
    public static void init(Context context) {
        // Keeps the application context rather than the passed one, so an Activity given here is
        // not held for the life of the process.
        appContext = context.getApplicationContext();
        // Installs CrashHandler as the process-wide default handler for uncaught exceptions on
        // threads that have no handler of their own.
        Thread.UncaughtExceptionHandler handler = new CrashHandler(appContext);
        Thread.setDefaultUncaughtExceptionHandler(handler);
        // Needs appContext, which is why init has to come before doLogin and requestPermissions.
        permissionHelper = new PermissionUtil(appContext);
    }


    /**
     * 设置是否打印相关日志
     *
     * @param debug 是否打印相关日志
     */
    public static void setDebugMode(boolean debug) {
        // The flag is static, so the setting applies to every caller of LogUtil at once.
        LogUtil.isDebug = debug;
    }

    /**
     * Checked before every login together with the matching app op in permissionAppOps;
     * getDeniedPermissions receives the two arrays side by side.
     */
    private String[] permissions = {
            Manifest.permission.READ_PHONE_STATE};
    private String[] permissionAppOps = {
            AppOpsManager.OPSTR_READ_PHONE_STATE};


    /**
     * 登录(主线程回调)
     *
     * @param baseRequest 请求参数
     */
    public void doLogin(final BaseRequest baseRequest) {
        // Any request that is not a LoginRequest is ignored, with no callback and no log.
        if (baseRequest instanceof LoginRequest) {
            if (appContext != null) {
                // Both permissionHelper and appContext are set by init, so this step depends on
                // init having run.
                String[] deniedPermissions = permissionHelper.getDeniedPermissions(permissionAppOps, permissions);
                LoginRequest loginRequest = (LoginRequest) baseRequest;

                // Login proceeds only when no permission is denied. Otherwise the request callback
                // gets onPermissionDenied with the denied list, no task is queued, and
                // onPostExecute never fires.
                if (deniedPermissions.length < 1) {
                    LogUtil.d("TG_YJ_SDK登录---->之前句柄==>" + loginHandle);
                    // Installs msgCallback as the SDK message sink and overwrites the node ID with
                    // the value from DeviceUtil.getDeviceId2. Whatever the caller put in those two
                    // fields is replaced.
                    loginRequest.setCallback(msgCallback);
                    String serialNumber = DeviceUtil.getDeviceId2(appContext);
                    LogUtil.d("设备ID==>" + serialNumber);
                    loginRequest.setNodeID(serialNumber);
                    // Runs on the single-thread queue, so login comes before any playback task
                    // queued after it. Query tasks on the three-thread pool are not ordered
                    // against it.
                    new RequestTask(1, baseRequest).executeOnSinglePool();
                } else {
                    LogUtil.w("tg_yj_sdk", "应用缺少相应权限,登录失败.请在 应用-权限 里赋予权限");
                    // Without a request callback, the denial shows only in the log.
                    if (loginRequest.getRequestCallback() != null) {
                        loginRequest.getRequestCallback().onPermissionDenied(deniedPermissions);
                    }
                }
            } else {
                LogUtil.e("tg_yj_sdk", "dologin error :  SDK initialized");
            }
        }
    }


    /**
     * 注销(主线程回调)
     *
     * @param baseRequest 请求参数
     */
    public void doLogout(BaseRequest baseRequest) {
        // Queued behind any pending login or playback task on the single-thread queue. runRequest
        // casts the request, so it must be a LogoutRequest or null; logout never reads it.
        new RequestTask(2, baseRequest).executeOnSinglePool();
    }


    /**
     * 获取设备树节点(主线程回调)<br/>
     *
     * @param baseRequest 请求参数
     */
    public void doGetDeviceTreeNode(BaseRequest baseRequest) {
        // Each do* method passes a request type that must match a case in runRequest. That case
        // casts the request to the class it expects, so a request of another class throws
        // ClassCastException on the worker thread.
        new RequestTask(8256, baseRequest).executeOnPool();
    }


    /**
     * 系统反馈(主线程回调)<br/>
     *
     * @param baseRequest 请求参数
     */
    public void doFeedback(BaseRequest baseRequest) {
        new RequestTask(61440, baseRequest).executeOnPool();
    }


    /**
     * 查询报警通知(主线程回调)<br/>
     *
     * @param baseRequest 请求参数
     */
    public void doGetAlarmList(BaseRequest baseRequest) {
        new RequestTask(8276, baseRequest).executeOnPool();
    }


    /**
     * 确认报警已处理(主线程回调)<br/>
     *
     * @param baseRequest 请求参数
     */
    public void doConfirmAlarmProcessed(BaseRequest baseRequest) {
        new RequestTask(8278, baseRequest).executeOnPool();
    }


    /**
     * 查询设备状态(主线程回调)<br/>
     *
     * @param baseRequest 请求参数
     */
    public void doGetDeviceStatus(BaseRequest baseRequest) {
        // The request's fields are ignored: type 8289 calls getCameraInfo with fixed arguments.
        // The request only supplies its dialog and callback.
        new RequestTask(8289, baseRequest).executeOnPool();
    }


    /**
     * 获取抓拍图片列表(主线程回调)<br/>
     *
     * @param baseRequest 请求参数
     */
    public void doGetAllPicture(BaseRequest baseRequest) {
        new RequestTask(8359, baseRequest).executeOnPool();
    }


    /**
     * 设备控制(主线程回调)<br/>
     *
     * @param baseRequest 请求参数
     */
    public void doDeviceControlReq(BaseRequest baseRequest) {
        new RequestTask(12301, baseRequest).executeOnPool();
    }


    /**
     * 添加设备(主线程回调)<br/>
     *
     * @param baseRequest 请求参数
     */
    public void doAddUserDevice(BaseRequest baseRequest) {
        // Add (4096) and modify (4097) both cast to DeviceRequest, while delete (4098) expects a
        // DelDeviceRequest.
        new RequestTask(4096, baseRequest).executeOnPool();
    }


    /**
     * 修改设备(主线程回调)<br/>
     *
     * @param baseRequest 请求参数
     */
    public void doModifyDeviceName(BaseRequest baseRequest) {
        new RequestTask(4097, baseRequest).executeOnPool();
    }


    /**
     * 删除设备(主线程回调)<br/>
     *
     * @param baseRequest 请求参数
     */
    public void doDelUserDevice(BaseRequest baseRequest) {
        new RequestTask(4098, baseRequest).executeOnPool();
    }


    /**
     * 上传抓拍图片(主线程回调)<br/>
     *
     * @param baseRequest 请求参数
     */
    public void doUploadPicture(BaseRequest baseRequest) {
        new RequestTask(8358, baseRequest).executeOnPool();
    }


    /**
     * 开始实时视频(主线程回调)<br/>
     *
     * @param baseRequest 请求参数
     */
    public void doPlayRealStream(BaseRequest baseRequest) {
        // The task is kept in realStreamTask before it is queued. The stream handle itself is
        // stored in playHandle later, by the worker.
        realStreamTask = new RequestTask(40960, baseRequest);
        realStreamTask.executeOnSinglePool();
    }

    /**
     * Last task built by doPlayRealStream; each call replaces it.
     */
    private RequestTask realStreamTask;

    /**
     * 停止实时视频(主线程回调)<br/>
     *
     * @param baseRequest 请求参数
     */
    public void doStopRealStream(BaseRequest baseRequest) {
        // Stops whichever stream playHandle names. The request's content is not read.
        new RequestTask(40961, baseRequest).executeOnSinglePool();
    }


    /**
     * 请求视频码流(主线程回调)<br/>
     *
     * @param baseRequest 请求参数
     */
    public void doStartVodPlay(BaseRequest baseRequest) {
        new RequestTask(40976, baseRequest).executeOnSinglePool();
    }


    /**
     * 停止请求视频码流(主线程回调)<br/>
     *
     * @param baseRequest 请求参数
     */
    public void doStopVodPlay(BaseRequest baseRequest) {
        // playHandle is reset to -1 after this call whether or not the stop succeeded.
        // doStopRealStream and doStopCloudVod reset it only when the SDK returns 0.
        new RequestTask(40977, baseRequest).executeOnSinglePool();
    }


    /**
     * 请求控制云台(主线程回调)<br/>
     *
     * @param baseRequest 请求参数
     */
    public void doStartPTZControl(BaseRequest baseRequest) {
        // Start and stop both take a PTZControlRequest and run on the single-thread queue, so a
        // stop queued after a start is sent after it.
        new RequestTask(4112, baseRequest).executeOnSinglePool();
    }


    /**
     * 停止请求云镜控制(主线程回调)<br/>
     *
     * @param baseRequest 请求参数
     */
    public void doStopPTZControl(BaseRequest baseRequest) {
        new RequestTask(4113, baseRequest).executeOnSinglePool();
    }


    /**
     * 发送视频流进行转发<br/>
     *
     * @param handle 句柄
     * @param p      数据源
     * @param size   数据大小
     * @param nType  数据类型
     * @param width  宽
     * @param height 高
     * @param time   时间戳
     */
    public void sendRealStream(int handle, byte[] p, int size, int nType, int width, int height, long time) {
        // Runs directly on the caller's thread, with no task, dialog or callback. The handle is
        // passed through as given, not taken from loginHandle or playHandle.
        TGClientSDK.getInstance().TGClient_SendRealStream(handle, p, size, nType, width, height, time);
    }


    /**
     * 同意或拒绝请求视频流进行转发(主线程回调)<br/>
     *
     * @param baseRequest 请求参数
     */
    public void doSendMeetingResp(BaseRequest baseRequest) {
        new RequestTask(12290, baseRequest).executeOnPool();
    }


    /**
     * 发送视频流进行转发(开始会诊请求)(主线程回调)<br/>
     *
     * @param baseRequest 请求参数
     */
    public void doStartMeetingReq(BaseRequest baseRequest) {
        new RequestTask(12289, baseRequest).executeOnPool();
    }


    /**
     * 发送视频流进行转发(停止会诊请求)(主线程回调)<br/>
     *
     * @param baseRequest 请求参数
     */
    public void doStopMeetingReq(BaseRequest baseRequest) {
        new RequestTask(12291, baseRequest).executeOnPool();
    }


    /**
     * 发送视频流进行转发(查询录像列表请求)(主线程回调)<br/>
     *
     * @param baseRequest 请求参数
     */
    public void doSendVideoListReq(BaseRequest baseRequest) {
        new RequestTask(12304, baseRequest).executeOnPool();
    }


    /**
     * 设置云开关(主线程回调)<br/>
     *
     * @param baseRequest 请求参数
     */
    public void doSetCloud(BaseRequest baseRequest) {
        new RequestTask(4128, baseRequest).executeOnPool();
    }


    /**
     * 查询在线状态(主线程回调)<br/>
     *
     * @param baseRequest 请求参数
     */
    public void doGetOnlineStatus(BaseRequest baseRequest) {
        // getOnlineStatus reads no request fields, so the request only supplies its dialog and
        // callback. doGetDeviceList below works the same way.
        new RequestTask(3, baseRequest).executeOnPool();
    }


    /**
     * 设置在线人数(主线程回调)<br/>
     *
     * @param baseRequest 请求参数
     */
    public void doSetOnlineNum(BaseRequest baseRequest) {
        new RequestTask(61441, baseRequest).executeOnPool();
    }


    /**
     * 切换摄像头(主线程回调)<br/>
     *
     * @param baseRequest 请求参数
     */
    public void doSwitchCamera(BaseRequest baseRequest) {
        new RequestTask(4144, baseRequest).executeOnPool();
    }


    /**
     * 请求轨迹列表(主线程回调)<br/>
     *
     * @param baseRequest 请求参数
     */
    public void doGetGPSPathTask(BaseRequest baseRequest) {
        new RequestTask(16385, baseRequest).executeOnPool();
    }


    /**
     * 查询设备列表(主线程回调)<br/>
     *
     * @param baseRequest 请求参数
     */
    public void doGetDeviceList(BaseRequest baseRequest) {
        new RequestTask(8291, baseRequest).executeOnPool();
    }


    /**
     * 添加抓拍任务(主线程回调)<br/>
     *
     * @param baseRequest 请求参数
     */
    public void doAddSnapshotTask(BaseRequest baseRequest) {
        new RequestTask(8355, baseRequest).executeOnPool();
    }


    /**
     * 删除抓拍任务(主线程回调)<br/>
     *
     * @param baseRequest 请求参数
     */
    public void doDeleteSnapshotTask(BaseRequest baseRequest) {
        new RequestTask(8356, baseRequest).executeOnPool();
    }


    /**
     * 获取抓拍任务列表(主线程回调)<br/>
     *
     * @param baseRequest 请求参数
     */
    public void doGetSnapshotTaskList(BaseRequest baseRequest) {
        new RequestTask(8354, baseRequest).executeOnPool();
    }


    /**
     * 修改抓拍任务(主线程回调)<br/>
     *
     * @param baseRequest 请求参数
     */
    public void doModifySnapshotTask(BaseRequest baseRequest) {
        new RequestTask(8357, baseRequest).executeOnPool();
    }


    /**
     * 获取热力图(主线程回调)<br/>
     *
     * @param baseRequest 请求参数
     */
    public void doGetHeatPicUrl(BaseRequest baseRequest) {
        new RequestTask(277, baseRequest).executeOnPool();
    }


    /**
     * 刷新热力图(主线程回调)<br/>
     *
     * @param baseRequest 请求参数
     */
    public void doRefreshHeatPicBg(BaseRequest baseRequest) {
        new RequestTask(279, baseRequest).executeOnPool();
    }


    /**
     * 按时间播放云录像(主线程回调)<br/>
     *
     * @param baseRequest 请求参数
     */
    public void doCloudVodTime(BaseRequest baseRequest) {
        // Cloud playback start tasks store their handle in playHandle just like local playback.
        // doStopCloudVod, doSeekVod, doSnapshot and the record calls then target the cloud stream.
        new RequestTask(40993, baseRequest).executeOnSinglePool();
    }


    /**
     * 按文件播放云录像(主线程回调)<br/>
     *
     * @param baseRequest 请求参数
     */
    public void doCloudVodFile(BaseRequest baseRequest) {
        new RequestTask(40992, baseRequest).executeOnSinglePool();
    }


    /**
     * 停止云录像回放(主线程回调)<br/>
     *
     * @param baseRequest 请求参数
     */
    public void doStopCloudVod(BaseRequest baseRequest) {
        new RequestTask(40994, baseRequest).executeOnSinglePool();
    }


    /**
     * 快进快退(主线程回调)<br/>
     *
     * @param baseRequest 请求参数
     */
    public void doSeekVod(BaseRequest baseRequest) {
        // Seeks the stream in playHandle, using the four positioning values from the
        // SeekVodRequest as given.
        new RequestTask(40995, baseRequest).executeOnSinglePool();
    }


    /**
     * 拍照(主线程回调)<br/>
     *
     * @param baseRequest 请求参数
     */
    public void doSnapshot(BaseRequest baseRequest) {
        // Captures from the stream in playHandle; the file name and play type come from the
        // SnapshotRequest.
        new RequestTask(41120, baseRequest).executeOnSinglePool();
    }


    /**
     * 录像(主线程回调)<br/>
     *
     * @param baseRequest 请求参数
     */
    public void doStartRecord(BaseRequest baseRequest) {
        new RequestTask(41121, baseRequest).executeOnSinglePool();
    }


    /**
     * 停止录像(主线程回调)<br/>
     *
     * @param baseRequest 请求参数
     */
    public void doStopRecord(BaseRequest baseRequest) {
        // Stops recording on the stream in playHandle, reading only the play type from the
        // request.
        new RequestTask(41122, baseRequest).executeOnSinglePool();
    }


    /**
     * 云存储查询(主线程回调)<br/>
     *
     * @param baseRequest 请求参数
     */
    public void doCloudStorageQuery(BaseRequest baseRequest) {
        new RequestTask(8332, baseRequest).executeOnPool();
    }


    /**
     * 按文件回放录像(主线程回调)<br/>
     *
     * @param baseRequest 请求参数
     */
    public void doPlayVodFileReq(BaseRequest baseRequest) {
        new RequestTask(40978, baseRequest).executeOnSinglePool();
    }

    /**
     * One-shot AsyncTask. The constructor shows the request's dialog, and doInBackground calls
     * runRequest on the chosen executor. On the main thread, onPostExecute dismisses the dialog
     * and reports the result, while onCancelled reports 0. An AsyncTask can be executed only once,
     * so every do* call builds a new task.
     */
    private class RequestTask extends AsyncTask<Void, Integer, Integer> {
        /**
         * Selects the case in runRequest; set once in the constructor.
         */
        private int requestType;
        private BaseRequest request;

        public RequestTask(int requestType, BaseRequest request) {
            this.requestType = requestType;
            this.request = request;
            // The dialog is shown on the thread that calls the do* method, before the task is
            // queued.
            if (request != null && request.getLoadingDialog() != null) {
                request.getLoadingDialog().show();
            }
        }

        // 登录
        private int login(LoginRequest login) {
            // Returns 0, without calling the SDK or touching loginHandle, when the server IP, user
            // or password is null.
            int handle = 0;
            if (login.getServerIP() != null && login.getUser() != null && login.getPwd() != null) {
                // The newer login call is used only when serial, version and model are all
                // non-null; if any of them is null, the older call is used without them. Example:
                // serial and model set but version null goes to TGClient_AsyncLogin.
                if(login.getSerial()!= null && login.getVersion()!= null && login.getModel()!= null){
                    LogUtil.i(String.format(Locale.getDefault(),"当前设备==>%s %s %s",login.getModel(),login.getVersion(),login.getSerial()));
                    handle = TGClientSDK.getInstance().TGClient_AsyncLogin2(login.getServerIP(), login.getServerPort(),
                            login.getUser(), login.getPwd(), login.getNodeID(), login.getCallback(),login.getSerial(),login.getModel(),login.getVersion(),login.getLoginType());

                }else{
                    LogUtil.i("old login serial : " + login.getSerial() + "  mode: " +  login.getModel()+ " version: "+ login.getVersion());
                    handle = TGClientSDK.getInstance().TGClient_AsyncLogin(login.getServerIP(), login.getServerPort(),
                            login.getUser(), login.getPwd(), login.getNodeID(), login.getCallback(), login.getLoginType());
                }

                LogUtil.i("登录句柄==>" + handle);
                // The handle is stored even when it is 0 or -1, so a failed login replaces a
                // previous session's handle. This code only ever sets loggedIn, never clears it.
                setLoginHandle(handle);
                if (handle != 0 && handle != -1) {
                    loggedIn = true;
                }
            }
            return handle;
        }

        // 注销登录
        private int logout(LogoutRequest logout) {
            int handle = -1;
            // Calls the SDK only when a session handle exists. With -1 or 0 the call is skipped,
            // and loginHandle ends up -1; otherwise it takes the SDK's return value.
            if (PersonManager.this.loginHandle != -1 && PersonManager.this.loginHandle != 0) {
                handle = TGClientSDK.getInstance().TGClient_Logout(PersonManager.this.loginHandle);
            }
            PersonManager.this.loginHandle = handle;
            LogUtil.d("---------------------TG_YJ_SDK 注销登录------------------------");
            return handle;
        }

        // 获取设备树
        private int getDeviceTree(GetDeviceTreeRequest getDeviceTree) {
            // Like most helpers below, this forwards loginHandle and the request's fields in order
            // and returns the SDK's integer as the task result.
            return TGClientSDK.getInstance().TGClient_GetTreeNodes(PersonManager.this.loginHandle, getDeviceTree.getCurrNodeid(), getDeviceTree.getStartIndex(), getDeviceTree.getLimit());
        }

        // 反馈
        private int sendFeedback(FeedBackRequest feedBack) {
            return TGClientSDK.getInstance().TGClient_FeedBack(PersonManager.this.loginHandle, feedBack.getTime(), feedBack.getSoftversion(), feedBack.getBacktype(), feedBack.getContent());
        }

        // 查询报警通知
        private int queryAlarmNotify(AlarmNotifyRequest alarmNotify) {
            return TGClientSDK.getInstance().TGClient_GetAlarmNotify(PersonManager.this.loginHandle, alarmNotify.getStartIndex(), alarmNotify.getLimit(), alarmNotify.getStartTime(), alarmNotify.getEndTime());
        }

        // 修改报警处理状态
        private int confirmAlarmNotify(ConfirmAlarmNotifyRequest confirmAlarmNotify) {
            return TGClientSDK.getInstance().TGClient_ConfirmAlarmNotify(PersonManager.this.loginHandle, confirmAlarmNotify.getMsgId());
        }

        // 抓拍图片文件列表
        private int getAllPicture(GetAllPictureRequest getAllPicture) {
            return TGClientSDK.getInstance().TGClient_GetCapturePicFileList(PersonManager.this.loginHandle, getAllPicture.getNodeId(), getAllPicture.getCid(), getAllPicture.getStartTime(), getAllPicture.getEndTime(), getAllPicture.getType());
        }

        // 设备控制
        private int controlDevice(DeviceControlRequest deviceControl) {
            return TGClientSDK.getInstance().TGClient_DeviceCtrl(PersonManager.this.loginHandle, deviceControl.getNodeId(), deviceControl.getChannel(), deviceControl.getCmd());
        }

        // 添加设备
        private int addUserDevice(DeviceRequest deviceRequest) {
            return TGClientSDK.getInstance().TGClient_AddUserDevice(PersonManager.this.loginHandle, deviceRequest.getNodeId(), deviceRequest.getChnId(), deviceRequest.getSerrialNum(), deviceRequest.getDeviceName(), deviceRequest.getGrant(), deviceRequest.getDeviceType());
        }

        // 修改设备
        private int modifyUserDevice(DeviceRequest deviceRequest) {
            return TGClientSDK.getInstance().TGClient_ModifyUserDevice(PersonManager.this.loginHandle, deviceRequest.getNodeId(), deviceRequest.getChnId(), deviceRequest.getDeviceName());
        }

        // 删除设备
        private int delUserDevice(DelDeviceRequest deviceRequest) {
            return TGClientSDK.getInstance().TGClient_DelUserDevice(PersonManager.this.loginHandle, deviceRequest.getNodeId(), deviceRequest.getChnId());
        }

        // 上传抓拍图片文件
        private int uploadPicture(UploadPictureRequest uploadPicture) {
            return TGClientSDK.getInstance().TGClient_AddCapturePicFile(PersonManager.this.loginHandle, uploadPicture.getNodeId(), uploadPicture.getCid(), uploadPicture.getFilename());
        }

        /**
         * 请求码流
         */
        private int startRealStream(RealStreamRequest realStream) {
            LogUtil.i("请求实时视频--------" + Thread.currentThread().getName());
            int handle;
            // -1 means no resolution was given, so the plain start call is used. Any other value,
            // for example 2, goes to the WithResolution variant as its resolution argument.
            if (realStream.getResolution() == -1) {
                handle = TGClientSDK.getInstance().TGClient_StartRealPlay(PersonManager.this.loginHandle, realStream.getIpcNid(), realStream.getChanleId(), realStream.getDecCallback(), realStream.getYucCallback(), realStream.getNofityCB(), realStream.getContext());
            } else {
                handle = TGClientSDK.getInstance().TGClient_StartRealPlayWithResolution(PersonManager.this.loginHandle, realStream.getIpcNid(), realStream.getChanleId(), realStream.getResolution(), realStream.getDecCallback(), realStream.getYucCallback(), realStream.getNofityCB(), realStream.getContext());
            }
            // Stored even when the SDK returned a failure value, replacing any previous
            // playHandle.
            setPlayHandle(handle);
            return handle;
        }

        // 停止播放码流
        private int stopRealStream(StopRealPlayRequest stopRealPlay) {
            LogUtil.d("StopRealPlayRequest---------" + Thread.currentThread().getName());
            int status;
            // Uses playHandle rather than anything from the request. Only status 0 resets it to
            // -1, so after a failed stop a later stop call targets the same handle again.
            status = TGClientSDK.getInstance().TGClient_StopRealPlay(PersonManager.this.loginHandle, PersonManager.this.playHandle);
            if (status == 0) {
                LogUtil.i(String.format(Locale.getDefault(), "停止播放句柄==>%d 结果==>%d", PersonManager.this.playHandle, status));
                PersonManager.this.playHandle = -1;
            } else {
                LogUtil.e(String.format(Locale.getDefault(), "停止播放失败==>%d 结果==>%d", PersonManager.this.playHandle, status));
            }
            return status;
        }

        // 开始录像回放
        private int startVodPlay(StartVodPlayRequest startVodPlay) {
            int handle = TGClientSDK.getInstance().TGClient_StartVodPlay(PersonManager.this.loginHandle, startVodPlay.getLlIpcId(), startVodPlay.getChnID(), startVodPlay.getStartTime(), startVodPlay.getEndTime(), startVodPlay.getRecordType(), startVodPlay.getDecCB(), startVodPlay.getYuvCB(), startVodPlay.getNofityCB(), startVodPlay.getContext());
            setPlayHandle(handle);
            return handle;
        }

        // 停止录像回放
        private int stopVodPlay(StopVodPlayRequest stopVodPlay) {
            LogUtil.w("停止回放-------->" + PersonManager.this.playHandle);
            // playHandle is cleared whatever the status is, so a second stop passes -1 to the SDK.
            int status = TGClientSDK.getInstance().TGClient_StopVodPlay(PersonManager.this.loginHandle, PersonManager.this.playHandle);
            setPlayHandle(-1);
            return status;
        }

        // 开始云台控制
        private int startPtz(PTZControlRequest ptzControl) {
            return TGClientSDK.getInstance().TGClient_StartPTZ(PersonManager.this.loginHandle, ptzControl.getNodeId(), ptzControl.getChnId(), ptzControl.getCmd());
        }

        // 停止云台控制
        private int stopPtz(PTZControlRequest ptzControl) {
            return TGClientSDK.getInstance().TGClient_StopPTZ(PersonManager.this.loginHandle, ptzControl.getNodeId(), ptzControl.getChnId(), ptzControl.getCmd());
        }

        // 设置云开关
        private int setCloud(CloudSwitchRequest cloudSwitch) {
            // getSwitcher().getType() supplies the integer the SDK takes, so the request needs a
            // non-null switcher.
            return TGClientSDK.getInstance().TGClient_SetCloud(PersonManager.this.loginHandle, cloudSwitch.getIpcId(), cloudSwitch.getChnId(), cloudSwitch.getSwitcher().getType());
        }

        // 查询在线状态
        private int getOnlineStatus() {
            return TGClientSDK.getInstance().TGClient_GetOnlineStatus(PersonManager.this.loginHandle);
        }

        // 设置在线人数
        private int setOnlineNum(SetOnlineNumRequest setOnlineNum) {
            return TGClientSDK.getInstance().TGClient_SetOnlineNum(PersonManager.this.loginHandle, setOnlineNum.getOnlineNum());
        }

        // 切换前后摄像头
        private int switchCamera(SwitchCameraRequest switchCamera) {
            return TGClientSDK.getInstance().TGClient_SwitchCamer(PersonManager.this.loginHandle, switchCamera.getnTurnOff(), switchCamera.getIpcId(), switchCamera.getCid());
        }

        // 查询设备列表
        private int getDeviceList() {
            return TGClientSDK.getInstance().TGClient_GetDeviceList(PersonManager.this.loginHandle);
        }

        // 请求轨迹列表
        private int getGpsPath(GetGPSRequest getGPS) {
            return TGClientSDK.getInstance().TGClient_GetGpsList(PersonManager.this.loginHandle, getGPS.getNid(), getGPS.getCid(), getGPS.getStartTime(), getGPS.getEndTime());
        }

        // 停止云录像
        private int stopCloudVod(StopCloudVodRequest stopCloudVod) {
            int status = TGClientSDK.getInstance().TGClient_StopCloudVodStream(PersonManager.this.loginHandle, PersonManager.this.playHandle);
            if (status == 0) {
                setPlayHandle(-1);
            }
            return status;
        }

        // 手动拍照
        private int takeSnapshot(SnapshotRequest takeSnapshot) {
            // Uses playHandle, so it captures from the most recently started stream; after a stop
            // has cleared the handle, the SDK receives -1.
            return TGClientSDK.getInstance().TGClient_Snapshot(PersonManager.this.loginHandle, PersonManager.this.playHandle, takeSnapshot.getFullFileName(), takeSnapshot.getPlayType());
        }

        // 按文件回放录像
        private int startVodFile(StartVodFileRequest startVod) {
            int handle = TGClientSDK.getInstance().TGClient_PlayBackByFileId(PersonManager.this.loginHandle, startVod.getIpcId(), startVod.getFileId(), startVod.getSeektime(), startVod.getHwnd(), startVod.getDecCB(), startVod.getYuvCB(), startVod.getNofityCB(), startVod.getContext());
            setPlayHandle(handle);
            return handle;
        }

        // 停止录像
        private int stopRecord(StartRecordRequest stopRecord) {
            return TGClientSDK.getInstance().TGClient_StopRecord(PersonManager.this.loginHandle, PersonManager.this.playHandle, stopRecord.getPlayType());
        }

        // 开始录像
        private int startRecord(StartRecordRequest startRecord) {
            return TGClientSDK.getExistingInstance().TGClient_StartRecord(PersonManager.this.loginHandle, PersonManager.this.playHandle, startRecord.getFullFileName(), startRecord.getPlayType());
        }

        // 获取摄像头信息(用于查询设备状态)
        private int getCameraInfo() {
            return TGClientSDK.getInstance().TGClient_GetCamerInfo(PersonManager.this.loginHandle, 0, -1, "");
        }

        // 获取抓拍任务列表
        private int getSnapshotTaskList(SnapshotTaskRequest snapshotTaskList) {
            return TGClientSDK.getInstance().TGClient_GetCapturePicTaskList(PersonManager.this.loginHandle, snapshotTaskList.getNodeId(), snapshotTaskList.getCid());
        }

        // 添加抓拍任务
        private int addSnapshotTask(SnapshotTaskRequest addSnapshotTask) {
            return TGClientSDK.getInstance().TGClient_AddCapturePicTask(PersonManager.this.loginHandle, addSnapshotTask.getNodeId(), addSnapshotTask.getCid(), addSnapshotTask.getTime(), addSnapshotTask.getRepeat(), addSnapshotTask.getName());
        }

        // 删除抓拍任务
        private int delSnapshotTask(SnapshotTaskRequest delTask) {
            // Only the task id is read; node and channel are not sent.
            return TGClientSDK.getInstance().TGClient_DelCapturePicTask(PersonManager.this.loginHandle, delTask.getTaskId());
        }

        // 修改抓拍任务
        private int modifySnapshotTask(SnapshotTaskRequest modifyTask) {
            // Keyed by task id; sends the new time, repeat and name but not node or channel.
            return TGClientSDK.getInstance().TGClient_ModifyCapturePicTask(PersonManager.this.loginHandle, modifyTask.getTaskId(), modifyTask.getTime(), modifyTask.getRepeat(), modifyTask.getName());
        }

        // 获取热力图地址
        private int getHeatPictureUrl(GetHeatPictureUrlRequest herPictureUrl) {
            return TGClientSDK.getInstance().TGClient_GetHeatPicUrl(PersonManager.this.loginHandle, herPictureUrl.getNodeId(), herPictureUrl.getCid(), herPictureUrl.getType());
        }

        // 刷新热力图背景
        private int refreshHeatPictureBg(RefreshHeatPictureBgRequest refreshHeatPicture) {
            return TGClientSDK.getInstance().TGClient_RefreshHeatPicBkg(PersonManager.this.loginHandle, refreshHeatPicture.getNodeId(), refreshHeatPicture.getCid());
        }

        // 开始会诊请求
        private int startMeeting(StartMeetingRequest startMeeting) {
            return TGClientSDK.getInstance().TGClient_StartMeeting(PersonManager.this.loginHandle, startMeeting.getUsername(), startMeeting.getChannel(), startMeeting.getFromuserid(), startMeeting.getMode());
        }

        // 同意拒绝请求
        private int sendMeetingRespRequest(SendMeetingRespRequest meetingResp) {
            return TGClientSDK.getInstance().TGClient_SendMeetingResponse(PersonManager.this.loginHandle, meetingResp.getUsername(), meetingResp.getChannel(), meetingResp.getUserid(), meetingResp.getStatus(), meetingResp.getContext());
        }

        // 结束会诊
        private int stopMeeting(StopMeetingRequest stopMeeting) {
            return TGClientSDK.getInstance().TGClient_StopMeeting(PersonManager.this.loginHandle, stopMeeting.getUsername(), stopMeeting.getChannel(), stopMeeting.getUserid());
        }

        private int sendVideoList(SendVideoListRequest sendVideoList) {
            // The log formats the device id, cid, type and page fields with %d and the times with
            // %s. If any of those %d getters returned a non-integral type, String.format would
            // throw before the SDK call.
            LogUtil.d(String.format(Locale.getDefault(), "查询设备录像(AS、LVS)==> handler:%d DeviceID:%d cID:%d 时间段:[%s 至 %s] type:%d 分页:[%d - %d]", PersonManager.this.loginHandle, sendVideoList.getDeviceid(), sendVideoList.getCid(), sendVideoList.getStarttime(), sendVideoList.getEndtime(), sendVideoList.getType(), sendVideoList.getPageIndex(), sendVideoList.getPageSize()));
            return TGClientSDK.getInstance().TGClient_SendVideoList(PersonManager.this.loginHandle, sendVideoList.getDeviceid(), sendVideoList.getCid(), sendVideoList.getStarttime(), sendVideoList.getEndtime(), sendVideoList.getType(), sendVideoList.getContext(), sendVideoList.getPageIndex(), sendVideoList.getPageSize());

        }

        // 按时间播放云录像
        private int startCloudVodTime(CloudVodTimeRequest startCloudVodTime) {
            // As with the other start tasks, the handle is stored even on failure.
            int handle = TGClientSDK.getInstance().TGClient_StartCloudVodTimeStream(PersonManager.this.loginHandle, startCloudVodTime.getIpcId(), startCloudVodTime.getStartTime(), startCloudVodTime.getEndTime(), startCloudVodTime.getHwnd(), startCloudVodTime.getDecCB(), startCloudVodTime.getYuvCB(), startCloudVodTime.getNofityCB(), startCloudVodTime.getContext());
            setPlayHandle(handle);
            return handle;
        }

        // 按文件播放云录像
        private int startCloudVodFile(CloudVodFileRequest cloudVodFile) {
            int handle = TGClientSDK.getInstance().TGClient_StartCloudVodFileStream(PersonManager.this.loginHandle, cloudVodFile.getIpcId(), cloudVodFile.getFileId(), cloudVodFile.getHwnd(), cloudVodFile.getDecCB(), cloudVodFile.getYuvCB(), cloudVodFile.getNofityCB(), cloudVodFile.getContext());
            setPlayHandle(handle);
            return handle;
        }

        // 云存储查询
        private int queryCloudStorage(CloudStorageRequest cloudStorage) {
            return TGClientSDK.getInstance().TGClient_GetVodPeriod(PersonManager.this.loginHandle, cloudStorage.getIpcId(), cloudStorage.getCameraId(), cloudStorage.getBeginTime(), cloudStorage.getEndTime(), cloudStorage.getRecordType(), cloudStorage.getType());
        }

        // 快进快退
        private int seekVod(SeekVodRequest seekVod) {
            // Seeks the stream named by playHandle; the request supplies seek time, percent,
            // position and file time.
            return TGClientSDK.getInstance().TGClient_SeekVodStream(PersonManager.this.loginHandle, PersonManager.this.playHandle, seekVod.getSeekTime(), seekVod.getFilePercent(), seekVod.getFilePos(), seekVod.getFileTime());
        }

        /**
         * Runs on a worker thread. It switches on requestType, casts the request to that case's
         * class, stores the helper's return value in the shared result field, and returns it. A
         * type with no case leaves result as the last task set it. Example: doLogin gives type 1,
         * login returns a handle such as 5, and 5 is delivered to onPostExecute.
         */
        protected Integer runRequest(Void... code) {
            switch (requestType) {
                case 1:
                    // Only doLogin queues type 1, and it has already checked that the request is a
                    // LoginRequest.
                    LoginRequest lr = (LoginRequest) request;
                    result = login(lr);
                    break;

                case 2:
                    LogoutRequest lor = (LogoutRequest) request;
                    result = logout(lor);
                    break;

                case 8256:
                    GetDeviceTreeRequest gdtr = (GetDeviceTreeRequest) request;
                    result = getDeviceTree(gdtr);
                    break;

                case 61440:
                    FeedBackRequest fbr = (FeedBackRequest) request;
                    result = sendFeedback(fbr);
                    break;

                case 8276:
                    AlarmNotifyRequest anr = (AlarmNotifyRequest) request;
                    result = queryAlarmNotify(anr);
                    break;

                case 8278:
                    ConfirmAlarmNotifyRequest aanr = (ConfirmAlarmNotifyRequest) request;
                    result = confirmAlarmNotify(aanr);
                    break;

                // No cast: for this type the request object is not read.
                case 8289:
                    result = getCameraInfo();
                    break;

                case 8359:
                    GetAllPictureRequest apr = (GetAllPictureRequest) request;
                    result = getAllPicture(apr);
                    break;

                case 12301:
                    DeviceControlRequest dcr = (DeviceControlRequest) request;
                    result = controlDevice(dcr);
                    break;

                case 4096:
                    DeviceRequest adr = (DeviceRequest) request;
                    result = addUserDevice(adr);
                    break;

                case 4097:
                    DeviceRequest mdn = (DeviceRequest) request;
                    result = modifyUserDevice(mdn);
                    break;

                case 4098:
                    DelDeviceRequest ddr = (DelDeviceRequest) request;
                    result = delUserDevice(ddr);
                    break;

                case 8358:
                    UploadPictureRequest up = (UploadPictureRequest) request;
                    result = uploadPicture(up);
                    break;

                case 40960:
                    RealStreamRequest rs = (RealStreamRequest) request;
                    result = startRealStream(rs);
                    break;

                case 40961:
                    StopRealPlayRequest srp = (StopRealPlayRequest) request;
                    result = stopRealStream(srp);
                    break;

                case 40976:
                    StartVodPlayRequest rq = (StartVodPlayRequest) request;
                    result = startVodPlay(rq);
                    break;

                case 40977:
                    StopVodPlayRequest svpr = (StopVodPlayRequest) request;
                    result = stopVodPlay(svpr);
                    break;

                case 4112:
                    PTZControlRequest pr = (PTZControlRequest) request;
                    result = startPtz(pr);
                    break;

                case 4113:
                    PTZControlRequest spr = (PTZControlRequest) request;
                    result = stopPtz(spr);
                    break;

                case 12290:
                    SendMeetingRespRequest smr = (SendMeetingRespRequest) request;
                    result = sendMeetingRespRequest(smr);
                    break;

                case 12289:
                    StartMeetingRequest startMr = (StartMeetingRequest) request;
                    result = startMeeting(startMr);
                    break;

                case 12291:
                    StopMeetingRequest stopMr = (StopMeetingRequest) request;
                    result = stopMeeting(stopMr);
                    break;

                case 12304:
                    SendVideoListRequest svl = (SendVideoListRequest) request;
                    result = sendVideoList(svl);
                    break;

                case 4128:
                    CloudSwitchRequest cloudSwitch = (CloudSwitchRequest) request;
                    result = setCloud(cloudSwitch);
                    break;

                case 3:
                    result = getOnlineStatus();
                    break;

                case 61441:
                    SetOnlineNumRequest setOnlineNum = (SetOnlineNumRequest) request;
                    result = setOnlineNum(setOnlineNum);
                    break;

                case 4144:
                    SwitchCameraRequest sc = (SwitchCameraRequest) request;
                    result = switchCamera(sc);
                    break;

                case 8291:
                    result = getDeviceList();
                    break;

                case 16385:
                    GetGPSRequest gps = (GetGPSRequest) request;
                    result = getGpsPath(gps);
                    break;

                case 40994:
                    StopCloudVodRequest scv = (StopCloudVodRequest) request;
                    result = stopCloudVod(scv);
                    break;

                case 41120:
                    SnapshotRequest sr = (SnapshotRequest) request;
                    result = takeSnapshot(sr);
                    break;

                case 40978:
                    StartVodFileRequest svf = (StartVodFileRequest) request;
                    result = startVodFile(svf);
                    break;

                case 41121:
                    StartRecordRequest startRecord = (StartRecordRequest) request;
                    result = startRecord(startRecord);
                    break;

                case 41122:
                    StartRecordRequest stopRecord = (StartRecordRequest) request;
                    result = stopRecord(stopRecord);
                    break;

                case 8354:
                    SnapshotTaskRequest getSnapshotTask = (SnapshotTaskRequest) request;
                    result = getSnapshotTaskList(getSnapshotTask);
                    break;

                case 8355:
                    SnapshotTaskRequest addSnapshotTask = (SnapshotTaskRequest) request;
                    result = addSnapshotTask(addSnapshotTask);
                    break;

                case 8356:
                    SnapshotTaskRequest delSnapshotTask = (SnapshotTaskRequest) request;
                    result = delSnapshotTask(delSnapshotTask);
                    break;

                case 8357:
                    SnapshotTaskRequest modifySnapshotTask = (SnapshotTaskRequest) request;
                    result = modifySnapshotTask(modifySnapshotTask);
                    break;

                case 277:
                    GetHeatPictureUrlRequest herPictureUrl = (GetHeatPictureUrlRequest) request;
                    result = getHeatPictureUrl(herPictureUrl);
                    break;

                case 279:
                    RefreshHeatPictureBgRequest refreshHeatPictureBgRequest = (RefreshHeatPictureBgRequest) request;
                    result = refreshHeatPictureBg(refreshHeatPictureBgRequest);
                    break;

                case 40993:
                    CloudVodTimeRequest cloudVodTimeRequest = (CloudVodTimeRequest) request;
                    result = startCloudVodTime(cloudVodTimeRequest);
                    break;

                case 40992:
                    CloudVodFileRequest cloudVodFileRequest = (CloudVodFileRequest) request;
                    result = startCloudVodFile(cloudVodFileRequest);
                    break;

                case 8332:
                    CloudStorageRequest cloudStorageRequest = (CloudStorageRequest) request;
                    result = queryCloudStorage(cloudStorageRequest);
                    break;

                case 40995:
                    SeekVodRequest seekVodRequest = (SeekVodRequest) request;
                    result = seekVod(seekVodRequest);
                    break;

            }
            return result;
        }

        /**
         * Used for queries: up to three run at once, with no ordering between them.
         */
        public void executeOnPool() {
            executeOnExecutor(requestPool);
        }

        /**
         * Used for session and stream control: tasks run strictly one after another, in submission
         * order.
         */
        public void executeOnSinglePool() {
            executeOnExecutor(singleRequestPool);
        }

        /**
         * Runs on the main thread after doInBackground. A null request skips both the dialog and
         * the callback; otherwise the dialog is dismissed before the callback receives the result.
         */
        protected void handleResult(Integer result) {
            super.onPostExecute(result);
            if (request != null) {
                if (request.getLoadingDialog() != null) {
                    request.getLoadingDialog().dismiss();
                }
                if (request.getRequestCallback() != null) {
                    request.getRequestCallback().onPostExecute(result);
                }
            }
        }

        /**
         * A cancelled task reports 0 to the callback rather than its own value, which is only
         * logged.
         */
        protected void handleCancel(Integer integer) {
            super.onCancelled(integer);
            LogUtil.i("onCancelled---------" + integer);
            if (request.getRequestCallback() != null) {
                request.getRequestCallback().onPostExecute(0);
            }
        }

        @Override
        protected Integer doInBackground(Void... voids) {
            // Delegates to runRequest on the executor thread.
            return runRequest(voids);
        }

        @Override
        protected void onCancelled(Integer integer) {
            handleCancel(integer);
        }

        @Override
        protected void onPostExecute(Integer integer) {
            handleResult(integer);
        }
    }


    /**
     * -1 until a login task has run.
     */
    public int getLoginHandle() {
        return loginHandle;
    }

    public int getPlayHandle() {
        return playHandle;
    }

    /**
     * Public, so callers can also clear or replace the handle that the stop, seek, snapshot and
     * record tasks will use.
     */
    public void setPlayHandle(int playHandle) {
        this.playHandle = playHandle;
        LogUtil.i("视频流句柄==>" + this.playHandle);
    }

    /**
     * 请求权限
     *
     * @param activity            Activity
     * @param requestCode         requestCode
     * @param deviePermissionEnum 权限
     */
    public void requestPermissions(Activity activity, int requestCode, String... deviePermissionEnum) {
        // Delegates to the PermissionUtil created in init; before init, permissionHelper is still
        // null.
        permissionHelper.requestPermissions(activity, requestCode, deviePermissionEnum);
    }

    /**
     * 设置回调
     */
    public void setCallback(BaseCallback clientCallbackEnum) {
        // Creates the holder on demand, although the constructor has already made one for any
        // existing instance.
        if (callbackHolder == null) {
            callbackHolder = new CallbackHolder();
        }
        // The argument is cast to ClientCallback, so any other BaseCallback implementation throws
        // ClassCastException here. msgCallback relies on that type when it casts the stored
        // callback.
        callbackHolder.setCallback((ClientCallback) clientCallbackEnum);
    }

    /**
     * 用于设置空的call back
     */
    public void removeCallback(BaseCallback clientCallbackEnum) {
        // Clears whatever callback is registered, whatever the argument is; later success messages
        // are then dropped by the null checks in msgCallback.
        callbackHolder.setCallback(null);
    }

}
