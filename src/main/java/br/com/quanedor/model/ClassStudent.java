/*
 * Holds one school class: its id, name, grade, image URL and post permissions. compareTo orders
 * classes by name without regard to case, treating a missing name as empty.
 */
package br.com.quanedor.model;

import br.com.quanedor.model.permissions.PostPermissions;

/**
 * A class of the school with the kinds of post its students accept. Ordered by name, ignoring case.
 */
public class ClassStudent implements Comparable<ClassStudent> {

    private String id;
    private String name;
    private String grade;
    private String imageURL;
    private PostPermissions postPermissions;

    public ClassStudent() {
    }

    /**
     * imageURL is left null by this constructor and must be set separately.
     */
    public ClassStudent(String id, String name, String grade, PostPermissions postPermissions) {
        this.id = id;
        this.name = name;
        this.grade = grade;
        this.postPermissions = postPermissions;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getImageURL() {
        return imageURL;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public PostPermissions getPostPermissions() {
        return postPermissions;
    }

    public void setPostPermissions(PostPermissions postPermissions) {
        this.postPermissions = postPermissions;
    }

    @Override
    public int compareTo(ClassStudent another) {
        // Null names count as empty, so they sort before any named class; for example, null
        // against "Alpha" compares "" with "Alpha" and gives a negative result.
        String mine = name == null ? "" : name;
        String other = another.getName() == null ? "" : another.getName();
        return mine.compareToIgnoreCase(other);
    }
}
