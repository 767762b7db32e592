/*
 * Holds the data for an absence entry: a Schedule object and a class id kept as a String, each
 * read and written through plain getters and setters.
 */
package br.com.quanedor.model.post;

import br.com.quanedor.model.Schedule;

public class AbsencePost {

    private Schedule schudule;
    private String idClass;

    public Schedule getSchudule() {
        return schudule;
    }

    public void setSchudule(Schedule schudule) {
        this.schudule = schudule;
    }

    public String getIdClass() {
        return idClass;
    }

    public void setIdClass(String idClass) {
        this.idClass = idClass;
    }
}
