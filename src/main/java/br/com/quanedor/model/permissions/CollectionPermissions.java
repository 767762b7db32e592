/*
 * Merges the post permissions of several classes into one PostPermissions for the students
 * currently selected. setClassStudentList fills a map from class id to that class's permissions,
 * and setStudentSelectedList records the selection; both must run before getFinalPostPermission.
 * That method resets its counters, collects the permissions of each selected student's class, and
 * then keeps a post type allowed only when every collected entry allows it. The counters, the
 * working list and the returned PostPermissions are fields reused by each call.
 */
package br.com.quanedor.model.permissions;

import br.com.quanedor.model.ClassStudent;
import br.com.quanedor.model.Student;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CollectionPermissions {

    /**
     * Keys come from ClassStudent.getId() and lookups use Student.getIdClass(), so the two must be
     * the same string for a student's class to match.
     */
    private Map<String, PostPermissions> collection = new HashMap<>();
    private List<Student> studentSelectedList;
    /**
     * The same instance is reset and returned by every call, so a result held from an earlier call
     * changes when the method runs again.
     */
    private PostPermissions postPermission = new PostPermissions();

    /**
     * Each counter records how many collected permission entries allow one post type; it is zeroed
     * at the start of every computation.
     */
    private int countFood;
    private int countWc;
    private int countCommunication;
    private int countSleep;
    private int countPhoto;
    private int countChat;
    private int countMedication;
    private int countPresence;
    private int countAbsence;
    private int countNews;
    private int countBath;
    private int countSunBath;
    private int countDeparture;
    private int countArrival;
    private int countOccurrence;
    private int countPortfolio;

    private List<ClassStudent> classStudentList;
    /**
     * This working list is cleared and refilled on every call of getFinalPostPermission.
     */
    private List<PostPermissions> postPermissionsList = new ArrayList<>();

    public CollectionPermissions() {
    }

    /**
     * Only fills the map and never clears it, so repeated calls add entries, and a repeated id
     * keeps the last permissions put. A null list makes the for-each throw NullPointerException.
     */
    public void setClassStudentList(List<ClassStudent> classStudentList) {
        for (ClassStudent cs : classStudentList) {
            collection.put(cs.getId(), cs.getPostPermissions());
        }
    }

    public void setStudentSelectedList(List<Student> studentSelectedList) {
        this.studentSelectedList = studentSelectedList;
    }

    /**
     * Returns null when no selection is set or the selection is empty; otherwise it returns the
     * shared postPermission.
     */
    public PostPermissions getFinalPostPermission() {
        if (studentSelectedList != null && !studentSelectedList.isEmpty()) {
            postPermissionsList.clear();
            countFood = 0;
            countWc = 0;
            countCommunication = 0;
            countSleep = 0;
            countPhoto = 0;
            countChat = 0;
            countMedication = 0;
            countPresence = 0;
            countAbsence = 0;
            countNews = 0;
            countBath = 0;
            countSunBath = 0;
            countDeparture = 0;
            countArrival = 0;
            countOccurrence = 0;
            countPortfolio = 0;

            // Every type starts as allowed and is then switched off for any type that some
            // collected entry denies.
            postPermission.setCanPostCommunication(true);
            postPermission.setCanPostFood(true);
            postPermission.setCanPostPhoto(true);
            postPermission.setCanPostSleep(true);
            postPermission.setCanPostWc(true);
            postPermission.setCanPostChat(true);
            postPermission.setCanPostMedication(true);
            postPermission.setCanPostPresence(true);
            postPermission.setCanPostAbsence(true);
            postPermission.setCanPostNews(true);
            postPermission.setCanPostBath(true);
            postPermission.setCanPostSunBath(true);
            postPermission.setCanPostArrival(true);
            postPermission.setCanPostDeparture(true);
            postPermission.setCanPostPortfolio(true);
            postPermission.setCanPostOccurrence(true);

            // A student whose class id is absent from the map adds nothing. Two students in the
            // same class add the same entry twice, so the list can hold more entries than there
            // are distinct classes.
            for (Student s : studentSelectedList) {
                if (collection.containsKey(s.getIdClass())) {
                    postPermissionsList.add(collection.get(s.getIdClass()));
                }
            }

            if (postPermissionsList != null) {
                for (PostPermissions p : postPermissionsList) {
                    // The Boolean getters are unboxed here, so an entry whose flag was set to null
                    // throws NullPointerException.
                    if (p.getCanPostCommunication()) countCommunication++;
                    if (p.getCanPostFood()) countFood++;
                    if (p.getCanPostPhoto()) countPhoto++;
                    if (p.getCanPostSleep()) countSleep++;
                    if (p.getCanPostWc()) countWc++;
                    if (p.getCanPostChat()) countChat++;
                    if (p.getCanPostMedication()) countMedication++;
                    if (p.getCanPostPresence()) countPresence++;
                    if (p.getCanPostAbsence()) countAbsence++;
                    if (p.getCanPostNews()) countNews++;
                    if (p.getCanPostBath()) countBath++;
                    if (p.getCanPostSunBath()) countSunBath++;
                    if (p.getCanPostArrival()) countArrival++;
                    if (p.getCanPostDeparture()) countDeparture++;
                    if (p.getCanPostPortfolio()) countPortfolio++;
                    if (p.getCanPostOccurrence()) countOccurrence++;
                }

                // Example: three entries of which two allow communication give countCommunication
                // 2, which is not 3, so communication is switched off. With no matched entries,
                // size and counts are all 0 and every type stays allowed.
                if (countCommunication != postPermissionsList.size())
                    postPermission.setCanPostCommunication(false);

                if (countFood != postPermissionsList.size())
                    postPermission.setCanPostFood(false);

                if (countPhoto != postPermissionsList.size())
                    postPermission.setCanPostPhoto(false);

                if (countSleep != postPermissionsList.size())
                    postPermission.setCanPostSleep(false);

                if (countWc != postPermissionsList.size())
                    postPermission.setCanPostWc(false);

                if (countMedication != postPermissionsList.size())
                    postPermission.setCanPostMedication(false);

                if (countPresence != postPermissionsList.size())
                    postPermission.setCanPostPresence(false);

                if (countAbsence != postPermissionsList.size())
                    postPermission.setCanPostAbsence(false);

                if (countNews != postPermissionsList.size())
                    postPermission.setCanPostNews(false);

                if (countBath != postPermissionsList.size())
                    postPermission.setCanPostBath(false);

                if (countSunBath != postPermissionsList.size())
                    postPermission.setCanPostSunBath(false);

                if (countArrival != postPermissionsList.size())
                    postPermission.setCanPostArrival(false);

                if (countDeparture != postPermissionsList.size())
                    postPermission.setCanPostDeparture(false);

                if (countPortfolio != postPermissionsList.size())
                    postPermission.setCanPostPortfolio(false);

                if (countOccurrence != postPermissionsList.size())
                    postPermission.setCanPostOccurrence(false);

                // Chat is stricter than the other types: it stays allowed only when at most one
                // entry was collected and that entry allows it. Two selected students always give
                // two entries, so chat is switched off even if their class allows it.
                if (postPermissionsList.size() > 1 || (countChat != postPermissionsList.size())) {
                    postPermission.setCanPostChat(false);
                }
            }

            return postPermission;
        }
        return null;
    }
}
