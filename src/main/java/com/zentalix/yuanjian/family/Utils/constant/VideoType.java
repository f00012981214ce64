/*
 * Maps each recording kind to a code read through getType: 1 for format and 2 for intelligence.
 */
package com.zentalix.yuanjian.family.Utils.constant;

/**
 * Kind of device recording asked for in a video list query.
 */
public enum VideoType {
    VIDEO_TYPE_FORMAT(1),
    VIDEO_TYPE_INTELLIGENCE(2);

    private int type;

    VideoType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
