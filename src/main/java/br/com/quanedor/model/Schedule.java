/*
 * Holds one schedule entry as strings: an id, a name, a schedule value and a description. Its name
 * serves as its text form and as its natural sort key, compared without regard to case.
 */
package br.com.quanedor.model;

public class Schedule implements Comparable<Schedule> {

    /**
     * All fields start as null and are set only through the setters.
     */
    private String idSchedule, nameSchedule, schedule;
    private String descriptionSchedule;

    public String getIdSchedule() {
        return idSchedule;
    }

    public void setIdSchedule(String idSchedule) {
        this.idSchedule = idSchedule;
    }

    public String getNameSchedule() {
        return nameSchedule;
    }

    public void setNameSchedule(String nameSchedule) {
        this.nameSchedule = nameSchedule;
    }

    public String getSchedule() {
        return schedule;
    }

    public void setSchedule(String schedule) {
        this.schedule = schedule;
    }

    public String getDescriptionSchedule() {
        return descriptionSchedule;
    }

    public void setDescriptionSchedule(String descriptionSchedule) {
        this.descriptionSchedule = descriptionSchedule;
    }

    /**
     * The name, as lists and spinners show it.
     */
    @Override
    public String toString() {
        return nameSchedule;
    }

    /**
     * Lowercases both names before comparing, so "aula" and "Aula" compare equal; a null name on
     * either side throws NullPointerException.
     */
    @Override
    public int compareTo(Schedule another) {
        return getNameSchedule().toLowerCase().compareTo(another.getNameSchedule().toLowerCase());
    }
}
