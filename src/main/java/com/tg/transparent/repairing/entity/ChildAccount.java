/*
 * Mutable record of a child account: a long account id, its name and an int hideId, each exposed
 * through a getter and setter that store the value unchanged.
 */
package com.tg.transparent.repairing.entity;

public class ChildAccount {
    private long accId;
    private String accName;
    private int hideId;

    public long getAccId() {
        return accId;
    }

    public void setAccId(long accId) {
        this.accId = accId;
    }

    public String getAccName() {
        return accName;
    }

    public void setAccName(String accName) {
        this.accName = accName;
    }

    public int getHideId() {
        return hideId;
    }

    public void setHideId(int hideId) {
        this.hideId = hideId;
    }
}
