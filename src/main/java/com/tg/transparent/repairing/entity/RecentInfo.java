/*
 * Holds one recent entry: account text, cid, nid, a parent id, a name, a time text, an id and a
 * serial number, each set through its own setter.
 */
package com.tg.transparent.repairing.entity;

public class RecentInfo {

    private String account;
    private int cid;
    /**
     * nid is a long while cid and parentId are ints, so nid can hold values beyond 2147483647 that
     * an int copy would truncate.
     */
    private long nid;
    private int parentId;
    private String name;
    private String time;
    private int id;
    private String serialNum;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public int getCid() {
        return cid;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public long getNid() {
        return nid;
    }

    public void setNid(long nid) {
        this.nid = nid;
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setSerialNum(String serialNum) {
        this.serialNum = serialNum;
    }
}
