/*
 * Holds one conversation message: its sender details, delivery status and an unread count, with
 * boxed values so absent data shows as null. Dates stay as strings, and the order compares them as
 * text. That sorts by time only when every date shares one fixed-width format, such as yyyy-MM-dd
 * HH:mm:ss. When two dates are equal, the id breaks the tie.
 */
package br.com.quanedor.model.conversation;

/**
 * A message of a conversation. Ordered by date, oldest first, then by id, as the messages table is read.
 */
public class ChatMessage implements Comparable<ChatMessage> {

    private Integer id;
    private String message;
    /**
     * The boxed Booleans start at false rather than null, so callers that unbox them right away
     * only meet null if a setter stores one.
     */
    private Boolean sendByTrustedUser = false;
    private Integer idConversation;
    private Integer idSender;
    private String senderName;
    private String senderUrlAvatar;
    private Integer status;
    private String messageStatus;
    private Boolean isSystemMessage = false;
    private String date;
    private String dateSend;
    /**
     * Starts at 0 unread; setUnreadMessages(null) would make it null again.
     */
    private Integer unreadMessages = 0;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Boolean getSendByTrustedUser() {
        return sendByTrustedUser;
    }

    public void setSendByTrustedUser(Boolean sendByTrustedUser) {
        this.sendByTrustedUser = sendByTrustedUser;
    }

    public Integer getIdConversation() {
        return idConversation;
    }

    public void setIdConversation(Integer idConversation) {
        this.idConversation = idConversation;
    }

    public Integer getIdSender() {
        return idSender;
    }

    public void setIdSender(Integer idSender) {
        this.idSender = idSender;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getSenderUrlAvatar() {
        return senderUrlAvatar;
    }

    public void setSenderUrlAvatar(String senderUrlAvatar) {
        this.senderUrlAvatar = senderUrlAvatar;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getMessageStatus() {
        return messageStatus;
    }

    public void setMessageStatus(String messageStatus) {
        this.messageStatus = messageStatus;
    }

    public Boolean getIsSystemMessage() {
        return isSystemMessage;
    }

    public void setIsSystemMessage(Boolean isSystemMessage) {
        this.isSystemMessage = isSystemMessage;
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

    public Integer getUnreadMessages() {
        return unreadMessages;
    }

    public void setUnreadMessages(Integer unreadMessages) {
        this.unreadMessages = unreadMessages;
    }

    @Override
    public int compareTo(ChatMessage another) {
        // A null date counts as the empty string, so undated messages sort before any dated one.
        String mine = date == null ? "" : date;
        String other = another.getDate() == null ? "" : another.getDate();
        int byDate = mine.compareTo(other);
        // Different dates decide the order. When the dates are equal but either id is missing, 0
        // is returned, since there is nothing to break the tie.
        if (byDate != 0 || id == null || another.getId() == null) {
            return byDate;
        }
        // For equal dates the lower id comes first: ids 7 and 9 sent in the same second sort as 7,
        // then 9.
        return id.compareTo(another.getId());
    }
}
