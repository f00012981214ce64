/*
 * Mutable score entry for one organisation: an int id, a name, a double score and a double weekly
 * rise, with pass-through getters and setters.
 */
package com.tg.transparent.repairing.entity;

public class AppraisalReport {
    private int orgnId;

    private String orgnName;

    private double score;

    private double weeklyRise;

    public int getOrgnId() {
        return orgnId;
    }

    public void setOrgnId(int orgnId) {
        this.orgnId = orgnId;
    }

    public String getOrgnName() {
        return orgnName;
    }

    public void setOrgnName(String orgnName) {
        this.orgnName = orgnName;
    }

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public double getWeeklyRise() {
        return weeklyRise;
    }

    public void setWeeklyRise(double weeklyRise) {
        this.weeklyRise = weeklyRise;
    }

    /**
     * Builds a debug string from all four fields, with the name in single quotes; for example id
     * 3, name A, score 90.5 and rise 1.5 give AppraisalReport{orgnId=3, orgnName='A', score=90.5,
     * weeklyRise=1.5}.
     */
    @Override
    public String toString() {
        return "AppraisalReport{" +
                "orgnId=" + orgnId +
                ", orgnName='" + orgnName + '\'' +
                ", score=" + score +
                ", weeklyRise=" + weeklyRise +
                '}';
    }
}
