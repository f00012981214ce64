/*
 * Serializable id-and-name pair with public fields; the no-argument constructor leaves id 0 and
 * typeName null.
 */
package com.tg.transparent.repairing.entity;

import java.io.Serializable;

public class EventType implements Serializable{

    public int id;
    public String typeName;

    public EventType() {
    }

    public EventType(int id, String typeName) {
        this.id = id;
        this.typeName = typeName;
    }
}
