/*
 * Serializable record of one plan time with a public id, time text and description.
 */
package com.tg.transparent.repairing.entity;

import java.io.Serializable;

public class PlanTime implements Serializable {

    public int id;
    public String time;
    public String describe;
}
