/*
 * Holds a nap either as a length in minutes or as a start and end pair.
 */
package br.com.quanedor.model.post;

import java.util.Date;

/**
 * A nap: its duration in minutes, or its start and end when the duration is 0.
 */
public class SleepPost {

    /**
     * 0 means no duration was given, so the caller reads initialTime and endTime instead. Nothing
     * here checks that the end follows the start, or works out one form from the other.
     */
    private int duration = 0;
    private Date initialTime;
    private Date endTime;

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public Date getInitialTime() {
        return initialTime;
    }

    public void setInitialTime(Date initialTime) {
        this.initialTime = initialTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(Date endTime) {
        this.endTime = endTime;
    }
}
