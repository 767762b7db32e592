/*
 * Mutable holder for a food entry: a timestamp plus two identifiers, idAccept and idFood, both
 * kept as Strings, each read and written through its own getter and setter.
 */
package br.com.quanedor.model.post;

import java.util.Date;

public class FoodPost {

    private Date dateTime;
    private String idAccept;
    private String idFood;

    public Date getDateTime() {
        return dateTime;
    }

    public void setDateTime(Date dateTime) {
        this.dateTime = dateTime;
    }

    public String getIdAccept() {
        return idAccept;
    }

    public void setIdAccept(String idAccept) {
        this.idAccept = idAccept;
    }

    public String getIdFood() {
        return idFood;
    }

    public void setIdFood(String idFood) {
        this.idFood = idFood;
    }
}
