/*
 * One point with a text x and an integer y, which default to null and 0.
 */
package com.tg.transparent.repairing.entity;

public class StatisticsPoint {

    private String x;
    private int y;

    public String getX() {
        return x;
    }

    public void setX(String x) {
        this.x = x;
    }

    public int getY() {
        return y;
    }

    public void setY(int y) {
        this.y = y;
    }
}
