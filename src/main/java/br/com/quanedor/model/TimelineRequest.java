/*
 * Carries the parameters of a timeline query: a token, a date, an integer type and three lists of
 * filter values as strings. Each field is set and read through a plain getter and setter pair,
 * with no checks or conversion.
 */
package br.com.quanedor.model;

import java.util.List;

public class TimelineRequest {
    private String date;
    /**
     * Defaults to 0 until setType is called.
     */
    private int type;
    private List<String> type_student_filter;
    /**
     * The token and the activity and class filters start explicitly as null; the student filter is
     * also null until set.
     */
    private String token = null;
    private List<String> type_activity = null;
    private List<String> type_class_filter = null;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getDate() {
        return date;
    }

    /**
     * The parameter name differs, but the value is stored in date and returned by getDate.
     */
    public void setDate(String date_first_register) {
        this.date = date_first_register;
    }

    public List<String> getType_activity() {
        return type_activity;
    }

    /**
     * Stores the caller's list reference as given, so later changes to that list show up in this
     * request.
     */
    public void setType_activity(List<String> type_activity) {
        this.type_activity = type_activity;
    }

    public List<String> getType_class_filter() {
        return type_class_filter;
    }

    public void setType_class_filter(List<String> type_class_filter) {
        this.type_class_filter = type_class_filter;
    }

    public List<String> getType_student_filter() {
        return type_student_filter;
    }

    public void setType_student_filter(List<String> type_student_filter) {
        this.type_student_filter = type_student_filter;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

}
