/*
 * Gives every ClientCallback method an empty body, so a subclass compiles with only the overrides
 * it needs. Because this class is concrete, a method added to ClientCallback must also get a body
 * here or this class stops compiling.
 */
package com.zentalix.yuanjian.family.Utils.service;

import org.json.JSONObject;

/**
 * Does nothing; callers override the messages they want.
 */
public class MainCallbackImp implements ClientCallback {
    /**
     * Errors arrive with their code and message type and are dropped unless overridden, so a
     * subclass that must report failures has to override this method.
     */
    @Override
    public void onError(int errCode, int msgType) {
    }

    @Override
    public void onGetASQuery(JSONObject data) {
    }

    @Override
    public void onGetDeviceStatus(JSONObject data) {
    }

    @Override
    public void onGetDeviceList(JSONObject data) {
    }

    @Override
    public void onGetSnapshotTaskList(JSONObject data) {
    }

    @Override
    public void onGetOrganize(JSONObject data) {
    }

    @Override
    public void onCloudStorageQuery(JSONObject data) {
    }

    @Override
    public void onGetAlarmList(JSONObject data) {
    }

    @Override
    public void onGetGPSPathTask(JSONObject data) {
    }

    @Override
    public void onGetMeetingResponse(JSONObject data) {
    }

    @Override
    public void onStopMeetingRequest(JSONObject data) {
    }

    @Override
    public void onStartSendStream(JSONObject data) {
    }

    /**
     * Unlike the other messages, this one brings only its message type and no JSON data.
     */
    @Override
    public void onStopSendStream(int msgType) {
    }

    @Override
    public void onGetHeatPictureUrl(JSONObject data) {
    }

    @Override
    public void onGetSnapshotFileList(JSONObject data) {
    }
}
