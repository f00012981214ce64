/*
 * Describes a snapshot task: node and channel, a time string, an integer repeat value, a name and
 * a task id, each read only through a getter.
 */
package com.zentalix.yuanjian.family.Utils.req;

public class SnapshotTaskRequest extends BaseRequest {
    private long nodeId;
    private int cid;
    private String time;
    private int repeat;
    private String name;
    private int taskId;

    public long getNodeId() {
        return nodeId;
    }

    public int getCid() {
        return cid;
    }

    public String getTime() {
        return time;
    }

    public int getRepeat() {
        return repeat;
    }

    public String getName() {
        return name;
    }

    public int getTaskId() {
        return taskId;
    }
}
