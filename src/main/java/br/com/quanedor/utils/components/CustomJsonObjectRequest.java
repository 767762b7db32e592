/*
 * Lets a Volley JSON request carry a priority that can be changed after it is built: the field
 * starts at NORMAL, setPriority replaces it, and Volley's queue reads it back through getPriority
 * when it orders pending requests.
 */
package br.com.quanedor.utils.components;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

/**
 * A JSON request whose priority in Volley's queue can be set (VolleyManager sets it).
 */
public class CustomJsonObjectRequest extends JsonObjectRequest {

    /**
     * Default for requests whose priority no caller sets, so they queue as ordinary requests.
     */
    private Priority mPriority = Priority.NORMAL;

    public CustomJsonObjectRequest(int method, String url, JSONObject jsonRequest,
                                   Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }

    public void setPriority(Priority priority) {
        mPriority = priority;
    }

    @Override
    public Priority getPriority() {
        return mPriority;
    }
}
