/*
 * Public image path, video path, int type and index, which default to null and 0.
 */
package com.tg.transparent.repairing.entity;

public class VideoImageInfo {

    public String imagePath;
    public String videoPath;
    public int type;
    public int index;
}
