/*
 * Holds one allowed-or-denied flag for each kind of post, every flag starting false so that a new
 * instance denies everything. getPermission maps an ActionType's id to the matching flag. The two
 * list methods use it to filter the activity lists provided by ActionType. Adding a post type
 * needs a field, its accessors, a case in getPermission and matching counting in
 * CollectionPermissions.
 */
package br.com.quanedor.model.permissions;

import br.com.quanedor.model.ActionType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PostPermissions implements Serializable {

    /**
     * Setters store whatever Boolean they get, so a flag can become null. The getPermission
     * callers below then throw NullPointerException when they unbox it.
     */
    private Boolean canPostFood = false;
    private Boolean canPostWc = false;
    private Boolean canPostPhoto = false;
    private Boolean canPostSleep = false;
    private Boolean canPostCommunication = false;
    private Boolean canPostChat = false;
    private Boolean canPostMedication = false;
    private Boolean canPostPresence = false;
    private Boolean canPostAbsence = false;
    private Boolean canPostNews = false;
    private Boolean canPostBath = false;
    private Boolean canPostSunBath = false;
    private Boolean canPostDeparture = false;
    private Boolean canPostArrival = false;
    private Boolean canPostOccurrence = false;
    private Boolean canPostPortfolio = false;

    public PostPermissions() {
    }

    public Boolean getCanPostBath() {
        return canPostBath;
    }

    public void setCanPostBath(Boolean canPostBath) {
        this.canPostBath = canPostBath;
    }

    public Boolean getCanPostSunBath() {
        return canPostSunBath;
    }

    public void setCanPostSunBath(Boolean canPostSunBath) {
        this.canPostSunBath = canPostSunBath;
    }

    public Boolean getCanPostDeparture() {
        return canPostDeparture;
    }

    public void setCanPostDeparture(Boolean canPostDeparture) {
        this.canPostDeparture = canPostDeparture;
    }

    public Boolean getCanPostArrival() {
        return canPostArrival;
    }

    public void setCanPostArrival(Boolean canPostArrival) {
        this.canPostArrival = canPostArrival;
    }

    public Boolean getCanPostOccurrence() {
        return canPostOccurrence;
    }

    public void setCanPostOccurrence(Boolean canPostOccurrence) {
        this.canPostOccurrence = canPostOccurrence;
    }

    public Boolean getCanPostPortfolio() {
        return canPostPortfolio;
    }

    public void setCanPostPortfolio(Boolean canPostPortfolio) {
        this.canPostPortfolio = canPostPortfolio;
    }

    public Boolean getCanPostFood() {
        return canPostFood;
    }

    public void setCanPostFood(Boolean canPostFood) {
        this.canPostFood = canPostFood;
    }

    public Boolean getCanPostWc() {
        return canPostWc;
    }

    public void setCanPostWc(Boolean canPostWc) {
        this.canPostWc = canPostWc;
    }

    public Boolean getCanPostPhoto() {
        return canPostPhoto;
    }

    public void setCanPostPhoto(Boolean canPostPhoto) {
        this.canPostPhoto = canPostPhoto;
    }

    public Boolean getCanPostSleep() {
        return canPostSleep;
    }

    public void setCanPostSleep(Boolean canPostSleep) {
        this.canPostSleep = canPostSleep;
    }

    public Boolean getCanPostCommunication() {
        return canPostCommunication;
    }

    public void setCanPostCommunication(Boolean canPostCommunication) {
        this.canPostCommunication = canPostCommunication;
    }

    public Boolean getCanPostChat() {
        return canPostChat;
    }

    public void setCanPostChat(Boolean canPostChat) {
        this.canPostChat = canPostChat;
    }

    public Boolean getCanPostPresence() {
        return canPostPresence;
    }

    public void setCanPostPresence(Boolean canPostPresence) {
        this.canPostPresence = canPostPresence;
    }

    public Boolean getCanPostMedication() {
        return canPostMedication;
    }

    public void setCanPostMedication(Boolean canPostMedication) {
        this.canPostMedication = canPostMedication;
    }

    public Boolean getCanPostAbsence() {
        return canPostAbsence;
    }

    public void setCanPostAbsence(Boolean canPostAbsence) {
        this.canPostAbsence = canPostAbsence;
    }

    public Boolean getCanPostNews() {
        return canPostNews;
    }

    public void setCanPostNews(Boolean canPostNews) {
        this.canPostNews = canPostNews;
    }

    /**
     * Calling this with a null action throws NullPointerException at action.getId(). The case
     * labels are ActionType constants, which a switch requires to be compile-time constants.
     */
    public Boolean getPermission(ActionType action) {
        Boolean permission;
        // An id that is missing here is reported as not allowed.
        switch (action.getId()) {
            // Each case returns exactly one flag, and no two cases share a flag, so each post type
            // maps one to one onto an ActionType id.
            case ActionType.ACT_ID_ALIMENTACAO:
                permission = getCanPostFood();
                break;
            case ActionType.ACT_ID_BANHEIRO:
                permission = getCanPostWc();
                break;
            case ActionType.ACT_ID_FOTO:
                permission = getCanPostPhoto();
                break;
            case ActionType.ACT_ID_SONO:
                permission = getCanPostSleep();
                break;
            case ActionType.ACT_ID_COMUNICADO:
                permission = getCanPostCommunication();
                break;
            case ActionType.ACT_ID_CHAT:
                permission = getCanPostChat();
                break;
            case ActionType.ACT_ID_MEDICACAO:
                permission = getCanPostMedication();
                break;
            case ActionType.ACT_ID_PRESENCA:
                permission = getCanPostPresence();
                break;
            case ActionType.ACT_ID_AUSENCIA:
                permission = getCanPostAbsence();
                break;
            case ActionType.ACT_ID_NOTICIA:
                permission = getCanPostNews();
                break;
            case ActionType.ACT_ID_BANHO:
                permission = getCanPostBath();
                break;
            case ActionType.ACT_ID_BANHO_SOL:
                permission = getCanPostSunBath();
                break;
            case ActionType.ACT_ID_SAIDA:
                permission = getCanPostDeparture();
                break;
            case ActionType.ACT_ID_ENTRADA:
                permission = getCanPostArrival();
                break;
            case ActionType.ACT_ID_PORTFOLIO:
                permission = getCanPostPortfolio();
                break;
            case ActionType.ACT_ID_OCORRENCIA:
                permission = getCanPostOccurrence();
                break;
            default:
                permission = false;
                break;
        }
        return permission;
    }

    /**
     * Builds a new list that keeps the order of ActionType.getActivitiesWithFragment(). It returns
     * an empty list when no activity is allowed.
     */
    public List<ActionType> getActivitiesWithPermission() {
        List<ActionType> permissionActivities = new ArrayList<>();
        List<ActionType> activities = ActionType.getActivitiesWithFragment();
        for (ActionType a : activities) {
            if(getPermission(a)) {
                permissionActivities.add(a);
            }
        }
        return permissionActivities;
    }

    /**
     * Works the same way as getActivitiesWithPermission, but filters the list from
     * ActionType.getActivitiesActionBar().
     */
    public List<ActionType> getActivitiesWithPermissionActionBar() {
        List<ActionType> permissionActivities = new ArrayList<>();
        List<ActionType> activities = ActionType.getActivitiesActionBar();
        for (ActionType a : activities) {
            if(getPermission(a)) {
                permissionActivities.add(a);
            }
        }
        return permissionActivities;
    }
}
