/*
 * Holds one video entry for display: path, camera, duration and time text, a thumbnail Bitmap and
 * a checked flag.
 */
package com.tg.transparent.repairing.entity;

import android.graphics.Bitmap;

public class VideoInfo {

    private String path;
    private String camera;
    private String duration;
    private String time;
    /**
     * Held by a strong reference, so the bitmap's pixel memory stays reachable for as long as this
     * object does.
     */
    private Bitmap thumbnail;
    private boolean isChecked;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getCamera() {
        return camera;
    }

    public void setCamera(String camera) {
        this.camera = camera;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public Bitmap getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }

    /**
     * Named getIsChecked rather than isChecked; code that finds accessors by name must use this
     * spelling.
     */
    public boolean getIsChecked() {
        return isChecked;
    }

    public void setIsChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }
}
