/*
 * Holds the parameters of one request for a conversation's messages: the conversation id, a token,
 * the message text, a timestamp, a paging mode and a page length. Every accessor stores or returns
 * its field unchanged, with no validation, so any range rules belong to the code that reads the
 * request.
 */
package br.com.quanedor.model.conversation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ChatMessagesRequest {

    /**
     * Declares no members and has source retention, so the compiler discards it and it has no
     * effect at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface PagingType {
    }

    /**
     * These are the values meant for pagingType; an unset pagingType is 0, which equals
     * FIRST_REQUEST.
     */
    public static final int FIRST_REQUEST = 0;
    public static final int REFRESH = 1;
    public static final int SHOWMORE = 2;
    public static final int DEFAULT_PAGING_LENGTH = 20;

    private Integer idConversation;
    private String token;
    private String message;
    private String timestamp;
    private int pagingType;
    /**
     * Starts at 20; setLength accepts any int, including zero or a negative number.
     */
    private int length = DEFAULT_PAGING_LENGTH;
    /**
     * As a Boolean wrapper this stays null until set, so a caller that unboxes it must handle null
     * first.
     */
    private Boolean mustRetrieveMessagesWaitingForApproval;

    public Integer getIdConversation() {
        return idConversation;
    }

    public void setIdConversation(Integer idConversation) {
        this.idConversation = idConversation;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public int getPagingType() {
        return pagingType;
    }

    public void setPagingType(int pagingType) {
        this.pagingType = pagingType;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public Boolean getMustRetrieveMessagesWaitingForApproval() {
        return mustRetrieveMessagesWaitingForApproval;
    }

    public void setMustRetrieveMessagesWaitingForApproval(Boolean mustRetrieveMessagesWaitingForApproval) {
        this.mustRetrieveMessagesWaitingForApproval = mustRetrieveMessagesWaitingForApproval;
    }
}
