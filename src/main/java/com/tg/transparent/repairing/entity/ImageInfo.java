/*
 * Mutable record pairing an Android Bitmap with its path, a check flag and a long last-modify
 * time.
 */
package com.tg.transparent.repairing.entity;

import android.graphics.Bitmap;

public class ImageInfo {

    /**
     * setImage stores the given Bitmap reference itself, without copying it.
     */
    private Bitmap image;
    private String path;
    /**
     * Starts false until setCheck(true) is called.
     */
    private boolean check;
    private long lastModifyTime;

    public Bitmap getImage() {
        return image;
    }

    public void setImage(Bitmap image) {
        this.image = image;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public long getLastModifyTime() {
        return lastModifyTime;
    }

    public void setLastModifyTime(long lastModifyTime) {
        this.lastModifyTime = lastModifyTime;
    }
}
