/*
 * Public-field holder extending BaseRequest. All strings start null and type starts 0, and nothing
 * validates them before use.
 */
package com.tg.transparent.repairing.request;

import com.zentalix.yuanjian.family.Utils.req.BaseRequest;

public class RegisterRequest extends BaseRequest {
    public String accName;
    public String accPwd;
    public String accDesc;
    public String nickName;
    public String accPhone;
    public String validateCode;
    public int type;
    public String accAddr;
    public String accEmail;
    public String clientId;
}
