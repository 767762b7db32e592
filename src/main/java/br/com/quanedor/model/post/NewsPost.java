/*
 * Gathers everything for one post: the token, action type, chosen students, texts, image URL,
 * sending date, a posted flag and one sub-record for each kind of post. Each sub-record field is
 * independent and null until set. Nothing here ties idActionType to the sub-record that is filled,
 * so the caller must keep the two matching. getStudentsNames turns the student list into a single
 * display string.
 */
package br.com.quanedor.model.post;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import br.com.quanedor.model.Student;

/**
 * A record a teacher posts for the chosen students: its type, texts, image and the part of its own kind.
 * Not posted until the server has accepted it.
 */
public class NewsPost {

    /**
     * The token travels with the post itself rather than being looked up when the post is sent.
     */
    private String token;
    private int idActionType;
    /**
     * Starts as an empty list, but setStudentList may store null; getStudentsNames handles that
     * case.
     */
    private List<Student> studentList = new ArrayList<>();
    private Date dateSend;
    private String sumary;
    private String message;
    private String imageURL;
    /**
     * Starts false, and only setPosted changes it.
     */
    private boolean posted = false;
    private String status;
    /**
     * The per-kind sub-records are all null by default; usually only the one matching idActionType
     * is set.
     */
    private FoodPost foodPost;
    private PhysiologicPost physiologicPost;
    private SleepPost sleepPost;
    private AbsencePost absencePost;
    private EntryPost entryPost;
    private BathPost bathPost;
    private SunBathPost sunBathPost;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getIdActionType() {
        return idActionType;
    }

    public void setIdActionType(int idActionType) {
        this.idActionType = idActionType;
    }

    public List<Student> getStudentList() {
        return studentList;
    }

    public void setStudentList(List<Student> studentList) {
        this.studentList = studentList;
    }

    /**
     * The names of the students, joined by ", ".
     */
    public String getStudentsNames() {
        // One StringBuilder collects all the names, so a long list doesn't create a new string for
        // each name.
        StringBuilder names = new StringBuilder();
        // A null list gives the empty string instead of throwing.
        if (studentList != null) {
            for (Student student : studentList) {
                // The separator goes only between names: Ana and Bia give "Ana, Bia", with no
                // leading or trailing comma.
                if (names.length() > 0) {
                    names.append(", ");
                }
                // A student whose name is null appends the text "null", since StringBuilder.append
                // writes a null String that way.
                names.append(student.getName());
            }
        }
        return names.toString();
    }

    public Date getDateSend() {
        return dateSend;
    }

    public void setDateSend(Date dateSend) {
        this.dateSend = dateSend;
    }

    public String getSumary() {
        return sumary;
    }

    public void setSumary(String sumary) {
        this.sumary = sumary;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public boolean getPosted() {
        return posted;
    }

    public void setPosted(boolean posted) {
        this.posted = posted;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public FoodPost getFoodPost() {
        return foodPost;
    }

    public void setFoodPost(FoodPost foodPost) {
        this.foodPost = foodPost;
    }

    public PhysiologicPost getPhysiologicPost() {
        return physiologicPost;
    }

    public void setPhysiologicPost(PhysiologicPost physiologicPost) {
        this.physiologicPost = physiologicPost;
    }

    public SleepPost getSleepPost() {
        return sleepPost;
    }

    public void setSleepPost(SleepPost sleepPost) {
        this.sleepPost = sleepPost;
    }

    public AbsencePost getAbsencePost() {
        return absencePost;
    }

    public void setAbsencePost(AbsencePost absencePost) {
        this.absencePost = absencePost;
    }

    public EntryPost getEntryPost() {
        return entryPost;
    }

    public void setEntryPost(EntryPost entryPost) {
        this.entryPost = entryPost;
    }

    public BathPost getBathPost() {
        return bathPost;
    }

    public void setBathPost(BathPost bathPost) {
        this.bathPost = bathPost;
    }

    public SunBathPost getSunBathPost() {
        return sunBathPost;
    }

    public void setSunBathPost(SunBathPost sunBathPost) {
        this.sunBathPost = sunBathPost;
    }
}
