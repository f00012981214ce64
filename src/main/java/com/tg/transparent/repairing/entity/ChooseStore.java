/*
 * Mutable id-and-name pair for one store choice, with plain getters and setters.
 */
package com.tg.transparent.repairing.entity;

public class ChooseStore {

    private int id;
    private String name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
