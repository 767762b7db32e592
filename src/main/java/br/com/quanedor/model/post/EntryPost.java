/*
 * Records one arrival or departure as a Date paired with a Boolean flag.
 */
package br.com.quanedor.model.post;

import java.util.Date;

/**
 * An arrival (isEntry true) or a departure (isEntry false) and its time.
 */
public class EntryPost {

    private Date dateTime;
    /**
     * Defaults to an arrival. As a boxed Boolean it can still be set to null.
     */
    private Boolean isEntry = true;

    public Date getDateTime() {
        return dateTime;
    }

    public void setDateTime(Date dateTime) {
        this.dateTime = dateTime;
    }

    public Boolean getIsEntry() {
        return isEntry;
    }

    public void setIsEntry(Boolean isEntry) {
        this.isEntry = isEntry;
    }
}
