/*
 * Holds one student's profile, class link, latest activity and a UI selection flag. Identity rests
 * only on id: equals and hashCode use nothing else, so two objects with the same id are the same
 * set or map key even when their names differ. Sorting uses lastActivityDate and is independent of
 * equals, so two distinct students with the same date compare as 0 while still being unequal.
 */
package br.com.quanedor.model;

import java.util.Date;

/**
 * A student of one class, the same student as another with its id. The natural order is by last activity,
 * newest first; students without an activity come last. The order by name is ComparatorByName.
 */
public class Student implements Comparable<Student> {

    private String id;
    private String name;
    private String idClass;
    private String gender;
    private String imageUrl;
    private String grade;
    private String unit;
    private Date lastActivityDate;
    private String lastActivityMsg;
    private String lastActivityType;
    private ClassStudent classStudent;
    /**
     * Selection state for lists; it takes part in neither equals nor the order.
     */
    private boolean selected;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIdClass() {
        return idClass;
    }

    public void setIdClass(String idClass) {
        this.idClass = idClass;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public Date getLastActivityDate() {
        return lastActivityDate;
    }

    public void setLastActivityDate(Date lastActivityDate) {
        this.lastActivityDate = lastActivityDate;
    }

    public String getLastActivityMsg() {
        return lastActivityMsg;
    }

    public void setLastActivityMsg(String lastActivityMsg) {
        this.lastActivityMsg = lastActivityMsg;
    }

    public void setLastActivityType(String lastActivityType) {
        this.lastActivityType = lastActivityType;
    }

    public ClassStudent getClassStudent() {
        return classStudent;
    }

    public void setClassStudent(ClassStudent classStudent) {
        this.classStudent = classStudent;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public boolean equals(Object other) {
        // A student with a null id equals nothing, not even itself, because the null check fails
        // before any comparison.
        return other instanceof Student && id != null && id.equals(((Student) other).getId());
    }

    @Override
    public int hashCode() {
        // Null ids hash to 0. That stays consistent with equals, since such students are never
        // equal to anything.
        return id == null ? 0 : id.hashCode();
    }

    @Override
    public int compareTo(Student another) {
        // Students with no activity date sort after dated ones, and two undated students compare
        // equal.
        if (lastActivityDate == null) {
            return another.getLastActivityDate() == null ? 0 : 1;
        }
        if (another.getLastActivityDate() == null) {
            return -1;
        }
        // The arguments are reversed to put the newest first. With this student on Monday and the
        // other on Tuesday, Tuesday compareTo Monday is positive, so this student goes after the
        // other.
        return another.getLastActivityDate().compareTo(lastActivityDate);
    }
}
