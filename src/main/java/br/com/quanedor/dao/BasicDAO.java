/*
 * Shared static readers that turn Android Cursor columns and server JSON fields into Java values
 * for the DAO subclasses. Callers check a JSON response with isValidJSON first and, on failure,
 * throw the CustomJSONException that getMessageError builds. The JSON readers treat a missing,
 * JSON-null, literal "null" or empty field alike, returning null, 0 or false instead of throwing.
 */
package br.com.quanedor.dao;

import android.database.Cursor;
import android.text.TextUtils;

import br.com.quanedor.exception.CustomJSONException;
import br.com.quanedor.utils.DateUtils;

import java.text.ParseException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class BasicDAO {


    public static String getString(Cursor c, String field) {
        // getColumnIndexOrThrow throws IllegalArgumentException when the cursor lacks the column,
        // so every named column must be in the query.
        return c.getString(c.getColumnIndexOrThrow(field));
    }

    public static Integer getInt(Cursor c, String field) {
        return c.getInt(c.getColumnIndexOrThrow(field));
    }

    /**
     * Reads an SQLite integer flag: 0 is false, and any other value, such as 1 or -1, is true.
     */
    public static Boolean getBoolean(Cursor c, String field) {
        Integer value = getInt(c, field);
        if (value == 0) {
            return false;
        } else {
            return true;
        }
    }

    public static  Date getDate(Cursor c, String field){

        Date data = null;
        try {
            data = DateUtils.stringToDate(getString(c, field), "yyyy-MM-dd'T'HH:mm:ss.SSS");
        } catch (ParseException e) {
            // unparseable dates are returned as null
        }
        return data;
    }
    protected static Boolean getValuePermission(String sType) {
        // matches with these literal patterns compares the whole string, so only null, "", "n",
        // "N", "false" in any case and "0" give false; "S", "1" or "2" give true.
        if (!TextUtils.isEmpty(sType) && !sType.toUpperCase().matches("N") && !sType.toUpperCase().matches("FALSE") && !sType.toUpperCase().matches("0")) {
            return true;
        }
        return false;
    }

    protected static Boolean getBooleanValue(JSONObject json, String field) throws JSONException {
        return getValuePermission(getString(json, field));
    }

    protected static Boolean getPermission(JSONObject json, String field) throws JSONException {
        return getValuePermission(getString(json, field));
    }

    /**
     * Success is a "status" of 0; a missing or non-numeric status throws JSONException instead of
     * returning false.
     */
    public static Boolean isValidJSON(JSONObject json) throws JSONException {
        Boolean isValid = false;
        if (json.getInt("status") == 0) {
            isValid = true;
        } else {
            System.out.println("JSON INVALIDO :" + json);
        }
        return isValid;
    }

    protected static CustomJSONException getMessageError(JSONObject json) throws JSONException {
        return new CustomJSONException(BasicDAO.getString(json, "status"), BasicDAO.getString(json, "mensagemRetorno"));
    }

    public static String getString(JSONObject json, String field) throws JSONException {
        return isFieldNull(json, field) ? null : json.getString(field);
    }

    protected static Boolean isFieldNull(JSONObject json, String field) throws JSONException {
        // isNull is checked first, so a missing field returns true before getString, which would
        // throw for it, is reached.
        if (json.isNull(field) || json.getString(field).matches("null") || TextUtils.isEmpty(json.getString(field))) {
            return true;
        } else {
            return false;
        }
    }

    public static int getInteger(JSONObject json, String field) throws JSONException {
        return isFieldNull(json, field) ? 0 : json.getInt(field);
    }

    public static Boolean getBoolean(JSONObject json, String field) throws JSONException {
        // Stricter than getBooleanValue: only the exact string "S" is true, so "true" or "1" give
        // false here.
        return isFieldNull(json, field) ? false : (json.getString(field).equals("S") ? true : false);
    }

    protected static Date getDate(JSONObject json, String field) throws JSONException, ParseException {
        return getDate(json, field, "yyyy-MM-dd HH:mm");
    }

    protected static Date getDate(JSONObject json, String field, String format) throws JSONException, ParseException {
        String dateString = BasicDAO.getString(json, field);
        // Unlike the Cursor reader, a parse failure here propagates as ParseException; an empty or
        // null field gives null.
        return TextUtils.isEmpty(dateString) ? null : DateUtils.stringToDate(dateString, format);
    }

}
