/*
 * Holds a start and an end as floats, both zero until set, with plain getters and setters.
 */
package com.tg.transparent.repairing.db;

public class BlockRatio {

    float blockStart = 0;
    float blockEnd = 0;

    public float getBlockStart() {
        return blockStart;
    }

    public void setBlockStart(float blockStart) {
        this.blockStart = blockStart;
    }

    public float getBlockEnd() {
        return blockEnd;
    }

    public void setBlockEnd(float blockEnd) {
        this.blockEnd = blockEnd;
    }
}
