/*
 * Holds one store's name, phone, time text, organization id and parent id.
 */
package com.tg.transparent.repairing.entity;

public class Store {

    private String name;
    /**
     * phone and time are free text with no format check.
     */
    private String phone;
    private String time;
    /**
     * organizeId and parentId are ints defaulting to 0, so an unset parent cannot be told apart
     * from an id of 0.
     */
    private int organizeId;
    private int parentId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public int getOrganizeId() {
        return organizeId;
    }

    public void setOrganizeId(int organizeId) {
        this.organizeId = organizeId;
    }

    public int getParentId() {
        return parentId;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }
}
