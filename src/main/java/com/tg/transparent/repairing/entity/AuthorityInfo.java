/*
 * Mutable entry for one authority: a name, an int id and an int isCheck value, each reached
 * through a getter and setter that store and return it unchanged.
 */
package com.tg.transparent.repairing.entity;

public class AuthorityInfo {

    private String authName;
    private int id;
    private int isCheck;

    public String getAuthName() {
        return authName;
    }

    public void setAuthName(String authName) {
        this.authName = authName;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getIsCheck() {
        return isCheck;
    }

    public void setIsCheck(int isCheck) {
        this.isCheck = isCheck;
    }
}
