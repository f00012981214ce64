/*
 * Names the node, channel and file name of a picture to upload, each read through a getter.
 */
package com.zentalix.yuanjian.family.Utils.req;

public class UploadPictureRequest extends BaseRequest {
    private long nodeId;
    private int cid;
    private String filename;

    public long getNodeId() {
        return nodeId;
    }

    public int getCid() {
        return cid;
    }

    public String getFilename() {
        return filename;
    }
}
