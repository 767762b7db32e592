/*
 * Extends User with a start date, a last activity and an activity type, each held as-is behind a
 * getter and setter pair.
 */
package br.com.quanedor.model;

import java.util.Date;

public class UserStudent extends User {

    /**
     * Fixed version id, so Java serialization treats instances written before and after a class
     * change as the same version.
     */
    private static final long serialVersionUID = 1L;

    private Date start_date;

    private String last_activity;

    private String type_activity;

    public Date getStart_date() {
        return start_date;
    }

    /**
     * Keeps the caller's Date object, so mutating it afterwards also changes this student's start
     * date.
     */
    public void setStart_date(Date start_date) {
        this.start_date = start_date;
    }

    public String getLast_activity() {
        return last_activity;
    }

    public void setLast_activity(String last_activity) {
        this.last_activity = last_activity;
    }

    public String getType_activity() {
        return type_activity;
    }

    public void setType_activity(String type_activity) {
        this.type_activity = type_activity;
    }

}
