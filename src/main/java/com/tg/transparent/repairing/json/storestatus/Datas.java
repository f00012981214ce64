/*
 * Carries summary counts of stores and of online and offline cameras. It also holds a map for any
 * extra named properties.
 */
package com.tg.transparent.repairing.json.storestatus;

import java.util.HashMap;
import java.util.Map;

public class Datas {

    private Integer offlineCameraCount;
    private Integer onlineCameraCount;
    private Integer storeCount;
    /**
     * Starts empty. setAdditionalProperty adds or overwrites by name, so a repeated name keeps
     * only its last value.
     */
    private Map<String, Object> additionalProperties = new HashMap<String, Object>();

    public Integer getOfflineCameraCount() {
        return offlineCameraCount;
    }

    public void setOfflineCameraCount(Integer offlineCameraCount) {
        this.offlineCameraCount = offlineCameraCount;
    }

    public Integer getStoreCount() {
        return storeCount;
    }

    public void setStoreCount(Integer storeCount) {
        this.storeCount = storeCount;
    }

    public Integer getOnlineCameraCount() {
        return onlineCameraCount;
    }

    public void setOnlineCameraCount(Integer onlineCameraCount) {
        this.onlineCameraCount = onlineCameraCount;
    }

    /**
     * Returns the field itself rather than a copy, so changes made through it show in later calls.
     */
    public Map<String, Object> getAdditionalProperties() {
        return this.additionalProperties;
    }

    public void setAdditionalProperty(String name, Object value) {
        this.additionalProperties.put(name, value);
    }

}
