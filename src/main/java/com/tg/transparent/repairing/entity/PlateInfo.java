/*
 * Pairs a plate string with a show flag, which start as null and false until set.
 */
package com.tg.transparent.repairing.entity;

public class PlateInfo {

    private String plate;
    private boolean show;

    public String getPlate() {
        return plate;
    }

    public void setPlate(String plate) {
        this.plate = plate;
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }
}
