// Stand-in for the video platform's native client library. It keeps logins, play handles and a
// small device list in memory and answers queries on a background thread through the login's
// MsgCallBack, as JSON in the shape PersonManager parses.
package com.zentalix.yuanjian.family.Utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.zentalix.yuanjian.family.Utils.callback.MsgCallBack;

import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TGClientSDK {
    private static final int ERR_PARAM = -1;
    private static final int ERR_EXISTS = -2;
    private static final int ERR_NOT_FOUND = -3;
    private static final int ERR_OTHER_PLACE = -9;
    private static final long HOUR = 3600000L;
    private static TGClientSDK instance;

    private final ExecutorService sender = Executors.newSingleThreadExecutor();
    private final Gson gson = new Gson();
    private final Map<Integer, Login> logins = new HashMap<>();
    private final Map<Integer, Object> plays = new HashMap<>();
    private final List<Map<String, Object>> devices = new ArrayList<>();
    private final Map<String, Integer> heatBackgrounds = new HashMap<>();
    private int nextHandle = 1;

    private static class Login {
        String server;
        String user;
        String nodeID;
        MsgCallBack callback;
    }

    public static synchronized TGClientSDK getInstance() {
        if (instance == null) {
            instance = new TGClientSDK();
        }
        return instance;
    }

    public static TGClientSDK getExistingInstance() {
        return instance;
    }

    public int TGClient_AsyncLogin(String serverIP, short serverPort, String user, String pwd, String nodeID, MsgCallBack callback, int loginType) {
        return login(serverIP, serverPort, user, pwd, nodeID, callback);
    }

    public int TGClient_AsyncLogin2(String serverIP, short serverPort, String user, String pwd, String nodeID, MsgCallBack callback, String serial, String model, String version, int loginType) {
        return login(serverIP, serverPort, user, pwd, nodeID, callback);
    }

    /** A new login of the same user from another node signs the older one out. */
    private synchronized int login(String server, short port, String user, String pwd, String nodeID, MsgCallBack callback) {
        if (TextUtils.isEmpty(server) || TextUtils.isEmpty(user) || TextUtils.isEmpty(pwd)) {
            send(callback, 0, message(1, ERR_PARAM, null));
            return 0;
        }
        for (Iterator<Map.Entry<Integer, Login>> it = logins.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<Integer, Login> e = it.next();
            if (e.getValue().user.equals(user) && !TextUtils.equals(e.getValue().nodeID, nodeID)) {
                send(e.getValue().callback, e.getKey(), message(59910, ERR_OTHER_PLACE, null));
                it.remove();
            }
        }
        Login l = new Login();
        l.server = server;
        l.user = user;
        l.nodeID = nodeID;
        l.callback = callback;
        logins.put(nextHandle, l);
        return nextHandle++;
    }

    public synchronized int TGClient_Logout(int h) {
        return logins.remove(h) != null ? 0 : ERR_PARAM;
    }

    public synchronized int TGClient_GetTreeNodes(int h, long currNodeid, int startIndex, int limit) {
        int from = Math.min(Math.max(startIndex, 0), devices.size());
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("currNodeid", currNodeid);
        data.put("total", devices.size());
        data.put("nodeList", devices.subList(from, Math.min(from + Math.max(limit, 0), devices.size())));
        return answer(h, 8257, data);
    }

    public int TGClient_FeedBack(int h, String time, String softversion, int backtype, String content) {
        return ok(h);
    }

    public int TGClient_GetAlarmNotify(int h, int startIndex, int limit, String startTime, String endTime) {
        return ok(h);
    }

    public int TGClient_ConfirmAlarmNotify(int h, long msgId) {
        return ok(h);
    }

    public int TGClient_GetCapturePicFileList(int h, long nodeId, int cid, String startTime, String endTime, int type) {
        return ok(h);
    }

    public int TGClient_DeviceCtrl(int h, long nodeId, int channel, int cmd) {
        return ok(h);
    }

    public synchronized int TGClient_AddUserDevice(int h, long nodeId, int chnId, String serrialNum, String deviceName, int grant, int deviceType) {
        if (ok(h) != 0) {
            return ERR_PARAM;
        }
        if (find(nodeId, chnId) != null) {
            return error(h, 4096, ERR_EXISTS);
        }
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("nodeId", nodeId);
        d.put("cid", chnId);
        d.put("serialNum", serrialNum);
        d.put("deviceName", deviceName);
        d.put("grant", grant);
        d.put("deviceType", deviceType);
        devices.add(d);
        return 0;
    }

    public synchronized int TGClient_ModifyUserDevice(int h, long nodeId, int chnId, String deviceName) {
        Map<String, Object> d = find(nodeId, chnId);
        if (ok(h) != 0 || d == null) {
            return error(h, 4097, ERR_NOT_FOUND);
        }
        d.put("deviceName", deviceName);
        return 0;
    }

    public synchronized int TGClient_DelUserDevice(int h, long nodeId, int chnId) {
        Map<String, Object> d = find(nodeId, chnId);
        if (ok(h) != 0 || d == null) {
            return error(h, 4098, ERR_NOT_FOUND);
        }
        devices.remove(d);
        return 0;
    }

    public int TGClient_AddCapturePicFile(int h, long nodeId, int cid, String filename) {
        return ok(h);
    }

    public int TGClient_StartRealPlay(int h, long ipcNid, int chanleId, Object decCallback, Object yucCallback, Object nofityCB, Object context) {
        return play(h, context);
    }

    public int TGClient_StartRealPlayWithResolution(int h, long ipcNid, int chanleId, int resolution, Object decCallback, Object yucCallback, Object nofityCB, Object context) {
        return play(h, context);
    }

    public int TGClient_StopRealPlay(int h, int p) {
        return stop(h, p);
    }

    public int TGClient_StartVodPlay(int h, long llIpcId, int chnID, String startTime, String endTime, int recordType, Object decCB, Object yuvCB, Object nofityCB, Object context) {
        return play(h, context);
    }

    public int TGClient_StopVodPlay(int h, int p) {
        return stop(h, p);
    }

    public int TGClient_StartPTZ(int h, long nodeId, int chnId, int cmd) {
        return ok(h);
    }

    public int TGClient_StopPTZ(int h, long nodeId, int chnId, int cmd) {
        return ok(h);
    }

    public int TGClient_SetCloud(int h, long ipcId, int chnId, int type) {
        return ok(h);
    }

    public int TGClient_GetOnlineStatus(int h) {
        return ok(h);
    }

    public int TGClient_SetOnlineNum(int h, int onlineNum) {
        return ok(h);
    }

    public int TGClient_SwitchCamer(int h, int nTurnOff, long ipcId, int cid) {
        return ok(h);
    }

    public synchronized int TGClient_GetDeviceList(int h) {
        Map<String, Object> list = new LinkedHashMap<>();
        list.put("total", devices.size());
        list.put("deviceList", devices);
        return answer(h, 8292, List.of(Map.of("JSON", list)));
    }

    public int TGClient_GetGpsList(int h, long nid, int cid, String startTime, String endTime) {
        return ok(h);
    }

    public int TGClient_StopCloudVodStream(int h, int p) {
        return stop(h, p);
    }

    /** Snapshots and recordings are written as small files at the given path. */
    public int TGClient_Snapshot(int h, int p, String fullFileName, int playType) {
        return write(playing(h, p), fullFileName);
    }

    public int TGClient_PlayBackByFileId(int h, long ipcId, long fileId, String seektime, Object hwnd, Object decCB, Object yuvCB, Object nofityCB, Object context) {
        return play(h, hwnd);
    }

    public int TGClient_StopRecord(int h, int p, int playType) {
        return playing(h, p);
    }

    public int TGClient_StartRecord(int h, int p, String fullFileName, int playType) {
        return write(playing(h, p), fullFileName);
    }

    private static int write(int result, String path) {
        if (result == 0) {
            try (FileOutputStream out = new FileOutputStream(path)) {
                out.write(new byte[64]);
            } catch (IOException e) {
                return ERR_PARAM;
            }
        }
        return result;
    }

    public int TGClient_GetCamerInfo(int h, int nodeId, int cid, String name) {
        return ok(h);
    }

    public int TGClient_GetCapturePicTaskList(int h, long nodeId, int cid) {
        return ok(h);
    }

    public int TGClient_AddCapturePicTask(int h, long nodeId, int cid, String time, int repeat, String name) {
        return ok(h);
    }

    public int TGClient_DelCapturePicTask(int h, int taskId) {
        return ok(h);
    }

    public int TGClient_ModifyCapturePicTask(int h, int taskId, String time, int repeat, String name) {
        return ok(h);
    }

    /** A picture the web API server at the login's address serves; it changes with each background refresh. */
    public synchronized int TGClient_GetHeatPicUrl(int h, long nodeId, int cid, int type) {
        Login l = logins.get(h);
        if (l == null) {
            return ERR_PARAM;
        }
        int bg = heatBackgrounds.getOrDefault(nodeId + "_" + cid, 0);
        return answer(h, 278, Map.of("path", "http://" + l.server + "/TGWebAPI/files/heat_" + nodeId + "_" + cid + "_" + type + "_" + bg + ".jpg"));
    }

    public synchronized int TGClient_RefreshHeatPicBkg(int h, long nodeId, int cid) {
        if (ok(h) != 0) {
            return ERR_PARAM;
        }
        heatBackgrounds.merge(nodeId + "_" + cid, 1, Integer::sum);
        return 0;
    }

    public int TGClient_StartMeeting(int h, String username, int channel, String fromuserid, int mode) {
        return ok(h);
    }

    public int TGClient_SendMeetingResponse(int h, String username, int channel, String userid, int status, Object context) {
        return ok(h);
    }

    public int TGClient_StopMeeting(int h, String username, int channel, String userid) {
        return ok(h);
    }

    /** Device (AS) recordings: one-hour segments of the range, up to now, one page of them. */
    public int TGClient_SendVideoList(int h, long deviceid, int cid, String starttime, String endtime, int type, Object context, int pageIndex, int pageSize) {
        List<Map<String, Object>> all = segments(starttime, endtime, type, false);
        if (all == null) {
            return ERR_PARAM;
        }
        int from = Math.min(Math.max(pageIndex - 1, 0) * pageSize, all.size());
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("total", all.size());
        data.put("fileList", all.subList(from, Math.min(from + pageSize, all.size())));
        return answer(h, 135, data);
    }

    public int TGClient_StartCloudVodTimeStream(int h, long ipcId, String startTime, String endTime, Object hwnd, Object decCB, Object yuvCB, Object nofityCB, Object context) {
        return play(h, hwnd);
    }

    public int TGClient_StartCloudVodFileStream(int h, long ipcId, long fileId, Object hwnd, Object decCB, Object yuvCB, Object nofityCB, Object context) {
        return play(h, hwnd);
    }

    /** Cloud recordings: one-hour segments of the range, up to now, each with a file id. */
    public int TGClient_GetVodPeriod(int h, long ipcId, int cameraId, String beginTime, String endTime, int recordType, int type) {
        List<Map<String, Object>> all = segments(beginTime, endTime, recordType, true);
        return all == null ? ERR_PARAM : answer(h, 8333, Map.of("fileList", all));
    }

    public int TGClient_SeekVodStream(int h, int p, String seekTime, int filePercent, int filePos, int fileTime) {
        return playing(h, p);
    }

    public int TGClient_SendRealStream(int handle, byte[] p, int size, int nType, int width, int height, long time) {
        return ok(handle);
    }

    private synchronized int ok(int h) {
        return logins.containsKey(h) ? 0 : ERR_PARAM;
    }

    /** The play handle keeps the view or window the stream is drawn on. */
    private synchronized int play(int h, Object target) {
        if (ok(h) != 0) {
            return ERR_PARAM;
        }
        plays.put(nextHandle, target);
        return nextHandle++;
    }

    private synchronized int playing(int h, int p) {
        return ok(h) == 0 && plays.containsKey(p) ? 0 : ERR_PARAM;
    }

    private synchronized int stop(int h, int p) {
        return playing(h, p) == 0 && plays.remove(p) != null ? 0 : ERR_PARAM;
    }

    private Map<String, Object> find(long nodeId, int cid) {
        for (Map<String, Object> d : devices) {
            if (d.get("nodeId").equals(nodeId) && d.get("cid").equals(cid)) {
                return d;
            }
        }
        return null;
    }

    private synchronized int answer(int h, int msgType, Object data) {
        Login l = logins.get(h);
        if (l == null) {
            return ERR_PARAM;
        }
        send(l.callback, h, message(msgType, 0, data));
        return 0;
    }

    private synchronized int error(int h, int msgType, int errCode) {
        Login l = logins.get(h);
        if (l != null) {
            send(l.callback, h, message(msgType, errCode, null));
        }
        return errCode;
    }

    private String message(int msgType, int errCode, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("msgType", msgType);
        m.put("errCode", errCode);
        if (data != null) {
            m.put("data", data);
        }
        return gson.toJson(m);
    }

    private void send(final MsgCallBack callback, final int h, final String json) {
        sender.execute(() -> callback.onCallback(json, h));
    }

    private static List<Map<String, Object>> segments(String start, String end, int recordType, boolean cloud) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        List<Map<String, Object>> list = new ArrayList<>();
        try {
            long to = Math.min(f.parse(end).getTime(), System.currentTimeMillis());
            for (long s = f.parse(start).getTime(); s < to; s += HOUR) {
                long e = Math.min(s + HOUR, to);
                Map<String, Object> m = new LinkedHashMap<>();
                if (cloud) {
                    m.put("fileid", s / 1000);
                }
                m.put("filename", s / 1000 + ".mp4");
                m.put("filesize", (int) ((e - s) / 1000) * 64);
                m.put("recordtype", recordType);
                m.put("starttime", f.format(new Date(s)));
                m.put("endtime", f.format(new Date(e)));
                list.add(m);
            }
        } catch (ParseException e) {
            return null;
        }
        return list;
    }
}
