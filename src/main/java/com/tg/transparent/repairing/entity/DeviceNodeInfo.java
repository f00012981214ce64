/*
 * Mutable node description with a name, an int parent value, an int sub-type and a remark. The
 * fields are package-private, so classes in this package can read them directly as well as through
 * the getters and setters.
 */
package com.tg.transparent.repairing.entity;

public class DeviceNodeInfo {
    String name;
    int parent;
    int subType;
    String remark;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getParent() {
        return parent;
    }

    public void setParent(int parent) {
        this.parent = parent;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getSubType() {
        return subType;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }
}
