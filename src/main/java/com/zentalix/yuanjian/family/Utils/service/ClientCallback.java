/*
 * Lists the messages the native client delivers, one method per kind. Most carry a JSONObject
 * payload, while onError and onStopSendStream carry only integer codes. Since it extends
 * BaseCallback, an implementation can be passed wherever a BaseCallback is accepted.
 */
package com.zentalix.yuanjian.family.Utils.service;

import org.json.JSONObject;

/**
 * Native client messages, already parsed by PersonManager. Called on the native callback thread.
 */
public interface ClientCallback extends BaseCallback {
    void onError(int errCode, int msgType);

    void onGetASQuery(JSONObject data);

    void onGetDeviceStatus(JSONObject data);

    void onGetDeviceList(JSONObject data);

    void onGetSnapshotTaskList(JSONObject data);

    void onGetOrganize(JSONObject data);

    void onCloudStorageQuery(JSONObject data);

    void onGetAlarmList(JSONObject data);

    void onGetGPSPathTask(JSONObject data);

    void onGetMeetingResponse(JSONObject data);

    void onStopMeetingRequest(JSONObject data);

    void onStartSendStream(JSONObject data);

    void onStopSendStream(int msgType);

    void onGetHeatPictureUrl(JSONObject data);

    void onGetSnapshotFileList(JSONObject data);
}
