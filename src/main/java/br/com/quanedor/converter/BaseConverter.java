/*
 * Builds the JSON pieces every request body starts from, and writes booleans in the server's
 * "S"/"N" form.
 */
package br.com.quanedor.converter;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pieces shared by the request bodies: the session token, and flags written as "S" or "N".
 */
public class BaseConverter {

    /**
     * Every other request builder starts from this object and adds its own keys to it.
     */
    public static JSONObject tokenToJSON(String token) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("token", token);
        return json;
    }

    /**
     * A null timestamp is left out, which asks the server for everything.
     */
    public static JSONObject tokenAndTimestampToJSON(String token, String timestamp) throws JSONException {
        JSONObject json = tokenToJSON(token);
        json.put("timestamp", timestamp);
        return json;
    }

    /**
     * True is "S"; false and null are "N".
     */
    protected static String boolToString(Boolean value) {
        // The null check comes first, so a null Boolean is never unboxed.
        return value != null && value ? "S" : "N";
    }
}
