/*
 * Carries one outgoing chat message: the sender's token, the addressed student, the text and the
 * moment it was sent. It is a plain holder with no checks, so any field may still be null when it
 * is read.
 */
package br.com.quanedor.model;

import java.util.Date;

/**
 * A message of the per-student chat on its way to the server.
 */
public class MessageSend {

    private String token;
    /**
     * The recipient is kept as a whole Student, not only its id.
     */
    private Student studentTo;
    private String message;
    private Date dateSent;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public Student getStudentTo() {
        return studentTo;
    }

    public void setStudentTo(Student studentTo) {
        this.studentTo = studentTo;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Date getDateSent() {
        return dateSent;
    }

    public void setDateSent(Date dateSent) {
        this.dateSent = dateSent;
    }
}
