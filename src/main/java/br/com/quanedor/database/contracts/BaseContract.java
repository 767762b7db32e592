/*
 * Shared URI scheme and column names inherited by the table contract classes.
 */
package br.com.quanedor.database.contracts;

public class BaseContract {

    public static final String  SCHEME = "content";
    public static final String  _ID = "_id";
    public static final String  EMAIL_USER = "email_user";

}
