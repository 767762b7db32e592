/*
 * Holds one timeline item as plain mutable fields. Both dates stay as strings, so any parsing,
 * formatting or ordering falls to the caller. actionType is a bare int code, and the status,
 * sender and image fields are free text, with no check tying them together.
 */
package br.com.quanedor.model;

/**
 * One item of the timeline, as the server sends it or as a post waiting in the local queue shows it.
 */
public class News {

    private String idNews;
    private String idStudent;
    private String studentName;
    private String subject;
    private String details;
    /**
     * date and dateSend are never parsed or compared here, so their format is whatever the setter
     * was given.
     */
    private String date;
    private String dateSend;
    /**
     * There is no range check on this code, and it stays 0 until set.
     */
    private int actionType;
    private String sender;
    /**
     * Free-text status, kept apart from the numeric actionType.
     */
    private String statusMessage;
    private String imageUrl;
    /**
     * Defaults to false and is offered only through setIsDirectDownload.
     */
    private boolean isDirectDownload;

    public String getIdNews() {
        return idNews;
    }

    public void setIdNews(String idNews) {
        this.idNews = idNews;
    }

    public String getIdStudent() {
        return idStudent;
    }

    public void setIdStudent(String idStudent) {
        this.idStudent = idStudent;
    }

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDateSend() {
        return dateSend;
    }

    public void setDateSend(String dateSend) {
        this.dateSend = dateSend;
    }

    public int getActionType() {
        return actionType;
    }

    public void setActionType(int actionType) {
        this.actionType = actionType;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public void setStatusMessage(String statusMessage) {
        this.statusMessage = statusMessage;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setIsDirectDownload(boolean isDirectDownload) {
        this.isDirectDownload = isDirectDownload;
    }
}
