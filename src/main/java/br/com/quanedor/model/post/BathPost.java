/*
 * Carries a single bath time; the no-argument constructor leaves it null until setBathTime is
 * called.
 */
package br.com.quanedor.model.post;

import java.util.Date;

public class BathPost {

    private Date bathTime;

    public BathPost() {
    }

    public BathPost(Date bathTime) {
        this.bathTime = bathTime;
    }

    public Date getBathTime() {
        return bathTime;
    }

    public void setBathTime(Date bathTime) {
        this.bathTime = bathTime;
    }
}
