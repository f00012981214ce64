/*
 * Static client for the TGWebAPI back end. Each endpoint URL is kept in a static field built from
 * one host, and setWebIP rebuilds all of them, so a host switch must happen before any request
 * that should use it. Every method joins its arguments into a query string and adds three shared
 * fields: clientId (the device id), owner=tgandroid, and plainTexts, the output of signHmacSha1
 * over a method-specific concatenation. It then hands the string to the inherited httpGet,
 * httpPost or multipart upload helpers. Most methods return the raw response text, or "" when
 * something inside their try throws; login, getUserInfo, updateUserHead and updateAccount parse
 * the JSON reply themselves. Apart from orgnName in findStore and spaces in getCameraByOrganize,
 * values are concatenated without URL encoding.
 */
package com.tg.transparent.repairing.net;

import android.text.TextUtils;

import com.tg.transparent.repairing.entity.CarMasterInfo;
import com.tg.transparent.repairing.entity.DomeLightInfo;
import com.tg.transparent.repairing.entity.PlateRecordInfo2;
import com.tg.transparent.repairing.entity.RepairMessagerequest;
import com.tg.transparent.repairing.entity.Result;
import com.tg.transparent.repairing.entity.UserInfo;
import com.tg.transparent.repairing.request.AddVisitPlanRequest;
import com.tg.transparent.repairing.request.AlarmStatByOrgnRequest;
import com.tg.transparent.repairing.request.AppraisalReportRequest;
import com.tg.transparent.repairing.request.CreateEventRequest;
import com.tg.transparent.repairing.request.EventStatRequest;
import com.tg.transparent.repairing.request.GetEventListRequest;
import com.tg.transparent.repairing.request.GetFeedbackRequest;
import com.tg.transparent.repairing.request.GetInvalidReservationRequest;
import com.tg.transparent.repairing.request.GetTaskStatisticsRequest;
import com.tg.transparent.repairing.request.OrganInfoRequest;
import com.tg.transparent.repairing.request.OverdueRequest;
import com.tg.transparent.repairing.request.OwnerMessageRequest;
import com.tg.transparent.repairing.request.PassengerFlowPeekRequest;
import com.tg.transparent.repairing.request.PassengerFlowRequest;
import com.tg.transparent.repairing.request.QueryCarMasterInfoRequest;
import com.tg.transparent.repairing.request.QueryDomeLightVoListRequest;
import com.tg.transparent.repairing.request.QueryInOrOutCarRequest;
import com.tg.transparent.repairing.request.QueryRepairVideoRequest;
import com.tg.transparent.repairing.request.RegisterRequest;
import com.tg.transparent.repairing.request.SaveSubAccountRequest;
import com.tg.transparent.repairing.request.SelectPlateRequest;
import com.tg.transparent.repairing.request.UpdateProcessRequest;
import com.tg.transparent.repairing.utils.MD5Util;
import com.tg.transparent.repairing.utils.PreferencesHelper;
import com.tg.transparent.repairing.utils.TgApplication;
import com.tg.transparent.repairing.utils.ToolUtils;
import com.zentalix.yuanjian.family.Utils.LogUtil;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static state and static methods. Every network exchange and every signature comes
 * from members inherited from HttpRequester (httpGet, httpPost, uploadFile, uploadFileExt,
 * requestUploadFileMore, signHmacSha1, stripIllegalChars, removeTrailingBackslash, imei), so
 * nothing in this class needs an instance.
 */
public class HttpUtil extends HttpRequester {
    /**
     * Base host shared by every URL below. It is read only by the field initializers at class load
     * and by setWebIP. Because it is private, setWebIP is the only way to change it, and that
     * method also rebuilds every URL.
     */
    private static String host = "api.service.example";
    private static String storeStatUrl = "http://" + host + "/TGWebAPI/service/statistics/getStoreStat";
    /**
     * Format template for String.format with four placeholders in order: accountId (%s), queryType
     * (%d), factoryId (%d), accName (%s). For example, format(URL_DATA, "15", 1, 8, "abc") gives a
     * page URL ending in accountId=15&queryType=1&factoryId=8&accName=abc. A non-integer in a %d
     * slot makes String.format throw IllegalFormatConversionException.
     */
    public static String URL_DATA = "http://" + host + "/TGWebAPI/updatecar81.html?accountId=%s&queryType=%d&factoryId=%d&accName=%s";
    /**
     * Ends with factoryId= so callers append the id directly, as in URL_ORDER_BOARD + 8. It is
     * public and non-final, so it changes when setWebIP runs.
     */
    public static String URL_ORDER_BOARD = "http://" + host + "/TGWebAPI/cardate.html?factoryId=";
    /**
     * Each endpoint below is built once from host when the class loads. None of them is final, so
     * setWebIP can reassign them. A new endpoint must be added both here and in setWebIP,
     * otherwise it keeps the initial host after a switch.
     */
    private static String loginUrl = "http://"+host+"/TGWebAPI/service/account/login";
    private static String registerUrl = "http://"+host+"/TGWebAPI/service/account/registerAccount";
    private static String updatePwdUrl = "http://"+host+"/TGWebAPI/service/account/updateOrForgetPwd";
    private static String passengerFlowUrl = "http://"+host+"/TGWebAPI/service/statistics/getPassengerFlow";
    private static String eventStatUrl = "http://"+host+"/TGWebAPI/service/event/getEventStat";
    private static String alarmStatUrl = "http://"+host+"/TGWebAPI/service/alarm/getAlarmStatByOrgn";
    private static String passengerFlowPeekUrl = "http://"+host+"/TGWebAPI/service/statistics/getPassengerFlowPeek";
    private static String organInfoUrl = "http://"+host+"/TGWebAPI/service/organization/getOrganInfo";
    private static String camByOrgnUrl = "http://"+host+"/TGWebAPI/service/device/getCamByOrgnIdAndUser";
    private static String addFavoriteUrl = "http://"+host+"/TGWebAPI/service/organization/addFavoriteStore";
    private static String deleteFavoriteUrl = "http://"+host+"/TGWebAPI/service/organization/deleteFavoriteStore";
    private static String selectFavoriteUrl = "http://"+host+"/TGWebAPI/service/organization/selectFavoriteStore";
    private static String findStoreUrl = "http://"+host+"/TGWebAPI/service/organization/findStore";
    private static String selectInspectionPlanUrl = "http://"+host+"/TGWebAPI/service/organization/selectStoreInspectionPlan";
    private static String deleteInspectionPlanUrl = "http://"+host+"/TGWebAPI/service/organization/deleteStoreInspectionPlan";
    private static String switchInspectionPlanUrl = "http://"+host+"/TGWebAPI/service/organization/switchStoreInspectionPlan";
    private static String selectPlanPictureUrl = "http://"+host+"/TGWebAPI/service/organization/selectInpectionPlanPicture";
    private static String selectEventListUrl = "http://"+host+"/TGWebAPI/service/event/selectEventList";
    private static String getEventByIdUrl = "http://"+host+"/TGWebAPI/service/event/getEventById";
    private static String commentListUrl = "http://"+host+"/TGWebAPI/service/statistics/xxxxx";
    private static String updateEventStatusUrl = "http://"+host+"/TGWebAPI/service/event/updateEventStatus";
    private static String addPlanUrl = "http://"+host+"/TGWebAPI/service/organization/addStoreInspectionPlan";
    private static String addEventUrl = "http://"+host+"/TGWebAPI/service/event/addEvent ";
    private static String accountByOrgnUrl = "http://"+host+"/TGWebAPI/service/account/getAccountByOrgnId";
    private static String selectEventTypeListUrl = "http://"+host+"/TGWebAPI/service/event/selectEventTypeList";
    private static String saveCloudFileUrl = "http://"+host+"/TGWebAPI/service/upload/saveCloudFile";
    private static String saveVideoCloudFileUrl = "http://"+host+"/TGWebAPI/service/upload/saveVideoCloudFile";
    private static String sendRecognizePhotosUrl = "http://"+host+"/TGWebAPI/service/workshop/sendRecognizePhotos";
    private static String accountInfoUrl = "http://"+host+"/TGWebAPI/service/account/getAccountInfo";
    private static String updateAccHeadUrl = "http://"+host+"/TGWebAPI/service/upload/updateAccHead";
    private static String updateAccountUrl = "http://"+host+"/TGWebAPI/service/account/updateAccount";
    private static String appraisalTemplateListUrl = "http://"+host+"/TGWebAPI/service/store/getAppraisalTemplateList";
    private static String appraisalReportUrl = "http://"+host+"/TGWebAPI/service/store/getAppraisalReport";
    private static String randomInspectionPictureUrl = "http://"+host+"/TGWebAPI/service/organization/randomInspectionPicture";
    private static String eventFullStatUrl = "http://"+host+"/TGWebAPI/service/event/getEventFullStat";
    private static String repairTaskFeedbackListUrl = "http://"+host+"/TGWebAPI/service/workshop/getRepairTaskFeedbackList";
    private static String markFeedbackReadUrl = "http://"+host+"/TGWebAPI/service/workshop/markFeedbackHasRead";
    private static String repairTaskAnalysisStatUrl = "http://"+host+"/TGWebAPI/service/workshop/getRepairTaskAnalysisStat";
    private static String simpleDomeLightListUrl = "http://"+host+"/TGWebAPI/service/workshop/getSimpleDomeLightList";
    private static String addRepairTaskUrl = "http://"+host+"/TGWebAPI/service/workshop/addOrganRepairTask";
    private static String unbundledRepairTaskUrl = "http://"+host+"/TGWebAPI/service/workshop/unbundledRepairTask";
    private static String completeRepairTaskUrl = "http://"+host+"/TGWebAPI/service/workshop/completeRepairTask";
    private static String repairTaskListUrl = "http://"+host+"/TGWebAPI/service/workshop/getRepairTaskList";
    private static String repairLiveVideoUrl = "http://"+host+"/TGWebAPI/service/workshop/getRepairLiveVideo";
    private static String orgnDevDataUrl = "http://"+host+"/TGWebAPI/service/organization/getOrgnDevData";
    private static String userCenterUrl = "http://"+host+"/TGWebAPI/service/workshop/getUserCenter";
    private static String updateUserCenterUrl = "http://"+host+"/TGWebAPI/service/workshop/updateUserCenter";
    /**
     * Same path as repairTaskFeedbackListUrl. The OwnerMessageRequest overload of
     * getRepairTaskFeedbackList uses this field, the GetFeedbackRequest overload uses the other,
     * and setWebIP rebuilds both.
     */
    private static String ownerFeedbackListUrl = "http://"+host+"/TGWebAPI/service/workshop/getRepairTaskFeedbackList";
    private static String feedbackListUrl = "http://"+host+"/TGWebAPI/service/workshop/getFeedbackList";
    private static String queryDomeLightVoListUrl = "http://"+host+"/TGWebAPI/service/workshop/queryDomeLightVoList";
    private static String queryRepairVideoUrl="http://"+host+"/TGWebAPI/service/workshop/queryRepairVideo";
    private static String accountsStatisticsUrl="http://"+host+"/TGWebAPI/service/workshop/getAccountsStatistics";
    private static String carAuthInfoUrl="http://"+host+"/TGWebAPI/service/workshop/getCarAuthInfo";
    private static String saveSubAccountUrl="http://"+host+"/TGWebAPI/service/account/saveSubAccount";
    private static String processInfoUrl = "http://"+host+"/TGWebAPI/service/workshop/getProcessInfo";
    private static String updateProcessUrl = "http://"+host+"/TGWebAPI/service/workshop/updateProcess";
    private static String newRepairTaskStatUrl = "http://"+host+"/TGWebAPI/service/workshop/getNewRepairTaskStat";
    private static String processStatisticsUrl = "http://"+host+"/TGWebAPI/service/workshop/getProcessStatistics";
    private static String queryPlateNoStatisticsUrl = "http://"+host+"/TGWebAPI/service/workshop/queryPlateNoStatistics";
    private static String selectPlateRecognitionUrl = "http://"+host+"/TGWebAPI/service/workshop/selectPlateRecognitionService";
    private static String replyFeedbackUrl = "http://"+host+"/TGWebAPI/service/workshop/replyFeedback";
    private static String userBindCarAuthInfoUrl = "http://"+host+"/TGWebAPI/service/workshop/getUserBindCarAuthInfo";
    private static String selectPlateNoMaintenanceUrl = "http://"+host+"/TGWebAPI/service/workshop/selectPlateNoMaintenanceRecord";
    private static String queryInOrOutCarUrl = "http://"+host+"/TGWebAPI/service/workshop/queryInOrOutCarInfo";
    private static String queryPlateNoLibraryUrl = "http://"+host+"/TGWebAPI/service/workshop/queryPlateNoLibrary";
    private static String randomInspectionPictureByNodeIdsUrl = "http://"+host+"/TGWebAPI/service/organization/randomInspectionPictureByNodeIds";
    private static String repairTaskByIdUrl = "http://"+host+"/TGWebAPI/service/workshop/getRepairTaskById";
    private static String queryCarMasterInfoUrl = "http://"+host+"/TGWebAPI/service/carMaster/queryCarMasterInfo";
    private static String addCarMasterInfoUrl = "http://"+host+"/TGWebAPI/service/carMaster/addCarMasterInfo";
    private static String deleteCarMasterInfoUrl="http://"+host+"/TGWebAPI/service/carMaster/dleCarMasterInfo";
    private static String updateCarMasterInfoUrl = "http://"+host+"/TGWebAPI/service/carMaster/updateCarMasterInfo";
    private static String queryRepairTaskByDriverUrl = "http://"+host+"/TGWebAPI/service/workshop/queryRepairTaskByDriver";
    private static String organDataUrl = "http://"+host+"/TGWebAPI/service/organization/getOrganData";
    private static String effectiveReservationUrl = "http://"+host+"/TGWebAPI/service/carReservation/getEffectiveReservation";
    private static String updateRepairTaskInfoUrl = "http://"+host+"/TGWebAPI/service/workshop/updateRepairTaskInfo";
    private static String invalidReservationUrl = "http://"+host+"/TGWebAPI/service/carReservation/getInvalidReservation";
    private static String overdueUnfinishedInfoUrl = "http://"+host+"/TGWebAPI/service/workshop/getOverdueUnfinishedInfo";
    private static String carMasterStatisticsUrl = "http://"+host+"/TGWebAPI/service/carMaster/carMasterStatistics";
    private static String taskStatisticsUrl = "http://"+host+"/TGWebAPI/service/carMaster/getTaskStatistics";
    private static String userDevSwitchStatuUrl = "http://"+host+"/TGWebAPI/service/userHideDev/getUserDevSwitchStatu";
    private static String inOutDataUrl = "http://"+host+"/TGWebAPI/service/automationWorkshop/getInOutData";

    //更换地址
    public static void setWebIP(String webIP){
        // Replaces the host and rebuilds every endpoint field from it. host must be assigned first
        // because every later line reads it. webIP is inserted verbatim between the scheme and the
        // path, with no trimming or validation, so a host:port value works as given. The fields
        // are plain statics with no locking, so a request built on another thread during this call
        // can pick up either the old or the new URL.
        host = webIP;
        loginUrl = "http://"+host+"/TGWebAPI/service/account/login";
        registerUrl = "http://"+host+"/TGWebAPI/service/account/registerAccount";
        updatePwdUrl = "http://"+host+"/TGWebAPI/service/account/updateOrForgetPwd";
        passengerFlowUrl = "http://"+host+"/TGWebAPI/service/statistics/getPassengerFlow";
        eventStatUrl = "http://"+host+"/TGWebAPI/service/event/getEventStat";
        alarmStatUrl = "http://"+host+"/TGWebAPI/service/alarm/getAlarmStatByOrgn";
        passengerFlowPeekUrl = "http://"+host+"/TGWebAPI/service/statistics/getPassengerFlowPeek";
        organInfoUrl = "http://"+host+"/TGWebAPI/service/organization/getOrganInfo";
        camByOrgnUrl = "http://"+host+"/TGWebAPI/service/device/getCamByOrgnIdAndUser";
        storeStatUrl = "http://" + host + "/TGWebAPI/service/statistics/getStoreStat";
        addFavoriteUrl = "http://"+host+"/TGWebAPI/service/organization/addFavoriteStore";
        deleteFavoriteUrl = "http://"+host+"/TGWebAPI/service/organization/deleteFavoriteStore";
        selectFavoriteUrl = "http://"+host+"/TGWebAPI/service/organization/selectFavoriteStore";
        findStoreUrl = "http://"+host+"/TGWebAPI/service/organization/findStore";
        selectInspectionPlanUrl = "http://"+host+"/TGWebAPI/service/organization/selectStoreInspectionPlan";
        deleteInspectionPlanUrl = "http://"+host+"/TGWebAPI/service/organization/deleteStoreInspectionPlan";
        switchInspectionPlanUrl = "http://"+host+"/TGWebAPI/service/organization/switchStoreInspectionPlan";
        selectPlanPictureUrl = "http://"+host+"/TGWebAPI/service/organization/selectInpectionPlanPicture";
        selectEventListUrl = "http://"+host+"/TGWebAPI/service/event/selectEventList";
        getEventByIdUrl = "http://"+host+"/TGWebAPI/service/event/getEventById";
        commentListUrl = "http://"+host+"/TGWebAPI/service/statistics/xxxxx";
        updateEventStatusUrl = "http://"+host+"/TGWebAPI/service/event/updateEventStatus";
        addPlanUrl = "http://"+host+"/TGWebAPI/service/organization/addStoreInspectionPlan";
        addEventUrl = "http://"+host+"/TGWebAPI/service/event/addEvent ";
        accountByOrgnUrl = "http://"+host+"/TGWebAPI/service/account/getAccountByOrgnId";
        selectEventTypeListUrl = "http://"+host+"/TGWebAPI/service/event/selectEventTypeList";
        saveCloudFileUrl = "http://"+host+"/TGWebAPI/service/upload/saveCloudFile";
        saveVideoCloudFileUrl = "http://"+host+"/TGWebAPI/service/upload/saveVideoCloudFile";
        accountInfoUrl = "http://"+host+"/TGWebAPI/service/account/getAccountInfo";
        updateAccHeadUrl = "http://"+host+"/TGWebAPI/service/upload/updateAccHead";
        updateAccountUrl = "http://"+host+"/TGWebAPI/service/account/updateAccount";
        appraisalTemplateListUrl = "http://"+host+"/TGWebAPI/service/store/getAppraisalTemplateList";
        appraisalReportUrl = "http://"+host+"/TGWebAPI/service/store/getAppraisalReport";
        randomInspectionPictureUrl = "http://"+host+"/TGWebAPI/service/organization/randomInspectionPicture";
        eventFullStatUrl = "http://"+host+"/TGWebAPI/service/event/getEventFullStat";
        repairTaskFeedbackListUrl = "http://"+host+"/TGWebAPI/service/workshop/getRepairTaskFeedbackList";
        markFeedbackReadUrl = "http://"+host+"/TGWebAPI/service/workshop/markFeedbackHasRead";
        repairTaskAnalysisStatUrl = "http://"+host+"/TGWebAPI/service/workshop/getRepairTaskAnalysisStat";
        simpleDomeLightListUrl = "http://"+host+"/TGWebAPI/service/workshop/getSimpleDomeLightList";
        addRepairTaskUrl = "http://"+host+"/TGWebAPI/service/workshop/addOrganRepairTask";
        unbundledRepairTaskUrl = "http://"+host+"/TGWebAPI/service/workshop/unbundledRepairTask";
        completeRepairTaskUrl = "http://"+host+"/TGWebAPI/service/workshop/completeRepairTask";
        repairTaskListUrl = "http://"+host+"/TGWebAPI/service/workshop/getRepairTaskList";
        repairLiveVideoUrl = "http://"+host+"/TGWebAPI/service/workshop/getRepairLiveVideo";
        orgnDevDataUrl = "http://"+host+"/TGWebAPI/service/organization/getOrgnDevData";
        userCenterUrl = "http://"+host+"/TGWebAPI/service/workshop/getUserCenter";
        updateUserCenterUrl = "http://"+host+"/TGWebAPI/service/workshop/updateUserCenter";
        ownerFeedbackListUrl = "http://"+host+"/TGWebAPI/service/workshop/getRepairTaskFeedbackList";
        queryDomeLightVoListUrl = "http://"+host+"/TGWebAPI/service/workshop/queryDomeLightVoList";
        feedbackListUrl = "http://"+host+"/TGWebAPI/service/workshop/getFeedbackList";
        queryRepairVideoUrl="http://"+host+"/TGWebAPI/service/workshop/queryRepairVideo";
        accountsStatisticsUrl="http://"+host+"/TGWebAPI/service/workshop/getAccountsStatistics";
        carAuthInfoUrl="http://"+host+"/TGWebAPI/service/workshop/getCarAuthInfo";
        saveSubAccountUrl="http://"+host+"/TGWebAPI/service/account/saveSubAccount";
        processInfoUrl = "http://"+host+"/TGWebAPI/service/workshop/getProcessInfo";
        updateProcessUrl = "http://"+host+"/TGWebAPI/service/workshop/updateProcess";
        newRepairTaskStatUrl = "http://"+host+"/TGWebAPI/service/workshop/getNewRepairTaskStat";
        processStatisticsUrl = "http://"+host+"/TGWebAPI/service/workshop/getProcessStatistics";
        queryPlateNoStatisticsUrl = "http://"+host+"/TGWebAPI/service/workshop/queryPlateNoStatistics";
        selectPlateRecognitionUrl = "http://"+host+"/TGWebAPI/service/workshop/selectPlateRecognitionService";
        replyFeedbackUrl = "http://"+host+"/TGWebAPI/service/workshop/replyFeedback";
        userBindCarAuthInfoUrl = "http://"+host+"/TGWebAPI/service/workshop/getUserBindCarAuthInfo";
        selectPlateNoMaintenanceUrl = "http://"+host+"/TGWebAPI/service/workshop/selectPlateNoMaintenanceRecord";
        queryInOrOutCarUrl = "http://"+host+"/TGWebAPI/service/workshop/queryInOrOutCarInfo";
        queryPlateNoLibraryUrl = "http://"+host+"/TGWebAPI/service/workshop/queryPlateNoLibrary";
        randomInspectionPictureByNodeIdsUrl = "http://"+host+"/TGWebAPI/service/organization/randomInspectionPictureByNodeIds";
        repairTaskByIdUrl = "http://"+host+"/TGWebAPI/service/workshop/getRepairTaskById";
        queryCarMasterInfoUrl = "http://"+host+"/TGWebAPI/service/carMaster/queryCarMasterInfo";
        addCarMasterInfoUrl = "http://"+host+"/TGWebAPI/service/carMaster/addCarMasterInfo";
        deleteCarMasterInfoUrl="http://"+host+"/TGWebAPI/service/carMaster/dleCarMasterInfo";
        queryRepairTaskByDriverUrl = "http://"+host+"/TGWebAPI/service/workshop/queryRepairTaskByDriver";
        organDataUrl = "http://"+host+"/TGWebAPI/service/organization/getOrganData";
        sendRecognizePhotosUrl = "http://"+host+"/TGWebAPI/service/workshop/sendRecognizePhotos";
        // The two public templates are rebuilt as well. A caller that copied URL_DATA or
        // URL_ORDER_BOARD into its own variable before the switch keeps the old host.
        URL_DATA = "http://" + host + "/TGWebAPI/updatecar81.html?accountId=%s&queryType=%d&factoryId=%d&accName=%s";
        URL_ORDER_BOARD = "http://" + host + "/TGWebAPI/cardate.html?factoryId=";
        updateCarMasterInfoUrl = "http://"+host+"/TGWebAPI/service/carMaster/updateCarMasterInfo";
        effectiveReservationUrl = "http://"+host+"/TGWebAPI/service/carReservation/getEffectiveReservation";
        updateRepairTaskInfoUrl = "http://"+host+"/TGWebAPI/service/workshop/updateRepairTaskInfo";
        invalidReservationUrl = "http://"+host+"/TGWebAPI/service/carReservation/getInvalidReservation";
        overdueUnfinishedInfoUrl = "http://"+host+"/TGWebAPI/service/workshop/getOverdueUnfinishedInfo";
        carMasterStatisticsUrl = "http://"+host+"/TGWebAPI/service/carMaster/carMasterStatistics";
        taskStatisticsUrl = "http://"+host+"/TGWebAPI/service/carMaster/getTaskStatistics";
        userDevSwitchStatuUrl = "http://"+host+"/TGWebAPI/service/userHideDev/getUserDevSwitchStatu";
        inOutDataUrl = "http://"+host+"/TGWebAPI/service/automationWorkshop/getInOutData";
    }

    /*注册*/
    public static String register(RegisterRequest request) {
        // Sends the registration form by POST and returns the raw response body. It returns "" if
        // hashing, signing or the request itself throws, since all three run inside the try.
        String result = "";
        try {
            // The password is sent only as its MD5Util hash. The same hash is appended after
            // accName to form the signed text, so accName "abc" with hash h signs "abch".
            String pwd = MD5Util.getMD5String(request.accPwd);
            // owner is fixed to tgandroid, while clientId, type and validateCode come from the
            // request as held. Free-text fields such as accAddr and accDesc are joined unencoded.
            String params = "accName=" + request.accName + "&accPwd=" + pwd + "&accPhone=" + request.accPhone + "&accAddr=" + request.accAddr
                    + "&accDesc=" + request.accDesc + "&accEmail=" + request.accEmail + "&clientId=" + request.clientId + "&type="
                    + request.type + "&validateCode=" + request.validateCode + "&owner=tgandroid" +
                    "&plainTexts=" + signHmacSha1(request.accName + pwd);
            result = httpPost(registerUrl, params);
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Hashes the password, POSTs the login form and turns the reply into a Result through
     * parseLoginResult. appType is fixed at 24, and clientId is the device id from
     * ToolUtils.getImei. Returns null when the reply is empty or cannot be parsed.
     */
    public static Result login(String accName, String accPwd) {
        // The hash is computed outside the try, so an exception from MD5Util reaches the caller.
        // An exception while signing is caught instead and leaves params null, and that null is
        // still passed to httpPost.
        String pwd = MD5Util.getMD5String(accPwd);

        String params = null;
        try {
            params = "accName=" + accName + "&accPwd=" + pwd + "&appType=24&clientId=" + ToolUtils.getImei(TgApplication.getContext()) + "&owner=tgandroid" +
                    "&plainTexts=" + signHmacSha1(accName + pwd);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Logs the login endpoint so the effect of setWebIP can be checked.
        LogUtil.i("login url " + loginUrl);
        String json = httpPost(loginUrl, params);
        return parseLoginResult(json);
    }

    /**
     * Returns null for an empty body or one that JSONObject cannot parse. Otherwise it returns a
     * Result carrying result and message, each defaulting to "" when absent. Only the JSONObject
     * constructor can throw here, because every later read uses an opt method, so a half-built
     * Result is never returned.
     */
    private static Result parseLoginResult(String json) {
        LogUtil.d("result " + json);

        Result result = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                // Reaching past this line guarantees a non-null Result. A UserInfo is attached
                // only when msg and msg.accountinfo are both JSON objects; otherwise the Result
                // carries just the code and message.
                JSONObject obj = new JSONObject(json);
                String resultCode = obj.optString("result", "");
                String message = obj.optString("message", "");
                result = new Result();
                result.setResult(resultCode);
                result.setMessage(message);

                // A missing or non-object msg is not an error: the method still returns the
                // Result, with no user attached.
                JSONObject msg = obj.optJSONObject("msg");
                if (msg != null) {
                    JSONObject accountinfo = msg.optJSONObject("accountinfo");
                    if (accountinfo != null) {
                        UserInfo userInfo = new UserInfo();
                        userInfo.setId(accountinfo.optInt("id"));

                        // Parsing has a side effect: the account id and the raw roleType are
                        // written to preferences under lately_acc_id and lately_user_type. This
                        // happens before roleType is normalised below, so the stored value can
                        // differ from the one on UserInfo. A raw 5 is stored as 5 but set on the
                        // user as 20.
                        PreferencesHelper helper = new PreferencesHelper(TgApplication.getContext());
                        helper.put("lately_acc_id", userInfo.getId());
                        helper.put("lately_user_type", accountinfo.optInt("roleType"));

                        userInfo.setAccName(accountinfo.optString("accName"));
                        userInfo.setAccPwd(accountinfo.optString("accPwd"));
                        userInfo.setAccStatus(accountinfo.optInt("accStatus"));
                        int roleType = accountinfo.optInt("roleType");
                        // Every role other than 2 and 3 becomes 20. A missing roleType reads as 0
                        // through optInt and becomes 20, 2 stays 2, and 7 becomes 20. Code that
                        // reads getRoleType() after login therefore only ever sees 2, 3 or 20.
                        if (roleType != 2 && roleType != 3) {
                            roleType = 20;
                        }
                        userInfo.setRoleType(roleType);
                        userInfo.setAccAllowloginnum(accountinfo.optInt("accAllowloginnum"));
                        result.setUserInfo(userInfo);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * 找回或修改密码
     *
     * @param accName    用户名
     * @param type
     * @param oldPwd     旧密码
     * @param newPwd     新密码
     * @param repPassord
     * @return
     */
    public static String findOrUpdatePSW(String accName, int type, String oldPwd, String newPwd, String repPassord) {
        // Changes or recovers a password by POST. Both the old and the new password are
        // MD5-hashed, while repPassord is sent as key unchanged. Returns the response, or "" if
        // any step throws.
        String result = "";
        try {
            // clientId here comes from the inherited imei field rather than ToolUtils.getImei, so
            // it carries whatever that field holds at call time. The signed text is accName
            // followed by type, so "abc" with type 1 gives "abc1".
            String pwd = MD5Util.getMD5String(oldPwd);
            String newPassWord = MD5Util.getMD5String(newPwd);
            String url = "accName=" + accName + "&type=" + type + "&accPwd=" + pwd + "&accPwdNew=" + newPassWord + "&key="
                    + repPassord + "&clientId=" + imei + "&owner=tgandroid&plainTexts=" + signHmacSha1(accName + type);
            result = httpPost(updatePwdUrl, url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * 获取多门店实时过人量
     *
     * @param request
     * @return
     */
    public static String getPassengerFlow(PassengerFlowRequest request) {
        // GETs real-time passenger flow for the ids in getOrgnIds over begintime to endtime at the
        // given density. The signed text is getOrgnIds() followed by getDensity(). Unlike most
        // methods, httpGet sits after the try. If building the query throws, url stays "" and the
        // GET is still sent with no parameters.
        String url = "";
        try {
            url = "orgnIds=" + request.getOrgnIds() + "&density=" + request.getDensity() + "&begintime=" + request.getBegintime()
                    + "&endtime=" + request.getEndtime() + "&clientId=" + request.getClientId() + "&owner=tgandroid" +
                    "&plainTexts=" + signHmacSha1(request.getOrgnIds() + request.getDensity());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return httpGet(passengerFlowUrl, url);
    }

    /**
     * 客流统计分析
     */
    public static String getPassengerFlowPeek(PassengerFlowPeekRequest request) {
        // Sends getOrgnIds() under the singular key orgnId, together with days. The signed text is
        // those two values joined. As in getPassengerFlow, a failure while building leaves url
        // empty and the GET still runs.
        String url = "";
        try {
            url = "orgnId=" + request.getOrgnIds() + "&days=" + request.getDays()
                    + "&clientId=" + request.getClientId() + "&owner=tgandroid" +
                    "&plainTexts=" + signHmacSha1(request.getOrgnIds() + request.getDays());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return httpGet(passengerFlowPeekUrl, url);
    }

    /**
     * 获取门店事件统计
     *
     * @param request
     * @return
     */
    public static String getEventStat(EventStatRequest request) {
        // Time keys here are spelled beginTime and endTime, whereas getPassengerFlow and
        // getAlarmStatByOrgn use begintime and endtime; keep each method's spelling as written.
        // The signed text is the organisation ids followed by the begin time. A build failure
        // still sends an empty query.
        String url = "";
        try {
	        url = "orgnId=" + request.getOrgnIds() + "&beginTime=" + request.getBegintime() + "&endTime=" + request.getEndtime() + "&clientId=" +
                    request.getClientId() + "&owner=tgandroid" +
                    "&plainTexts=" + signHmacSha1(request.getOrgnIds() + request.getBegintime());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return httpGet(eventStatUrl, url);
    }

    /**
     * Adds accountId and typeIds to the event statistics query. The "" after getAccountId() forces
     * string concatenation: if both operands were numbers, 15 and 3 would be added to 18, but with
     * it they sign as "153". The time range and typeIds are sent but not signed.
     */
    public static String getEventFullStat(EventStatRequest request) {
        String url = "";
        try {
            url = "accountId=" + request.getAccountId() + "&orgnId=" + request.getOrgnIds() + "&typeIds=" + request.getTypeIds() + "&beginTime=" + request.getBegintime() + "&endTime=" + request.getEndtime() + "&clientId=" +
                    request.getClientId() + "&owner=tgandroid" +
                    "&plainTexts=" + signHmacSha1(request.getAccountId() + "" + request.getOrgnIds());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return httpGet(eventFullStatUrl, url);
    }

    /**
     * 获取门店报警次数接口
     *
     * @return
     */
    public static String getAlarmStatByOrgn(AlarmStatByOrgnRequest request) {
        // The signed text is the organisation ids followed by the alarm types. The same
        // empty-query behaviour on a build failure applies as in the other methods whose httpGet
        // follows the try.
        String url = "";
        try {
            url = "orgnId=" + request.getOrgnIds() + "&alarmTypes=" + request.getAlarmTypes() + "&begintime=" + request.getBegintime()
                    + "&endtime=" + request.getEndtime() + "&clientId=" + request.getClientId() + "&owner=tgandroid" +
                    "&plainTexts=" + signHmacSha1(request.getOrgnIds() + request.getAlarmTypes());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return httpGet(alarmStatUrl, url);
    }

    /**
     * 添加收藏门店
     *
     * @return
     */
    public static String addFavoriteStore(long accountId) {
        // Sends only accountId plus the shared client fields. The signed text is accountId
        // followed by the literal tgandroid, so 15 gives "15tgandroid"; every single-id method in
        // this class signs the same way. httpGet runs even when building fails, and then sends an
        // empty query.
        String url = "";
        try {
            url = "accountId=" + accountId
                    + "&clientId=" + ToolUtils.getImei(TgApplication.getContext())
                    + "&owner=tgandroid" +
                    "&plainTexts=" + signHmacSha1(accountId + "tgandroid");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return httpGet(storeStatUrl, url);
    }

    /**
     * 删除收藏门店
     *
     * @return
     */
    public static String removeFavoriteStore(long accountId) {
        // Query string and signature are built exactly as in addFavoriteStore(long). clientId is
        // looked up through ToolUtils.getImei with the application context on every call.
        String url = "";
        try {
            url = "accountId=" + accountId
                    + "&clientId=" + ToolUtils.getImei(TgApplication.getContext())
                    + "&owner=tgandroid" +
                    "&plainTexts=" + signHmacSha1(accountId + "tgandroid");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return httpGet(storeStatUrl, url);
    }

    /**
     * 查询收藏的门店
     *
     * @return
     */
    public static String selectFavoriteStore(long accountId) {
        // Same accountId-only query and "15tgandroid"-style signature as the two methods above.
        String url = "";
        try {
            url = "accountId=" + accountId
                    + "&clientId=" + ToolUtils.getImei(TgApplication.getContext())
                    + "&owner=tgandroid" +
                    "&plainTexts=" + signHmacSha1(accountId + "tgandroid");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return httpGet(storeStatUrl, url);
    }

    /**
     * 查询门店
     *
     * @return
     */
    public static String findStore(int myAccountId, int startOrgnId, String orgnName) {
        // Cleans orgnName in two inherited steps before use: stripIllegalChars first, then
        // removeTrailingBackslash. If orgnName is null, whatever those helpers do with null
        // decides the outcome, and that happens before the try.
        orgnName = stripIllegalChars(orgnName);
        orgnName = removeTrailingBackslash(orgnName);
        String url = "";
        try {
            // orgnName is the one value in this class passed through URLEncoder, as UTF-8, so
            // spaces become + and non-ASCII store names survive the query. favoriteFlag is fixed
            // at 0. The signed text is account id then start organisation id, so 15 and 2 give
            // "152".
            url = "accountId=" + myAccountId + "&orgnId=" + startOrgnId + "&favoriteFlag=0" + "&orgnName=" + URLEncoder.encode(orgnName, "UTF-8")
                    + "&clientId=" + ToolUtils.getImei(TgApplication.getContext())
                    + "&owner=tgandroid" +
                    "&plainTexts=" + signHmacSha1(myAccountId + "" + startOrgnId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return httpGet(findStoreUrl, url);
    }


    /**
     * 获取收藏门店状态
     *
     * @return
     */
    public static String getStoreStatus(long accountId) {
        // accountId-only query with the shared client fields, signed as accountId + tgandroid. A
        // build failure still sends the GET with an empty query.
        String url = "";
        try {
            url = "accountId=" + accountId
                    + "&clientId=" + ToolUtils.getImei(TgApplication.getContext())
                    + "&owner=tgandroid" +
                    "&plainTexts=" + signHmacSha1(accountId + "tgandroid");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return httpGet(storeStatUrl, url);
    }

    /**
     * 获取组织树信息接口
     *
     * @return
     */
    public static String getOrganInfo(OrganInfoRequest request) {
        // Passes every OrganInfoRequest field through unencoded, including the free-text orgnName,
        // orgnParentName and orgnDesc. pageNum and pageSize are sent as the request holds them.
        // The signed text is orgnName followed by orgnParentId.
        String url = "";
        try {
            url = "orgnName=" + request.getOrgnName() + "&orgnParentId=" + request.getOrgnParentId() + "&orgnParentName=" + request.getOrgnParentName()
                    + "&orgnType=" + request.getOrgnType() + "&orderAccId=" + request.getOrderAccId() + "&bindAccId=" + request.getBindAccId()
                    + "&isParentsLimit=" + request.getIsParentsLimit() + "&orgnDesc=" + request.getOrgnDesc() + "&orderBy=" + request.getOrderBy()
                    + "&pageNum=" + request.getPageNum() + "&pageSize=" + request.getPageSize() + "&clientId=" + request.getClientId() + "&owner=tgandroid" +
                    "&plainTexts=" + signHmacSha1(request.getOrgnName() + request.getOrgnParentId());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return httpGet(organInfoUrl, url);
    }

    /**
     * 获取门店对应的摄像头列表
     *
     * @return
     */
    public static String getCameraByOrganize(int orgnId, long accountId) {
        // Lists the cameras of one store for one account. The whole exchange sits inside the try,
        // so any failure returns "". The signed text is orgnId then accountId, so store 2 with
        // account 15 gives "215".
        String result = "";
        try {
            String url = "accountId=" + accountId + "&orgnId=" + orgnId + "&owner=tgandroid" + "&clientId=" + ToolUtils.getImei(TgApplication.getContext())
                    + "&plainTexts=" + signHmacSha1(orgnId + "" + accountId);
            // Only spaces are escaped: replaceAll turns every " " in the finished query, signature
            // included, into %20. Other reserved characters pass through as they are. The escaped
            // query is then printed to standard output.
            url = url.replaceAll(" ", "%20");
            System.out.println("getOrganizeUrl : " + url);
            result = httpGet(camByOrgnUrl, url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 收藏门店
     *
     * @param acc_id  当前用户id
     * @param orgn_id 门店id
     * @return
     */
    public static String addFavoriteStore(int acc_id, int orgn_id) {
        // POST that adds one store to one account's favourites. The signed text is account id then
        // store id, so 15 and 2 give "152". httpPost sits after the try, so a build failure posts
        // an empty body.
        String str = "";
        try {
            str = "accountId=" + acc_id + "&orgnId=" + orgn_id +
                    "&clientId=" + ToolUtils.getImei(TgApplication.getContext()) +
                    "&owner=tgandroid" +
                    "&plainTexts=" + signHmacSha1(acc_id + "" + orgn_id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return httpPost(addFavoriteUrl, str);
    }

    /**
     * 删除收藏门店
     */
    public static String delFavoriteStore(int accountId, int orgnId) {
        // Mirror of addFavoriteStore(int, int), with the same fields and signature, posted to
        // deleteFavoriteUrl.
        String str = "";
        try {
            str = "accountId=" + accountId + "&orgnId=" + orgnId +
                    "&clientId=" + ToolUtils.getImei(TgApplication.getContext()) +
                    "&owner=tgandroid" +
                    "&plainTexts=" + signHmacSha1(accountId + "" + orgnId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return httpPost(deleteFavoriteUrl, str);
    }

    /**
     * 查询收藏门店
     */
    public static String selFavoriteStore(int accountId) {
        // GET of the favourites list for an int account id. Signed as accountId + tgandroid. An
        // empty query is sent if building throws.
        String str = "";
        try {
            str = "accountId=" + accountId +
                    "&clientId=" + ToolUtils.getImei(TgApplication.getContext()) +
                    "&owner=tgandroid" +
                    "&plainTexts=" + signHmacSha1(accountId + "tgandroid");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return httpGet(selectFavoriteUrl, str);
    }


    /**
     * 查询巡店任务列表
     */
    public static String getVisitList(long accountId) {
        // Fetches the inspection plans of an account. Building and sending are both inside the
        // try, so any failure yields "" and no request with an empty query is made.
        String result = "";
        try {
            String str = "accountId=" + accountId +
                    "&clientId=" + ToolUtils.getImei(TgApplication.getContext()) +
                    "&owner=tgandroid" +
                    "&plainTexts=" + signHmacSha1(accountId + "tgandroid");
            result = httpGet(selectInspectionPlanUrl, str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 删除巡店任务
     *
     * @param planId
     * @return
     */
    public static String deletePlan(long accountId, int planId) {
        // POST that deletes plan planId for accountId. The signed text joins the two ids, so 15
        // and 12 give "1512".
        String result = "";
        try {
            String str = "accountId=" + accountId + "&planId=" + planId +
                    "&clientId=" + ToolUtils.getImei(TgApplication.getContext()) +
                    "&owner=tgandroid" +
                    "&plainTexts=" + signHmacSha1(accountId + "" + planId);
            result = httpPost(deleteInspectionPlanUrl, str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 开启或者关闭巡检计划
     *
     * @param accountId
     * @param planId
     * @param status
     * @return
     */
    public static String switchPlan(long accountId, int planId, int status) {
        // status is sent as given but is not part of the signed text, which is the same
        // accountId-planId string as in deletePlan. Changing only status therefore leaves
        // plainTexts unchanged.
        String result = "";
        try {

            String str = "accountId=" + accountId + "&planId=" + planId + "&status=" + status +
                    "&clientId=" + ToolUtils.getImei(TgApplication.getContext()) +
                    "&owner=tgandroid" +
                    "&plainTexts=" + signHmacSha1(accountId + "" + planId);
            result = httpPost(switchInspectionPlanUrl, str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 获取巡店计划中的照片列表接口
     *
     * @param planId
     * @param pageIndex
     * @param pageSize
     * @return
     */
    public static String getVisitPicList(int planId,int pageIndex,int pageSize) {
        // Fetches one page of photos for an inspection plan. beginTime and endTime are always sent
        // empty.
        String result = "";
        try {
            // pageIndex is zero-based on input and sent one-based: pageIndex 0 goes out as
            // pageNum=1. The signed text is planId alone, as in "12".
            String str = "planId=" + planId + "&beginTime=&endTime="+"&pageNum="+
                    (pageIndex+1)+"&pageSize="+pageSize+"&clientId=" +
                    ToolUtils.getImei(TgApplication.getContext()) +"&owner=tgandroid" +
                    "&plainTexts=" + signHmacSha1("" + planId);
            result = httpGet(selectPlanPictureUrl, str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 获取事件列表接口
     *
     * @param request
     * @return
     */
    public static String getEventList(GetEventListRequest request) {
        // Also turns a zero-based request.pageNum into the one-based pageNum that is sent (0
        // becomes 1), while pageSize passes through unchanged. The signed text is accountId then
        // handlerId.
        String result = "";
        try {
            String str = "accountId=" + request.accountId + "&handlerId=" + request.handlerId +"&pageNum="+
                    (request.pageNum+1)+"&pageSize="+request.pageSize+"&clientId=" +
                    ToolUtils.getImei(TgApplication.getContext()) +"&owner=tgandroid" +
                    "&plainTexts=" + signHmacSha1(request.accountId + ""+ request.handlerId);
            result = httpGet(selectEventListUrl, str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 查询事件详情
     *
     * @param eventId
     * @return
     */
    public static String getEventDetailByEId(int eventId) {
        // Fetches one event's detail. Signed as eventId + tgandroid, so 40 gives "40tgandroid".
        String result = "";
        try {
            String str = "eventId=" + eventId +
                    "&clientId=" + ToolUtils.getImei(TgApplication.getContext()) +
                    "&owner=tgandroid" +
                    "&plainTexts=" + signHmacSha1(eventId + "tgandroid");
            result = httpGet(getEventByIdUrl, str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 获取事件处理记录接口
     *
     * @param accountId
     * @param eventId
     * @return
     */
    public static String getCommentList(long accountId, int eventId) {
        // Sends the account and event ids. The signed text is accountId followed by eventId, so 15
        // and 40 give "1540".
        String result = "";
        try {
            String str = "accountId=" + accountId + "&eventId=" + eventId +
                    "&clientId=" + ToolUtils.getImei(TgApplication.getContext()) +
                    "&owner=tgandroid" +
                    "&plainTexts=" + signHmacSha1(accountId + "" + eventId);
            result = httpGet(commentListUrl, str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 处理事件
     */
    public static String dealComment(int status, int eventId) {
        // Updates an event's status by POST on behalf of the current user.
        String result = "";
        // The account id is read from TgApplication.getCurrentUser() before the try, so a missing
        // current user throws to the caller instead of returning "". status is both sent and
        // signed: event 40 with status 1 signs "401".
        long accId = TgApplication.getCurrentUser().getId();
        try {
            String str = "eventId=" + eventId + "&status=" + status + "&accountId=" + accId +
                    "&clientId=" + ToolUtils.getImei(TgApplication.getContext()) +
                    "&owner=tgandroid" +
                    "&plainTexts=" + signHmacSha1(eventId + "" + status);
            result = httpPost(updateEventStatusUrl, str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * 获取门店事件处理人（有权限的员工）
     */
    public static String getDealUserList(int orgnId,long accountId) {
        // Sends accountId with the shared client fields and signs it as accountId + tgandroid. Any
        // failure returns "".
        String result = "";
        try {
            String str = "accountId=" + accountId +
                    "&clientId=" + ToolUtils.getImei(TgApplication.getContext()) +
                    "&owner=tgandroid" +
                    "&plainTexts=" + signHmacSha1(accountId + "tgandroid");
            result = httpGet(accountByOrgnUrl, str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 获取事件类型列表
     */
    public static String getEventTypeLst(long accountId) {
        // Lists event types for an account, signed as accountId + tgandroid.
        String result = "";
        try {
            String str = "accountId=" + accountId +
                    "&clientId=" + ToolUtils.getImei(TgApplication.getContext()) +
                    "&owner=tgandroid" +
                    "&plainTexts=" + signHmacSha1(accountId + "tgandroid");
            result = httpGet(selectEventTypeListUrl, str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * 新增事件接口
     */
    public static String createVisitEvent(CreateEventRequest request) {
        // Posts a new event. appType and msgRecApps are both fixed at 22 here, whereas login uses
        // appType 24. typeIds, handlerIds and fileId are forwarded as the request holds them, and
        // remark is free text sent unencoded. The signed text is accountId then orgnId.
        String result = "";
        try {
            String str = "accountId=" + request.accountId + "&orgnId=" + request.orgnId + "&typeIds=" + request.typeIds
                    + "&handlerIds=" + request.handlerIds + "&fileId=" + request.fileId +"&remark=" + request.remark +
                    "&appType=22&msgRecApps=22&clientId=" + ToolUtils.getImei(TgApplication.getContext()) +
                    "&owner=tgandroid" +
                    "&plainTexts=" + signHmacSha1(request.accountId + "" + request.orgnId);
            result = httpPost(addEventUrl, str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     *  保存文件(视频、图片)
     */
    public static String uploadCloudFile(long accountId, String videoId ,int type, String path){
        // Uploads one file as multipart part "file" to saveVideoCloudFileUrl. It does so only when
        // the path exists; otherwise it returns "" without any network call. videoId is sent as
        // fileDesc. The signed text is type followed by accountId, and the leading "" makes 1 and
        // 15 form "115" instead of the sum 16.
        String result = "";
        File file = new File(path);
        if (file.exists()) {
            try {
                Map<String, String> params = new HashMap<String, String>();
                params.put("type", "" + type);
                params.put("accountId", "" + accountId);
                params.put("fileDesc", videoId);
                params.put("clientId", ToolUtils.getImei(TgApplication.getContext()));
                params.put("owner", "tgandroid");
                params.put("plainTexts", signHmacSha1("" + type + accountId));
                // timestamp is everything after the first underscore in ToolUtils.getImageName(),
                // so a name "a_b_c" yields "b_c".
                String name = ToolUtils.getImageName();
                LogUtil.e("name --- ", name);
                // If the name has no underscore, indexOf returns -1, the start index becomes 0 and
                // the whole name is sent. A null name throws inside the try and ends the upload
                // with "".
                String timestamp = name.substring(name.indexOf("_") + 1, name.length());
                LogUtil.e("timestamp --- ", timestamp);
                params.put("timestamp", timestamp);
                result = uploadFile("file", saveVideoCloudFileUrl, file, params, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Same form fields, existence check and timestamp rule as the four-argument uploadCloudFile.
     * The file is posted to saveCloudFileUrl instead; only the target URL differs.
     */
    public static String uploadCloudFileImage(long accountId, String videoId ,int type, String path){
        String result = "";
        File file = new File(path);
        if (file.exists()) {
            try {
                Map<String, String> params = new HashMap<String, String>();
                params.put("type", "" + type);
                params.put("accountId", "" + accountId);
                params.put("fileDesc", videoId);
                params.put("clientId", ToolUtils.getImei(TgApplication.getContext()));
                params.put("owner", "tgandroid");
                params.put("plainTexts", signHmacSha1("" + type + accountId));
                String name = ToolUtils.getImageName();
                LogUtil.e("name --- ", name);
                String timestamp = name.substring(name.indexOf("_") + 1, name.length());
                LogUtil.e("timestamp --- ", timestamp);
                params.put("timestamp", timestamp);
                result = uploadFile("file", saveCloudFileUrl, file, params, true);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     *  保存文件(视频、图片)
     */
    public static String uploadCloudFile(long accountId, String videoId, int type, String videoPath, String imagePath){
        // Sends a video as part videoFile and, in the same request, imagePath as part imageFile
        // through uploadFileExt. Only videoPath is checked for existence, so a missing video
        // returns "" at once. The form fields, signature and timestamp match the four-argument
        // overload.
        String result = "";
        File file = new File(videoPath);
        if(file.exists()){
            try{
                Map<String, String> params = new HashMap<String, String>();
                params.put("type",""+type);
                params.put("accountId", "" + accountId);
                params.put("fileDesc", videoId);
                params.put("clientId", ToolUtils.getImei(TgApplication.getContext()));
                params.put("owner", "tgandroid");
                params.put("plainTexts", signHmacSha1("" + type + accountId));
                String name = ToolUtils.getImageName();
                LogUtil.e("name --- ", name);
                String timestamp = name.substring(name.indexOf("_") + 1, name.length());
                LogUtil.e("timestamp --- ", timestamp);
                params.put("timestamp", timestamp);

                // imageFile is wrapped without an exists check. Whatever uploadFileExt does with a
                // missing file decides the outcome, and any exception it throws lands in the catch
                // below.
                File imageFile = new File(imagePath);
                result = uploadFileExt("videoFile", saveVideoCloudFileUrl, file, params, true, "imageFile", imageFile);
            }catch (Exception e){
                // result is reset in the catch, so this overload returns "" on any failure.
                result = "";
                e.printStackTrace();
            }
        }
        return result;
    }



    /**
     * Uploads a single image as part imageFile with only the shared client fields. The signed text
     * is the literal tgandroid, so the signature is the same for every file. No exists check is
     * made on file here.
     */
    public static String sendRecognizePhotos(File file) {
        String result = "";
        try {
            Map<String, String> params = new HashMap<>();
            params.put("clientId", ToolUtils.getImei(TgApplication.getContext()));
            params.put("owner", "tgandroid");
            params.put("plainTexts", signHmacSha1("tgandroid"));
            result = uploadFile("imageFile", sendRecognizePhotosUrl, file, params, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 巡店任务新增接口
     */
    public static String addVisitPlan(AddVisitPlanRequest request) {
        // POSTs a new inspection plan. orgnIds, deviceIds, times and viewType are forwarded
        // exactly as the request holds them. The signed text is accountId followed by the plan
        // name, so name "abc" for account 15 gives "15abc".
        String result = "";
        try {
            String str = "accountId=" + request.accountId + "&name=" + request.name + "&orgnIds=" + request.orgnIds + "&deviceIds=" + request.deviceIds
                    + "&times=" + request.times + "&viewType=" + request.viewType + "&clientId=" + ToolUtils.getImei(TgApplication.getContext()) +
                    "&owner=tgandroid" +
                    "&plainTexts=" + signHmacSha1(request.accountId + "" + request.name);
            result = httpPost(addPlanUrl, str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     *  获取用户详情信息
     * @param account_id
     * @param clientId
     * @return
     */
    public static UserInfo getUserInfo(long account_id, String clientId){
        // GETs account details and maps them into a UserInfo. clientId is the caller's argument,
        // not a fresh device-id lookup.
        UserInfo userInfo  = null;
        try{
            String param = "accountId=" + account_id + "&owner=tgandroid" + "&clientId=" + clientId
                    + "&plainTexts=" + signHmacSha1(account_id + "tgandroid");

            String result = httpGet(accountInfoUrl,param);
            if(!TextUtils.isEmpty(result)){
                JSONObject obj = new JSONObject(result);
                // A missing result key reads as -1. The method therefore returns null for an empty
                // body, a non-zero code, or a body that cannot be parsed.
                int user_result = obj.optInt("result",-1);
                if(user_result == 0){
                    userInfo = new UserInfo();
                    JSONObject obj_msg = obj.getJSONObject("msg");
                    // Unlike parseLoginResult, these reads use get methods, which throw when a key
                    // is missing or has the wrong type. Because userInfo is already assigned, such
                    // a failure is caught and the partly filled object is returned rather than
                    // null.
                    userInfo.setId(obj_msg.getLong("id"));
                    userInfo.setAccName(obj_msg.getString("accName"));
                    userInfo.setAccStatus(obj_msg.getInt("accStatus"));
                    userInfo.setAccAllowloginnum(obj_msg.getInt("accAllowloginnum"));
                    userInfo.setAccLastlogin(obj_msg.getString("accLastlogin"));
                    userInfo.setAccPhone(obj_msg.getString("accPhone"));
                    userInfo.setAccEmail(obj_msg.getString("accEmail"));
                    userInfo.setAccNickName(obj_msg.getString("accNickName"));
                    int accAge = 0;
                    // accAge and accSex may arrive as a number or as an empty string.
                    // String.valueOf turns either into text; "" maps to 0 and digits are parsed,
                    // so 30 and "30" both give 30. A JSON null becomes the text "null", which
                    // parseInt rejects, so mapping ends there through the catch.
                    if(TextUtils.isEmpty(String.valueOf(obj_msg.get("accAge")))){
                        accAge = 0;
                    }else {
                        accAge = Integer.parseInt(String.valueOf(obj_msg.get("accAge")));
                    }
                    userInfo.setAccAge(accAge);
                    int accSex = 0;
                    if(TextUtils.isEmpty(String.valueOf(obj_msg.get("accSex")))){
                        accSex = 0;
                    }else {
                        accSex = Integer.parseInt(String.valueOf(obj_msg.get("accSex")));
                    }
                    userInfo.setAccSex(accSex);
                    userInfo.setAccIcon(obj_msg.getString("accIcon"));
                    userInfo.setAccLevel(obj_msg.getInt("accLevel"));
                    userInfo.setAccExpiredate(obj_msg.getString("accExpiredate"));
                    userInfo.setChildAccNum(obj_msg.getInt("childAccNum"));
                    userInfo.setMaxAccNum(obj_msg.getInt("maxAccNum"));
                    userInfo.setMaxDeviceNum(obj_msg.getInt("maxDeviceNum"));
                    userInfo.setCurrDeviceNum(obj_msg.getInt("currDeviceNum"));
                    userInfo.setMaxCamNum(obj_msg.getInt("maxCamNum"));
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return userInfo;
    }

    /**
     *  更换用户头像
     * @param user_id
     * @param fileName
     * @param clientId
     * @return
     */
    public static int updateUserHead(int user_id,String fileName, String clientId){
        // Uploads the file at fileName as part file. Returns 0 only if the reply parses with
        // result 0. A missing file, an empty body, a non-zero or missing code, or any exception
        // leaves -1.
        int result = -1;
        File file = new File(fileName);
        if(file.exists()){
            try{
                Map<String, String> params = new HashMap<String, String>();
                // accountId comes from the current user, while the signed text uses the user_id
                // argument followed by tgandroid. Both are read inside the try, so a missing
                // current user returns -1.
                params.put("accountId", "" + TgApplication.getCurrentUser().getId());
                params.put("owner", "tgandroid");
                params.put("clientId", clientId);
                params.put("plainTexts", signHmacSha1(user_id + "tgandroid"));

                String uploadResult = uploadFile("file", updateAccHeadUrl, file, params, true);
                if(!TextUtils.isEmpty(uploadResult)){
                    JSONObject obj = new JSONObject(uploadResult);
                    int resultCode = obj.optInt("result",-1);
                    if(resultCode == 0){
                        result = 0;
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }

        }
        return result;
    }

    /**
     *  设置用户信息
     * @param userInfo
     * @param clientId
     * @return
     */
    public static int updateAccount(UserInfo userInfo,String clientId){
        // POSTs profile changes and maps the reply to 0 when result is 0, otherwise -1, including
        // when an exception is caught.
        int result = -1;

        try{
            // Only phone, email, nickname, sex and age carry values. accPwdNew, accAllowloginnum,
            // accAddr, accStatus, accountLevel and accDesc are always sent empty. accId and the
            // signed text both come from TgApplication.getCurrentUser(), so account 15 signs "15".
            String param = "accId=" + TgApplication.getCurrentUser().getId() + "&accPwdNew=&accAllowloginnum="
                    + "&accPhone=" + userInfo.getAccPhone() + "&accEmail=" + userInfo.getAccEmail() + "&accAddr="
                    + "&accStatus=&accountLevel=&accDesc=&nickName=" + userInfo.getAccNickName()
                    + "&sex=" + userInfo.getAccSex() + "&age=" + userInfo.getAccAge()
                    + "&clientId=" + clientId + "&owner=tgandroid" + "&plainTexts=" + signHmacSha1(TgApplication.getCurrentUser().getId() + "");
            String update_result = httpPost(updateAccountUrl,param);
            if(!TextUtils.isEmpty(update_result)){
                JSONObject obj = new JSONObject(update_result);
                int resultCode = obj.optInt("result",-1);
                if(resultCode == 0){
                    result = 0;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }

    /**
     *  评分模板列表
     * @param accountId
     * @return
     */
    public static String getAppraisalTemplateList(long accountId){
        // Lists scoring templates for an account, signed as accountId + tgandroid. Any failure
        // returns "".
        String result = "";
        try{
            String param = "accountId=" + accountId  +
                    "&clientId=" + ToolUtils.getImei(TgApplication.getContext()) +
                    "&owner=tgandroid" +
                    "&plainTexts=" + signHmacSha1(accountId + "tgandroid");
            result = httpGet(appraisalTemplateListUrl,param);
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }

    /**
     *  评分报告
     * @return
     */
    public static String getAppraisalReport(AppraisalReportRequest request){
        // The signed text is accountId then tempId, so 15 and 3 give "153". orgnId and the time
        // range are sent but not signed.
        String result = "";
        try{
            String param = "accountId=" + request.getAccountId() + "&tempId=" + request.getTempId()
                    +"&orgnId=" + request.getOrgnId() + "&beginTime=" + request.getBeginTime() + "&endTime="
                    + request.getEndTime() +
                    "&clientId=" + ToolUtils.getImei(TgApplication.getContext()) +
                    "&owner=tgandroid" +
                    "&plainTexts=" + signHmacSha1(request.getAccountId() + "" + request.getTempId());
            result = httpGet(appraisalReportUrl,param);
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 多图片巡检
     * @param accountId
     * @return
     */
    public static String randomInspectionPicture(long accountId) {
        // Asks for a random set of inspection pictures for an account, signed as accountId +
        // tgandroid.
        String result = "";
        try {
            String str = "accountId=" + accountId + "&owner=tgandroid" +
                    "&clientId=" + ToolUtils.getImei(TgApplication.getContext()) +
                    "&plainTexts=" + signHmacSha1(accountId + "tgandroid");
            result = httpGet(randomInspectionPictureUrl, str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 根据多个摄像头id集合巡检
     * @param deviceIds
     * @return
     */
    public static String randomInspectionPictureByNodeIds(String deviceIds) {
        // deviceIds is sent under the key nodeIds exactly as given, so the caller must pass it
        // already joined into one string. The signed text is that string followed by tgandroid.
        String result = "";
        try {
            String str = "nodeIds=" + deviceIds + "&owner=tgandroid" +
                    "&clientId=" + ToolUtils.getImei(TgApplication.getContext()) +
                    "&plainTexts=" + signHmacSha1(deviceIds + "tgandroid");
            result = httpGet(randomInspectionPictureByNodeIdsUrl, str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 根据多个条件查询车辆反馈信息
     *
     * @return
     */
    public static String getRepairTaskFeedbackList(GetFeedbackRequest request) {
        // Filters feedback by plate and phone. pageNum is sent unchanged, without the +1 that
        // getVisitPicList and getEventList apply. The signed text is accountId then tgandroid.
        String result = "";
        try {
            String str = "accountId=" + request.getAccountId()
                    + "&plateNo=" + request.getPlateNo() + "&phoneNo=" + request.getPhoneNo()
                    + "&pageNum=" + request.getPageNum() + "&pageSize=" + request.getPageSize()
                    + "&owner=tgandroid" + "&clientId=" + ToolUtils.getImei(TgApplication.getContext())
                    + "&plainTexts=" + signHmacSha1(request.getAccountId() + "tgandroid");
            result = httpGet(repairTaskFeedbackListUrl, str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 标记反馈数据已读接口
     *
     * @return
     */
    public static String markFeedbackHasRead(int id) {
        // Reads the current user twice, once for accountId and once for the signature, both inside
        // the try. The signed text is feedback id then account id, so 9 and 15 give "915".
        String result = "";
        try {
            String str = "id=" + id + "&accountId=" + TgApplication.getCurrentUser().getId()
                    + "&owner=tgandroid" + "&clientId=" + ToolUtils.getImei(TgApplication.getContext())
                    + "&plainTexts=" + signHmacSha1(id + "" + TgApplication.getCurrentUser().getId());
            result = httpPost(markFeedbackReadUrl, str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 反馈数据统计接口
     *
     * @param beginTime
     * @param endTime
     * @return
     */
    public static String getRepairTaskAnalysisStat(String beginTime, String endTime) {
        // Takes the account from the current user, not from an argument. The signed text is that
        // id followed by beginTime as passed; since beginTime is a String, no "" separator is
        // needed to concatenate.
        String result = "";
        try {
            String str = "accountId=" + TgApplication.getCurrentUser().getId()
                    + "&beginTime=" + beginTime + "&endTime=" + endTime
                    + "&owner=tgandroid" + "&clientId=" + ToolUtils.getImei(TgApplication.getContext())
                    + "&plainTexts=" + signHmacSha1(TgApplication.getCurrentUser().getId() + beginTime);
            result = httpGet(repairTaskAnalysisStatUrl, str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 新版收车率  进车率  出车率统计接口
     *
     * @param beginTime
     * @param endTime
     * @return
     */
    public static String getNewRepairTaskStat(long accountId, String beginTime, String endTime, int checkType, int organId) {
        // accountId, checkType and organId come from the arguments. The signed text is
        // TgApplication.getCurrentUser().getId() followed by beginTime, so a current user must be
        // set; otherwise the exception is caught and "" is returned.
        String result = "";
        try {
            String str = "accountId=" + accountId
                    + "&beginTime=" + beginTime + "&endTime=" + endTime + "&checkType=" + checkType
                    + "&organId=" + organId
                    + "&owner=tgandroid" + "&clientId=" + ToolUtils.getImei(TgApplication.getContext())
                    + "&plainTexts=" + signHmacSha1(TgApplication.getCurrentUser().getId() + beginTime);
            result = httpGet(newRepairTaskStatUrl, str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 获取简单车灯列表
     *
     * @param id
     * @return
     */
    public static String getSimpleDomeLightList(long id) {
        // Lists dome lights for an account, signed as id + tgandroid.
        String result = "";
        try {
            String str = "accountId=" + id +
                    "&owner=tgandroid" +
                    "&clientId=" + ToolUtils.getImei(TgApplication.getContext()) +
                    "&plainTexts=" + signHmacSha1(id + "tgandroid");
            result = httpGet(simpleDomeLightListUrl, str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * 添加车灯的简单接口
     *
     * @param info
     * @return
     */
    public static String addRepairTask(DomeLightInfo info) {
        // File-less POST that creates a repair task. The signed text is plate number followed by
        // phone number, the same key the file variant uses. thenCarDesc is free text sent
        // unencoded.
        String result = "";
        try {
            String str = "plateNo=" + info.getPlateNo() + "&phoneNo=" + info.getPhoneNo()
                    + "&driver=" + info.getDriver() + "&organId=" + info.getOrganId()
                    + "&fid=" + info.getFid() + "&waiterAccId=" + info.getWaiterAccId()
                    + "&thenCarDesc=" + info.getThenCarDesc()
                    + "&owner=tgandroid" +
                    "&clientId=" + ToolUtils.getImei(TgApplication.getContext()) +
                    "&plainTexts=" + signHmacSha1(info.getPlateNo() + info.getPhoneNo());
            result = httpPost(addRepairTaskUrl, str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 添加车灯的接口(带文件上传)
     *
     * @param info
     * @return
     */
    public static String addRepairTaskWithFile(DomeLightInfo info,
                                               List<String> videoPaths,
                                               List<String> screenshotPaths,
                                               List<String> imagePaths,
                                               String mileagePath,
                                               String fuelPath,
                                               String signaturePath,
                                               OnProgressListener onProgressListener) {
        // Collects the existing files per category, sums their sizes into fileLength, then sends
        // everything in one multipart request through requestUploadFileMore, together with the
        // listener. The three lists and the three single paths must be non-null. These steps run
        // outside any try, and new File(null) throws NullPointerException.
        long fileLength = 0L;

        List<File> videoFiles = new ArrayList<>();
        for (int i = 0; i < videoPaths.size(); i++) {
            // Null entries and paths that do not exist are skipped silently. A category can
            // therefore be sent as an empty list, even if every path was given.
            if (videoPaths.get(i) != null) {
                File file = new File(videoPaths.get(i));
                if (file.exists()) {
                    LogUtil.e("上传文件 filePath :　"+videoPaths.get(i));
                    try {
                        // If getFileSize throws, the file is still added but its size is left out
                        // of fileLength, so the total can be smaller than what is actually sent.
                        fileLength += ToolUtils.getFileSize(file);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    videoFiles.add(file);
                }
            }
        }

        List<File> screenshotFiles = new ArrayList<>();
        for (int i = 0; i < screenshotPaths.size(); i++) {
            if (screenshotPaths.get(i) != null) {
                File file = new File(screenshotPaths.get(i));
                if (file.exists()) {
                    LogUtil.e("上传文件 filePath :　"+screenshotPaths.get(i));
                    try {
                        fileLength += ToolUtils.getFileSize(file);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    screenshotFiles.add(file);
                }
            }
        }

        List<File> imageFiles = new ArrayList<>();
        for (int i = 0; i < imagePaths.size(); i++) {
            if (imagePaths.get(i) != null) {
                File file = new File(imagePaths.get(i));
                if (file.exists()) {
                    LogUtil.e("上传文件 filePath :　"+imagePaths.get(i));
                    try {
                        fileLength += ToolUtils.getFileSize(file);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    imageFiles.add(file);
                }
            }
        }

        List<File> mileageFiles = new ArrayList<>();
        // Each single-path category reuses one File variable and becomes a list of zero or one
        // entry, so it fits the list-based upload call.
        File file = new File(mileagePath);
        if (file.exists()) {
            LogUtil.e("上传文件 filePath :　"+mileagePath);
            try {
                fileLength += ToolUtils.getFileSize(file);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mileageFiles.add(file);
        }

        List<File> fuelFiles = new ArrayList<>();
        file = new File(fuelPath);
        if (file.exists()) {
            LogUtil.e("上传文件 filePath :　"+fuelPath);
            try {
                fileLength += ToolUtils.getFileSize(file);
            } catch (Exception e) {
                e.printStackTrace();
            }
            fuelFiles.add(file);
        }

        List<File> signatureFiles = new ArrayList<>();
        file = new File(signaturePath);
        if (file.exists()) {
            LogUtil.e("上传文件 filePath :　"+signaturePath);
            try {
                fileLength += ToolUtils.getFileSize(file);
            } catch (Exception e) {
                e.printStackTrace();
            }
            signatureFiles.add(file);
        }

        LogUtil.d("fileLength " + fileLength);

        String result = "";
        try {
            // Every value is prefixed with "" so non-string getters become text. A null getter
            // result is therefore sent as the four characters null. brandModel is filled from
            // getCarType().
            Map<String, String> params = new HashMap<>();
            params.put("plateNo", "" + info.getPlateNo());
            params.put("phoneNo", "" + info.getPhoneNo());
            params.put("brandModel", "" + info.getCarType());
            params.put("driver", "" + info.getDriver());
            params.put("organId", "" + info.getOrganId());
            params.put("fid", "" + info.getFid());
            params.put("waiterAccId", "" + info.getWaiterAccId());
            params.put("thenCarDesc", "" + info.getThenCarDesc());
            params.put("cost", "" + info.getCost());
            params.put("planCompletedTime", "" + info.getPlanCompletedTime());
            params.put("reservationId", "" + info.getReservationId());
            params.put("owner", "tgandroid");
            params.put("clientId", ToolUtils.getImei(TgApplication.getContext()));
            params.put("plainTexts", signHmacSha1(info.getPlateNo() + info.getPhoneNo()));
            // Parts are passed as name/list pairs in a fixed order: videoFile, screenshotsFile,
            // imageFile, mileageFile, fuelFile, signatureFile. fileLength goes along with the
            // listener, which gets its updates from requestUploadFileMore. Any exception there
            // returns "".
            result = requestUploadFileMore(addRepairTaskUrl, params, "videoFile", videoFiles, "screenshotsFile", screenshotFiles,
                    "imageFile", imageFiles, "mileageFile", mileageFiles, "fuelFile", fuelFiles, "signatureFile",
                    signatureFiles, true, fileLength, onProgressListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 根据多个条件查询维修任务过车记录
     *
     * @param request
     * @return
     */
    public static String queryRepairTask(RepairMessagerequest request) {
        // The signed text is accountId followed by beginTime. pageNum and pageSize are sent as the
        // request holds them.
        String result = "";
        try {
            String str = "accountId=" + request.getAccountId()
                    + "&beginTime=" + request.getBeginTime() + "&endTime=" + request.getEndTime()
                    + "&pageNum=" + request.getPageNum() + "&pageSize=" + request.getPageSize()
                    + "&clientId=" + ToolUtils.getImei(TgApplication.getContext()) +
                    "&owner=tgandroid" +
                    "&plainTexts=" + signHmacSha1(request.getAccountId() + request.getBeginTime());
            result = httpGet(repairTaskListUrl, str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * POSTs completion of task taskId for accountId. The signed text joins the two ids, so 15 and
     * 7 give "157".
     */
    public static String completeRepairTask(long accountId, int taskId) {
        String result = "";
        try {
            String str = "accountId=" + accountId + "&taskId=" + taskId
                    + "&owner=tgandroid" + "&clientId=" + ToolUtils.getImei(TgApplication.getContext())
                    + "&plainTexts=" + signHmacSha1(accountId + "" + taskId);
            result = httpPost(completeRepairTaskUrl, str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 车辆离厂，更新过车记录信息
     *
     * @param info
     * @return
     */
    public static String unbundledRepairTask(DomeLightInfo info) {
        // File-less leave update. status, finishedCarDesc and takeCarName are sent with the plate,
        // phone and organisation. The signature is plate then phone, matching the other
        // repair-task calls.
        String result = "";
        try {
            String str = "plateNo=" + info.getPlateNo()
                    + "&phoneNo=" + info.getPhoneNo()
                    + "&organId=" + info.getOrganId()
                    + "&fid=" + info.getFid()
                    + "&status=" + info.getStatus()
                    + "&finishedCarDesc=" + info.getFinishedCarDesc()
                    + "&takeCarName=" + info.getTakeCarName()
                    + "&waiterAccId=" + info.getWaiterAccId()
                    + "&owner=tgandroid" +
                    "&clientId=" + ToolUtils.getImei(TgApplication.getContext())
                    + "&plainTexts=" + signHmacSha1(info.getPlateNo() + info.getPhoneNo());
            result = httpPost(unbundledRepairTaskUrl, str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 车辆离厂，更新过车记录信息
     *
     * @param info
     * @return
     */
    public static String unbundledRepairTask(DomeLightInfo info,
                                             List<String> videoPaths,
                                             List<String> screenshotPaths,
                                             List<String> imagePaths,
                                             String signaturePath,
                                             OnProgressListener onProgressListener) {
        // Collects files as addRepairTaskWithFile does, but only for video, screenshot, image and
        // signature. The lists and signaturePath must be non-null, because these steps run outside
        // a try.
        long fileLength = 0L;

        List<File> videoFiles = new ArrayList<>();
        for (int i = 0; i < videoPaths.size(); i++) {
            if (videoPaths.get(i) != null) {
                File file = new File(videoPaths.get(i));
                if (file.exists()) {
                    LogUtil.e("上传文件 filePath :　"+videoPaths.get(i));
                    try {
                        fileLength += ToolUtils.getFileSize(file);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    videoFiles.add(file);
                }
            }
        }

        List<File> screenshotFiles = new ArrayList<>();
        for (int i = 0; i < screenshotPaths.size(); i++) {
            if (screenshotPaths.get(i) != null) {
                File file = new File(screenshotPaths.get(i));
                if (file.exists()) {
                    LogUtil.e("上传文件 filePath :　"+screenshotPaths.get(i));
                    try {
                        fileLength += ToolUtils.getFileSize(file);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    screenshotFiles.add(file);
                }
            }
        }

        List<File> imageFiles = new ArrayList<>();
        for (int i = 0; i < imagePaths.size(); i++) {
            if (imagePaths.get(i) != null) {
                File file = new File(imagePaths.get(i));
                if (file.exists()) {
                    LogUtil.e("上传文件 filePath :　"+imagePaths.get(i));
                    try {
                        fileLength += ToolUtils.getFileSize(file);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    imageFiles.add(file);
                }
            }
        }

        // Mileage and fuel always stay empty but are still passed, so the call keeps the same six
        // part slots as addRepairTaskWithFile.
        List<File> mileageFiles = new ArrayList<>();

        List<File> fuelFiles = new ArrayList<>();

        List<File> signatureFiles = new ArrayList<>();
        // The signature file is sent only if it exists; otherwise its part goes out as an empty
        // list.
        File file = new File(signaturePath);
        if (file.exists()) {
            LogUtil.e("上传文件 filePath :　"+signaturePath);
            try {
                fileLength += ToolUtils.getFileSize(file);
            } catch (Exception e) {
                e.printStackTrace();
            }
            signatureFiles.add(file);
        }

        String result = "";
        try {
            // On top of the leave fields, this adds reservation details, cost and taskResult. Each
            // value is prefixed with "", so a null is sent as the text null.
            Map<String, String> params = new HashMap<>();
            params.put("plateNo", "" + info.getPlateNo());
            params.put("phoneNo", "" + info.getPhoneNo());
            params.put("brandModel", "" + info.getCarType());
            params.put("organId", "" + info.getOrganId());
            params.put("fid", "" + info.getFid());
            params.put("status", "" + info.getStatus());
            params.put("finishedCarDesc", "" + info.getFinishedCarDesc());
            params.put("takeCarName", "" + info.getTakeCarName());
            params.put("waiterAccId", "" + info.getWaiterAccId());
            params.put("reservationName", "" + info.getReservationName());
            params.put("reservationTime", "" + info.getReservationTime());
            params.put("reservationPhone", "" + info.getReservationPhone());
            params.put("reservationServiceItems", "" + info.getReservationServiceItems());
            params.put("cost", "" + info.getCost());
            params.put("taskResult", "" + info.getTaskResult());
            params.put("owner", "tgandroid");
            params.put("clientId", ToolUtils.getImei(TgApplication.getContext()));
            params.put("plainTexts", signHmacSha1(info.getPlateNo() + info.getPhoneNo()));
            result = requestUploadFileMore(unbundledRepairTaskUrl, params, "videoFile", videoFiles,
                    "screenshotsFile", screenshotFiles, "imageFile", imageFiles, "mileageFile", mileageFiles,
                    "fuelFile", fuelFiles, "signatureFile", signatureFiles, true, fileLength, onProgressListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 获取车辆直播视频地址接口
     *
     * @param plateNo
     * @return
     */
    public static String getRepairLiveVideo(String plateNo, int returnType) {
        // The signed text is plate number followed by returnType, so plate "abc" with 1 gives
        // "abc1".
        String result = "";
        try {
            String str = "plateNo=" + plateNo + "&returnType=" + returnType
                    + "&owner=tgandroid" +
                    "&clientId=" + ToolUtils.getImei(TgApplication.getContext())
                    + "&plainTexts=" + signHmacSha1(plateNo + returnType);
            result = httpGet(repairLiveVideoUrl, str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 获取组织树对应的摄像头和车间列表
     *
     * @param accountId
     * @return
     */
    public static String getOrgnDevData(long accountId) {
        // Fetches the organisation tree with its cameras and workshops, signed as accountId +
        // tgandroid.
        String result = "";
        try {
            String str = "accountId=" + accountId
                    + "&owner=tgandroid" +
                    "&clientId=" + ToolUtils.getImei(TgApplication.getContext())
                    + "&plainTexts=" + signHmacSha1(accountId + "tgandroid");
            result = httpGet(orgnDevDataUrl, str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 获取个人中心信息
     *
     * @param id
     * @return
     */
    public static String getUserCenter(long id) {
        // Fetches personal-centre data, signed as id + tgandroid.
        String result = "";
        try {
            String str = "accountId=" + id
                    + "&owner=tgandroid" +
                    "&clientId=" + ToolUtils.getImei(TgApplication.getContext())
                    + "&plainTexts=" + signHmacSha1(id + "tgandroid");
            result = httpGet(userCenterUrl, str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * 保存个人中心信息
     *
     * @param id
     * @param psw
     * @return
     */
    public static String updateUserCenter(long id, String psw, String name, String mobile, String authIds) {
        // POSTs personal-centre changes. authIds and mobile are sent as given. The signed text is
        // id followed by name, so 15 and "abc" give "15abc".
        String result = "";
        // An empty psw is sent empty; any other value is replaced by its MD5 hash. psw must not be
        // null: equals is called on it before the try, so null throws to the caller.
        psw = !psw.equals("") ? MD5Util.getMD5String(psw) : "";
        try {
            String str = "accountId=" + id
                    + "&psw=" + psw + "&name=" + name + "&phone=" + mobile + "&authIds=" + authIds
                    + "&owner=tgandroid" +
                    "&clientId=" + ToolUtils.getImei(TgApplication.getContext())
                    + "&plainTexts=" + signHmacSha1(id + name);
            result = httpPost(updateUserCenterUrl, str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * App车主消息列表根据车牌号和手机号
     *
     * @param request
     * @return
     */
    public static String getRepairTaskFeedbackList(OwnerMessageRequest request) {
        // The signed text is accountId followed by phoneNo, whereas the GetFeedbackRequest
        // overload signs accountId + tgandroid.
        String result = "";
        try {
            String str = "accountId=" + request.getAccountId()
                    + "&plateNo=" + request.getPlateNo() + "&phoneNo=" + request.getPhoneNo()
                    + "&pageNum=" + request.getPageNum() + "&pageSize=" + request.getPageSize()
                    + "&owner=tgandroid" + "&clientId=" + ToolUtils.getImei(TgApplication.getContext())
                    + "&plainTexts=" + signHmacSha1(request.getAccountId() + request.getPhoneNo());
            result = httpGet(ownerFeedbackListUrl, str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 根据车牌号和用户id查询反馈消息列表
     *
     * @param request
     * @return
     */
    public static String getFeedbackList(OwnerMessageRequest request) {
        // There is no plate or phone filter; clientType is added instead. The signed text is
        // accountId then pageNum, so page 1 for account 15 gives "151", and the signature changes
        // from page to page.
        String result = "";
        try {
            String str = "accountId=" + request.getAccountId()
                    + "&pageNum=" + request.getPageNum() + "&pageSize=" + request.getPageSize()
                    + "&clientType=" + request.getClientType()
                    + "&owner=tgandroid" + "&clientId=" + ToolUtils.getImei(TgApplication.getContext())
                    + "&plainTexts=" + signHmacSha1(request.getAccountId() + "" + request.getPageNum());
            result = httpGet(feedbackListUrl, str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * 多个条件的获取简单车灯接口
     *
     * @param request
     * @return
     */
    public static String queryDomeLightVoList(QueryDomeLightVoListRequest request) {
        // Sends all filters and the ordering as given. The signed text is accountId followed by
        // fid.
        String result = "";
        try {
            String str = "accountId=" + request.getAccountId()
                    + "&fid=" + request.getFid() + "&factoryId=" + request.getFactoryId() + "&status=" + request.getStatus()
                    + "&factoryName=" + request.getFactoryName() + "&lightDesc=" + request.getLightDesc()
                    + "&orderBy=" + request.getOrderBy() + "&pageNum=" + request.getPageNum()
                    + "&pageSize=" + request.getPageSize()
                    + "&owner=tgandroid" + "&clientId=" + ToolUtils.getImei(TgApplication.getContext())
                    + "&plainTexts=" + signHmacSha1(request.getAccountId() + request.getFid());
            result = httpGet(queryDomeLightVoListUrl, str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 前台查询录播视频请求根据车牌号
     *
     * @param request
     * @return
     */
    public static String queryRepairVideo(QueryRepairVideoRequest request) {
        // organId is appended after plainTexts and comes from TgApplication.getOrganId(), not from
        // the request. The signed text is plate number then beginTime.
        String result = "";
        try {
            String str = "plateNo=" + request.getPlateNo()
                    + "&beginTime=" + request.getBeginTime() + "&endTime=" + request.getEndTime()
                    + "&process=" + request.getProcess() + "&returnType=" + request.getReturnType()
                    + "&pageNum=" + request.getPageNum() + "&pageSize=" + request.getPageSize()
                    + "&owner=tgandroid" + "&clientId=" + ToolUtils.getImei(TgApplication.getContext())
                    + "&plainTexts=" + signHmacSha1(request.getPlateNo() + request.getBeginTime()) + "&organId=" + TgApplication.getOrganId();
            result = httpGet(queryRepairVideoUrl, str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Fetches account statistics, signed as accountId + tgandroid.
     */
    public static String getAccountsStatistics(long accountId) {
        String result = "";
        try {
            String str = "accountId=" + accountId
                    + "&owner=tgandroid" +
                    "&clientId=" + ToolUtils.getImei(TgApplication.getContext())
                    + "&plainTexts=" + signHmacSha1(accountId + "tgandroid");
            result = httpGet(accountsStatisticsUrl, str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * 获取门店内对应key的账号
     * @param accountId
     * @return
     */
    public static String getCarAuthInfo(long accountId) {
        // authName is always sent empty. The signed text is accountId alone as a string, so 15
        // gives "15".
        String result = "";
        try {
            String str = "accountId=" + accountId +"&authName="
                    + "&owner=tgandroid" +
                    "&clientId=" + ToolUtils.getImei(TgApplication.getContext())
                    + "&plainTexts=" + signHmacSha1(accountId + "");
            result = httpGet(carAuthInfoUrl, str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 保存或者编辑用户
     * @param user
     * @return
     */
    public static String saveSubAccount(SaveSubAccountRequest user) {
        // This method sends accPwd unchanged; any hashing must already have been done by the
        // caller. The signed text is accStatus followed by accPhone.
        String result = "";
        try {
            String str = "accName=" + user.accName + "&accPwd=" + user.accPwd + "&accNickName=" + user.accNickName
                    + "&accPhone=" + user.accPhone + "&roleType=" + user.roleType + "&createAccId=" + user.createAccId
                    + "&authIds=" + user.authIds + "&accountLevel=" + user.accountLevel + "&accStatus=" + user.accStatus
                    + "&owner=tgandroid" + "&clientId=" + ToolUtils.getImei(TgApplication.getContext())
                    + "&plainTexts=" + signHmacSha1(user.accStatus + user.accPhone);
            result = httpPost(saveSubAccountUrl, str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * 获取工位信息接口
     *
     * @param accountId
     * @param organ_id
     * @return
     */
    public static String getProcessInfo(long accountId,int organ_id) {
        // Fetches workstation info for an account and, optionally, one organisation.
        String result = "";
        String organId = "";
        // organ_id 0 means no organisation and is sent as an empty organId. The signed text is
        // accountId followed by that string, so 15 with organ 0 gives "15" and with organ 8 gives
        // "158".
        if(organ_id != 0){
            organId = ""+organ_id;
        }
        try {
            String str = "accId=" + accountId +"&organId="+organId
                    + "&owner=tgandroid" +
                    "&clientId=" + ToolUtils.getImei(TgApplication.getContext())
                    + "&plainTexts=" + signHmacSha1(accountId + organId);
            result = httpGet(processInfoUrl, str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 修改工位基础信息
     *
     * @param request
     * @return
     */
    public static String updateProcess(UpdateProcessRequest request) {
        // The signed text is nodeId followed by availableHours, with no "" between them. Their
        // declared types therefore decide whether the two values are concatenated or added.
        String result = "";
        try {
            String str = "nodeId=" + request.getNodeId() + "&availableHours=" + request.getAvailableHours()
                    + "&isUtilization=" + request.getIsUtilization() + "&clientSwitch=" + request.getClientSwitch()
                    + "&accSwitch=" + request.getAccSwitch() +
                    "&accountId=" + request.getAccountId() + "&factoryId=" + request.getFactoryId() +
                    "&owner=tgandroid" + "&clientId=" + ToolUtils.getImei(TgApplication.getContext())
                    + "&plainTexts=" + signHmacSha1(request.getNodeId() + request.getAvailableHours());
            result = httpPost(updateProcessUrl, str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 工位维度-工位使用统计
     *
     * @param accountId
     * @param organ_id
     * @return
     */
    public static String getProcessStatistics(long accountId, int organ_id, String beginTime,String endTime) {
        // organ_id is sent as is, so 0 goes out as organId=0, unlike getProcessInfo. The signed
        // text is accountId then organ id.
        String result = "";
        try {
            String str = "accId=" + accountId +"&organId="+organ_id+"&beginTime="+beginTime+"&endTime="+endTime
                    + "&owner=tgandroid" +
                    "&clientId=" + ToolUtils.getImei(TgApplication.getContext())
                    + "&plainTexts=" + signHmacSha1(accountId + "" + organ_id);
            result = httpGet(processStatisticsUrl, str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 获取到店记录接口
     *
     * @param account_id
     * @param plateNo
     * @return
     */
    public static String queryPlateNoStatistics(long account_id, String plateNo, int organId) {
        // plateNo and organId are sent. The signed text is the account id alone, so 15 gives "15".
        String result = "";
        try {
            String str = "accountId=" + account_id +"&plateNo="+plateNo+"&organId="+organId
                    + "&owner=tgandroid" +
                    "&clientId=" + ToolUtils.getImei(TgApplication.getContext())
                    + "&plainTexts=" + signHmacSha1(account_id + "");
            result = httpGet(queryPlateNoStatisticsUrl, str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 获取车辆识别记录接口
     *
     * @param request
     * @return
     */
    public static String selectPlateRecognitionService(SelectPlateRequest request) {
        // The signed text is accountId then organId. The status, plateNoType and reqType filters,
        // the time range and the paging values are sent unsigned.
        String result = "";
        try {
            String str = "accountId=" + request.accountId +"&plateNo="+request.plateNo+"&organId="+request.organId
                    +"&status="+request.status+"&plateNoType="+request.plateNoType+"&reqType="+request.reqType
                    +"&beginTime="+request.beginTime+"&endTime="+request.endTime+"&pageNum="+request.pageNum
                    +"&pageSize="+request.pageSize
                    + "&owner=tgandroid" +
                    "&clientId=" + ToolUtils.getImei(TgApplication.getContext())
                    + "&plainTexts=" + signHmacSha1(request.accountId + "" + request.organId);
            result = httpGet(selectPlateRecognitionUrl, str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 回复车主反馈信息
     * @param id
     * @param acc_id
     * @param content
     * @return
     */
    public static String replyFeedback(int id, long acc_id, String content) {
        // content is free text placed unencoded in the POST body. The signature joins feedback id
        // and account id, so 9 and 15 give "915".
        String result = "";
        try {
            String str = "id=" + id +"&accountId="+acc_id+"&replyContent="+content
                    + "&owner=tgandroid" +
                    "&clientId=" + ToolUtils.getImei(TgApplication.getContext())
                    + "&plainTexts=" + signHmacSha1(id + "" + acc_id);
            result = httpPost(replyFeedbackUrl, str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 获取用户的用户组展示数据
     * @param acc_id
     * @return
     */
    public static String getUserBindCarAuthInfo(long acc_id) {
        // Sends the id under the key accId, not accountId. Signed as id + tgandroid.
        String result = "";
        try {
            String str = "accId=" + acc_id +"&owner=tgandroid&clientId=" + ToolUtils.getImei(TgApplication.getContext())
                    + "&plainTexts=" + signHmacSha1(acc_id + "tgandroid");
            result = httpGet(userBindCarAuthInfoUrl, str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 车牌号码匹配查询
     * @param acc_id
     * @return
     */
    public static String selectPlateNoMaintenanceRecord(String plateNo,int orgn_id,long acc_id) {
        // orgn_id is sent under the key factoryId. The signed text is plate then organisation id,
        // so "abc" and 8 give "abc8".
        String result = "";
        try {
            String str = "plateNo=" + plateNo +"&factoryId="+orgn_id +"&accountId="+acc_id
                    +"&owner=tgandroid&clientId=" + ToolUtils.getImei(TgApplication.getContext())
                    + "&plainTexts=" + signHmacSha1(plateNo + orgn_id);
            result = httpGet(selectPlateNoMaintenanceUrl, str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 分页查询车辆出入库记录信息
     * @param request
     * @return
     */
    public static String queryInOrOutCarInfo(QueryInOrOutCarRequest request) {
        // Pages through entry and exit records. The signed text is accountId then organId, so 15
        // and 8 give "158".
        String result = "";
        try {
            String str = "organId=" + request.organId +"&plateNo="+request.plateNo +"&accountId="+request.accountId
                    +"&status="+request.status+"&beginTime="+request.beginTime +"&endTime="+request.endTime
                    +"&pageNum="+request.pageNum+"&pageSize="+request.pageSize+
                    "&owner=tgandroid&clientId=" + ToolUtils.getImei(TgApplication.getContext())
                    + "&plainTexts=" + signHmacSha1(request.accountId + "" +request.organId);
            result = httpGet(queryInOrOutCarUrl, str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 通过车牌号或者门店id，查询分离接口
     * @param account_id
     * @param organId
     * @param plateNo
     * @return
     */
    public static String queryPlateNoLibrary(long account_id, int organId,String plateNo,int pageNum,int pageSize) {
        // Paging values are sent unchanged. The signed text is account id then organisation id.
        String result = "";
        try {
            String str = "accountId=" + account_id +"&organId="+organId +"&plateNo="+plateNo
                    +"&pageNum="+pageNum +"&pageSize="+pageSize+
                    "&owner=tgandroid&clientId=" + ToolUtils.getImei(TgApplication.getContext())
                    + "&plainTexts=" + signHmacSha1(account_id + "" +organId);
            result = httpGet(queryPlateNoLibraryUrl, str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * 通过任务id获取过车记录
     *
     * @param taskId
     * @return
     */
    public static String getRepairTaskById(int taskId) {
        // Fetches one task by id, signed as taskId + tgandroid, so 7 gives "7tgandroid".
        String result = "";
        try {
            String str = "taskId=" + taskId
                 + "&owner=tgandroid" +
                    "&clientId=" + ToolUtils.getImei(TgApplication.getContext())
                    + "&plainTexts=" + signHmacSha1(taskId + "tgandroid");
            result = httpGet(repairTaskByIdUrl, str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Queries car-master records. The request's type picks which fields are signed, but type
     * itself is never sent. Every filter and the paging values go out in every case.
     */
    public static String queryCarMasterInfo(QueryCarMasterInfoRequest request) {
        String result = "";
        String sign = "";
        // Types 2 and 3 sign only factoryId, so 8 gives "8". Any other type signs name then
        // factoryId, so "abc" and 8 give "abc8".
        if(request.getType() == 2){
            sign = request.getFactoryId() + "";
        }else if(request.getType() == 3){
            sign = request.getFactoryId() + "";
        }else {
            sign = request.getName() + request.getFactoryId();
        }
        try {
            String str = "name=" + request.getName() + "&plateNo=" + request.getPlateNo()
                    + "&phone=" + request.getPhone() + "&factoryId=" + request.getFactoryId()
                    + "&accountId=" + request.getAccountId()
                    + "&pageNum=" + request.getPageNum() + "&pageSize=" + request.getPageSize()
                    + "&owner=tgandroid" +
                    "&clientId=" + ToolUtils.getImei(TgApplication.getContext())
                    + "&plainTexts=" + signHmacSha1(sign);
            result = httpGet(queryCarMasterInfoUrl, str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 添加车间安全员
     *
     * @return
     */
    public static String addCarMasterInfo(CarMasterInfo info) {
        // POSTs a new car-master record with all fields unencoded. The signed text is name
        // followed by sex.
        String result = "";
        try {
            String str = "name=" + info.getName() + "&sex=" + info.getSex()
                    + "&phone=" + info.getPhone() + "&brandModel=" + info.getBrandModel()
                    + "&plateNo=" + info.getPlateNo() + "&remark=" + info.getRemark()
                    + "&factoryId=" + info.getFactoryId() + "&feature=" + info.getFeature()
                    + "&vehicleInformation=" + info.getVehicleInformation()
                    + "&owner=tgandroid" +
                    "&clientId=" + ToolUtils.getImei(TgApplication.getContext())
                    + "&plainTexts=" + signHmacSha1(info.getName() + info.getSex());
            result = httpPost(addCarMasterInfoUrl, str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 通过id删除车间安全员接口
     *
     * @return
     */
    public static String dleCarMasterInfo(int carMasterId) {
        // POSTs a delete by id, signed as id + tgandroid, so 5 gives "5tgandroid".
        String result = "";
        try {
            String str = "id=" + carMasterId
                    + "&owner=tgandroid" +
                    "&clientId=" + ToolUtils.getImei(TgApplication.getContext())
                    + "&plainTexts=" + signHmacSha1(carMasterId + "tgandroid");
            result = httpPost(deleteCarMasterInfoUrl, str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 更新车间安全员
     *
     * @param info
     * @return
     */
    public static String updateCarMasterInfo(CarMasterInfo info) {
        // POSTs the edited record. The signed text is id then status, so 5 and 1 give "51".
        String result = "";
        try {
            String str = "id=" + info.getId()
                    + "&status=" + info.getStatus()
                    + "&name=" + info.getName()
                    + "&sex=" + info.getSex()
                    + "&phone=" + info.getPhone()
                    + "&feature=" + info.getFeature()
                    + "&vehicleInformation=" + info.getVehicleInformation()
                    + "&factoryId=" + info.getFactoryId()
                    + "&owner=tgandroid" +
                    "&clientId=" + ToolUtils.getImei(TgApplication.getContext())
                    + "&plainTexts=" + signHmacSha1(info.getId() + "" + info.getStatus());
            result = httpPost(updateCarMasterInfoUrl, str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 根据安全员id查询未完成任务接口
     *
     * @param info
     * @return
     */
    public static String queryRepairTaskByDriver(CarMasterInfo info) {
        // The driver filter is the name held in info. The signed text is accountId then factoryId.
        String result = "";
        try {
            String str = "accountId=" + info.getAccountId() + "&factoryId=" + info.getFactoryId()
                    + "&driver=" + info.getName() + "&pageNum=" + info.getPageNum()
                    + "&pageSize=" + info.getPageSize()
                    + "&owner=tgandroid" +
                    "&clientId=" + ToolUtils.getImei(TgApplication.getContext())
                    + "&plainTexts=" + signHmacSha1(info.getAccountId() + "" + info.getFactoryId());
            result = httpGet(queryRepairTaskByDriverUrl, str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 获取组织树接口
     *
     * @param accountId
     * @return
     */
    public static String getOrganData(long accountId) {
        // Fetches the organisation tree, signed as accountId + tgandroid.
        String result = "";
        try {
            String str = "accountId=" + accountId
                    + "&owner=tgandroid" +
                    "&clientId=" + ToolUtils.getImei(TgApplication.getContext())
                    + "&plainTexts=" + signHmacSha1(accountId + "tgandroid");
            result = httpGet(organDataUrl, str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * 根据车牌号查询是否有预约的车辆
     * @param factoryId
     * @param plateNo
     * @return
     */
    public static String getEffectiveReservation(int factoryId, String plateNo) {
        // The signed text is factoryId followed by plateNo. An int plus a String concatenates, so
        // 8 and "abc" give "8abc".
        String result = "";
        try {
            String str = "factoryId=" + factoryId + "&plateNo=" + plateNo
                    + "&owner=tgandroid" +
                    "&clientId=" + ToolUtils.getImei(TgApplication.getContext())
                    + "&plainTexts=" + signHmacSha1(factoryId + plateNo);
            result = httpGet(effectiveReservationUrl, str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 更新过车信息接口
     *
     * @param info
     * @return
     */
    public static String updateRepairTaskInfo(PlateRecordInfo2 info) {
        // POSTs edits to a pass record. getThenCarDesc is sent under the key repairProject. The
        // signed text is id then type.
        String result = "";
        String cost = "";
        // cost 0 is sent as an empty cost= value; any other cost is sent as its number.
        if(info.getCost() != 0){
            cost = info.getCost() +"";
        }
        // An empty driver or phone is dropped as a key, not sent empty. With cost 0, no driver and
        // phone "123", the query holds &phone=123 and &cost= but no driver key.
        String driver = "";
        if(!TextUtils.isEmpty(info.getDriver())){
            driver = "&driver=" + info.getDriver();
        }
        String phone = "";
        if(!TextUtils.isEmpty(info.getPhoneNo())){
            phone = "&phone=" + info.getPhoneNo();
        }
        try {
            String str = "id=" + info.getId() + "&type=" + info.getType() + phone
                    + "&repairProject=" + info.getThenCarDesc() + "&cost=" + cost
                    + driver + "&planCompletedTime=" + info.getPlanCompletedTime()
                    + "&taskResult=" + info.getTaskResult()
                    + "&owner=tgandroid" +
                    "&clientId=" + ToolUtils.getImei(TgApplication.getContext())
                    + "&plainTexts=" + signHmacSha1(info.getId() + "" + info.getType());
            result = httpPost(updateRepairTaskInfoUrl, str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 查询过期无效预约信息
     * @param request
     * @return
     */
    public static String getInvalidReservation(GetInvalidReservationRequest request) {
        // The signed text is factoryId then accountId. The plate, the time range and the paging
        // values go unsigned.
        String result = "";
        try {
            String str = "factoryId=" + request.factoryId + "&accountId=" + request.accountId
                    + "&plateNo=" + request.plateNo
                    + "&beginTime=" + request.beginTime + "&endTime=" + request.endTime
                    + "&pageNum=" + request.pageNum + "&pageSize=" + request.pageSize
                    + "&owner=tgandroid" +
                    "&clientId=" + ToolUtils.getImei(TgApplication.getContext())
                    + "&plainTexts=" + signHmacSha1(request.factoryId + "" + request.accountId);
            result = httpGet(invalidReservationUrl, str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 查询过期未完成车辆信息
     *
     * @param request
     * @return
     */
    public static String getOverdueUnfinishedInfo(OverdueRequest request) {
        // Same field set and factoryId-accountId signature as getInvalidReservation, sent to the
        // overdue endpoint.
        String result = "";
        try {
            String str = "factoryId=" + request.factoryId + "&accountId=" + request.accountId
                    + "&plateNo=" +  request.plateNo + "&beginTime=" +  request.beginTime
                    + "&endTime=" +  request.endTime + "&pageNum=" +  request.pageNum
                    + "&pageSize=" + request.pageSize
                    + "&owner=tgandroid" +
                    "&clientId=" + ToolUtils.getImei(TgApplication.getContext())
                    + "&plainTexts=" + signHmacSha1(request.factoryId + "" + request.accountId);
            result = httpGet(overdueUnfinishedInfoUrl, str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 车间安全员统计弹层接口
     *
     * @return
     */
    public static String carMasterStatistics(long accountId, int factoryId) {
        // The signed text is accountId then factoryId, so 15 and 8 give "158".
        String result = "";
        try {
            String str = "accountId=" + accountId + "&factoryId=" + factoryId
                    + "&owner=tgandroid" +
                    "&clientId=" + ToolUtils.getImei(TgApplication.getContext())
                    + "&plainTexts=" + signHmacSha1(accountId + "" + factoryId);
            result = httpGet(carMasterStatisticsUrl, str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 获取任务统计接口
     *
     * @param request
     * @return
     */
    public static String getTaskStatistics(GetTaskStatisticsRequest request) {
        // The signed text is accountId then reqType. factoryId and the paging values are sent but
        // not signed.
        String result = "";
        try {
            String str = "accountId=" + request.accountId + "&reqType=" + request.reqType + "&factoryId=" + request.factoryId
                    + "&pageNum=" + request.pageNum + "&pageSize=" + request.pageSize
                    + "&owner=tgandroid" +
                    "&clientId=" + ToolUtils.getImei(TgApplication.getContext())
                    + "&plainTexts=" + signHmacSha1(request.accountId + "" + request.reqType);
            result = httpGet(taskStatisticsUrl, str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * 获取用户设备开关状态
     *
     * @return
     */
    public static String getUserDevSwitchStatu(long accountId, int factoryId,int type_id) {
        // type_id is sent under the key devId and is not signed. The signed text is accountId then
        // factoryId.
        String result = "";
        try {
            String str = "accountId=" + accountId + "&factoryId=" + factoryId + "&devId=" + type_id
                    + "&owner=tgandroid" +
                    "&clientId=" + ToolUtils.getImei(TgApplication.getContext())
                    + "&plainTexts=" + signHmacSha1(accountId + "" + factoryId);
            result = httpGet(userDevSwitchStatuUrl, str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * 获取出入库智能相机原始track_id接口
     *
     * @return
     */
    public static String getInOutData(QueryInOrOutCarRequest request) {
        // Reuses QueryInOrOutCarRequest with renamed keys: organId goes out as factoryId and
        // status as checkType. The signed text is organId then accountId, the reverse order of
        // queryInOrOutCarInfo.
        String result = "";
        try {
            String str = "factoryId=" + request.organId +"&accountId="+request.accountId
                    + "&plateNo=" + request.plateNo + "&checkType=" + request.status
                    + "&beginTime=" + request.beginTime + "&endTime=" + request.endTime
                    + "&pageNum=" + request.pageNum + "&pageSize=" + request.pageSize
                    + "&owner=tgandroid" +
                    "&clientId=" + ToolUtils.getImei(TgApplication.getContext())
                    + "&plainTexts=" + signHmacSha1(request.organId + "" + request.accountId);
            result = httpGet(inOutDataUrl, str);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Callback that addRepairTaskWithFile and the file-carrying unbundledRepairTask hand to
     * requestUploadFileMore. Its long values come from that call, alongside the fileLength total
     * summed before the upload.
     */
    public interface OnProgressListener{
        void onProgress(long process);
    }

}
