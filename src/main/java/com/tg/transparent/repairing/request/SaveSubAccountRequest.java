package com.tg.transparent.repairing.request;

import com.zentalix.yuanjian.family.Utils.req.BaseRequest;

/**
 * New accounts default to status 1 and level 9.
 */
public class SaveSubAccountRequest extends BaseRequest {

    /**
     * accName : 登录名
     * accStatus : 账号状态  1生效中
     * accountLevel : 账号级别  没有专门规定  随便填   1为系统管理员  2为工厂管理员 9为普通账号   共有权限表规定
     * accNickName : 用户姓名
     * accPhone : 用户手机号
     * accPwd : 密码
     * createAccId : 创建指向的accId    传当前登录账号accountId
     * roleId : 新建账号角色   字典表初始化会产生角色表内容
     * roleType : 新建账号角色类型    字典表初始化会产生角色表内容
     * authIds : 权限id
     */

    public String accName;
    /**
     * Per the notes, 1 means the account is active.
     */
    public long accStatus = 1;
    /**
     * Per the notes, 9 is an ordinary account, 1 system admin and 2 factory admin.
     */
    public int accountLevel = 9;
    public String accNickName;
    public String accPhone;
    public String accPwd;
    /**
     * Per the notes, this should be the current login's accountId.
     */
    public long createAccId;
    public int roleId;
    public int roleType;
    public String authIds;
}
