/*
 * Turns cloud storage on or off for one channel of a device.
 */
package com.zentalix.yuanjian.family.Utils.req;

public class CloudSwitchRequest extends BaseRequest {
    private long ipcId;
    private int chnId;
    private Switcher switcher;

    public long getIpcId() {
        return ipcId;
    }

    public int getChnId() {
        return chnId;
    }

    public Switcher getSwitcher() {
        return switcher;
    }

    /**
     * Each state carries a numeric code read through getType, 0 for OFF and 1 for ON; the switcher
     * field itself is null until assigned.
     */
    public enum Switcher {
        OFF(0),
        ON(1);

        private int type;

        Switcher(int type) {
            this.type = type;
        }

        public int getType() {
            return type;
        }
    }
}
