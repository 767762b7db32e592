/*
 * Holds three chat-related flags; each is a Boolean with no initialiser, so it stays null until
 * set and callers must check for null before unboxing.
 */
package br.com.quanedor.model.permissions;

public class Permission {

    private Boolean hasChat;
    private Boolean canCreateStudentChat;
    private Boolean canCreateUserChat;

    public Permission() {
    }

    public Boolean getHasChat() {
        return hasChat;
    }

    public void setHasChat(Boolean hasChat) {
        this.hasChat = hasChat;
    }

    public Boolean getCanCreateStudentChat() {
        return canCreateStudentChat;
    }

    public void setCanCreateStudentChat(Boolean canCreateStudentChat) {
        this.canCreateStudentChat = canCreateStudentChat;
    }

    public Boolean getCanCreateUserChat() {
        return canCreateUserChat;
    }

    public void setCanCreateUserChat(Boolean canCreateUserChat) {
        this.canCreateUserChat = canCreateUserChat;
    }
}
