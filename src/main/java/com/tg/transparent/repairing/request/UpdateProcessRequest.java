/*
 * Bean extending BaseRequest that carries a string node id, four int settings, a string accSwitch,
 * a long account id and an int factory id. Each is passed through unchanged by its getter and
 * setter.
 */
package com.tg.transparent.repairing.request;

import com.zentalix.yuanjian.family.Utils.req.BaseRequest;

public class UpdateProcessRequest extends BaseRequest {

    /**
     * nodeId : 需要更新的节点Id
     * availableHours : 可用工时
     * devSwitch : 更新状态
     * isUtilization : 是否返工
     * clientSwitch : 客户选择项状态
     * accSwitch : 操作人 Id
     * accountId : 登录的accountId
     * factoryId : 维修厂Id
     */

    private String nodeId;
    /**
     * Whole hours only, since the field is an int. It is 0 until set.
     */
    private int availableHours;
    /**
     * These three int fields default to 0, and their setters accept any value.
     */
    private int devSwitch;
    private int isUtilization;
    private int clientSwitch;
    /**
     * Typed as a string even though the field comment calls it an id.
     */
    private String accSwitch;
    /**
     * A long, like the account ids in most other request classes here.
     */
    private long accountId;
    /**
     * An int that stays 0 until setFactoryId runs.
     */
    private int factoryId;

    public String getNodeId() {
        return nodeId;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public int getAvailableHours() {
        return availableHours;
    }

    public void setAvailableHours(int availableHours) {
        this.availableHours = availableHours;
    }

    public int getDevSwitch() {
        return devSwitch;
    }

    public void setDevSwitch(int devSwitch) {
        this.devSwitch = devSwitch;
    }

    public int getIsUtilization() {
        return isUtilization;
    }

    public void setIsUtilization(int isUtilization) {
        this.isUtilization = isUtilization;
    }

    public int getClientSwitch() {
        return clientSwitch;
    }

    public void setClientSwitch(int clientSwitch) {
        this.clientSwitch = clientSwitch;
    }

    public String getAccSwitch() {
        return accSwitch;
    }

    public void setAccSwitch(String accSwitch) {
        this.accSwitch = accSwitch;
    }

    public long getAccountId() {
        return accountId;
    }

    public void setAccountId(long accountId) {
        this.accountId = accountId;
    }

    public int getFactoryId() {
        return factoryId;
    }

    public void setFactoryId(int factoryId) {
        this.factoryId = factoryId;
    }
}
