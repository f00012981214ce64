/*
 * Holds everything a login needs: the server address and port, the user and password, this
 * device's node ID, the type code and the listener for pushed messages.
 */
package com.zentalix.yuanjian.family.Utils.req;

import com.zentalix.yuanjian.family.Utils.callback.MsgCallBack;

/**
 * Login to the video platform. serial, model and version stay null, so the plain login is used.
 */
public class LoginRequest extends BaseRequest {
    private String serverIP;
    /**
     * A short holds at most 32767, so a larger port fits only as its wrapped negative value; for
     * example, 50000 is stored as -15536.
     */
    private short serverPort;
    private String user;
    private String pwd;
    private String nodeID;
    /**
     * Receives the pushed JSON messages for this login.
     */
    private MsgCallBack callback;
    /**
     * An int code; for example, TGLoginType.TGLOGIN_Company.getType() gives 1.
     */
    private int loginType;
    private String serial;
    private String model;
    private String version;

    public String getServerIP() {
        return serverIP;
    }

    public void setServerIP(String serverIP) {
        this.serverIP = serverIP;
    }

    public short getServerPort() {
        return serverPort;
    }

    public void setServerPort(short serverPort) {
        this.serverPort = serverPort;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getNodeID() {
        return nodeID;
    }

    public void setNodeID(String nodeID) {
        this.nodeID = nodeID;
    }

    public MsgCallBack getCallback() {
        return callback;
    }

    public void setCallback(MsgCallBack callback) {
        this.callback = callback;
    }

    public int getLoginType() {
        return loginType;
    }

    public void setLoginType(int loginType) {
        this.loginType = loginType;
    }

    public String getSerial() {
        return serial;
    }

    public String getModel() {
        return model;
    }

    public String getVersion() {
        return version;
    }
}
