/*
 * Holds one user's identity and session data as a single Serializable bean, so an instance can be
 * written whole to a stream or Bundle. Every field, including login and password, is part of that
 * serialized form. Which fields are filled depends on the use, and nothing here checks them.
 */
package br.com.quanedor.model;

import java.io.Serializable;

/**
 * A user of the school: the signed-in teacher (token, name, e-mail, and the login and password typed to sign
 * in) or a member of a conversation (id, name, e-mail, photo).
 */
public class User implements Serializable {

    /**
     * Fixed at 1, so serialized copies are matched by this number. If the fields change without
     * changing it, copies written earlier may not read back as expected.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Boxed Integer, so an unset id is null rather than 0.
     */
    private Integer id;
    private String token;
    private String name;
    private String email;
    private String imageUrl;
    private String login;
    private String password;
    private boolean status;
    /**
     * Selection flag for lists; it defaults to false.
     */
    private boolean selected;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
