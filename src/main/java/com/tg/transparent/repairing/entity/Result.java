/*
 * Bundles a result text, a message and a UserInfo. Because result is a String, any success test
 * must compare text, and userInfo stays null unless it is set.
 */
package com.tg.transparent.repairing.entity;

public class Result {

    private String result;
    private String message;
    private UserInfo userInfo;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }
}
