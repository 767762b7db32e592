/*
 * Carries one conversation's display and state data: its name and photo, its creator, its type,
 * counts of unread and pending messages, the last message and activity date, and its member users
 * or student. Flags and counters start as false or 0, so their getters return non-null values
 * until a setter passes null. Only setType does any work; the other accessors store and return
 * their fields as given.
 */
package br.com.quanedor.model.conversation;

import br.com.quanedor.model.Student;
import br.com.quanedor.model.User;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public class Conversation {

    /**
     * Has no members and source retention, so it is discarded at compile time and checks nothing
     * when the program runs.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ConversationType {
    }

    /**
     * These are the type codes; a new conversation has type STUDENT because the type field starts
     * with that value.
     */
    public static final int STUDENT = 1;
    public static final int GROUP = 5;
    public static final int USER = 6;

    /**
     * The Boolean and Integer fields that have initialisers never start null; the others, such as
     * name, id and members, stay null until set.
     */
    private Boolean active = false;
    private Boolean isSelected = false;
    private Boolean canUserInactivate = false;
    private Boolean canUserApproveMessages = false;
    private String name;
    private String additionalName;
    private Integer id;
    private int type = STUDENT;
    private Integer idCreator;
    private Integer idMotivation;
    private Integer totalMessagesUnread = 0;
    private Integer totalMessagesWaitingForApproval = 0;
    private String urlRepresentativePhoto;
    private String creatorName;
    private String complementaryDescription;
    private String nameMembers;
    private String lastMessage;
    private String dateLastActivity;
    /**
     * setMembers keeps the caller's list reference, so later changes to that list show up through
     * getMembers.
     */
    private List<User> members;
    private Student student;

    public Conversation() {
    }

    public Boolean getIsSelected() {
        return isSelected;
    }

    public void setIsSelected(Boolean selected) {
        isSelected = selected;
    }

    public String getAdditionalName() {
        return additionalName;
    }

    public void setAdditionalName(String additionalName) {
        this.additionalName = additionalName;
    }

    public String getCreatorName() {
        return creatorName;
    }

    public void setCreatorName(String creatorName) {
        this.creatorName = creatorName;
    }

    public Integer getIdCreator() {
        return idCreator;
    }

    public void setIdCreator(Integer idCreator) {
        this.idCreator = idCreator;
    }

    public Boolean getActive() {
        return active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    public Boolean getCanUserInactivate() {
        return canUserInactivate;
    }

    public void setCanUserInactivate(Boolean canUserInactivate) {
        this.canUserInactivate = canUserInactivate;
    }

    public String getUrlRepresentativePhoto() {
        return urlRepresentativePhoto;
    }

    public void setUrlRepresentativePhoto(String urlRepresentativePhoto) {
        this.urlRepresentativePhoto = urlRepresentativePhoto;
    }

    public Integer getIdMotivation() {
        return idMotivation;
    }

    public void setIdMotivation(Integer idMotivation) {
        this.idMotivation = idMotivation;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        // Only STUDENT and USER are kept. Every other code falls to STUDENT, including GROUP:
        // setType(5) stores 1. A type that must survive needs its own case here.
        switch (type) {
            case STUDENT: this.type = STUDENT;
                break;
            case USER: this.type = USER;
                break;
            default: this.type = STUDENT;
                break;
        }
    }

    public Integer getTotalMessagesUnread() {
        return totalMessagesUnread;
    }

    /**
     * Whatever Integer is passed is stored, including null, which replaces the default 0.
     */
    public void setTotalMessagesUnread(Integer totalMessagesUnread) {
        this.totalMessagesUnread = totalMessagesUnread;
    }

    public Integer getTotalMessagesWaitingForApproval() {
        return totalMessagesWaitingForApproval;
    }

    public void setTotalMessagesWaitingForApproval(Integer totalMessagesWaitingForApproval) {
        this.totalMessagesWaitingForApproval = totalMessagesWaitingForApproval;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Boolean getCanUserApproveMessages() {
        return canUserApproveMessages;
    }

    public void setCanUserApproveMessages(Boolean canUserApproveMessages) {
        this.canUserApproveMessages = canUserApproveMessages;
    }

    public String getDateLastActivity() {
        return dateLastActivity;
    }

    public void setDateLastActivity(String dateLastActivity) {
        this.dateLastActivity = dateLastActivity;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public List<User> getMembers() {
        return members;
    }

    public void setMembers(List<User> members) {
        this.members = members;
    }

    public Student getStudent() {
        return student;
    }

    public void setStudent(Student student) {
        this.student = student;
    }

    public String getComplementaryDescription() {
        return complementaryDescription;
    }

    public void setComplementaryDescription(String complementaryDescription) {
        this.complementaryDescription = complementaryDescription;
    }

    public String getNameMembers() {
        return nameMembers;
    }

    public void setNameMembers(String nameMembers) {
        this.nameMembers = nameMembers;
    }
}
