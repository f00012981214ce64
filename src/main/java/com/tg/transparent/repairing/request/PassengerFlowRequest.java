/*
 * Bean extending BaseRequest carrying organization ids, a density, a time range and a client id,
 * each with a getter and setter that do no checking.
 */
package com.tg.transparent.repairing.request;

import com.zentalix.yuanjian.family.Utils.req.BaseRequest;

public class PassengerFlowRequest extends BaseRequest {
    /**
     * "orgnIds": "机构id",
     * "density": "间隔多少小时(只能是0,1,3,4,6,8,12,24) 数字为1代表不隔开时间",
     * "begintime": "开始时间",
     * "endtime": "结束时间",
     * "clientId": "注册极光生成的"
     */
    private String orgnIds;
    /**
     * The setter accepts any int, not just the listed values. The default 0 is one of the listed
     * values.
     */
    private int density;
    /**
     * Both time bounds start null, unlike the empty-string defaults in AlarmStatByOrgnRequest.
     */
    private String begintime;
    private String endtime;
    private String clientId ;

    public String getOrgnIds() {
        return orgnIds;
    }

    public void setOrgnIds(String orgnIds) {
        this.orgnIds = orgnIds;
    }

    public int getDensity() {
        return density;
    }

    public void setDensity(int density) {
        this.density = density;
    }

    public String getBegintime() {
        return begintime;
    }

    public void setBegintime(String begintime) {
        this.begintime = begintime;
    }

    public String getEndtime() {
        return endtime;
    }

    public void setEndtime(String endtime) {
        this.endtime = endtime;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }
}
