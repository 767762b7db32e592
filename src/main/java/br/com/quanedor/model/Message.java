/*
 * Holds one chat message (id, sender, time, text, type) and orders messages by their timestamp, so
 * a sorted list runs from oldest to newest even when some messages have no time.
 */
package br.com.quanedor.model;

import java.util.Date;

/**
 * A message of the per-student chat. Ordered by time, oldest first.
 */
public class Message implements Comparable<Message> {

    private String idMessage;
    private String sender;
    private Date timeStamp;
    private String message;
    private String type;

    public void setIdMessage(String idMessage) {
        this.idMessage = idMessage;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public Date getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(Date timeStamp) {
        this.timeStamp = timeStamp;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public int compareTo(Message another) {
        // A null timestamp sorts before any dated message, and two nulls compare equal, so undated
        // messages can still be sorted.
        if (timeStamp == null || another.getTimeStamp() == null) {
            return timeStamp == another.getTimeStamp() ? 0 : (timeStamp == null ? -1 : 1);
        }
        // When both messages have a time, Date order decides, so 09:00 sorts before 10:00.
        return timeStamp.compareTo(another.getTimeStamp());
    }
}
