/*
 * Mutable holder for a physiologic entry with a timestamp, two Boolean flags, a count and a
 * schedule string, each reachable through its own getter and setter.
 */
package br.com.quanedor.model.post;

import java.util.Date;

public class PhysiologicPost {

    private Date dateTime;
    /**
     * Boxed Boolean, so number1 and number2 start as null rather than false until set.
     */
    private Boolean number1;
    private Boolean number2;
    /**
     * Primitive int, so an unset count reads as 0.
     */
    private int numberOfTimes;
    private String schedule;

    public Date getDateTime() {
        return dateTime;
    }

    public void setDateTime(Date dateTime) {
        this.dateTime = dateTime;
    }

    public Boolean getNumber1() {
        return number1;
    }

    public void setNumber1(Boolean number1) {
        this.number1 = number1;
    }

    public Boolean getNumber2() {
        return number2;
    }

    public void setNumber2(Boolean number2) {
        this.number2 = number2;
    }

    public int getNumberOfTimes() {
        return numberOfTimes;
    }

    public void setNumberOfTimes(int numberOfTimes) {
        this.numberOfTimes = numberOfTimes;
    }

    public String getSchedule() {
        return schedule;
    }

    public void setSchedule(String schedule) {
        this.schedule = schedule;
    }
}
