package br.com.quanedor.services;

import br.com.quanedor.interfaces.ResponseError;
import br.com.quanedor.model.permissions.Permission;

import com.android.volley.Response;

import org.json.JSONObject;

/**
 * The cache read takes no error listener, unlike the server call. The save takes raw JSON, not a
 * Permission.
 */
public interface PermissionService {

    /**
     * Gets the permission from the server
     */
    void retrievePermission(String token, Response.Listener<Permission> successListener, ResponseError errorListener);

    /**
     * Gets the permission from the cache
     */
    void retrivePermissionFromCache(Response.Listener<Permission> successListener);

    /**
     * Save the permission in cache
     */
    void savePermissionInCache(JSONObject permissions);

    void cancelAll();

}
